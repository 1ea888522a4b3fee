// Stand-in for the app's backend server (used by tests and the start command): the hub's endpoints (notices, push
// token, growth level, start page and ads) and the zone page.
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HubApi {
    private HubApi() {}

    static void register(StandInServer s) {
        Store st = s.store;

        // notices: likes, comments and gifts by others on the feeds of the caller's babies, newest first
        s.on("member", "messagelist", true, c -> {
            List<JsonObject> all = notices(st, c.me());
            int type = c.i("type");
            long dateline = c.l("dateline");
            JsonArray arr = new JsonArray();
            for (JsonObject n : all) {
                long d = J.l(n, "dateline");
                if (type == 1 && (dateline <= 0 || d <= dateline) || type == 2 && (dateline <= 0 || d >= dateline)) continue;
                if (arr.size() < 10) arr.add(n);
            }
            return J.o("num", arr.size(), "maxnum", all.size(), "arr", arr);
        });

        s.on("bbq", "mod_token", true, c -> {
            String token = c.s("token_new");
            if (J.empty(token)) throw J.err(107, "token 为空");
            st.pushTokens.put(c.uid(), token);
            return J.o("res", 1, "msg", "成功");
        });

        // growth: the growth value is the user's points; each 100 points is a level
        s.on("bbq", "mygrades", true, c -> {
            JsonObject u = c.me();
            int growth = (int) J.l(u, "jifen"), level = Store.level(u);
            Map<Long, JsonObject> goods = new LinkedHashMap<>();
            boolean allDone = true;
            for (JsonElement e : st.tasksOf(u)) {
                JsonObject t = e.getAsJsonObject();
                if (J.i(t, "state") != 1) { allDone = false; continue; }
                for (JsonElement g : J.a(t, "goodsarr")) {
                    JsonObject gd = g.getAsJsonObject();
                    JsonObject sum = goods.computeIfAbsent(J.l(gd, "goodsid"), k -> J.pick(gd, "goodsid", "type", "goodsname"));
                    sum.addProperty("num", J.l(sum, "num") + J.l(gd, "num"));
                }
            }
            if (allDone && st.tasksOf(u).size() > 0)
                goods.put(10L, J.o("goodsid", 10, "type", 110, "goodsname", "新手勋章", "num", 1));
            return J.o("level", level, "growthvalue", growth, "nextvalue", level * 100,
                    "novicetaskstate", allDone ? 1 : 0, "rulearr", st.growthRules.deepCopy(), "goodsarr", J.arr(goods.values()));
        });

        s.on("bbq", "start_pages_setting", false, c -> J.o("List", st.startPage.deepCopy()));

        // ads of that position, for everyone or aimed at the baby, class or school asked for
        s.on("bbq", "ad_play_list", false, c -> {
            JsonObject p = c.body.has("params") && c.body.get("params").isJsonObject() ? c.body.getAsJsonObject("params") : new JsonObject();
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : st.ads) {
                JsonObject ad = e.getAsJsonObject();
                if (J.i(ad, "advPosition") != c.i("advPosition")) continue;
                boolean aimed = false, hit = false;
                for (String k : new String[]{"baobaouid", "classid", "schoolid"})
                    if (J.l(ad, k) > 0) { aimed = true; hit |= J.l(ad, k) == J.l(p, k); }
                if (!aimed || hit) out.add(ad);
            }
            out.sort((x, y) -> Integer.compare(J.i(x, "advOrder"), J.i(y, "advOrder")));
            return J.o("adarr", J.arr(out).deepCopy());
        });

        s.on("workbench_jiazhang", "jzztc_menu", false, c -> zonePage(st, c));
        s.on("workbench_jiazhang", "school_info", false, c -> {
            JsonObject sc = st.schools.get(Long.parseLong(c.query.getOrDefault("schoolid", "0")));
            if (sc == null) return J.page("园所介绍", "<p>没有这所幼儿园</p>");
            return J.page(J.s(sc, "schoolname"), "<h1>" + J.esc(J.s(sc, "schoolname")) + "</h1><p>"
                    + J.esc(J.s(sc, "resideprovince") + J.s(sc, "residecity") + J.s(sc, "residedist")) + "</p>");
        });
    }

    static List<JsonObject> notices(Store st, JsonObject me) {
        long uid = J.l(me, "uid");
        List<Long> babies = new ArrayList<>();
        for (JsonObject l : st.linksOfUser(uid)) babies.add(J.l(l, "baobaouid"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : st.feeds.values()) {
            if (J.i(f, "dtype") != 1 || J.i(f, "flag") == 1 || !babies.contains(J.l(f, "baobaouid"))) continue;
            String guid = J.s(f, "guid");
            for (JsonObject cm : st.commentsOf(guid))
                if (J.l(cm, "uid") != uid)
                    out.add(notice(st, f, J.l(cm, "uid"), "cmt/" + J.s(cm, "cguid"), "评论：" + J.s(cm, "content"), J.l(cm, "dateline")));
            for (long liker : st.likesOf(guid))
                if (liker != uid)
                    out.add(notice(st, f, liker, "like/" + guid + "/" + liker, "赞了宝宝的动态",
                            st.likedAt.getOrDefault(guid + "/" + liker, J.l(f, "dateline"))));
            int i = 0;
            for (JsonElement g : J.a(f, "giftdata")) {
                JsonObject gd = g.getAsJsonObject();
                if (J.l(gd, "uid") != uid)
                    out.add(notice(st, f, J.l(gd, "uid"), "gift/" + guid + "/" + i, "送给宝宝" + J.s(gd, "giftname", "礼物"),
                            J.has(gd, "dateline") ? J.l(gd, "dateline") : J.l(f, "dateline")));
                i++;
            }
        }
        out.sort((x, y) -> Long.compare(J.l(y, "dateline"), J.l(x, "dateline")));
        return out;
    }

    private static JsonObject notice(Store st, JsonObject f, long from, String key, String content, long dateline) {
        JsonObject u = st.users.get(from);
        JsonArray media = J.a(f, "attachinfo");
        JsonObject first = media.size() > 0 ? media.get(0).getAsJsonObject() : null;
        long id = key.hashCode() & 0x7fffffffL;
        return J.o("ts_id", id, "id", id, "tstype", 1, "omode", 2, "ptype", "",
                "ntype", first == null ? "text" : J.i(first, "itype") == 1 ? "video" : "image",
                "ruid", from, "nickname", u == null ? "" : J.s(u, "nickname"), "avatar", u == null ? "" : J.s(u, "avartar"),
                "content", content, "url", J.s(f, "guid"), "imgurl", first == null ? "" : J.s(first, "filepath"),
                "srcuid", J.l(f, "baobaouid"), "dateline", dateline);
    }

    /** The parents' workbench of a class: the commands the app's bridge handles, and links it opens in its browser. */
    static JsonObject zonePage(Store st, StandInServer.Call c) {
        if (c.user == null)
            return J.page("家园", "<p>登录已过期</p><a href=\"yk://localhost/ACT_LOGIN\">重新登录</a>");
        long bid = Long.parseLong(c.query.getOrDefault("baobaouid", "0")), cid = Long.parseLong(c.query.getOrDefault("classid", "0"));
        JsonObject b = st.babies.get(bid), cl = st.classes.get(cid);
        if (b == null || cl == null || st.link(J.l(c.user, "uid"), bid) == null || !J.contains(J.a(b, "classids"), cid))
            return J.page("家园", "<p>没有这个班级的家园信息</p>");
        long sid = J.l(cl, "schoolid");
        JsonObject sc = st.schools.get(sid);
        StringBuilder body = new StringBuilder("<h1>" + J.esc(J.s(b, "realname") + "的" + J.s(cl, "classname")) + "</h1><ul>");
        body.append("<li>").append(J.command("请假申请", "cmd_intoqj", J.o("classuid", cid, "baobaouid", bid))).append("</li>");
        body.append("<li>").append(J.command("给未来的信", "cmd_intofuture", J.o("baobaouid", bid))).append("</li>");
        body.append("<li>").append(J.command("成长书", "cmd_general", J.o("omode", 15, "url", J.o("baobaouid", bid, "dtype", 1).toString()))).append("</li>");
        for (JsonObject k : MineOfficeApi.blogClasses(st, c.user)) // the class's categories this parent may post to
            if ("class".equals(J.s(k, "space")) && J.l(k, "uid") == cid)
                body.append("<li><a href=\"").append(st.root).append("mh.php?mod=blog&amp;ac=list&amp;classid=").append(J.l(k, "classid"))
                        .append("\">").append(J.esc(J.s(k, "classname"))).append("</a></li>");
        body.append("<li><a href=\"").append(st.root).append("mh.php?mod=workbench_jiazhang&amp;ac=school_info&amp;schoolid=")
                .append(sid).append("\">").append(J.esc(sc == null ? "园所介绍" : J.s(sc, "schoolname") + "介绍")).append("</a></li>");
        return J.page("家园", body.append("</ul>").toString());
    }
}
