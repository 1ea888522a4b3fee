// Stand-in for the app's backend server (used by tests and the start command): the in-memory state, its seed and
// the reply builders shared by the endpoints.
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static final String[] RELATION_NAME = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "叔叔", "阿姨", "姑姑", "舅舅",
            "哥哥", "姐姐", "伯伯", "伯母", "婶婶", "姑父", "舅妈", "姨妈", "姨父", "弟弟", "妹妹", "干爸", "干妈", "老师", "保姆", "其他"};

    final String host, root;
    final Map<Long, JsonObject> users = new LinkedHashMap<>(), babies = new LinkedHashMap<>(),
            schools = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
    final List<JsonObject> links = new ArrayList<>();            // {uid, baobaouid, qx, gxid, gxname[, nickname]}
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, JsonObject> smsCodes = new HashMap<>();    // mobile -> {code, expires}
    final List<JsonObject> smsSent = new ArrayList<>();
    final Map<String, JsonObject> invites = new HashMap<>();     // code -> {baobaouid, qx, uid}
    final Map<Long, String> lastInvite = new HashMap<>();
    final Map<Long, JsonArray> tasks = new HashMap<>();
    final Map<String, JsonObject> feeds = new LinkedHashMap<>(), comments = new LinkedHashMap<>();
    final Map<String, Set<Long>> likes = new HashMap<>();
    final Map<String, Map<Long, JsonObject>> views = new HashMap<>();  // guid -> uid -> {dateline, view}
    final Map<String, byte[]> media = new ConcurrentHashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> requests = new ArrayList<>();         // attention: {id, uid, baobaouid[, classid, code], agree}
    JsonArray reportTypes = new JsonArray();                     // attention: the daily report's type names, by typeid
    JsonArray districts = new JsonArray();
    JsonArray taskTemplates = new JsonArray(), discover = new JsonArray(), labels = new JsonArray();
    // hub: push tokens by uid, when each like was given ("guid/uid"), ads, the start page, growth rules
    final Map<Long, String> pushTokens = new HashMap<>();
    final Map<String, Long> likedAt = new HashMap<>();
    JsonArray ads = new JsonArray(), growthRules = new JsonArray();
    JsonObject startPage = new JsonObject();
    final Map<String, JsonArray> mine = new HashMap<>();     // mine/office area: addresses, feedbacks, blogs, leaves, futures, blog_classes
    // gifts, coins and payment: the catalogues from the seed, the gifts sent, the orders, the points history
    JsonObject giftSeed = new JsonObject();
    final List<JsonObject> giftsSent = new ArrayList<>(), jifenLog = new ArrayList<>(), exchanges = new ArrayList<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private long nextId = 10000;
    private final SecureRandom rnd = new SecureRandom();

    Store(String host) {
        this.host = host;
        this.root = "http://" + host + "/";
        load();
    }

    // ---- seed ----

    /** Back to the seed, as a fresh server would start. */
    void reset() {
        for (Map<?, ?> m : List.of(users, babies, schools, classes, sessions, smsCodes, invites, lastInvite, tasks,
                feeds, comments, likes, views, media, pushTokens, likedAt, orders)) m.clear();
        for (List<?> l : List.of(giftsSent, jifenLog, exchanges)) l.clear();
        links.clear();
        smsSent.clear();
        mine.clear();
        reports.clear();
        requests.clear();
        nextId = 10000;
        load();
    }

    private void load() {
        JsonObject s = JsonParser.parseString(readSeed().replace("{root}", root)).getAsJsonObject();
        for (JsonElement e : J.a(s, "media")) {
            JsonObject m = e.getAsJsonObject();
            media.put(J.s(m, "name"), Base64.getDecoder().decode(J.s(m, "base64")));
        }
        for (JsonElement e : J.a(s, "schools")) {
            JsonObject sc = e.getAsJsonObject().deepCopy();
            for (JsonElement c : J.a(sc, "classes")) {
                JsonObject cl = c.getAsJsonObject();
                cl.addProperty("schoolid", J.l(sc, "schoolid"));
                classes.put(J.l(cl, "classid"), cl);
            }
            sc.remove("classes");
            schools.put(J.l(sc, "schoolid"), sc);
        }
        for (JsonElement e : J.a(s, "users")) addUser(e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(s, "babies")) addBaby(e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(s, "links")) links.add(e.getAsJsonObject().deepCopy());
        taskTemplates = J.a(s, "tasks");
        discover = J.a(s, "discover");
        labels = J.a(s, "dynamic_label");
        ads = J.a(s, "ads");
        growthRules = J.a(s, "growth_rules");
        startPage = s.has("start_page") ? s.getAsJsonObject("start_page") : new JsonObject();
        mine.put("blog_classes", J.a(s, "blog_classes"));
        mine.put("futures", J.a(s, "futures"));
        mine.put("leaves", J.a(s, "leaves"));
        giftSeed = J.pick(s, "gifts", "recharge", "exchange", "qzk", "books", "bookintro", "help");
        for (JsonElement e : J.a(s, "jifen_log")) jifenLog.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(s, "reports")) reports.add(e.getAsJsonObject().deepCopy());
        reportTypes = J.a(s, "report_types");
        districts = J.a(s, "districts");
        JsonObject att = s.has("attention") ? s.getAsJsonObject("attention") : new JsonObject();
        for (JsonElement e : J.a(att, "invitecodes")) invites.put(J.s(e.getAsJsonObject(), "code"), e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(att, "requests")) requests.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : J.a(s, "feeds")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            fillFeed(f, users.get(J.l(f, "creuid")));
            feeds.put(J.s(f, "guid"), f);
        }
        for (JsonElement e : J.a(s, "comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            fillComment(c, users.get(J.l(c, "uid")), feeds.get(J.s(c, "guid")));
            comments.put(J.s(c, "cguid"), c);
        }
        for (JsonElement e : J.a(s, "likes"))
            likesOf(J.s(e.getAsJsonObject(), "guid")).add(J.l(e.getAsJsonObject(), "uid"));
        for (Map<Long, JsonObject> m : List.of(users, babies, schools, classes))
            for (long id : m.keySet()) nextId = Math.max(nextId, id + 1);
    }

    private static String readSeed() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Path.of("stubs/server/standin-seed.json"));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed standin-seed.json not found", e);
        }
    }

    JsonObject addUser(JsonObject u) {
        if (!J.has(u, "uid")) u.addProperty("uid", newId());
        for (String k : new String[]{"username", "password", "nickname", "realname", "avartar", "mobile", "gender", "email", "address", "telephone", "birthday"})
            J.def(u, k, "");
        for (String k : new String[]{"groupkey", "ismanage", "wxbind", "qqbind", "skipbind", "ledou", "jifen"})
            J.def(u, k, k.equals("groupkey") ? 1 : 0);
        J.a(u, "classids");
        J.a(u, "schoolids");
        users.put(J.l(u, "uid"), u);
        return u;
    }

    JsonObject addBaby(JsonObject b) {
        if (!J.has(b, "uid")) b.addProperty("uid", newId());
        J.def(b, "realname", "");
        J.def(b, "avartar", "");
        J.def(b, "coverurl", "");
        for (String k : new String[]{"gender", "birthyear", "birthmonth", "birthday", "isqzk"}) J.def(b, k, 0);
        J.a(b, "classids");
        babies.put(J.l(b, "uid"), b);
        return b;
    }

    long newId() { return nextId++; }

    /** The user's level, from the points: each 100 points is a level, starting at 1. */
    static int level(JsonObject u) { return 1 + (int) J.l(u, "jifen") / 100; }

    JsonArray mine(String what) { return mine.computeIfAbsent(what, k -> new JsonArray()); }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    String digits(int n) { return String.format("%0" + n + "d", rnd.nextInt((int) Math.pow(10, n))); }

    // ---- users, sessions, codes ----

    JsonObject userByLogin(String name) {
        if (J.empty(name)) return null;
        for (JsonObject u : users.values()) if (name.equals(J.s(u, "username"))) return u;
        return userByMobile(name);
    }

    JsonObject userByMobile(String mobile) {
        if (J.empty(mobile)) return null;
        for (JsonObject u : users.values()) if (mobile.equals(J.s(u, "mobile"))) return u;
        return null;
    }

    static String openidKey(int authtype) {
        if (authtype == 1) return "wxopenid";
        if (authtype == 2) return "qqopenid";
        throw J.err(100, "authtype must be 1 (WeChat) or 2 (QQ)");
    }

    JsonObject userByOpenid(int authtype, String openid) {
        if (J.empty(openid)) return null;
        for (JsonObject u : users.values()) if (openid.equals(J.s(u, openidKey(authtype)))) return u;
        return null;
    }

    String login(JsonObject u) {
        String sid = token(16);
        sessions.put(sid, J.l(u, "uid"));
        return sid;
    }

    String smsCode(String mobile) {
        JsonObject c = smsCodes.get(mobile);
        return c == null ? null : J.s(c, "code");
    }

    /** Checks (and uses up) an SMS code issued by 39 for that mobile. */
    void checkSms(String mobile, String code) {
        JsonObject c = J.empty(mobile) ? null : smsCodes.get(mobile);
        if (c == null || J.empty(code) || !code.equals(J.s(c, "code")) || J.l(c, "expires") < J.now())
            throw J.err(104, "验证码错误或已过期");
        smsCodes.remove(mobile);
    }

    List<String> sentSms(String mobile) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : smsSent) if (mobile.equals(J.s(m, "mobile"))) out.add(J.s(m, "content"));
        return out;
    }

    // ---- links, schools, babies ----

    JsonObject link(long uid, long baobaouid) {
        for (JsonObject l : links) if (J.l(l, "uid") == uid && J.l(l, "baobaouid") == baobaouid) return l;
        return null;
    }

    List<JsonObject> linksOfUser(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : links) if (J.l(l, "uid") == uid) out.add(l);
        return out;
    }

    List<JsonObject> linksOfBaby(long baobaouid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : links) if (J.l(l, "baobaouid") == baobaouid) out.add(l);
        return out;
    }

    JsonObject baby(long uid) {
        JsonObject b = babies.get(uid);
        if (b == null) throw J.err(109, "宝宝不存在");
        return b;
    }

    /** The caller's link to the baby, checking its qx is one of {@code qx} (none given = any). */
    JsonObject needLink(long uid, long baobaouid, int... qx) {
        baby(baobaouid);
        JsonObject l = link(uid, baobaouid);
        boolean ok = l != null && qx.length == 0;
        if (l != null) for (int q : qx) ok |= J.i(l, "qx") == q;
        if (!ok) throw J.err(108, "没有权限");
        return l;
    }

    static String relationName(int gxid) { return gxid >= 1 && gxid <= RELATION_NAME.length ? RELATION_NAME[gxid - 1] : ""; }

    boolean staffOfClass(JsonObject u, long classid) {
        JsonObject c = classes.get(classid);
        return J.i(u, "groupkey") >= 2 && c != null
                && (J.contains(J.a(u, "classids"), classid) || J.i(u, "groupkey") == 3 && J.contains(J.a(u, "schoolids"), J.l(c, "schoolid")));
    }

    boolean staffOfSchool(JsonObject u, long schoolid) {
        return J.i(u, "groupkey") >= 2 && J.contains(J.a(u, "schoolids"), schoolid);
    }

    /** A parent of a baby in that class (classid > 0) or that school. */
    boolean parentIn(JsonObject u, long classid, long schoolid) {
        for (JsonObject l : linksOfUser(J.l(u, "uid"))) {
            JsonObject b = babies.get(J.l(l, "baobaouid"));
            if (b == null) continue;
            for (JsonElement c : J.a(b, "classids")) {
                JsonObject cl = classes.get(c.getAsLong());
                if (cl != null && (classid > 0 ? J.l(cl, "classid") == classid : J.l(cl, "schoolid") == schoolid)) return true;
            }
        }
        return false;
    }

    JsonObject classData(long classid) {
        JsonObject c = classes.get(classid);
        return c == null ? J.o("classid", classid, "classname", "") : J.pick(c, "classid", "classname");
    }

    /** SchoolData: the school with the given classes of it (null = all of its classes). */
    JsonObject schoolData(long schoolid, JsonArray classids) {
        JsonObject sc = schools.get(schoolid);
        JsonObject out = sc == null ? J.o("schoolid", schoolid, "schoolname", "") : sc.deepCopy();
        J.def(out, "schooltype", 0);
        JsonArray cd = new JsonArray();
        for (JsonObject c : classes.values())
            if (J.l(c, "schoolid") == schoolid && (classids == null || J.contains(classids, J.l(c, "classid"))))
                cd.add(J.pick(c, "classid", "classname"));
        out.add("classdata", cd);
        return out;
    }

    /** The schools of a set of classes, each with those classes. */
    JsonArray schoolsOf(JsonArray classids) {
        JsonArray out = new JsonArray();
        List<Long> done = new ArrayList<>();
        for (JsonElement e : classids) {
            JsonObject c = classes.get(e.getAsLong());
            if (c == null || done.contains(J.l(c, "schoolid"))) continue;
            done.add(J.l(c, "schoolid"));
            out.add(schoolData(J.l(c, "schoolid"), classids));
        }
        return out;
    }

    /** The baby's feed tabs (FeedsMenu): baby / each class / each school, then its seeded menu tabs ("menutags"). */
    JsonArray dynamictags(JsonObject b) {
        long uid = J.l(b, "uid");
        JsonArray out = new JsonArray();
        out.add(J.o("bbid", uid, "classid", 0, "schoolid", 0, "dtype", 1, "label", "宝宝", "title", J.s(b, "realname"), "menuType", 0));
        List<Long> seen = new ArrayList<>();
        for (JsonElement e : J.a(b, "classids")) {
            JsonObject c = classes.get(e.getAsLong());
            if (c == null) continue;
            out.add(J.o("bbid", uid, "classid", J.l(c, "classid"), "schoolid", J.l(c, "schoolid"), "dtype", 2, "label", "班级", "title", J.s(c, "classname"), "menuType", 0));
            if (!seen.contains(J.l(c, "schoolid"))) seen.add(J.l(c, "schoolid"));
        }
        for (long sid : seen) {
            JsonObject sc = schools.get(sid);
            out.add(J.o("bbid", uid, "classid", 0, "schoolid", sid, "dtype", 3, "label", "学校", "title", sc == null ? "" : J.s(sc, "schoolname"), "menuType", 0));
        }
        if (J.has(b, "menutags")) out.addAll(b.getAsJsonArray("menutags").deepCopy());
        return out;
    }

    /** BaobaoData of a baby as seen through a link (null link = qx 0). */
    JsonObject babyOut(JsonObject b, JsonObject link) {
        JsonObject o = J.pick(b, "uid", "realname", "avartar", "gender", "birthyear", "birthmonth", "birthday", "coverurl", "isqzk", "lastupdate");
        o.addProperty("qx", link == null ? 0 : J.i(link, "qx"));
        o.addProperty("gxid", link == null ? 0 : J.i(link, "gxid"));
        o.addProperty("gxname", link == null ? "" : J.s(link, "gxname", ""));
        o.add("dynamictags", dynamictags(b));
        o.add("baobaoschooldata", schoolsOf(J.a(b, "classids")));
        return o;
    }

    static JsonObject memberOut(JsonObject u) {
        JsonObject m = J.pick(u, "uid", "username", "nickname", "realname", "avartar", "mobile", "groupkey", "ismanage",
                "gender", "email", "address", "telephone");
        m.addProperty("level", level(u));
        m.addProperty("groupid", J.s(u, "groupkey"));
        m.addProperty("bbq_ld_num", J.s(u, "ledou"));
        m.addProperty("bbq_jifen_num", J.s(u, "jifen"));
        return m;
    }

    /** The full s.RspLogin for a user and session. */
    JsonObject loginReply(JsonObject u, String sid) {
        long uid = J.l(u, "uid");
        boolean phone = !J.empty(J.s(u, "mobile"));
        JsonObject r = J.o("res", 1, "msg", "登录成功", "member", memberOut(u),
                "isbind", phone || J.i(u, "skipbind") == 1 ? 1 : 0, "phone_bind", phone ? 1 : 0,
                "wxbind", J.i(u, "wxbind"), "qqbind", J.i(u, "qqbind"), "open_statistics", 0);
        JsonArray cd = new JsonArray(), sd = new JsonArray();
        for (JsonElement e : J.a(u, "classids")) cd.add(classData(e.getAsLong()));
        String schoolType = "";
        for (JsonElement e : J.a(u, "schoolids")) {
            JsonObject sc = schoolData(e.getAsLong(), J.i(u, "groupkey") == 3 ? null : J.a(u, "classids"));
            if (schoolType.isEmpty()) schoolType = J.s(sc, "schooltype");
            sd.add(sc);
        }
        JsonArray bd = new JsonArray();
        for (JsonObject l : linksOfUser(uid)) {
            JsonObject b = babies.get(J.l(l, "baobaouid"));
            if (b != null) bd.add(babyOut(b, l));
        }
        r.add("classdata", cd);
        r.add("schooldata", sd);
        r.add("baobaodata", bd);
        r.addProperty("sessid", sid);
        r.addProperty("qntoken", "standin-qiniu-token");
        r.addProperty("qndns", host);
        r.addProperty("td_ip", "127.0.0.1");
        r.add("dynamic_label", labels.deepCopy());
        r.addProperty("school_type", schoolType);
        return r;
    }

    /** The stored user (a copy) with its baby links under "gx". */
    JsonObject record(JsonObject u) {
        if (u == null) return null;
        JsonObject o = u.deepCopy();
        JsonArray gx = new JsonArray();
        for (JsonObject l : linksOfUser(J.l(u, "uid"))) gx.add(l.deepCopy());
        o.add("gx", gx);
        return o;
    }

    JsonObject babyRecord(long uid) {
        JsonObject b = babies.get(uid);
        if (b == null) return null;
        JsonObject o = b.deepCopy();
        o.add("gx", J.arr(linksOfBaby(uid)).deepCopy());
        return o;
    }

    // ---- new-hand tasks ----

    JsonArray tasksOf(JsonObject u) {
        long uid = J.l(u, "uid");
        if (J.i(u, "groupkey") != 1) return new JsonArray();
        return tasks.computeIfAbsent(uid, k -> {
            JsonArray a = taskTemplates.deepCopy();
            for (JsonElement e : a) {
                JsonObject t = e.getAsJsonObject();
                J.def(t, "state", 0);
                J.def(t, "viewstate", 0);
                J.def(t, "finishtime", 0);
            }
            return a;
        });
    }

    /** Finishes the user's tasks tied to that action, paying their rewards. */
    void action(JsonObject u, int actionid) {
        for (JsonElement e : tasksOf(u)) {
            JsonObject t = e.getAsJsonObject();
            if (J.i(t, "actionid") != actionid || J.i(t, "state") == 1) continue;
            t.addProperty("state", 1);
            t.addProperty("viewstate", 0);
            t.addProperty("finishtime", J.now());
            for (JsonElement g : J.a(t, "goodsarr")) {
                String k = J.i(g.getAsJsonObject(), "type") == 1 ? "ledou" : "jifen";
                u.addProperty(k, J.l(u, k) + J.l(g.getAsJsonObject(), "num"));
            }
        }
    }

    // ---- feeds ----

    Set<Long> likesOf(String guid) { return likes.computeIfAbsent(guid, k -> new java.util.LinkedHashSet<>()); }

    Map<Long, JsonObject> viewsOf(String guid) { return views.computeIfAbsent(guid, k -> new LinkedHashMap<>()); }

    JsonObject feed(String guid) {
        JsonObject f = guid == null ? null : feeds.get(guid);
        if (f == null || J.i(f, "flag") == 1) throw J.err(109, "该动态已被删除");
        return f;
    }

    /** Sets the fields the server derives: author, baby, class, school and category names. */
    void fillFeed(JsonObject f, JsonObject creator) {
        J.def(f, "flag", 0);
        J.def(f, "dateline", J.now());
        if (J.l(f, "graphtime") <= 0) f.addProperty("graphtime", J.l(f, "dateline"));
        if (creator != null) {
            f.addProperty("creuid", J.l(creator, "uid"));
            f.addProperty("crenickname", J.s(creator, "nickname"));
            f.addProperty("fbztx", J.s(creator, "avartar"));
            f.addProperty("groupkey", J.i(creator, "groupkey"));
            f.addProperty("crelevel", level(creator));
        }
        long bid = J.l(f, "baobaouid");
        if (J.i(f, "dtype") == 1 && babies.containsKey(bid)) {
            JsonObject b = babies.get(bid);
            f.addProperty("baobaoname", J.s(b, "realname"));
            JsonObject l = creator == null ? null : link(J.l(creator, "uid"), bid);
            if (l != null) {
                f.addProperty("gxid", J.i(l, "gxid"));
                f.addProperty("gxname", J.s(l, "gxname", ""));
            }
        }
        JsonObject c = classes.get(J.l(f, "classuid"));
        if (c != null) {
            f.addProperty("classname", J.s(c, "classname"));
            f.addProperty("schoolid", J.l(c, "schoolid"));
        }
        JsonObject sc = schools.get(J.l(f, "schoolid"));
        if (sc != null) f.addProperty("schoolname", J.s(sc, "schoolname"));
        if (J.i(f, "dtype") == 4) {
            JsonObject cat = category(discover, J.l(f, "catid"));
            if (cat != null) f.addProperty("catname", J.s(cat, "name"));
        }
    }

    static JsonObject category(JsonArray tree, long id) {
        for (JsonElement e : tree) {
            JsonObject c = e.getAsJsonObject();
            if (J.l(c, "id") == id) return c;
            JsonObject sub = category(J.a(c, "childdata"), id);
            if (sub != null) return sub;
        }
        return null;
    }

    /** {feeds, photos} the user posted (for that baby when baobaouid > 0) that are not deleted. */
    int[] posts(long uid, long baobaouid) {
        int[] n = new int[2];
        for (JsonObject f : feeds.values()) {
            if (J.l(f, "creuid") != uid || J.i(f, "flag") == 1 || baobaouid > 0 && J.l(f, "baobaouid") != baobaouid) continue;
            n[0]++;
            for (JsonElement m : J.a(f, "attachinfo")) if (J.i(m.getAsJsonObject(), "itype") == 0) n[1]++;
        }
        return n;
    }

    List<JsonObject> commentsOf(String guid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments.values()) if (guid.equals(J.s(c, "guid")) && J.i(c, "flag") != 1) out.add(c);
        out.sort((x, y) -> Long.compare(J.l(x, "dateline"), J.l(y, "dateline")));
        return out;
    }

    /** The feed as a reader sees it: its counts, the reader's like, its comments. */
    JsonObject feedOut(JsonObject f, long viewer) {
        JsonObject o = f.deepCopy();
        String guid = J.s(f, "guid");
        List<JsonObject> cs = commentsOf(guid);
        o.add("reply", J.arr(cs).deepCopy());
        o.addProperty("commentcount", cs.size());
        o.addProperty("likecount", likesOf(guid).size());
        o.addProperty("islike", likesOf(guid).contains(viewer) ? 1 : 0);
        o.addProperty("browsecount", viewsOf(guid).size());
        J.a(o, "giftdata");
        J.def(o, "giftcount", 0);
        J.a(o, "attachinfo");
        return o;
    }

    void fillComment(JsonObject c, JsonObject author, JsonObject f) {
        if (author != null) {
            c.addProperty("uid", J.l(author, "uid"));
            c.addProperty("nickname", J.s(author, "nickname"));
            c.addProperty("fbztx", J.s(author, "avartar"));
            c.addProperty("groupkey", J.i(author, "groupkey"));
        }
        J.def(c, "dateline", J.now());
        J.def(c, "flag", 0);
        if (f != null) {
            c.addProperty("dtype", J.i(f, "dtype"));
            JsonObject l = author == null ? null : link(J.l(author, "uid"), J.l(f, "baobaouid"));
            if (l != null) {
                c.addProperty("gxid", J.i(l, "gxid"));
                c.addProperty("gxname", J.s(l, "gxname", ""));
                c.addProperty("baobaoname", J.s(babies.get(J.l(f, "baobaouid")), "realname"));
            }
        }
        JsonObject re = users.get(J.l(c, "reuid"));
        if (re != null) c.addProperty("renickname", J.s(re, "nickname"));
        if (J.i(c, "groupkey") == 1 && !J.empty(J.s(c, "baobaoname")))
            c.addProperty("fullgxname", J.s(c, "baobaoname") + J.s(c, "gxname", ""));
        else c.addProperty("fullgxname", J.s(c, "nickname", ""));
    }

    /** May this user change or delete the feed? */
    boolean canManage(JsonObject u, JsonObject f) {
        long uid = J.l(u, "uid");
        if (J.l(f, "creuid") == uid) return true;
        switch (J.i(f, "dtype")) {
            case 1: { JsonObject l = link(uid, J.l(f, "baobaouid")); return l != null && J.i(l, "qx") <= 2; }
            case 2: return staffOfClass(u, J.l(f, "classuid"));
            case 3: return J.i(u, "groupkey") == 3 && staffOfSchool(u, J.l(f, "schoolid"));
            default: return J.i(u, "ismanage") == 1;
        }
    }

    // ---- media ----

    /** Stores an upload as media/NAME and answers like Qiniu: {key, width, height, size}. */
    JsonObject upload(byte[] data, String key, String filename) {
        // The key is cut to its last path segment and loses every character outside letters,
        // digits, dot, underscore and hyphen, so a key "a/b c.png" is stored as "bc.png"; Qiniu
        // keeps the given key whole as the object name.
        String name = key == null ? null : key.replaceAll(".*/", "").replaceAll("[^A-Za-z0-9._-]", "");
        // With no usable key, this stub names the file by 12 random bytes in hex plus the
        // filename's extension, whereas Qiniu by default uses the content hash as the key.
        if (J.empty(name)) name = token(12) + ext(filename);
        media.put(name, data);
        int[] wh = size(data);
        // The "hash" here is 8 random bytes in hex, unlike Qiniu, which returns a hash of the
        // uploaded content, so two uploads of the same bytes get different hashes in this stub.
        return J.o("key", "media/" + name, "hash", token(8), "width", wh[0], "height", wh[1], "size", data.length);
    }

    String storeMedia(byte[] data, String filename) {
        String name = token(12) + ext(filename);
        media.put(name, data);
        return name;
    }

    static String ext(String filename) {
        if (filename == null) return "";
        int dot = filename.lastIndexOf('.');
        String e = dot < 0 ? "" : filename.substring(dot).toLowerCase();
        return e.matches("\\.[a-z0-9]{1,5}") ? e : "";
    }

    static int[] size(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) return new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception ignored) {
        }
        return new int[]{0, 0};
    }

    static String contentType(String path) {
        String t = path.endsWith(".amr") ? "audio/amr" : URLConnection.guessContentTypeFromName(path);
        return t == null ? "application/octet-stream" : t;
    }
}
