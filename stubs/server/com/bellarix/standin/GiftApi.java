// Stand-in for the app's backend server (used by tests and the start command): gifts, points, coins, orders and
// their settling, the parent-child card, the growth-book page and the help centre (api.md §1 C and H).
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GiftApi {
    private GiftApi() {}

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("gift", "giftinfo", true, c -> J.o("myledou", J.l(c.me(), "ledou"), "giftdata", J.a(st.giftSeed, "gifts").deepCopy()));

        s.on("member", "zengsong_virtualgifts", true, c -> {
            JsonObject me = c.me(), f = st.feed(c.s("guid"));
            List<JsonObject> sent = new ArrayList<>();
            long cost = 0;
            for (JsonElement e : J.a(c.body, "giftdata")) {
                JsonObject d = e.getAsJsonObject(), g = find(J.a(st.giftSeed, "gifts"), "id", J.l(d, "giftid"));
                if (g == null) throw J.err(109, "礼物不存在");
                if (J.i(d, "num") <= 0) throw J.err(107, "请输入赠送数量");
                cost += J.l(d, "num") * J.l(g, "ldcount");
                sent.add(J.o("giftid", J.l(g, "id"), "giftname", J.s(g, "giftname"), "imgurl", J.s(g, "imgurl"), "giftcount", J.i(d, "num")));
            }
            if (sent.isEmpty()) throw J.err(107, "请选择礼物");
            if (J.l(me, "ledou") < cost) throw J.err(110, "乐豆不足，请先充值");
            me.addProperty("ledou", J.l(me, "ledou") - cost);
            for (JsonObject g : sent) {
                JsonObject d = J.o("guid", J.s(f, "guid"), "uid", c.uid(), "nickname", J.s(me, "nickname"), "fbztx", J.s(me, "avartar"),
                        "groupkey", J.i(me, "groupkey"), "dateline", J.now(), "touid", J.l(f, "creuid"));
                J.putAll(d, g);
                JsonObject l = st.link(c.uid(), J.l(f, "baobaouid"));
                if (l != null && J.i(me, "groupkey") == 1) {
                    d.addProperty("gxid", J.i(l, "gxid"));
                    d.addProperty("gxname", J.s(l, "gxname", ""));
                    d.addProperty("baobaoname", J.s(st.babies.get(J.l(f, "baobaouid")), "realname"));
                }
                st.giftsSent.add(d);
                J.a(f, "giftdata").add(d.deepCopy());
                f.addProperty("giftcount", J.l(f, "giftcount") + J.l(g, "giftcount"));
            }
            return J.o("myledou", J.l(me, "ledou"));
        });

        s.on("gift", "teachergift", true, c -> {
            JsonArray arr = new JsonArray();
            for (int i = st.giftsSent.size() - 1; i >= 0; i--) {
                JsonObject d = st.giftsSent.get(i);
                if (J.l(d, "touid") == c.uid() && J.l(d, "giftid") == c.l("giftid")) arr.add(d.deepCopy());
            }
            return J.o("num", arr.size(), "arr", arr);
        });

        s.on("member", "huizong_personalgift", true, c -> {
            Map<Long, JsonObject> sums = new LinkedHashMap<>();
            for (JsonObject d : st.giftsSent) {
                if (J.l(d, "touid") != c.uid()) continue;
                JsonObject sum = sums.computeIfAbsent(J.l(d, "giftid"), k -> J.o("giftid", k, "imgurl", J.s(d, "imgurl"), "giftname", J.s(d, "giftname"), "giftcount", 0));
                sum.addProperty("giftcount", J.l(sum, "giftcount") + J.l(d, "giftcount"));
            }
            return J.o("num", sums.size(), "arr", J.arr(sums.values()));
        });

        // ---- points ----

        s.on("member", "giftlist", true, c -> J.o("jifen", J.l(c.me(), "jifen"), "arr", J.a(st.giftSeed, "exchange").deepCopy()));

        s.on("member", "gift_exchangerecord", true, c -> {
            JsonObject me = c.me(), g = find(J.a(st.giftSeed, "exchange"), "id", c.l("giftid"));
            if (g == null) throw J.err(109, "礼品不存在");
            for (String k : new String[]{"rceive_name", "phone", "address"})
                if (J.empty(c.s(k))) throw J.err(107, "请填写完整的收货信息");
            long num = Math.max(1, c.l("giftnum")), cost = num * J.l(g, "jifen");
            if (J.l(me, "jifen") < cost) throw J.err(110, "积分不足");
            me.addProperty("jifen", J.l(me, "jifen") - cost);
            JsonObject x = c.body.deepCopy();
            x.addProperty("uid", c.uid());
            x.addProperty("dateline", J.now());
            st.exchanges.add(x);
            st.jifenLog.add(J.o("uid", c.uid(), "desc", "兑换" + J.s(g, "giftname") + " ×" + num + "，扣除" + cost + "积分", "dateline", J.now()));
            return J.o("res", 1, "msg", "兑换成功");
        });

        s.on("member", "jifen_history", true, c -> {
            JsonArray arr = new JsonArray();
            for (int i = st.jifenLog.size() - 1; i >= 0; i--)
                if (J.l(st.jifenLog.get(i), "uid") == c.uid()) arr.add(J.pick(st.jifenLog.get(i), "desc", "dateline"));
            return J.o("num", arr.size(), "arr", arr);
        });

        // ---- coins, the card, the book: orders ----

        s.on("gift", "rechargeplan", true, c -> {
            JsonObject r = st.giftSeed.getAsJsonObject("recharge").deepCopy();
            JsonObject b = st.babies.get(c.l("baobaouid"));
            r.addProperty("qzk_flag", b == null ? 0 : J.i(b, "isqzk"));
            r.addProperty("myledou", J.l(c.me(), "ledou"));
            return r;
        });

        s.on("ld", "order", true, c -> {
            JsonObject r = st.giftSeed.getAsJsonObject("recharge"), plan = null;
            for (JsonElement e : J.a(r, "cztype")) {
                JsonObject p = e.getAsJsonObject();
                if (J.l(p, "czid") == c.l("czid") && J.l(p, "czfaid") == c.l("czfaid")) plan = p;
            }
            if (plan == null) throw J.err(109, "充值方案不存在");
            JsonArray to = J.a(c.body, "revuiddata");
            if (to.size() == 0) to.add(c.uid());
            for (JsonElement e : to) if (!st.users.containsKey(e.getAsLong())) throw J.err(101, "用户不存在");
            JsonObject b = st.babies.get(c.l("baobaouid"));
            double price = money(plan, "price") * to.size() * (b != null && J.i(b, "isqzk") == 1 ? J.l(r, "discut") / 100.0 : 1);
            return newOrder(st, c, "ledou", price, J.o("ldcount", J.l(plan, "ldcount"), "revuiddata", to));
        });

        s.on("gift", "ktqzb", true, c -> {
            st.needLink(c.uid(), c.l("baobaouid"));
            JsonObject tc = find(J.a(st.giftSeed.getAsJsonObject("qzk"), "tcdata"), "tcid", c.l("tcid"));
            if (tc == null) throw J.err(109, "套餐不存在");
            return newOrder(st, c, "qzk", money(tc, "price"), J.o("baobaouid", c.l("baobaouid"), "tcid", c.l("tcid"), "ledounum", J.l(tc, "ledounum")));
        });

        s.on("gift", "ktbook", true, c -> {
            JsonObject book = null;
            for (JsonElement e : J.a(st.giftSeed, "books"))
                if (J.s(e.getAsJsonObject(), "bookcode").equals(c.s("bookcode"))) book = e.getAsJsonObject();
            if (book == null) throw J.err(109, "成长书不存在");
            if (c.l("baobaouid") > 0) st.needLink(c.uid(), c.l("baobaouid"));
            long n = Math.max(1, c.l("number"));
            return newOrder(st, c, "book", money(book, "price") * n, J.o("baobaouid", c.l("baobaouid"), "bookcode", J.s(book, "bookcode"), "number", n));
        });

        s.on("gift", "updateorder", true, c -> {
            JsonObject o = st.orders.get(c.s("orderid"));
            if (o == null || J.l(o, "uid") != c.uid()) throw J.err(109, "订单不存在");
            if (!"pending".equals(J.s(o, "status"))) throw J.err(107, "订单已处理");
            int result = c.i("result");
            if (result == 1) {
                if ("ledou".equals(J.s(o, "kind"))) {
                    for (JsonElement e : J.a(o, "revuiddata")) {
                        JsonObject u = st.users.get(e.getAsLong());
                        u.addProperty("ledou", J.l(u, "ledou") + J.l(o, "ldcount"));
                    }
                } else if ("qzk".equals(J.s(o, "kind"))) {
                    st.baby(J.l(o, "baobaouid")).addProperty("isqzk", 1);
                    c.me().addProperty("ledou", J.l(c.me(), "ledou") + J.l(o, "ledounum"));
                }
                o.addProperty("status", "paid");
            } else if (result == 4 || result == 5) {
                o.addProperty("status", result == 4 ? "failed" : "cancelled");
            } else {
                throw J.err(107, "result must be 1, 4 or 5");
            }
            o.addProperty("reason", c.s("reason"));
            return J.o("res", 1, "msg", "订单已更新");
        });

        s.on("member", "paternitypackage", true, c -> {
            long bid = c.l("baobaouid");
            st.needLink(c.uid(), bid);
            int[] n = {0, 0};
            for (JsonObject f : st.feeds.values()) {
                if (J.i(f, "dtype") != 1 || J.l(f, "baobaouid") != bid || J.i(f, "flag") == 1) continue;
                n[0]++;
                n[1] += J.a(f, "attachinfo").size();
            }
            return J.o("qinzidata", st.giftSeed.getAsJsonObject("qzk").deepCopy(), "opening", booksOf(st, bid).isEmpty() ? 0 : 1,
                    "qzkbz", J.i(st.baby(bid), "isqzk"), "qzkqk", J.o("dynanum", n[0], "photonum", n[1], "ledounum", J.l(c.me(), "ledou"), "storagesize", 0));
        });

        // ---- pages ----

        s.on("bbq", "h5_czs", false, c -> {
            long bid = query(c, "baobaouid");
            JsonObject b = st.babies.get(bid);
            StringBuilder h = new StringBuilder("<h1>" + (b == null ? "成长书" : J.esc(J.s(b, "realname")) + "的成长书") + "</h1>\n");
            List<String> owned = booksOf(st, bid);
            for (JsonElement e : J.a(st.giftSeed, "books")) {
                JsonObject k = e.getAsJsonObject();
                h.append("<div class=\"book\"><h2>").append(J.esc(J.s(k, "title"))).append("</h2><p>").append(J.esc(J.s(k, "desc")))
                        .append("</p><p>¥").append(J.s(k, "price")).append("</p>");
                if (owned.contains(J.s(k, "bookcode"))) h.append("<p class=\"owned\">已购买</p>");
                else h.append(J.command("购买", "cmd_buyczs", J.o("bookcode", J.s(k, "bookcode"), "price", money(k, "price"))));
                h.append("</div>\n");
            }
            h.append(J.command("成长书介绍", "cmd_czsdesc", J.o("czsdesc", J.a(st.giftSeed, "bookintro").deepCopy())));
            return J.page("成长书", h.toString());
        });

        s.on("help", "modhelp", false, c -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : J.a(st.giftSeed.getAsJsonObject("help"), "typearr")) {
                JsonObject t = e.getAsJsonObject(), out = J.o("type", J.s(t, "type"), "arrdata", new JsonArray());
                for (JsonElement a : J.a(t, "arrdata"))
                    J.a(out, "arrdata").add(J.o("title", J.s(a.getAsJsonObject(), "title"),
                            "url", "bbq.php?mod=help&ac=helpinfo&aid=" + J.l(a.getAsJsonObject(), "aid")));
                types.add(out);
            }
            return J.o("typearr", types);
        });

        s.on("help", "helpinfo", false, c -> {
            long aid = query(c, "aid");
            for (JsonElement e : J.a(st.giftSeed.getAsJsonObject("help"), "typearr"))
                for (JsonElement a : J.a(e.getAsJsonObject(), "arrdata")) {
                    JsonObject art = a.getAsJsonObject();
                    if (J.l(art, "aid") == aid)
                        return J.page(J.s(art, "title"), "<h1>" + J.esc(J.s(art, "title")) + "</h1>\n<p>" + J.esc(J.s(art, "body")) + "</p>");
                }
            return J.page("帮助中心", "<p>文章不存在</p>");
        });
    }

    /** A pending order, answered as the order screens read it: orderid, charge, ordertime (Unix s), price. */
    private static JsonObject newOrder(Store st, StandInServer.Call c, String kind, double price, JsonObject extra) {
        int paytype = c.i("paytype");
        if (paytype != 1 && paytype != 2) throw J.err(107, "请选择支付方式");
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.digits(6);
        String amount = String.format("%.2f", price);
        JsonObject charge = J.o("id", "ch_" + st.token(12), "order_no", id, "amount", Math.round(price * 100),
                "channel", paytype == 1 ? "alipay" : "wx", "currency", "cny", "paid", false);
        JsonObject o = J.o("orderid", id, "kind", kind, "uid", c.uid(), "price", amount, "ordertime", "" + J.now(),
                "paytype", paytype, "status", "pending", "charge", charge);
        J.putAll(o, extra);
        st.orders.put(id, o);
        return J.o("orderid", id, "charge", charge, "ordertime", J.s(o, "ordertime"), "price", amount);
    }

    /** The book codes paid for that baby. */
    private static List<String> booksOf(Store st, long bid) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : st.orders.values())
            if ("book".equals(J.s(o, "kind")) && "paid".equals(J.s(o, "status")) && J.l(o, "baobaouid") == bid) out.add(J.s(o, "bookcode"));
        return out;
    }

    private static double money(JsonObject o, String k) {
        String v = J.s(o, k);
        return J.empty(v) ? 0 : Double.parseDouble(v);
    }

    private static long query(StandInServer.Call c, String k) {
        return J.l(J.o(k, c.query.get(k)), k);
    }

    private static JsonObject find(JsonArray a, String key, long id) {
        for (JsonElement e : a) if (J.l(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        return null;
    }
}
