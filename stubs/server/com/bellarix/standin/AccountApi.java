// Stand-in for the app's backend server (used by tests and the start command): account, login, family-link and
// new-hand task endpoints (api.md §1 A and F).
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

final class AccountApi {
    private AccountApi() {}

    static final String MOBILE = "1\\d{10}";

    static JsonObject ok(String msg) { return J.o("res", 1, "msg", msg); }

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("member", "loginv3", false, c -> {
            JsonObject u = st.userByLogin(c.s("username"));
            if (u == null) throw J.err(101, "用户不存在");
            String pw;
            try {
                pw = new String(Base64.getMimeDecoder().decode(J.s(c.body, "password", "").trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pw = null;
            }
            if (J.empty(pw) || !pw.equals(J.s(u, "password"))) throw J.err(102, "密码错误");
            return loginAs(st, c, u);
        });
        s.on("member", "login3", false, c -> loginThird(st, c, false));
        s.on("member", "createuser", false, c -> loginThird(st, c, true));

        s.on("member", "bind", false, c -> {
            String mobile = c.s("mobile"), openid = c.s("openid");
            int at = c.i("authtype");
            if (J.empty(c.s("yzcode"))) {               // bind WeChat / QQ to the current user (its phone may ride along)
                JsonObject me = c.me();
                if (J.empty(openid)) throw J.err(100, "openid 为空");
                JsonObject other = st.userByOpenid(at, openid);
                if (other != null && other != me) {
                    if (!J.empty(J.s(other, "mobile")) || !st.linksOfUser(J.l(other, "uid")).isEmpty())
                        throw J.err(110, "该账号已绑定其他用户");
                    setThird(other, at, "");
                }
                setThird(me, at, openid);
                return ok("绑定成功");
            }
            st.checkSms(mobile, c.s("yzcode"));         // bind a phone, then log in
            JsonObject tp = J.empty(openid) ? c.user : st.userByOpenid(at, openid);
            JsonObject owner = st.userByMobile(mobile), target;
            if (owner != null) {
                target = owner;
                if (tp != null && tp != owner) merge(st, tp, owner);
                else if (tp == null && !J.empty(openid)) setThird(owner, at, openid);
            } else if (tp != null) {
                target = tp;
                tp.addProperty("mobile", mobile);
            } else {
                target = st.addUser(J.o("username", mobile, "mobile", mobile, "nickname", c.s("nickname"), "avartar", c.s("avartarurl")));
                if (!J.empty(openid)) setThird(target, at, openid);
                st.tasksOf(target);
            }
            return loginAs(st, c, target);
        });

        s.on("member", "cancelbind", true, c -> {
            setThird(c.me(), c.i("authtype"), "");
            return ok("解绑成功");
        });

        s.on("member", "modbind", true, c -> {
            JsonObject me = c.me();
            String m = c.s("mobile");
            if (m == null || !m.matches(MOBILE)) throw J.err(107, "手机号格式不正确");
            JsonObject owner = st.userByMobile(m);
            if (owner != null && owner != me) throw J.err(103, "该手机号已被其他账号绑定");
            st.checkSms(m, c.s("yzm"));
            if (J.s(me, "username").equals(J.s(me, "mobile"))) me.addProperty("username", m);
            me.addProperty("mobile", m);
            return ok("手机号修改成功");
        });

        s.on("member", "logout", true, c -> {
            st.sessions.remove(c.sid);
            return ok("已退出登录");
        });

        s.on("member", "register", false, c -> {
            String name = c.s("username"), pw = c.s("password");
            if (J.empty(name)) throw J.err(107, "请输入手机号");
            if (J.empty(pw)) throw J.err(107, "请输入密码");
            if (st.userByLogin(name) != null) throw J.err(103, "该手机号已注册");
            st.tasksOf(st.addUser(J.o("username", name, "password", pw, "mobile", name.matches(MOBILE) ? name : "")));
            return ok("注册成功");
        });

        s.on("member", "getinvitationcode", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid);
            String code;
            do code = st.digits(6); while (st.invites.containsKey(code));
            st.invites.put(code, J.o("baobaouid", bid, "qx", c.i("type") == 3 ? 3 : 2, "uid", c.uid()));
            st.lastInvite.put(bid, code);
            return J.o("res", 1, "msg", "邀请码已生成", "requestcode", code);
        });

        s.on("member", "requestcode", true, c -> {
            String code = J.s(c.body, "requestcode", "").trim();
            JsonObject inv = st.invites.get(code);
            if (inv == null || !st.babies.containsKey(J.l(inv, "baobaouid"))) throw J.err(105, "邀请码无效");
            long bid = J.l(inv, "baobaouid");
            JsonObject l = st.link(c.uid(), bid);
            if (l == null) {
                l = J.o("uid", c.uid(), "baobaouid", bid, "qx", J.i(inv, "qx"), "gxid", 0, "gxname", "");
                st.links.add(l);
                JsonObject inviter = st.users.get(J.l(inv, "uid"));
                if (inviter != null) st.action(inviter, 7);
            }
            return st.babyOut(st.babies.get(bid), l);
        });

        s.on("member", "yzxsendcontent", true, c -> {
            String m = c.s("mobile");
            if (J.empty(m)) throw J.err(107, "请输入手机号");
            st.smsSent.add(J.o("mobile", m, "content", c.s("content"), "uid", c.uid(), "dateline", J.now()));
            return ok("发送成功");
        });

        s.on("member", "yzxsmsyzcode", false, c -> {
            String m = c.s("mobile");
            if (m == null || !m.matches(MOBILE)) throw J.err(107, "手机号格式不正确");
            String code = st.digits(6);
            st.smsCodes.put(m, J.o("code", code, "expires", J.now() + 600));
            return ok("验证码已发送");
        });

        s.on("member", "changepass", true, c -> {
            JsonObject me = c.me();
            if (!J.s(me, "password").equals(J.s(c.body, "oldpassword", ""))) throw J.err(106, "原密码错误");
            if (J.empty(c.s("newpassword"))) throw J.err(107, "请输入新密码");
            me.addProperty("password", c.s("newpassword"));
            return ok("密码修改成功");
        });

        s.on("member", "changepass_yzcode", false, c -> {
            String m = c.s("mobile"), pw = c.s("newpassword"), pw2 = c.s("newpassword2");
            if (J.empty(pw)) throw J.err(107, "请输入新密码");
            if (pw2 != null && !pw2.equals(pw)) throw J.err(107, "两次输入的密码不一致");
            JsonObject u = st.userByMobile(m);
            if (u == null) u = st.userByLogin(m);
            if (u == null) throw J.err(101, "用户不存在");
            st.checkSms(m, c.s("yzcode"));
            u.addProperty("password", pw);
            return ok("密码修改成功");
        });

        s.on("member", "modgx", true, c -> {
            JsonObject l = st.needLink(c.uid(), c.l("baobaouid"));
            int gx = c.i("gx");
            if (gx > 0) l.addProperty("gxid", gx);
            String name = c.s("gxname");
            l.addProperty("gxname", J.empty(name) ? Store.relationName(J.i(l, "gxid")) : name);
            if (!J.empty(c.s("nickname"))) c.me().addProperty("nickname", c.s("nickname"));
            return ok("修改成功");
        });

        s.on("member", "personal_info", true, c -> {
            long uid = c.l("uid"), bid = c.l("baobaouid");
            JsonObject u = uid > 0 ? st.users.get(uid) : c.me();
            if (u == null) throw J.err(109, "用户不存在");
            uid = J.l(u, "uid");
            JsonObject o = J.pick(u, "uid", "username", "nickname", "realname", "email", "gender", "address", "telephone", "mobile", "groupkey");
            o.addProperty("level", Store.level(u));
            o.addProperty("fbztx", J.s(u, "avartar"));
            int[] n = st.posts(uid, 0);
            o.addProperty("bbq_fdt_num", "" + n[0]);
            o.addProperty("bbq_pic_num", "" + n[1]);
            o.addProperty("bbq_ld_num", J.s(u, "ledou"));
            o.addProperty("bbq_jifen_num", J.s(u, "jifen"));
            JsonObject b = st.babies.get(bid), l = b == null ? null : st.link(uid, bid);
            o.addProperty("gxid", l == null ? "0" : J.s(l, "gxid"));
            o.addProperty("gxname", l == null ? "" : J.s(l, "gxname", ""));
            o.addProperty("isqzk", b == null ? "0" : J.s(b, "isqzk"));
            JsonArray cls = b != null ? J.a(b, "classids") : J.a(u, "classids");
            JsonObject cl = cls.size() > 0 ? st.classes.get(cls.get(0).getAsLong()) : null;
            JsonObject sc = cl == null ? null : st.schools.get(J.l(cl, "schoolid"));
            o.addProperty("classname", cl == null ? "" : J.s(cl, "classname"));
            o.addProperty("schoolname", sc == null ? "" : J.s(sc, "schoolname"));
            return o;
        });

        s.on("member", "modinfo", true, c -> {
            JsonObject me = c.me();
            if (c.l("uid") != 0 && c.l("uid") != c.uid()) throw J.err(108, "没有权限");
            for (String k : new String[]{"nickname", "realname", "gender", "birthday"})
                if (c.s(k) != null) me.addProperty(k, c.s(k));
            JsonObject l = st.link(c.uid(), c.l("baobaouid"));
            if (l != null) {
                if (c.i("gx") > 0) l.addProperty("gxid", c.i("gx"));
                if (c.s("gxname") != null) l.addProperty("gxname", c.s("gxname"));
            }
            return ok("修改成功");
        });

        s.on("member", "mod_userinfo", true, c -> {
            JsonObject l = st.needLink(c.uid(), c.l("baobaouid")), b = st.baby(c.l("baobaouid"));
            if (!J.empty(c.s("realname"))) b.addProperty("realname", c.s("realname"));
            if (c.i("gender") > 0) b.addProperty("gender", c.i("gender"));
            String[] ymd = J.empty(c.s("birthday")) ? new String[0] : c.s("birthday").split("\\D+");
            if (ymd.length >= 3) {
                b.addProperty("birthyear", Integer.parseInt(ymd[0]));
                b.addProperty("birthmonth", Integer.parseInt(ymd[1]));
                b.addProperty("birthday", Integer.parseInt(ymd[2]));
            }
            if (c.i("gxid") > 0) l.addProperty("gxid", c.i("gxid"));
            if (!J.empty(c.s("gxname"))) l.addProperty("gxname", c.s("gxname"));
            if (!J.empty(c.s("nickname"))) c.me().addProperty("nickname", c.s("nickname"));
            return J.o("res", 1, "msg", "修改成功", "baobaodata", st.babyOut(b, l));
        });

        s.on("member", "uploadavartar", true, c -> {
            Multipart.Part file = c.parts.get("avartar");
            if (file == null) throw J.err(100, "缺少头像文件 avartar");
            long uid = c.l("uid");
            JsonObject target = uid == 0 || uid == c.uid() ? c.me() : null;
            if (target == null) {
                st.needLink(c.uid(), uid);
                target = st.babies.get(uid);
            }
            String url = st.root + "media/" + st.storeMedia(file.data, file.filename) + "?lasttime=" + J.now();
            target.addProperty("avartar", url);
            return J.o("res", 1, "msg", "上传成功", "url_big", url, "url_middle", url, "url_small", url);
        });

        s.on("bbq", "baobaolist", true, c -> {
            long classid = c.l("classid");
            if (!st.classes.containsKey(classid)) throw J.err(109, "班级不存在");
            if (!st.staffOfClass(c.me(), classid)) throw J.err(108, "没有权限");
            JsonArray arr = new JsonArray();
            for (JsonObject b : st.babies.values())
                if (J.contains(J.a(b, "classids"), classid)) arr.add(st.babyOut(b, st.link(c.uid(), J.l(b, "uid"))));
            return J.o("num", arr.size(), "arr", arr);
        });

        s.on("task", "taskstatus", true, c -> {
            JsonArray arr = st.tasksOf(c.me()).deepCopy();
            return J.o("tasknum", arr.size(), "taskarr", arr);
        });

        s.on("bbq", "changetaskstate", true, c -> {
            for (JsonElement e : st.tasksOf(c.me()))
                if (J.l(e.getAsJsonObject(), "id") == c.l("taskid")) e.getAsJsonObject().addProperty("viewstate", 1);
            return ok("成功");
        });

        s.on("bbq", "upload_action", true, c -> {
            st.action(c.me(), c.i("actionid"));
            return ok("成功");
        });
    }

    static JsonObject loginAs(Store st, StandInServer.Call c, JsonObject u) {
        c.newSid = st.login(u);
        return st.loginReply(u, c.newSid);
    }

    /** login3 75 (and createuser 78): the user bound to that openid, or a new one for it. */
    static JsonObject loginThird(Store st, StandInServer.Call c, boolean create) {
        int at = c.i("authtype");
        String openid = c.s("openid");
        Store.openidKey(at);
        if (J.empty(openid)) throw J.err(100, "openid 为空");
        JsonObject u = st.userByOpenid(at, openid);
        if (u == null) {
            u = st.addUser(J.o("username", (at == 1 ? "wx_" : "qq_") + openid,
                    "nickname", J.s(c.body, "nickname", at == 1 ? "微信用户" : "QQ用户"), "avartar", c.s("avartarurl")));
            setThird(u, at, openid);
            st.tasksOf(u);
        }
        if (create) u.addProperty("skipbind", 1);
        return loginAs(st, c, u);
    }

    static void setThird(JsonObject u, int authtype, String openid) {
        u.addProperty(Store.openidKey(authtype), openid);
        u.addProperty(authtype == 1 ? "wxbind" : "qqbind", J.empty(openid) ? 0 : 1);
    }

    /** Merges a third-party user into the user who owns the phone: bindings and baby links move, the first goes. */
    static void merge(Store st, JsonObject from, JsonObject to) {
        for (int at = 1; at <= 2; at++) {
            String id = J.s(from, Store.openidKey(at));
            if (!J.empty(id)) setThird(to, at, id);
        }
        long fromUid = J.l(from, "uid"), toUid = J.l(to, "uid");
        for (JsonObject l : new ArrayList<>(st.linksOfUser(fromUid))) {
            if (st.link(toUid, J.l(l, "baobaouid")) == null) l.addProperty("uid", toUid);
            else st.links.remove(l);
        }
        st.users.remove(fromUid);
        st.sessions.values().removeIf(v -> v == fromUid);
    }
}
