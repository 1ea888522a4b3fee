// Stand-in for the app's backend server (used by tests and the start command): the attention endpoints (api.md §1 E):
// one's babies and classes, following babies (by invitation code, phone or classmates) and the owner's approval,
// creating a baby, joining a class (pending until its teacher accepts), schools and districts; the daily-report tips.
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


final class AttentionApi {
    private AttentionApi() {}

    static final String[] REPORT_FIELDS = {"zaocan", "wushui", "heshui", "ruce", "qingxu", "jkzk", "xxzd", "qt"};  // by typeid, as daily_report_name

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("member", "attention", true, c -> {
            JsonArray cre = new JsonArray(), att = new JsonArray();
            for (JsonObject l : st.linksOfUser(c.uid())) {
                JsonObject b = st.babies.get(J.l(l, "baobaouid"));
                if (b == null) continue;
                JsonObject o = J.o("uid", J.l(b, "uid"), "showname", J.s(b, "realname"), "avartar", J.s(b, "avartar"),
                        "birthday", String.format("%d-%02d-%02d", J.i(b, "birthyear"), J.i(b, "birthmonth"), J.i(b, "birthday")));
                if (J.i(l, "qx") != 1) { att.add(o); continue; }
                JsonArray cd = new JsonArray();
                for (JsonElement e : J.a(b, "classids")) {
                    JsonObject cl = st.classes.get(e.getAsLong()), sc = cl == null ? null : st.schools.get(J.l(cl, "schoolid"));
                    if (sc != null) cd.add(J.o("classid", J.l(cl, "classid"), "classname", J.s(cl, "classname"), "schoolid",
                            J.s(sc, "schoolid"), "schoolname", J.s(sc, "schoolname"), "avartar", J.s(sc, "schoolavartar", "")));
                }
                o.add("classdata", cd);
                cre.add(o);
            }
            return J.o("res", 1, "crebaby", cre, "attbaby", att);
        });

        s.on("member", "cancelbaobao", true, c -> {
            st.links.remove(st.needLink(c.uid(), c.l("baobaouid"), 2, 3));
            return AccountApi.ok("已取消关注");
        });

        s.on("member", "deletebaobao", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid, 1);
            st.babies.remove(bid);
            st.links.removeIf(l -> J.l(l, "baobaouid") == bid);
            st.requests.removeIf(r -> J.l(r, "baobaouid") == bid);
            return AccountApi.ok("已删除宝宝");
        });

        s.on("bbq", "cancelattentionclass", true, c -> {
            st.needLink(c.uid(), c.l("baobaouid"), 1, 2);
            JsonArray ids = J.a(st.baby(c.l("baobaouid")), "classids");
            for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsLong() == c.l("classuid")) ids.remove(i);
            return AccountApi.ok("已退出班级");
        });

        s.on("member", "yqm", true, c -> {
            JsonObject inv = st.invites.get(J.s(c.body, "yqm", "").trim());
            if (inv != null && J.has(inv, "classid") && st.classes.containsKey(J.l(inv, "classid"))) {
                JsonArray one = new JsonArray();
                one.add(J.l(inv, "classid"));
                return J.o("res", 1, "status", 1, "schooldata", st.schoolsOf(one));
            }
            if (inv == null || !st.babies.containsKey(J.l(inv, "baobaouid"))) throw J.err(105, "邀请码无效");
            long bid = J.l(inv, "baobaouid");
            if (st.link(c.uid(), bid) != null) return J.o("res", 1, "status", 3);
            JsonObject l = J.o("uid", c.uid(), "baobaouid", bid, "qx", J.i(inv, "qx"), "gxid", 0, "gxname", "");
            st.links.add(l);
            JsonArray bd = new JsonArray();
            bd.add(st.babyOut(st.babies.get(bid), l));
            return J.o("res", 1, "status", 0, "baobaodata", bd);
        });

        s.on("invite", "parent", true, c -> {
            JsonObject inv = st.invites.get(J.s(c.body, "invitationcode", "").trim());
            if (inv == null || !J.has(inv, "classid")) throw J.err(105, "班级邀请码无效");
            if (c.l("classuid") != 0 && c.l("classuid") != J.l(inv, "classid")) throw J.err(105, "邀请码与班级不符");
            return join(st, c, J.l(inv, "classid"), J.s(c.body, "invitationcode"));
        });

        s.on("bbq", "babyintoclass", true, c -> join(st, c, c.l("classuid"), ""));

        s.on("member", "getschool", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject sc : st.schools.values())
                if (same(c.s("resideprovince"), sc, "resideprovince") && same(c.s("residecity"), sc, "residecity")
                        && same(c.s("residedist"), sc, "residedist")) out.add(st.schoolData(J.l(sc, "schoolid"), null));
            return J.o("res", 1, "schooldata", out);
        });

        s.on("district", "data", false, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.districts) if (J.l(e.getAsJsonObject(), "upid") == c.l("parentID")) out.add(e);
            return J.o("res", 1, "district", out);
        });

        s.on("member", "createbaobao", true, c -> {
            if (J.empty(c.s("realname"))) throw J.err(107, "请输入宝宝姓名");
            String[] ymd = J.empty(c.s("birthdayt")) ? new String[0] : c.s("birthdayt").split("\\D+");
            JsonObject b = st.addBaby(J.o("realname", c.s("realname"), "gender", c.i("gender")));
            if (ymd.length >= 3) {
                b.addProperty("birthyear", Integer.parseInt(ymd[0]));
                b.addProperty("birthmonth", Integer.parseInt(ymd[1]));
                b.addProperty("birthday", Integer.parseInt(ymd[2]));
            }
            String gxname = J.empty(c.s("gxname")) ? Store.relationName(c.i("gxid")) : c.s("gxname");
            JsonObject l = J.o("uid", c.uid(), "baobaouid", J.l(b, "uid"), "qx", 1, "gxid", c.i("gxid"), "gxname", gxname);
            st.links.add(l);
            if (st.classes.containsKey(c.l("classuid")))
                st.requests.add(J.o("id", st.newId(), "uid", c.uid(), "baobaouid", J.l(b, "uid"), "classid", c.l("classuid"), "agree", 0, "dateline", J.now()));
            boolean complete = ymd.length >= 3 && c.i("gender") > 0;
            return J.o("res", 1, "status", complete ? 3 : 2, "msg", "创建成功", "baobaoData", st.babyOut(b, l));
        });

        s.on("bbq", "classbaobao", true, c -> {
            long classid = c.l("classid");
            if (!st.classes.containsKey(classid)) throw J.err(109, "班级不存在");
            JsonArray arr = new JsonArray();
            for (JsonObject b : st.babies.values())
                if (J.contains(J.a(b, "classids"), classid)) arr.add(babyItem(st, c.uid(), b));
            return J.o("res", 1, "num", arr.size(), "arr", arr);
        });

        s.on("bbq", "baobaolistbynum", true, c -> {
            JsonObject owner = st.userByMobile(c.s("phonenum"));
            JsonArray arr = new JsonArray();
            if (owner != null)
                for (JsonObject l : st.linksOfUser(J.l(owner, "uid")))
                    if (J.i(l, "qx") == 1) arr.add(babyItem(st, c.uid(), st.babies.get(J.l(l, "baobaouid"))));
            return J.o("res", 1, "num", arr.size(), "arr", arr);
        });

        s.on("bbq", "attentionbaobao", true, c -> {
            long bid = c.l("baobaouid");
            st.baby(bid);
            if (st.link(c.uid(), bid) != null) throw J.err(103, "已经关注了该宝宝");
            if (pending(st, c.uid(), bid, 0) == null)
                st.requests.add(J.o("id", st.newId(), "uid", c.uid(), "baobaouid", bid, "agree", 0, "dateline", J.now()));
            return AccountApi.ok("已申请关注，等待对方审核");
        });

        s.on("bbq", "cancelattentionbaobao", true, c -> {
            long bid = c.l("baobaouid");
            JsonObject l = st.link(c.uid(), bid), r = pending(st, c.uid(), bid, 0);
            if (l != null && J.i(l, "qx") == 1) throw J.err(108, "不能取消关注自己创建的宝宝");
            if (l == null && r == null) throw J.err(109, "没有关注该宝宝");
            st.links.remove(l);
            st.requests.remove(r);
            return AccountApi.ok("已取消关注");
        });

        s.on("bbq", "attentionlist", true, c -> {
            JsonArray arr = new JsonArray();
            int waiting = 0;
            for (JsonObject r : st.requests) {
                JsonObject l = st.link(c.uid(), J.l(r, "baobaouid")), u = st.users.get(J.l(r, "uid"));
                if (J.has(r, "classid") || l == null || J.i(l, "qx") > 2 || u == null) continue;
                JsonObject o = r.deepCopy();
                o.addProperty("nickname", J.s(u, "nickname"));
                o.addProperty("baobaoname", J.s(st.babies.get(J.l(r, "baobaouid")), "realname"));
                J.def(o, "flag", 0);
                J.def(o, "dateline_do", "");
                arr.add(o);
                if (J.i(r, "agree") == 0) waiting++;
            }
            return J.o("res", 1, "num", arr.size(), "agreenum", waiting, "arr", arr);
        });

        s.on("bbq", "attention_status", true, c -> {
            JsonObject r = null;
            for (JsonObject x : st.requests) if (J.l(x, "id") == c.l("id") && !J.has(x, "classid")) r = x;
            if (r == null) throw J.err(109, "申请不存在");
            st.needLink(c.uid(), J.l(r, "baobaouid"), 1, 2);
            if (J.i(r, "agree") != 0) throw J.err(107, "该申请已处理");
            int status = c.i("status");
            if (status != 1 && status != -1) throw J.err(107, "status 应为 1 或 -1");
            r.addProperty("agree", status);
            r.addProperty("dateline_do", String.valueOf(J.now()));
            r.addProperty("flag", 1);
            if (status == 1 && st.link(J.l(r, "uid"), J.l(r, "baobaouid")) == null)
                st.links.add(J.o("uid", J.l(r, "uid"), "baobaouid", J.l(r, "baobaouid"), "qx", 3, "gxid", 0, "gxname", ""));
            return AccountApi.ok(status == 1 ? "已同意" : "已拒绝");
        });

        s.on("bbq", "babyintoclassbyphone", true, c -> {
            JsonObject t = st.userByMobile(c.s("phonenum"));
            if (t == null || J.i(t, "groupkey") < 2) throw J.err(109, "没有找到该手机号的老师");
            JsonArray mine = st.babies.containsKey(c.l("baobaouid")) ? J.a(st.babies.get(c.l("baobaouid")), "classids") : new JsonArray();
            JsonArray arr = new JsonArray();
            for (JsonElement e : J.a(t, "classids")) {
                JsonObject cl = st.classes.get(e.getAsLong());
                if (cl != null) arr.add(J.o("classuid", J.l(cl, "classid"), "classname", J.s(cl, "classname"),
                        "isattention", J.contains(mine, J.l(cl, "classid")) ? 1 : 0));
            }
            return J.o("res", 1, "num", arr.size(), "arr", arr);
        });

        s.on("bbq", "sreachinput", true, c -> {
            String q = J.s(c.body, "inputname", "").trim();
            JsonArray arr = new JsonArray();
            for (JsonObject sc : st.schools.values()) {
                String name = J.s(sc, "schoolname", "");
                if (q.isEmpty() || !name.contains(q)) continue;
                JsonArray cls = new JsonArray();
                for (JsonElement e : J.a(st.schoolData(J.l(sc, "schoolid"), null), "classdata")) {
                    JsonObject cl = e.getAsJsonObject();
                    cls.add(J.o("classid", J.l(cl, "classid"), "classrealname", J.s(cl, "classname"),
                            "classnickname", J.s(cl, "classname"), "classusername", ""));
                }
                arr.add(J.o("schoolid", J.l(sc, "schoolid"), "schoolrealname", name, "schoolnickname", name, "schoolusername", "",
                        "province", J.s(sc, "resideprovince"), "city", J.s(sc, "residecity"), "dist", J.s(sc, "residedist"),
                        "community", "", "num", cls.size(), "myclassnum", cls.size(), "myclassarr", cls));
            }
            return J.o("res", 1, "num", arr.size(), "arr", arr);
        });

        s.on("bbq", "dayreporttip", true, c -> {
            JsonArray arr = new JsonArray();
            for (int i = 0; i < st.reportTypes.size(); i++)
                arr.add(J.o("typeid", i + 1, "typename", st.reportTypes.get(i).getAsString(), "typeval", "", "configarr", new JsonArray()));
            return J.o("res", 1, "typenum", String.valueOf(arr.size()), "typearr", arr);
        });

        s.on("bbq", "getmrbg", true, c -> {
            int type = c.i("typeid");
            if (type < 1 || type > REPORT_FIELDS.length) throw J.err(107, "typeid 应为 1-" + REPORT_FIELDS.length);
            JsonArray arr = new JsonArray();
            for (JsonObject r : st.reports)
                if (J.l(r, "classuid") == c.l("classuid") && J.s(r, "datetime", "").equals(c.s("datetime")))
                    arr.add(J.o("datetime", J.s(r, "datetime"), "baobaouid", J.l(r, "uid"), "classuid", J.l(r, "classuid"),
                            "content", J.s(r, REPORT_FIELDS[type - 1], "")));
            return J.o("res", 1, "arr", arr);
        });
    }

    /** A baby in a list to follow: isattention 1 when the caller already has it. */
    static JsonObject babyItem(Store st, long uid, JsonObject b) {
        return J.o("baobaouid", J.l(b, "uid"), "realname", J.s(b, "realname"), "avartar", J.s(b, "avartar"),
                "isattention", st.link(uid, J.l(b, "uid")) != null ? 1 : 0);
    }

    static boolean same(String want, JsonObject sc, String key) { return J.empty(want) || want.equals(J.s(sc, key)); }

    /** The caller's pending request for that baby (classid 0 = a follow request). */
    static JsonObject pending(Store st, long uid, long bid, long classid) {
        for (JsonObject r : st.requests)
            if (J.l(r, "uid") == uid && J.l(r, "baobaouid") == bid && J.l(r, "classid") == classid && J.i(r, "agree") == 0) return r;
        return null;
    }

    /** Asks to put the baby into the class: kept pending until the class's teacher accepts. */
    static JsonObject join(Store st, StandInServer.Call c, long classid, String code) {
        long bid = c.l("baobaouid");
        st.needLink(c.uid(), bid, 1, 2);
        if (!st.classes.containsKey(classid)) throw J.err(109, "班级不存在");
        if (J.contains(J.a(st.baby(bid), "classids"), classid)) throw J.err(103, "宝宝已在该班级");
        if (pending(st, c.uid(), bid, classid) == null)
            st.requests.add(J.o("id", st.newId(), "uid", c.uid(), "baobaouid", bid, "classid", classid, "code", code, "agree", 0, "dateline", J.now()));
        return AccountApi.ok("已申请加入班级，等待老师审核");
    }
}
