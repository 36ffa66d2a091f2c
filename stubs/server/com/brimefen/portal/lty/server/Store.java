/* Stand-in for the app's backend, part 2: its in-memory records (seeded from seed.json) and the views several endpoints share. */
package com.brimefen.portal.lty.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] AUT = {"user_aut_state", "enterprise_aut_state", "export_aut_state"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One stored record, also the JSON object it is sent as. */
    static final class Rec extends LinkedHashMap<String, Object> {
        String s(String k) {
            Object v = get(k);
            return v == null ? "" : String.valueOf(v);
        }

        Rec w(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        Rec from(Map<String, ?> src, String... keys) {
            for (String k : keys) put(k, src.get(k) == null ? "" : String.valueOf(src.get(k)));
            return this;
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(String k) {
            return (List<T>) computeIfAbsent(k, x -> new ArrayList<>());
        }
    }

    static Rec rec(Object... kv) {
        return new Rec().w(kv);
    }

    /** Answered as an envelope with this code and message. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Fail fail(String msg) {
        return new Fail("9999", msg);
    }

    final Map<String, List<Rec>> tables = new HashMap<>();
    final Map<String, String> tickets = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final JsonObject seed;
    final String configTime = now();
    private long seq = 10000;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement d : seed.getAsJsonArray("dictionaries")) {
            JsonObject o = d.getAsJsonObject();
            add("dictionaries", rec("dic_code", o.get("dic_code").getAsString(), "dic_name", o.get("dic_name").getAsString(),
                    "dic_code_item_list", rows(o.get("items"), "item_code", "item_texts", "item_e_code")));
        }
        for (JsonElement d : seed.getAsJsonArray("crop_specs")) {
            Rec crop = GSON.fromJson(d, Rec.class);
            List<Rec> groups = new ArrayList<>();
            for (JsonElement g : d.getAsJsonObject().getAsJsonArray("crops_spec")) {
                List<Rec> options = rows(g.getAsJsonObject().get("spec_list"), "spec_id", "spec_name");
                options.forEach(x -> x.put("spec_value", x.s("spec_name")));
                groups.add(rec("crops_sort_name", g.getAsJsonObject().get("crops_sort_name").getAsString(), "spec_list", options));
            }
            add("crop_specs", crop.w("crops_spec", groups));
        }
        tables.put("areas", rows(seed.get("areas"), "code", "name", "pcode", "level"));
        tables.put("evaluation_types", rows(seed.get("evaluation_types"), "type_id", "type_code", "type_name"));
        for (String t : new String[]{"apps", "app_versions", "ads", "msg_sorts", "mtn_options"}) tables.put(t, rows(seed.get(t)));
        for (Rec u : rows(seed.get("users"))) {
            add("users", u.w("pwd", hash(u.s("password")), "eff_date", now())).remove("password");
            for (int i = 0; i < AUT.length; i++) {
                if (!u.s(AUT[i]).isEmpty()) add("certifications", rec("user_id", u.s("user_id"), "aut_type", "" + i,
                        "aut_state", u.remove(AUT[i]), "aut_desc", "", "aut_date", now()));
            }
        }
        for (JsonElement img : seed.getAsJsonArray("images")) files.put(img.getAsString(), png(img.getAsString()));
    }

    // ---- records ----

    List<Rec> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Rec add(String table, Rec r) {
        table(table).add(r);
        return r;
    }

    Rec one(String table, String key, String value) {
        for (Rec r : table(table)) if (r.s(key).equals(value)) return r;
        return null;
    }

    List<Rec> all(String table, Predicate<Rec> p) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : table(table)) if (p.test(r)) out.add(r);
        return out;
    }

    /** Newest first: ids grow with time. */
    static List<Rec> newest(List<Rec> l, String idKey) {
        l.sort(Comparator.comparingLong((Rec r) -> Long.parseLong(r.s(idKey))).reversed());
        return l;
    }

    String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static List<Rec> rows(JsonElement arr, String... keys) {
        List<Rec> out = new ArrayList<>();
        if (arr == null) return out;
        for (JsonElement e : arr.getAsJsonArray()) {
            if (e.isJsonObject()) {
                out.add(GSON.fromJson(e, Rec.class));
                continue;
            }
            JsonArray a = e.getAsJsonArray();
            Rec r = new Rec();
            for (int i = 0; i < keys.length; i++) r.put(keys[i], i < a.size() ? a.get(i).getAsString() : "");
            out.add(r);
        }
        return out;
    }

    static String hash(String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("lty:" + pwd).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain coloured PNG for seeded pictures (ads, tiles, notice icons). */
    static byte[] png(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Range codes of the filter dictionaries are "lo-hi" with either end open. */
    static boolean inRange(String value, String range) {
        if (range.isEmpty()) return true;
        double v = num(value);
        if (Double.isNaN(v)) return false;
        String[] p = range.split("-", -1);
        return (p[0].isEmpty() || v >= num(p[0])) && (p.length < 2 || p[1].isEmpty() || v <= num(p[1]));
    }

    /** Kilometres between two points given as text; NaN when either is unknown. */
    static double km(String lon1, String lat1, String lon2, String lat2) {
        double lonA = num(lon1), latA = num(lat1), lonB = num(lon2), latB = num(lat2);
        if (Double.isNaN(lonA + latA + lonB + latB) || (lonA == 0 && latA == 0) || (lonB == 0 && latB == 0)) return Double.NaN;
        double dLat = Math.toRadians(latB - latA), dLon = Math.toRadians(lonB - lonA);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latA)) * Math.cos(Math.toRadians(latB)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /** Keys of a list like [{"key":"1","name":"水稻"}] (or its Java toString form), joined by commas. */
    static String keys(String list) {
        List<String> out = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"?key\"?\\s*[:=]\\s*\"?([^\",}\\s]+)").matcher(list);
        while (m.find()) out.add(m.group(1));
        return String.join(",", out);
    }

    // ---- users ----

    Rec user(String id) {
        return one("users", "user_id", id);
    }

    Rec ticketUser(String ticket) {
        String id = tickets.get(ticket);
        return id == null ? null : user(id);
    }

    static String head(String uid) {
        return "/plist_dir/userImg/" + uid + ".png";
    }

    String name(String uid) {
        Rec u = user(uid);
        return u == null ? "" : u.s("user_name");
    }

    String nick(String uid) {
        Rec u = user(uid);
        return u == null ? "" : u.s("nick_name").isEmpty() ? u.s("user_name") : u.s("nick_name");
    }

    Rec dicItem(String dic, String code) {
        Rec d = one("dictionaries", "dic_code", dic);
        if (d != null) for (Rec i : d.<Rec>list("dic_code_item_list")) if (i.s("item_code").equals(code)) return i;
        return null;
    }

    String dic(String dic, String code) {
        Rec i = dicItem(dic, code);
        return i == null ? "" : i.s("item_texts");
    }

    Rec cert(String uid, String type) {
        for (Rec c : table("certifications")) if (c.s("user_id").equals(uid) && c.s("aut_type").equals(type)) return c;
        return null;
    }

    String autState(String uid, int type) {
        Rec c = cert(uid, "" + type);
        return c == null ? "10W" : c.s("aut_state");
    }

    Rec auth(Rec out, String uid) {
        for (int i = 0; i < AUT.length; i++) out.put(AUT[i], autState(uid, i));
        return out;
    }

    boolean expert(String uid) {
        return "10A".equals(autState(uid, 2));
    }

    static boolean party(Rec order, String uid) {
        return order.s("pub_user_id").equals(uid) || order.s("deal_user_id").equals(uid);
    }

    /** Order state as this user sees it: a confirmed order is done (10A) once the user evaluated it. */
    static String viewState(Rec order, String uid) {
        String st = order.s("order_state");
        if (!st.equals("10D") && !st.equals("10A")) return st;
        return order.<String>list("evaluated_by").contains(uid) ? "10A" : "10D";
    }

    List<Rec> ordersOf(String uid, String state) {
        return newest(all("orders", o -> party(o, uid) && (state == null || viewState(o, uid).equals(state))), "order_id");
    }

    int followers(String uid) {
        return all("interests", i -> i.s("target").equals(uid)).size();
    }

    int deals(String uid) {
        return all("orders", o -> party(o, uid) && (o.s("order_state").equals("10D") || o.s("order_state").equals("10A"))).size();
    }

    static double score(Rec evaluation) {
        double sum = 0;
        List<Rec> f = evaluation.list("evaluation_fraction");
        for (Rec x : f) sum += num(x.s("value"));
        return f.isEmpty() ? 0 : sum / f.size();
    }

    /** Average score the user received, 0-5. */
    String rating(String uid) {
        List<Rec> l = all("evaluations", e -> e.s("to").equals(uid));
        return String.format("%.1f", l.stream().mapToDouble(Store::score).average().orElse(0));
    }

    Rec userData(Rec u) {
        String uid = u.s("user_id");
        Rec o = new Rec().from(u, "user_id", "user_name", "nick_name", "acc_nbr", "sex", "date_birth", "address", "area", "longitude",
                "latitude", "attrIds", "crops_preference", "work_preference", "dynamic");
        auth(o, uid).w("evaluate_num", rating(uid), "interest_num", "" + followers(uid), "order_num", "" + deals(uid));
        return o.w("confirm_order", "" + ordersOf(uid, "10W").size(), "evaluation_order", "" + ordersOf(uid, "10D").size(),
                "complete_order", "" + ordersOf(uid, "10A").size());
    }

    Rec loginData(Rec u, String ticket) {
        String uid = u.s("user_id");
        Rec o = userData(u).from(u, "age", "province_id", "city_id", "area_county_id", "eff_date", "email_addr");
        List<Rec> roles = new ArrayList<>();
        for (String k : u.s("attrIds").split(",")) if (!k.isEmpty()) roles.add(rec("is_index_view", "1", "role_id", k, "role_name", dic("USER_ATTR", k)));
        return o.w("ticket", ticket, "login_code", u.s("acc_nbr"), "user_evaluation_sum", rating(uid), "user_turnover_num", "" + deals(uid),
                "exp_date", "", "empee_id", "", "latn_id", "", "org", "", "org_uuid", "", "user_type", u.s("attrIds"), "uuid", uid,
                "items", new ArrayList<>(), "role_items", roles);
    }

    /** Share of the profile the user filled in, e.g. "100%". */
    String profileRate(String uid) {
        Rec u = user(uid);
        if (u == null) return "0%";
        String[] keys = {"user_name", "sex", "area", "address", "attrIds", "crops_preference"};
        int n = 0;
        for (String k : keys) if (!u.s(k).isEmpty()) n++;
        return n * 100 / keys.length + "%";
    }

    // ---- infos (buy type "0", sale type "1") ----

    static final String[] BUY_FIELDS = {"buy_num", "buy_price", "buy_cnt", "buy_plant_area", "buy_period_month", "buy_water_percent", "buy_rice_rate"};
    static final String[] SALE_FIELDS = {"sale_cnt", "sale_num", "sale_price", "sale_plant_area", "sale_period_month", "sale_water_percent", "sale_rice_rate"};

    static boolean buy(Rec info) {
        return info.s("info_type").equals("0");
    }

    static String prefix(Rec info) {
        return buy(info) ? "buy_" : "sale_";
    }

    static String qty(Rec info) {
        return info.s(buy(info) ? "buy_num" : "sale_cnt");
    }

    static boolean live(Rec info) {
        return info.s("info_state").equals("10A") || info.s("info_state").equals("10W");
    }

    String breedName(Rec r) {
        String n = r.s("crops_breed_name");
        if (n.isEmpty()) n = dic("BREED", r.s("crops_breed_id"));
        return n.isEmpty() ? "全部" : n;
    }

    static String firstPic(Rec info) {
        List<String> pics = info.list("pics");
        return pics.isEmpty() ? "" : pics.get(0);
    }

    /** Spec rows {spec_id, spec_name: group, spec_value: option text} resolved against the crop specs. */
    List<Rec> specs(Rec info) {
        List<Rec> out = new ArrayList<>();
        for (Rec s : info.<Rec>list("specs")) {
            Rec r = rec("spec_id", s.s("spec_id"), "spec_name", "", "spec_value", s.s("spec_value"));
            for (Rec crop : table("crop_specs"))
                for (Rec g : crop.<Rec>list("crops_spec"))
                    for (Rec opt : g.<Rec>list("spec_list"))
                        if (opt.s("spec_id").equals(s.s("spec_id"))) r.w("spec_name", g.s("crops_sort_name"), "spec_value", opt.s("spec_name"));
            out.add(r);
        }
        return out;
    }

    List<Rec> picList(List<String> pics, String idPrefix) {
        List<Rec> out = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) out.add(rec("attach_id", idPrefix + "-" + (i + 1), "download_url", pics.get(i)));
        return out;
    }

    /** Fields shared by list rows and details of an info, as the viewer sees it. */
    Rec infoView(Rec f, Rec viewer) {
        String p = prefix(f), uid = f.s("user_id"), vid = viewer == null ? "" : viewer.s("user_id");
        Rec o = new Rec().from(f, "info_id", "info_type", "info_title", "info_desc", "info_area", "info_area_address", "pub_date", "info_state");
        o.w(p + "user_id", uid, p + "user_name", name(uid), p + "user_head_url", head(uid),
                p + "crops_class", dic("VERIETY", f.s("crops_class_id")), p + "crops_breed", breedName(f));
        o.from(f, buy(f) ? BUY_FIELDS : SALE_FIELDS);
        boolean collected = one("collections", "user_id", vid, "info_id", f.s("info_id")) != null;
        boolean following = one("interests", "user_id", vid, "target", uid) != null;
        o.w("pic_url", firstPic(f), "collect_state", collected ? "Y" : "N", "interest_state", following ? "Y" : "N",
                "order_num", "" + all("orders", x -> x.s("info_id").equals(f.s("info_id"))).size(),
                "comment_num", "" + all("comments", x -> x.s("obj_id").equals(f.s("info_id"))).size());
        return auth(o, uid);
    }

    Rec infoDetail(Rec f, Rec viewer) {
        String p = prefix(f), uid = f.s("user_id");
        Rec u = user(uid);
        Rec o = infoView(f, viewer).from(f, "latitude", "longitude");
        return o.w(p + "acc_nbr", u == null ? "" : u.s("acc_nbr"), p + "crops_class_code", f.s("crops_class_id"),
                p + "crops_breed_code", f.s("crops_breed_id"), "interest_num", "" + followers(uid), "turnover_num", "" + deals(uid),
                "evalution_sum_num", rating(uid), "evaluation_sum_num", rating(uid),
                "total_cnt", "" + all("infos", x -> x.s("user_id").equals(uid) && live(x)).size(),
                "pic_data_list", picList(f.list("pics"), f.s("info_id")), "spec", specs(f));
    }

    Rec one(String table, String k1, String v1, String k2, String v2) {
        for (Rec r : table(table)) if (r.s(k1).equals(v1) && r.s(k2).equals(v2)) return r;
        return null;
    }

    // ---- messages ----

    /** Stores a notice for a user; its sort follows from the message type. */
    void notify(String uid, String type, String objId, String title, String content, String chatId, String chatName) {
        String sort = "";
        for (Rec s : table("msg_sorts")) if (s.<String>list("types").contains(type)) sort = s.s("msg_sort_id");
        Rec body = rec("msg_type", type, "obj_id", objId, "content", content, "title", title, "chat_id", chatId, "chat_name", chatName);
        Rec m = add("messages", rec("msg_id", id(), "user_id", uid, "msg_sort_id", sort, "msg_title", title, "create_date", now(),
                "msg_content", GSON.toJson(body), "content", content, "read", "0"));
        // Sent on to the push cloud for the channel the user's device bound at login (StandInServer.pushes).
        Rec u = user(uid);
        if (u != null && !u.s("msg_channel_id").isEmpty())
            add("pushes", rec("channel_id", u.s("msg_channel_id"), "message", GSON.toJson(rec("msg_id", m.s("msg_id")))));
    }
}
