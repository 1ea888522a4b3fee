// Stand-in for the app's backend server (used by tests and the start command): feeds, comments, likes, viewers,
// discover categories, family list and daily-report endpoints (api.md §1 B and D).
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedsApi {
    private FeedsApi() {}

    static final int PAGE = 20;

    static void register(StandInServer s) {
        Store st = s.store;
        s.on("czgs", "list", false, c -> { // the growth stories page: the baby's feeds, newest first
            long bid = Long.parseLong(c.query.getOrDefault("baobaouid", "0"));
            JsonObject b = st.babies.get(bid);
            StringBuilder h = new StringBuilder("<h1>" + (b == null ? "成长故事" : J.esc(J.s(b, "realname")) + "的成长故事") + "</h1>\n");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : st.feeds.values())
                if (J.i(f, "dtype") == 1 && J.l(f, "baobaouid") == bid && J.i(f, "flag") != 1) mine.add(0, f);
            for (JsonObject f : mine)
                h.append("<p><b>").append(java.time.LocalDate.ofEpochDay(J.l(f, "graphtime") / 86400)).append("</b> ")
                        .append(J.esc(J.s(f, "content"))).append("</p>\n");
            if (mine.isEmpty()) h.append("<p>还没有成长故事</p>");
            return J.page("成长故事", h.toString());
        });

        s.on("member", "dynamic_list", true, c -> {
            JsonObject me = c.me();
            int dtype = c.i("dtype"), type = c.i("type");
            long bid = c.l("baobaouid"), cls = c.l("classuid"), sch = c.l("schoolid"), cat = c.l("catid"), before = c.l("dateline");
            if (dtype == 1 && st.link(c.uid(), bid) == null) {
                boolean staff = false;
                for (JsonElement e : J.a(st.baby(bid), "classids")) staff |= st.staffOfClass(me, e.getAsLong());
                if (!staff) throw J.err(108, "没有权限");
            }
            String key = dtype == 4 ? "dateline" : "graphtime";
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject f : st.feeds.values()) {
                if (J.i(f, "flag") == 1 || J.i(f, "dtype") != dtype) continue;
                boolean match = dtype == 1 ? J.l(f, "baobaouid") == bid : dtype == 2 ? J.l(f, "classuid") == cls
                        : dtype == 3 ? J.l(f, "schoolid") == sch : dtype == 4 && (cat == 0 || J.l(f, "catid") == cat);
                long t = J.l(f, key);
                if (match && (before <= 0 || (type == 1 ? t > before : t < before))) hits.add(f);
            }
            hits.sort((x, y) -> Long.compare(J.l(y, key), J.l(x, key)));
            JsonArray arr = new JsonArray();
            for (JsonObject f : hits.subList(0, Math.min(PAGE, hits.size()))) arr.add(st.feedOut(f, c.uid()));
            return J.o("num", arr.size(), "dynaarr", arr);
        });

        s.on("dynamic", "appoint", true, c -> {
            String guid = c.s("guid");
            JsonObject f = guid == null ? null : st.feeds.get(guid);
            if (f == null || J.i(f, "flag") == 1) return J.o("flag", 1); // deleted: no feed to show
            {
                JsonObject v = st.viewsOf(guid).computeIfAbsent(c.uid(), k -> J.o("view", 0));
                v.addProperty("view", J.i(v, "view") + 1);
                v.addProperty("dateline", J.now());
            }
            return st.feedOut(f, c.uid());
        });

        s.on("bbq", "adddynamic", true, c -> {
            JsonObject me = c.me(), f = c.body.deepCopy();
            int dtype = J.i(f, "dtype");
            for (String k : new String[]{"guid", "reply", "giftdata", "countByGift", "taskStatus", "taskMessage", "from", "cache",
                    "commentcount", "likecount", "islike", "browsecount", "giftcount", "flag", "dateline", "updatetime"}) f.remove(k);
            checkPost(st, me, f);
            f.addProperty("guid", st.token(16));
            f.addProperty("dateline", J.now());
            if ("1".equals(c.query.get("ispl"))) f.addProperty("ispl", 1);
            st.fillFeed(f, me);
            st.feeds.put(J.s(f, "guid"), f);
            if (dtype != 4)
                for (JsonElement m : J.a(f, "attachinfo")) st.action(me, J.i(m.getAsJsonObject(), "itype") == 1 ? 2 : 1);
            JsonObject out = st.feedOut(f, c.uid());
            out.addProperty("msg", "发布成功");
            return out;
        });

        s.on("bbq", "editdynamic", true, c -> {
            JsonObject me = c.me(), f = st.feed(c.s("guid"));
            if (!st.canManage(me, f)) throw J.err(108, "没有权限");
            for (String k : new String[]{"content", "attachinfo", "graphtime", "dynatag", "catid", "ispl", "ispajs", "position", "dataarr"})
                if (J.has(c.body, k) && !(k.equals("graphtime") && c.l(k) <= 0)) f.add(k, c.body.get(k).deepCopy());
            f.addProperty("updatetime", J.now());
            st.fillFeed(f, st.users.get(J.l(f, "creuid")));
            JsonObject out = st.feedOut(f, c.uid());
            out.addProperty("msg", "修改成功");
            return out;
        });

        s.on("bbq", "deletedynamic", true, c -> {
            JsonObject f = st.feed(c.s("guid"));
            if (!st.canManage(c.me(), f)) throw J.err(108, "没有权限");
            f.addProperty("flag", 1);
            f.addProperty("deltime", J.now());
            return AccountApi.ok("删除成功");
        });

        s.on("member", "dynamic_del_list", true, c -> {
            long since = c.l("dateline");
            if (since > 100_000_000_000L) since /= 1000;           // the client's first sync time is in ms
            JsonObject b = st.baby(c.l("baobaouid"));
            JsonArray cls = J.a(b, "classids"), sch = new JsonArray();
            for (JsonElement e : cls) {
                JsonObject cl = st.classes.get(e.getAsLong());
                if (cl != null) sch.add(J.l(cl, "schoolid"));
            }
            JsonArray[] out = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (JsonObject f : st.feeds.values()) {
                int dt = J.i(f, "dtype");
                if (J.i(f, "flag") != 1 || J.l(f, "deltime") < since) continue;
                if (dt == 1 && J.l(f, "baobaouid") == J.l(b, "uid") || dt == 2 && J.contains(cls, J.l(f, "classuid"))
                        || dt == 3 && J.contains(sch, J.l(f, "schoolid")))
                    out[dt - 1].add(J.pick(f, "guid", "dtype", "flag", "baobaouid", "classuid", "schoolid", "deltime"));
            }
            return J.o("dynaarr1", out[0], "dynaarr2", out[1], "dynaarr3", out[2], "synctime", J.now(), "dateline", J.now());
        });

        s.on("zf", "adddynamic", true, c -> {
            JsonObject me = c.me(), src = st.feed(c.s("guid"));
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid, 1, 2);
            JsonObject f = J.pick(src, "content", "attachinfo", "graphtime", "dynatag");
            f.addProperty("dtype", 1);
            f.addProperty("baobaouid", bid);
            f.addProperty("fb_flag", 1);
            f.addProperty("oldguid", J.s(src, "guid"));
            f.addProperty("oldcreuid", J.l(src, "creuid"));
            f.addProperty("oldcrenickname", J.s(src, "crenickname"));
            f.addProperty("guid", st.token(16));
            f.addProperty("dateline", J.now());
            f.addProperty("graphtime", J.now());
            st.fillFeed(f, me);
            st.feeds.put(J.s(f, "guid"), f);
            return st.feedOut(f, c.uid());
        });

        s.on("comment", "comment_up", true, c -> {
            JsonObject f = st.feed(c.s("guid"));
            if (J.empty(c.s("content"))) throw J.err(107, "评论内容为空");
            JsonObject cm = J.pick(c.body, "guid", "isreplay", "reuid", "regxname", "content", "localid", "baobaoname", "gxname",
                    "gxid", "classname", "schoolname");
            cm.addProperty("cguid", st.token(16));
            st.fillComment(cm, c.me(), f);
            st.comments.put(J.s(cm, "cguid"), cm);
            JsonObject out = cm.deepCopy();
            out.addProperty("msg", "评论成功");
            return out;
        });

        s.on("bbq", "getdynamiccomment", true, c -> {
            String guid = c.s("guid");
            return J.o("commentarr", guid == null ? new JsonArray() : J.arr(st.commentsOf(guid)).deepCopy());
        });

        s.on("comment", "comment_del", true, c -> {
            JsonObject cm = st.comments.get(J.s(c.body, "cguid", ""));
            if (cm == null || J.i(cm, "flag") == 1) throw J.err(109, "评论不存在");
            JsonObject f = st.feeds.get(J.s(cm, "guid"));
            if (J.l(cm, "uid") != c.uid() && (f == null || !st.canManage(c.me(), f))) throw J.err(108, "没有权限");
            cm.addProperty("flag", 1);
            return AccountApi.ok("删除成功");
        });

        s.on("bbq", "dynamic_praise", true, c -> {
            String guid = J.s(st.feed(c.s("guid")), "guid");
            if ("cancel".equals(c.s("action"))) st.likesOf(guid).remove(c.uid());
            else if (st.likesOf(guid).add(c.uid())) st.likedAt.put(guid + "/" + c.uid(), J.now());
            return J.o("res", 1, "msg", "成功", "likecount", st.likesOf(guid).size());
        });

        s.on("bbq", "browsers", true, c -> {
            String guid = J.s(c.body, "guid", "");
            List<Map.Entry<Long, JsonObject>> vs = new ArrayList<>(st.viewsOf(guid).entrySet());
            vs.sort((x, y) -> Long.compare(J.l(y.getValue(), "dateline"), J.l(x.getValue(), "dateline")));
            JsonArray arr = new JsonArray();
            for (Map.Entry<Long, JsonObject> v : vs) {
                JsonObject u = st.users.get(v.getKey());
                if (u == null) continue;
                arr.add(J.o("uid", v.getKey(), "avatar", J.s(u, "avartar"), "nickname", J.s(u, "nickname"),
                        "dateline", J.l(v.getValue(), "dateline"), "view", J.i(v.getValue(), "view")));
            }
            return J.o("num", String.valueOf(arr.size()), "browsers", arr);
        });

        s.on("bbq", "square_lm", true, c -> {
            long fid = c.l("fid");
            JsonObject parent = fid == 0 ? null : Store.category(st.discover, fid);
            if (fid != 0 && parent == null) throw J.err(109, "分类不存在");
            return J.o("arr", (parent == null ? st.discover : J.a(parent, "childdata")).deepCopy());
        });

        s.on("qyt", "qytlist", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid);
            JsonObject b = st.babies.get(bid);
            JsonArray arr = new JsonArray();
            for (JsonObject l : st.linksOfBaby(bid)) {
                JsonObject u = st.users.get(J.l(l, "uid"));
                if (u == null) continue;
                long uid = J.l(u, "uid"), last = 0;
                int visits = 0, n[] = st.posts(uid, bid);
                for (JsonObject f : st.feeds.values()) {
                    JsonObject v = J.i(f, "dtype") == 1 && J.l(f, "baobaouid") == bid ? st.viewsOf(J.s(f, "guid")).get(uid) : null;
                    if (v != null) { visits += J.i(v, "view"); last = Math.max(last, J.l(v, "dateline")); }
                }
                arr.add(J.o("uid", uid, "username", J.s(u, "username"), "avatar", J.s(u, "avartar"),
                        "nickname", J.s(l, "nickname", J.s(u, "nickname")), "fbdt_num", "" + n[0], "pic_num", "" + n[1],
                        "ledou_num", J.s(u, "ledou"), "visit_count", "" + visits, "visit_dateline", "" + last,
                        "gxid", J.s(l, "gxid"), "qx", J.s(l, "qx"), "gxname", J.s(l, "gxname", ""),
                        "ismainjiazhang", J.i(l, "qx") == 1 ? "1" : "0", "qzb_flag", J.s(b, "isqzk")));
            }
            return J.o("num", arr.size(), "maxnum", 20, "qyarr", arr);
        });

        s.on("qyt", "editqyt", true, c -> {
            long bid = c.l("baobaouid"), uid = c.l("uid");
            JsonObject mine = st.needLink(c.uid(), bid);
            JsonObject l = st.link(uid, bid);
            if (l == null) throw J.err(109, "该亲友不存在");
            boolean owner = J.i(mine, "qx") == 1;
            if (!owner && uid != c.uid()) throw J.err(108, "没有权限");
            if (c.i("gxid") > 0) l.addProperty("gxid", c.i("gxid"));
            if (c.s("gxname") != null) l.addProperty("gxname", c.s("gxname"));
            if (!J.empty(c.s("nickname"))) l.addProperty("nickname", c.s("nickname"));
            if (owner && c.i("qx") >= 2 && c.i("qx") <= 3 && uid != c.uid()) l.addProperty("qx", c.i("qx"));
            return AccountApi.ok("修改成功");
        });

        s.on("qyt", "deleteqyt", true, c -> {
            long bid = c.l("baobaouid"), uid = c.l("uid");
            JsonObject mine = st.needLink(c.uid(), bid);
            JsonObject l = st.link(uid, bid);
            if (l == null) throw J.err(109, "该亲友不存在");
            if (J.i(l, "qx") == 1 || (J.i(mine, "qx") != 1 && uid != c.uid())) throw J.err(108, "没有权限");
            st.links.remove(l);
            return AccountApi.ok("删除成功");
        });

        s.on("jkda", "bbmonthdata", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid);
            String prefix = String.format("%04d%02d", c.i("year"), c.i("month"));
            int[] days = new int[31];
            JsonArray arr = new JsonArray();
            for (JsonObject r : st.reports) {
                String dt = J.s(r, "datetime", "");
                if (J.l(r, "uid") != bid || !dt.startsWith(prefix)) continue;
                arr.add(r.deepCopy());
                try { days[Integer.parseInt(dt.substring(6, 8)) - 1] = 1; } catch (RuntimeException ignored) { }
            }
            JsonArray d = new JsonArray();
            for (int x : days) d.add(x);
            return J.o("num", arr.size(), "arr", d, "arrdata", arr);
        });
    }

    /** May this user post this feed? (baby: owner/admin or the class's staff; class/school: its staff or parents.) */
    static void checkPost(Store st, JsonObject me, JsonObject f) {
        int dtype = J.i(f, "dtype");
        boolean ok;
        switch (dtype) {
            case 1: {
                JsonObject l = st.link(J.l(me, "uid"), J.l(f, "baobaouid"));
                ok = l != null && J.i(l, "qx") <= 2;
                for (JsonElement e : J.a(st.baby(J.l(f, "baobaouid")), "classids")) ok |= st.staffOfClass(me, e.getAsLong());
                break;
            }
            case 2: {
                JsonObject cl = st.classes.get(J.l(f, "classuid"));
                if (cl == null) throw J.err(109, "班级不存在");
                ok = st.staffOfClass(me, J.l(cl, "classid")) || st.parentIn(me, J.l(cl, "classid"), 0);
                break;
            }
            case 3:
                if (!st.schools.containsKey(J.l(f, "schoolid"))) throw J.err(109, "学校不存在");
                ok = st.staffOfSchool(me, J.l(f, "schoolid")) || st.parentIn(me, 0, J.l(f, "schoolid"));
                break;
            case 4:
                ok = true;
                break;
            default:
                throw J.err(100, "dtype 应为 1-4");
        }
        if (!ok) throw J.err(108, "没有权限");
    }
}
