// Stand-in for the app's backend server (used by tests and the start command): the mine, office and operation
// endpoints (api.md §1 D and G): baby cover, shipping address, e-book, feedback, coin history, announcements, leave
// requests, the "future" project, and the pages the app opens for them (qjinfo, add_future, the e-book pages).
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class MineOfficeApi {
    private MineOfficeApi() {}

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("member", "baobaocover", true, c -> {
            st.needLink(c.uid(), c.l("baobaouid"), 1, 2);
            if (J.empty(c.s("coverurl"))) throw J.err(107, "封面地址为空");
            st.baby(c.l("baobaouid")).addProperty("coverurl", c.s("coverurl"));
            return AccountApi.ok("修改成功");
        });

        // ---- shipping address ----
        s.on("member", "address", true, c -> {
            JsonArray arr = new JsonArray();
            for (JsonElement e : st.mine("addresses"))
                if (J.l(e.getAsJsonObject(), "uid") == c.uid()) arr.add(e.deepCopy());
            return J.o("num", arr.size(), "arr", arr);
        });
        s.on("member", "add_address", true, c -> {
            JsonObject me = c.me(), a = J.pick(me, "uid", "username", "nickname", "realname");
            a.addProperty("id", st.newId());
            st.mine("addresses").add(a);
            return fillAddress(a, c);
        });
        s.on("member", "update_address", true, c -> {
            for (JsonElement e : st.mine("addresses")) {
                JsonObject a = e.getAsJsonObject();
                if (J.l(a, "id") == c.l("id") && J.l(a, "uid") == c.uid()) return fillAddress(a, c);
            }
            throw J.err(109, "地址不存在");
        });

        // ---- e-book ----
        s.on("book", "make", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid);
            JsonObject b = st.baby(bid);
            JsonArray pages = new JsonArray();
            for (JsonObject f : bookFeeds(st, bid)) {
                String url = st.root + "bbq.php?mod=book&ac=page&baobaouid=" + bid + "&page=" + pages.size();
                pages.add(J.o("dtype", c.i("dtype"), "baobaouid", bid, "viewurl", url, "shareurl", url,
                        "sharetitle", J.s(b, "realname") + "的成长相册", "sharecontent", J.s(f, "content", "")));
            }
            return J.o("havdynamic", pages.size() > 0 ? 1 : 0, "maxnum", pages.size(), "num", pages.size(), "urlarr", pages);
        });
        s.on("book", "page", false, c -> {
            long bid = J.l(J.o("v", c.query.get("baobaouid")), "v");
            List<JsonObject> feeds = bookFeeds(st, bid);
            int i = J.i(J.o("v", c.query.get("page")), "v");
            if (i < 0 || i >= feeds.size()) return html("成长相册", "<p>没有这一页</p>");
            JsonObject f = feeds.get(i);
            StringBuilder sb = new StringBuilder("<p class=\"content\">" + J.esc(J.s(f, "content", "")) + "</p>");
            for (JsonElement m : J.a(f, "attachinfo"))
                if (J.i(m.getAsJsonObject(), "itype") == 0) sb.append("<img src=\"").append(J.esc(J.s(m.getAsJsonObject(), "filepath"))).append("\">");
            // the other pages open in the same view (_self=1)
            String other = st.root + "bbq.php?mod=book&ac=page&baobaouid=" + bid + "&_self=1&page=";
            if (i > 0) sb.append("<a class=\"prev\" href=\"").append(other).append(i - 1).append("\">上一页</a>");
            if (i + 1 < feeds.size()) sb.append("<a class=\"next\" href=\"").append(other).append(i + 1).append("\">下一页</a>");
            return html("成长相册 " + (i + 1) + "/" + feeds.size(), sb.toString());
        });

        s.on("bbq", "feedback_add", true, c -> {
            if (J.empty(c.s("content"))) throw J.err(107, "反馈内容为空");
            JsonObject f = J.pick(c.body, "content", "tel", "appver", "osver", "phonetype", "ostype");
            f.addProperty("uid", c.uid());
            f.addProperty("dateline", J.now());
            st.mine("feedbacks").add(f);
            return AccountApi.ok("反馈成功");
        });

        // ---- coins: what the gift area keeps (paid orders, gifts sent), newest first ----
        s.on("member", "ledou_history", true, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : st.orders.values()) {
                if (!"paid".equals(J.s(o, "status"))) continue;
                long when = J.l(o, "ordertime");
                if ("ledou".equals(J.s(o, "kind")) && J.contains(J.a(o, "revuiddata"), c.uid())) {
                    String from = J.l(o, "uid") == c.uid() ? "充值" : J.s(st.users.get(J.l(o, "uid")), "nickname") + "赠送";
                    out.add(J.o("desc", from + " +" + J.l(o, "ldcount") + "乐豆", "dateline", when));
                } else if ("qzk".equals(J.s(o, "kind")) && J.l(o, "uid") == c.uid()) {
                    out.add(J.o("desc", "开通亲子卡 +" + J.l(o, "ledounum") + "乐豆", "dateline", when));
                }
            }
            for (JsonObject d : st.giftsSent) {
                if (J.l(d, "uid") != c.uid()) continue;
                long cost = 0;
                for (JsonElement g : J.a(st.giftSeed, "gifts"))
                    if (J.l(g.getAsJsonObject(), "id") == J.l(d, "giftid")) cost = J.l(g.getAsJsonObject(), "ldcount") * J.l(d, "giftcount");
                if (cost > 0) out.add(J.o("desc", "送出" + J.s(d, "giftname") + "×" + J.l(d, "giftcount") + " -" + cost + "乐豆", "dateline", J.l(d, "dateline")));
            }
            out.sort((x, y) -> Long.compare(J.l(y, "dateline"), J.l(x, "dateline")));
            return J.o("num", out.size(), "arr", J.arr(out));
        });

        // ---- announcements ----
        s.on("blog", "class", true, c -> {
            JsonArray arr = new JsonArray();
            for (JsonObject k : blogClasses(st, c.me())) arr.add(J.pick(k, "classid", "classname", "uid"));
            return J.o("num", arr.size(), "maxnum", arr.size(), "blogarr", arr);
        });
        s.on("blog", "add", true, c -> {
            JsonObject k = null;
            for (JsonObject x : blogClasses(st, c.me()))
                if (J.l(x, "classid") == c.l("classid") && J.l(x, "uid") == c.l("spaceuid")) k = x;
            if (k == null) throw J.err(108, "没有权限");
            if (J.empty(c.s("subject")) || J.empty(c.s("message"))) throw J.err(107, "标题和内容不能为空");
            JsonObject b = J.o("blogid", st.newId(), "classid", J.l(k, "classid"), "classname", J.s(k, "classname"),
                    "spaceuid", J.l(k, "uid"), "subject", c.s("subject"), "message", c.s("message"),
                    "attachinfo", J.a(c.body, "attachinfo").deepCopy(), "uid", c.uid(), "dateline", J.now());
            st.mine("blogs").add(b);
            return J.o("res", 1, "msg", "发布成功", "blogid", J.l(b, "blogid"));
        });
        // a class category's page: its announcements, newest first, and the 写公告 menu for whom blog/class lists it
        s.on("blog", "list", false, c -> {
            JsonObject k = null;
            for (JsonElement e : st.mine("blog_classes"))
                if ("class".equals(J.s(e.getAsJsonObject(), "space")) && J.s(e.getAsJsonObject(), "classid").equals(c.query.get("classid"))) k = e.getAsJsonObject();
            if (c.user == null) return html("公告", "<p>请先登录</p>");
            if (k == null || !st.parentIn(c.user, J.l(k, "uid"), 0) && !st.staffOfClass(c.user, J.l(k, "uid"))) return html("公告", "<p>没有权限</p>");
            StringBuilder sb = new StringBuilder();
            if (blogClasses(st, c.user).contains(k))
                sb.append("<input type=\"hidden\" id=\"rightmenu\" value=\"").append(J.esc(J.arr(List.of(J.o("type", "act", "title", "写公告",
                        "action", "ACT_WriteArticle", "para", J.s(k, "classname")))).toString())).append("\">");
            List<JsonObject> blogs = new ArrayList<>();
            for (JsonElement e : st.mine("blogs")) if (J.l(e.getAsJsonObject(), "classid") == J.l(k, "classid")) blogs.add(e.getAsJsonObject());
            blogs.sort((x, y) -> Long.compare(J.l(y, "dateline"), J.l(x, "dateline")));
            for (JsonObject b : blogs)
                sb.append("<div class=\"blog\"><h2>").append(J.esc(J.s(b, "subject"))).append("</h2><p class=\"author\">")
                        .append(J.esc(J.s(st.users.get(J.l(b, "uid")), "nickname"))).append(" ").append(day(J.l(b, "dateline")))
                        .append("</p><div class=\"message\">").append(J.s(b, "message")).append("</div></div>"); // the app sends it as HTML
            return html(J.s(k, "classname"), blogs.isEmpty() ? sb + "<p>还没有公告</p>" : sb.toString());
        });

        // ---- leave requests ----
        s.on("bbq", "qjlistjz", true, c -> {
            long bid = c.l("baobaouid"), cid = c.l("classuid");
            st.needLink(c.uid(), bid);
            JsonArray arr = new JsonArray();
            for (JsonObject q : leaves(st)) if (J.l(q, "baobaouid") == bid && (cid <= 0 || J.l(q, "classuid") == cid)) arr.add(q.deepCopy());
            return J.o("num", arr.size(), "arr", arr);
        });
        s.on("bbq", "qjlistjs", true, c -> {
            long cid = c.l("classuid");
            if (!st.staffOfClass(c.me(), cid)) throw J.err(108, "没有权限");
            JsonArray arr = new JsonArray();
            for (JsonObject q : leaves(st)) if (J.l(q, "classuid") == cid) arr.add(q.deepCopy());
            return J.o("num", arr.size(), "arr", arr);
        });
        s.on("member", "addqj", true, c -> {
            long bid = c.l("baobaouid");
            JsonObject link = st.needLink(c.uid(), bid, 1, 2), b = st.baby(bid);
            if (J.empty(c.s("content"))) throw J.err(107, "请填写请假事由");
            long from = time(c.s("dotime_s")), to = time(c.s("dotime_e"));
            if (to <= from) throw J.err(107, "结束时间要晚于开始时间");
            List<Long> cids = new ArrayList<>();
            for (JsonElement sc : J.a(c.body, "school"))
                for (JsonElement cl : J.a(sc.getAsJsonObject(), "classuid")) {
                    long cid = cl.getAsLong();
                    if (!J.contains(J.a(b, "classids"), cid)) throw J.err(107, "宝宝不在这个班级");
                    if (!cids.contains(cid)) cids.add(cid);
                }
            if (cids.isEmpty()) throw J.err(107, "请选择班级");
            JsonArray jids = new JsonArray();
            for (long cid : cids) {
                JsonObject q = J.o("jid", st.newId(), "classuid", cid, "baobaouid", bid, "baobaoname", J.s(b, "realname"),
                        "uid", c.uid(), "username", J.s(c.me(), "username"), "nickname", J.s(b, "realname") + J.s(link, "gxname", ""),
                        "dateline", J.now(), "dotime_s", from, "dotime_e", to, "content", c.s("content"),
                        "rdateline", 0, "rcontent", "", "rtype", 0, "is_modify", 0, "type", 0, "rnickname", "");
                st.mine("leaves").add(q);
                jids.add(J.l(q, "jid"));
            }
            return J.o("res", 1, "msg", "提交成功", "jids", jids);
        });
        s.on("member", "deleteqj", true, c -> {
            JsonArray all = st.mine("leaves");
            for (int i = 0; i < all.size(); i++) {
                JsonObject q = all.get(i).getAsJsonObject();
                if (J.l(q, "jid") != c.l("sid")) continue;
                JsonObject l = st.link(c.uid(), J.l(q, "baobaouid"));
                if (J.l(q, "uid") != c.uid() && (l == null || J.i(l, "qx") > 2)) throw J.err(108, "没有权限");
                all.remove(i);
                return AccountApi.ok("删除成功");
            }
            throw J.err(109, "假条不存在");
        });
        s.on("bbq", "qjinfo", false, c -> {
            long jid = J.l(J.o("v", c.query.get("jid")), "v");
            for (JsonObject q : leaves(st)) {
                if (J.l(q, "jid") != jid) continue;
                JsonObject cl = st.classes.get(J.l(q, "classuid"));
                String body = "<p class=\"baby\">" + J.esc(J.s(q, "baobaoname")) + "</p>"
                        + "<p class=\"class\">" + J.esc(cl == null ? "" : J.s(cl, "classname")) + "</p>"
                        + "<p class=\"time\">" + day(J.l(q, "dotime_s")) + " 至 " + day(J.l(q, "dotime_e")) + "</p>"
                        + "<p class=\"content\">" + J.esc(J.s(q, "content")) + "</p>"
                        + "<p class=\"proposer\">" + J.esc(J.s(q, "nickname")) + "</p>"
                        + J.command("删除", "cmd_delqj", J.o("jid", jid));
                return html("请假条", body);
            }
            return html("请假条", "<p>假条不存在或已删除</p>");
        });

        // ---- the "future" project ----
        s.on("bbq", "future", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid);
            JsonObject f = null;
            for (JsonElement e : st.mine("futures"))
                if (J.l(e.getAsJsonObject(), "baobaouid") == bid) f = e.getAsJsonObject();
            if (f == null) f = J.o("id", 0, "uid", c.uid(), "baobaouid", bid, "dateline", 0, "flag", 0, "preface", "", "expand", new JsonArray());
            return J.o("res", 1, "arr", f.deepCopy());
        });
        s.on("bbq", "add_future", false, c -> {
            if (c.user == null) return html("未来计划", "<p>请先登录</p>");
            JsonObject p;
            try {
                p = JsonParser.parseString(J.s(c.body, "para", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return html("未来计划", "<p>提交的内容有误</p>");
            }
            long bid = J.l(p, "baobaouid");
            if (st.babies.get(bid) == null || st.link(c.uid(), bid) == null) return html("未来计划", "<p>没有权限</p>");
            JsonArray all = st.mine("futures");
            for (int i = all.size() - 1; i >= 0; i--)
                if (J.l(all.get(i).getAsJsonObject(), "baobaouid") == bid) all.remove(i);
            p.addProperty("id", st.newId());
            p.addProperty("uid", c.uid());
            p.addProperty("dateline", J.now());
            p.addProperty("flag", 1);
            all.add(p);
            StringBuilder sb = new StringBuilder("<p class=\"preface\">" + J.esc(J.s(p, "preface", "")) + "</p>");
            for (JsonElement e : J.a(p, "expand")) {
                JsonObject sc = e.getAsJsonObject();
                sb.append("<div class=\"scene\"><img src=\"").append(J.esc(J.s(sc, "imgurl", ""))).append("\"><p>")
                        .append(J.esc(J.s(sc, "memo", ""))).append("</p></div>");
            }
            return html(J.s(st.babies.get(bid), "realname") + "的未来计划", sb.toString());
        });
    }

    private static JsonObject fillAddress(JsonObject a, StandInServer.Call c) {
        String name = c.s("rceive_name"), phone = c.s("phone");
        if (J.empty(name) || J.empty(phone) || !phone.matches("\\d+") || J.empty(c.s("area")) || J.empty(c.s("address")))
            throw J.err(107, "请填写完整的收货地址");
        for (String k : new String[]{"rceive_name", "phone", "yzbm", "area", "address"}) a.addProperty(k, J.s(c.body, k, ""));
        return AccountApi.ok("保存成功");
    }

    /** The baby's live feeds with photos, oldest first: one e-book page each. */
    private static List<JsonObject> bookFeeds(Store st, long bid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : st.feeds.values()) {
            if (J.i(f, "dtype") != 1 || J.l(f, "baobaouid") != bid || J.i(f, "flag") == 1) continue;
            for (JsonElement m : J.a(f, "attachinfo"))
                if (J.i(m.getAsJsonObject(), "itype") == 0) { out.add(f); break; }
        }
        out.sort((x, y) -> Long.compare(J.l(x, "graphtime"), J.l(y, "graphtime")));
        return out;
    }

    /** The announcement categories the user may post to: a class's for its teachers (and its parents where the category
     *  says "parents"), a school's for its principal. */
    static List<JsonObject> blogClasses(Store st, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.mine("blog_classes")) {
            JsonObject k = e.getAsJsonObject();
            boolean ok = "school".equals(J.s(k, "space"))
                    ? J.i(u, "groupkey") == 3 && st.staffOfSchool(u, J.l(k, "uid"))
                    : st.staffOfClass(u, J.l(k, "uid")) || J.i(k, "parents") == 1 && st.parentIn(u, J.l(k, "uid"), 0);
            if (ok) out.add(k);
        }
        return out;
    }

    private static List<JsonObject> leaves(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.mine("leaves")) out.add(e.getAsJsonObject());
        out.sort((x, y) -> Long.compare(J.l(y, "dateline"), J.l(x, "dateline")));
        return out;
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text == null ? "" : text).getTime() / 1000;
        } catch (ParseException e) {
            throw J.err(107, "时间格式不正确");
        }
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static JsonObject html(String title, String body) {
        return J.page(title, "<h1>" + J.esc(title) + "</h1>" + body);
    }
}
