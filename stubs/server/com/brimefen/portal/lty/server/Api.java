/* Stand-in for the app's backend, part 3: one handler per endpoint the app calls through HttpApi (keyed by service_code and path), the H5 pages and the seed security query. */
package com.brimefen.portal.lty.server;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.server.StandInServer.Part;
import com.brimefen.portal.lty.server.StandInServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

final class Api extends Store {
    interface H {
        String run(Req r) throws Exception;
    }

    private static final Set<String> COMMON = Set.of("key", "version", "device_id", "os_type", "os_version", "terminal_type",
            "ticket", "check", "sign", "service_code");
    private static final String[] APP_KEYS = {"app_id", "name", "content", "list_icon_url", "detail_icon_url", "install_icon_url",
            "start_page", "app_property", "app_sort_id", "is_index_view", "on_line_time", "pkg_info", "pkg_url", "region_name", "size", "version"};
    private static final String[] AUT_INFO = {"user_aut_info", "enterprise_aut_info", "export_aut_info"};
    private static final Map<String, String[]> DEVICE_FIELDS = Map.of("DRYING", new String[]{"equipe_name", "equipe_model", "capacity"},
            "FARM", new String[]{"equipe_kind", "equipe_model", "equipe_num"},
            "STORAGE", new String[]{"equipe_name", "equipe_area", "is_rent", "address"});
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, H> handlers = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsExpiry = new HashMap<>();

    Api(JsonObject seed) {
        super(seed);
        users();
        config();
        infos();
        social();
        orders();
        messages();
        profile();
        questions();
    }

    H find(String serviceCode, String path) {
        H h = handlers.get(serviceCode + " " + path);
        return h != null ? h : handlers.get(serviceCode);
    }

    private void on(String serviceCode, String path, H h) {
        handlers.put(serviceCode + " " + path, h);
        handlers.putIfAbsent(serviceCode, h);
    }

    static String env(String code, String msg, Object data) {
        Rec r = rec("code", code, "msg", msg);
        if (data != null) r.put("data", data);
        return GSON.toJson(r);
    }

    static String ok(String msg, Object data) {
        return env("0000", msg, data);
    }

    static String ok(String msg) {
        return env("0000", msg, null);
    }

    private Rec me(Req r) {
        Rec u = ticketUser(r.s("ticket"));
        if (u == null) throw new Fail("AT01", "登录已失效，请重新登录");
        return u;
    }

    private static String need(Req r, String key, String msg) {
        String v = r.s(key).trim();
        if (v.isEmpty()) throw fail(msg);
        return v;
    }

    static List<Rec> jsonList(String s) {
        if (s.isBlank()) return new ArrayList<>();
        List<Rec> l = GSON.fromJson(s, new TypeToken<List<Rec>>() { }.getType());
        return l == null ? new ArrayList<>() : l;
    }

    static Rec jsonObj(String s) {
        try {
            Rec r = GSON.fromJson(s, Rec.class);
            return r == null ? new Rec() : r;
        } catch (RuntimeException e) {
            return new Rec();
        }
    }

    static double num0(String s) {
        double d = num(s);
        return Double.isNaN(d) ? 0 : d;
    }

    static String fmt(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static Rec zip(List<?> values, String... keys) {
        Rec r = new Rec();
        for (int i = 0; i < keys.length; i++) r.put(keys[i], i < values.size() ? String.valueOf(values.get(i)) : "");
        return r;
    }

    private static <T> List<T> paged(List<T> l, Req r, String pageKey, String sizeKey, int size) {
        return page(l, r.i(pageKey, 1), r.i(sizeKey, size));
    }

    // ---- users and auth ----

    private void users() {
        on("AUTHOR_0001", "m/sys/login", r -> {
            Rec u = one("users", "acc_nbr", r.s("login_code").trim());
            if (u == null) throw new Fail("AT02", "该手机号尚未注册");
            if (!u.s("pwd").equals(hash(r.s("login_password")))) throw new Fail("AT02", "手机号或密码错误");
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, u.s("user_id"));
            u.w("msg_user_id", r.s("msg_user_id"), "msg_channel_id", r.s("msg_channel_id"), "device_id", r.s("device_id"));
            return env("AT00", "登录成功", loginData(u, ticket));
        });
        on("AUTHOR_0003", "m/sys/ticketValid", r -> {
            me(r);
            tickets.remove(r.s("ticket"));
            return ok("已退出登录");
        });
        on("PASSWORD_MODFY", "m/intf/call", r -> {
            Rec u = me(r);
            if (!u.s("acc_nbr").equals(r.s("acc_nbr").trim())) throw fail("手机号与当前账号不一致");
            if (!u.s("pwd").equals(hash(r.s("old_password")))) throw fail("原密码错误");
            u.put("pwd", hash(need(r, "new_password", "请输入新密码")));
            return ok("密码修改成功");
        });
        on("PORTAL_SMS_SEND", "m/intf/call", r -> {
            String phone = r.s("acc_nbr").trim();
            if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            smsCodes.put(phone, code);
            smsExpiry.put(phone, System.currentTimeMillis() + 600_000);
            System.out.println("[stand-in server] 短信验证码 " + phone + ": " + code);
            return ok("验证码已发送，请注意查收");
        });
        on("USER_REGISTERED", "m/sys/user/registered", r -> {
            String phone = need(r, "acc_nbr", "请输入手机号码");
            if (one("users", "acc_nbr", phone) != null) throw fail("该手机号已注册");
            String pwd = need(r, "re_password", "请输入密码");
            checkSms(phone, r.s("random_code"));
            Rec u = add("users", rec("user_id", id(), "acc_nbr", phone, "pwd", hash(pwd), "user_name", r.s("user_name"),
                    "attrIds", keys(r.s("attr_info")), "recommend_nbr", r.s("recommend_nbr"), "eff_date", now()));
            return ok("注册成功", rec("user_id", u.s("user_id")));
        });
        on("PASSWORD_RESET", "m/intf/call", r -> {
            Rec u = one("users", "acc_nbr", r.s("acc_nbr").trim());
            if (u == null) throw fail("该手机号尚未注册");
            checkSms(u.s("acc_nbr"), r.s("random_code"));
            u.put("pwd", hash(need(r, "new_password", "请输入新密码")));
            tickets.values().removeIf(u.s("user_id")::equals);
            return ok("密码重置成功，请重新登录");
        });
        on("PASSWORD_RESET", "m/password/edit", r -> {
            Rec u = me(r);
            if (!u.s("acc_nbr").equals(r.s("acc_nbr").trim())) throw fail("手机号与当前账号不一致");
            checkSms(u.s("acc_nbr"), r.s("random_code"));
            if (!u.s("pwd").equals(hash(r.s("old_password")))) throw fail("原密码错误");
            u.put("pwd", hash(need(r, "new_password", "请输入新密码")));
            return ok("密码修改成功");
        });
        on("SYS_USER_UPDATE", "m/sys/user/update", r -> {
            Rec u = me(r);
            for (String k : new String[]{"user_name", "nick_name", "sex", "age", "date_birth", "dynamic", "area", "address", "longitude",
                    "latitude", "province_id", "city_id", "area_county_id", "qq_nbr"}) {
                if (r.has(k)) u.put(k, r.s(k));
            }
            if (r.has("email_address")) u.put("email_addr", r.s("email_address"));
            if (r.has("crops_preference")) u.put("crops_preference", keys(r.s("crops_preference")));
            if (r.has("work_preference")) u.put("work_preference", keys(r.s("work_preference")));
            if (!keys(r.s("attr_info")).isEmpty()) u.put("attrIds", keys(r.s("attr_info")));
            return ok("个人信息保存成功");
        });
        on("SYS_USER_QRY", "m/sys/user/get", r -> {
            Rec u = r.s("user_id").isEmpty() ? one("users", "acc_nbr", r.s("acc_nbr").trim()) : user(r.s("user_id"));
            List<Rec> l = u == null ? List.of() : List.of(userData(u));
            return ok("查询成功", rec("total_cnt", "" + l.size(), "user_data_list", l));
        });
        on("SYS_USER_PROPERTY_UPDATE", "m/sys/user/propertyUpdate", r -> {
            me(r).put("dynamic", r.s("dynamic"));
            return ok("动态更新成功");
        });
        on("USER_ICO_UPLOAD", "m/file/iconupload", r -> {
            Rec u = me(r);
            Part p = r.file("file_content");
            if (p == null) throw fail("请选择头像图片");
            files.put(head(u.s("user_id")), p.data());
            return ok("头像上传成功", rec("download_url", head(u.s("user_id"))));
        });
        on("RET_ADD", "m/ret/add", r -> {
            Rec u = me(r);
            add("feedback", rec("feedback_id", id(), "user_id", u.s("user_id"), "content", need(r, "file_content", "请输入反馈内容"), "time", now()));
            return ok("感谢您的反馈，我们会尽快处理");
        });
        on("USER_AG_INFO", "crops/userAgInfo", r -> {
            String uid = r.s("user_id");
            List<Rec> l = new ArrayList<>();
            for (Rec f : all("infos", f -> f.s("user_id").equals(uid) && live(f))) {
                l.add(rec("id", f.s("info_id"), "info_id", f.s("info_id"), "info_type", buy(f) ? "CROPS_BUY" : "CROPS_SALE",
                        "info_title", f.s("info_title"), "crt_date", f.s("pub_date"), "crops_class_name", dic("VERIETY", f.s("crops_class_id")),
                        "view_num", f.s("view_num"), "answer_num", "0", "info_num", qty(f), "info_price", f.s(prefix(f) + "price")));
            }
            for (Rec q : all("questions", q -> q.s("user_id").equals(uid) && q.s("audit_state").equals("10A"))) {
                l.add(rec("id", q.s("question_id"), "info_id", q.s("question_id"), "info_type", "QUESTION", "info_title", q.s("question_title"),
                        "crt_date", q.s("question_date"), "crops_class_name", q.s("question_varieties"), "view_num", q.s("browse_count"),
                        "answer_num", "" + answers(q).size(), "info_num", "", "info_price", ""));
            }
            List<Rec> rows = paged(newest(l, "id"), r, "page_req", "page_num", 20);
            rows.forEach(x -> x.remove("id"));
            return ok("查询成功", rows);
        });
    }

    private void checkSms(String phone, String code) {
        String want = smsCodes.get(phone);
        if (want == null || !want.equals(code.trim()) || smsExpiry.get(phone) < System.currentTimeMillis()) throw fail("验证码错误或已过期");
        smsCodes.remove(phone);
    }

    // ---- areas, config, home ----

    private void config() {
        on("BUSI_PARAM_UPDATE", "m/sys/config", r -> {
            String last = r.s("last_update_datetime");
            if (!last.isEmpty() && last.compareTo(configTime) >= 0) return ok("业务参数已是最新", rec("has_new", "N"));
            return ok("查询成功", rec("has_new", "Y", "param_data_list", table("dictionaries"), "spec_data_list", table("crop_specs")));
        });
        on("AREA_QRY", "m/portal/area/query", r -> ok("查询成功", table("areas")));
        on("PORTAL_0002", "m/portal/app/query", r -> {
            List<String> ids = split(r.s("app_ids")), sorts = split(r.s("app_sort_ids"));
            List<Rec> l = all("apps", a -> (ids.isEmpty() || ids.contains(a.s("app_id"))) && (sorts.isEmpty() || sorts.contains(a.s("app_sort_id")))
                    && a.s("name").contains(r.s("app_name")));
            List<Rec> rows = new ArrayList<>();
            for (Rec a : paged(l, r, "cur_page", "page_size", 100)) rows.add(new Rec().from(a, APP_KEYS));
            return ok("查询成功", rec("cur_page", r.i("cur_page", 1), "page_size", r.i("page_size", 100), "total", l.size(), "rows", rows));
        });
        on("APP_MENU_QRY", "m/app/menu/qry", r -> ok("查询成功", table("apps")));
        on("PORTAL_0004", "m/portal/checkForUpdates", r -> {
            Rec latest = null;
            for (Rec v : table("app_versions")) if (v.s("app_id").equals(r.s("app_id"))) latest = v;
            if (latest == null) return ok("已是最新版本", rec("portal_version", r.s("portal_version")));
            byte[] apk = files.get(latest.s("pkg_url"));
            Rec d = new Rec().from(latest, "portal_id", "portal_version", "portal_update_log", "portal_force_update", "portal_date", "pkg_url");
            d.put("file_size", apk == null ? 0 : apk.length);
            return ok(latest.s("portal_version").equals(r.s("portal_version")) ? "已是最新版本" : "发现新版本", d);
        });
        on("PORTAL_AD_QRY", "m/portal/ad/qry", r -> {
            List<Rec> l = all("ads", a -> a.s("area_name").equals(r.s("area_name")));
            if (l.isEmpty()) l = all("ads", a -> a.s("area_name").equals("全国"));
            List<Rec> rows = new ArrayList<>();
            for (Rec a : l) {
                String web = a.s("web_url");
                rows.add(rec("file_url", a.s("file_url"), "web_url", web.startsWith("/") ? Constants.H5_URL + web : web));
            }
            return ok("查询成功", rows);
        });
        on("HOME_PAGE_CONFIG", "m/sys/homePageConfig", r -> {
            JsonObject board = seed.getAsJsonObject("home_board");
            String today = now().substring(0, 10);
            List<Rec> content = new ArrayList<>();
            for (JsonElement c : board.getAsJsonArray("crops")) {
                List<Rec> os = trades("", c.getAsString(), o -> o.s("order_date").startsWith(today) && !o.s("order_state").equals("10C"));
                DoubleSummaryStatistics st = os.stream().mapToDouble(o -> num(o.s("buy_sale_price"))).summaryStatistics();
                content.add(rec("crop_name", dic("VERIETY", c.getAsString()), "crop_info", List.of(
                        rec("info_code", "total", "info_name", "成交", "info_value", "" + os.size()),
                        rec("info_code", "max", "info_name", "最高", "info_value", os.isEmpty() ? "0" : fmt(st.getMax())),
                        rec("info_code", "min", "info_name", "最低", "info_value", os.isEmpty() ? "0" : fmt(st.getMin())))));
            }
            return ok("查询成功", List.of(rec("config_code", board.get("config_code").getAsString(),
                    "config_name", board.get("config_name").getAsString(), "config_content", content)));
        });
        on("CARD_TRANS_QRY", "m/portal/card/cardTransQry", r -> {
            List<Rec> out = new ArrayList<>();
            for (Rec cls : one("dictionaries", "dic_code", "VERIETY").<Rec>list("dic_code_item_list")) {
                Map<String, DoubleSummaryStatistics> byDay = new TreeMap<>();
                for (Rec o : trades(r.s("area_name"), cls.s("item_code"), Api::done)) {
                    byDay.computeIfAbsent(o.s("order_date").substring(0, 10), k -> new DoubleSummaryStatistics()).accept(num(o.s("buy_sale_price")));
                }
                List<Rec> prices = new ArrayList<>();
                byDay.forEach((day, st) -> prices.add(rec("price_date", day, "price_high", st.getMax(), "price_low", st.getMin(), "price_unit", "元/斤")));
                out.add(rec("crops_name", cls.s("item_texts"), "crops_color", "#4CAF50", "crops_high_color", "#F44336",
                        "crops_low_color", "#2196F3", "price_data_list", prices));
            }
            return ok("查询成功", rec("info_data_list", out));
        });
        on("CARD_RANK_QRY", "m/portal/card/cardRankQry", r -> {
            String cls = "";
            for (Rec i : one("dictionaries", "dic_code", "VERIETY").<Rec>list("dic_code_item_list"))
                if (i.s("item_texts").equals(r.s("crops_name"))) cls = i.s("item_code");
            Map<String, List<Rec>> byDay = new TreeMap<>(Collections.reverseOrder());
            for (Rec o : trades(r.s("area_name"), cls, Api::done)) {
                String deal = o.s("deal_user_id");
                byDay.computeIfAbsent(o.s("order_date").substring(0, 10), k -> new ArrayList<>()).add(rec("info_id", o.s("info_id"),
                        "trans_datetime", o.s("deal_date"), "trans_price", o.s("buy_sale_price"), "trans_price_unit", "元/斤",
                        "trans_user_head_url", head(deal), "trans_user_id", deal, "trans_user_nick_name", nick(deal)));
            }
            List<Rec> days = new ArrayList<>();
            String today = now().substring(0, 10);
            byDay.forEach((day, l) -> {
                l.sort((a, b) -> Double.compare(num(b.s("trans_price")), num(a.s("trans_price"))));
                days.add(rec("trans_date", day, "trans_date_alias", day.equals(today) ? "今日" : day, "rank_data_list", l));
            });
            return ok("查询成功", rec("crops_name", r.s("crops_name"), "crops_pic_url", "", "price_data_list", days));
        });
    }

    static boolean done(Rec order) {
        return order.s("order_state").equals("10D") || order.s("order_state").equals("10A");
    }

    /** Orders of a crop class in an area ("" or 全国 = everywhere) with a numeric price. */
    private List<Rec> trades(String area, String cls, Predicate<Rec> p) {
        return all("orders", o -> p.test(o) && o.s("crops_class_id").equals(cls) && !Double.isNaN(num(o.s("buy_sale_price")))
                && (area.isEmpty() || area.equals("全国") || o.s("info_area").equals(area)));
    }

    private static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split(",")) if (!x.isBlank()) l.add(x.trim());
        return l;
    }

    // ---- infos, uploads ----

    private void infos() {
        for (String type : new String[]{"0", "1"}) {
            String p = type.equals("0") ? "buy" : "sale", sc = p.toUpperCase();
            on(sc + "_INFO_ADD", "crops/" + p + "InfoAdd", r -> publish(r, type));
            on(sc + "_INFO_QRY", "crops/" + p + "InfoQry", r -> query(r, type));
            on(sc + "_INFO_DETAIL_QRY", "crops/" + p + "InfoDetailQry", r -> {
                Rec f = one("infos", "info_id", r.s("info_id"));
                if (f == null || !f.s("info_type").equals(type) || f.s("info_state").equals("10X")) throw fail("信息不存在或已删除");
                f.put("view_num", "" + ((int) num0(f.s("view_num")) + 1));
                return ok("查询成功", infoDetail(f, ticketUser(r.s("ticket"))));
            });
            on(sc + "_INFO_UPDATE", "crops/" + p + "InfoUpdate", r -> {
                Rec f = ownInfo(r, me(r));
                if (!f.s("info_type").equals(type)) throw fail("信息类型不符");
                fill(f, r);
                return ok("修改成功", rec("info_id", f.s("info_id")));
            });
        }
        on("MY_PUB_QRY", "crops/myPubQry", r -> {
            Rec u = me(r);
            String uid = r.s("by_interest_user_id").isEmpty() ? u.s("user_id") : r.s("by_interest_user_id");
            List<Rec> l = newest(all("infos", f -> f.s("user_id").equals(uid) && !f.s("info_state").equals("10X")), "info_id");
            List<Rec> rows = new ArrayList<>();
            int n = (r.i("page_req", 1) - 1) * r.i("page_num", 10);
            for (Rec f : paged(l, r, "page_req", "page_num", 10)) {
                String id = f.s("info_id");
                rows.add(pubRow(f, ++n).w("comment_num", all("comments", x -> x.s("obj_id").equals(id)).size(),
                        "order_num", all("orders", x -> x.s("info_id").equals(id)).size()));
            }
            return ok("查询成功", rec("collect_cnt", l.size(), "collect_data_list", rows));
        });
        on("MY_PUB_DEL", "crops/myPubDel", r -> {
            ownInfo(r, me(r)).put("info_state", "10X");
            return ok("删除成功");
        });
        on("INFO_AUDIT_ADD", "", r -> {
            me(r);
            Rec f = one("infos", "info_id", r.s("info_id"));
            if (f == null) throw fail("信息不存在");
            f.w("info_state", need(r, "audit_result", "请选择审核结果"), "audit_desc", r.s("audit_result_desc"));
            return ok("审核完成");
        });
        on("FILE_UPLOAD", "m/file/upload", r -> {
            Rec u = me(r);
            if (r.files.isEmpty()) throw fail("请选择要上传的文件");
            String type = r.s("upload_type").matches("\\d+") ? r.s("upload_type") : "0";
            List<Rec> out = new ArrayList<>();
            for (Part part : r.files) {
                String name = part.filename(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                String path = "/upload/" + type + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
                files.put(path, part.data());
                String id = id();
                add("uploads", rec("attach_id", id, "path", path, "user_id", u.s("user_id"), "upload_type", type, "time", now()));
                out.add(rec("file_url", path, "attach_id", id, "fileUrl", path));
            }
            return ok("上传成功", out);
        });
    }

    private Rec ownInfo(Req r, Rec u) {
        Rec f = one("infos", "info_id", r.s("info_id"));
        if (f == null || f.s("info_state").equals("10X")) throw fail("信息不存在或已删除");
        if (!f.s("user_id").equals(u.s("user_id"))) throw fail("只能操作自己发布的信息");
        return f;
    }

    /** Copies the posted fields onto an info; pictures and specs are kept parsed as well. */
    private Rec fill(Rec f, Req r) {
        r.p.forEach((k, v) -> {
            if (!COMMON.contains(k)) f.put(k, v);
        });
        List<String> pics = new ArrayList<>();
        for (Rec x : jsonList(r.s("pic_data_list"))) {
            String url = x.s("attach_url").isEmpty() ? x.s("download_url") : x.s("attach_url");
            if (!url.isEmpty()) pics.add(url);
        }
        return f.w("pics", pics, "specs", jsonList(r.s("spec")));
    }

    private String publish(Req r, String type) {
        Rec u = me(r);
        String uid = u.s("user_id"), p = type.equals("0") ? "buy_" : "sale_";
        if (!r.s(p + "user_id").isEmpty() && !r.s(p + "user_id").equals(uid)) throw fail("发布人与当前登录用户不一致");
        if (expert(uid)) throw fail("专家不能发布粮食信息");
        if (dic("VERIETY", r.s("crops_class_id")).isEmpty()) throw fail("请选择作物品类");
        Rec f = fill(new Rec(), r).w("info_id", id(), "info_type", type, "user_id", uid, "info_state", "10A", "pub_date", now(), "view_num", "0");
        add("infos", f);
        Rec echo = new Rec();
        echo.putAll(f);
        echo.remove("pics");
        echo.remove("specs");
        return ok("发布成功", echo.w("INFO_ID", f.s("info_id"), "state", "10A", "pub_user_id", uid, "pub_user_name", u.s("user_name")));
    }

    private String query(Req r, String type) {
        boolean isBuy = type.equals("0");
        String p = isBuy ? "buy_" : "sale_", area = r.s("info_area"), kw = r.s("qry_key_word").trim(), cls = r.s("crops_class_id");
        String breed = r.s("crops_breed_name"), lon = r.s("longitude"), lat = r.s("latitude");
        List<Rec> hits = all("infos", f -> f.s("info_type").equals(type) && live(f)
                && (area.isEmpty() || f.s("info_area").equals(area))
                && (cls.isEmpty() || f.s("crops_class_id").equals(cls))
                && (breed.isEmpty() || breedName(f).equals(breed))
                && (kw.isEmpty() || (f.s("info_title") + f.s("info_desc") + breedName(f) + dic("VERIETY", f.s("crops_class_id"))).contains(kw))
                && inRange(f.s(p + "price"), r.s(p + "price_range"))
                && inRange(qty(f), r.s(isBuy ? "buy_num_range" : "sale_cnt"))
                && inRange(f.s(p + "water_percent"), r.s(p + "water_percent_range"))
                && inRange(f.s(p + "rice_rate"), r.s(p + "rice_rate_range"))
                && inRange(rating(f.s("user_id")), r.s("evaluation_num"))
                && matures(f.s(p + "period_month"), r.s(p + "period_month")));
        newest(hits, "info_id");
        if ("DISTANCE".equals(r.s("sort_type"))) {
            hits.sort((x, y) -> Double.compare(km(lon, lat, x.s("longitude"), x.s("latitude")), km(lon, lat, y.s("longitude"), y.s("latitude"))));
        }
        List<Rec> rows = new ArrayList<>();
        int n = (r.i("page_req", 1) - 1) * r.i("page_num", 20);
        for (Rec f : paged(hits, r, "page_req", "page_num", 20)) {
            double d = km(lon, lat, f.s("longitude"), f.s("latitude"));
            n++;
            rows.add(infoView(f, ticketUser(r.s("ticket"))).w("latitude", num0(f.s("latitude")), "longitude", num0(f.s("longitude")),
                    "space_distance", Double.isNaN(d) ? "" : String.format("%.1f", d), "creator_info_rate", profileRate(f.s("user_id")),
                    "RN1", "" + n, "RN2", "" + n));
        }
        return ok("查询成功", rec("total_cnt", hits.size(), "info_data_list", rows,
                "no_pub_list", "1".equals(r.s("load_no_pub")) ? noPub(area) : new ArrayList<>()));
    }

    /** MATURATION codes are month ranges ("4-6"); periods are yyyyMM or yyyyMMdd. */
    private static boolean matures(String period, String code) {
        return code.isEmpty() || period.length() >= 6 && inRange(period.substring(4, 6), code);
    }

    /** Growers in the area with registered crops but no live sale info (grey markers on the map). */
    private List<Rec> noPub(String area) {
        List<Rec> out = new ArrayList<>();
        for (Rec u : table("users")) {
            String uid = u.s("user_id");
            List<Rec> crops = all("user_crops", x -> x.s("user_id").equals(uid));
            if (crops.isEmpty() || !u.s("area").contains(area)
                    || !all("infos", f -> f.s("user_id").equals(uid) && !buy(f) && live(f)).isEmpty()) continue;
            List<Rec> list = new ArrayList<>();
            for (Rec x : crops) list.add(rec("crops_id", x.s("crops_class_id"), "crops_name", x.s("crops_class_name"),
                    "plant_area", x.s("plant_area"), "mu_yield", x.s("mu_yield")));
            out.add(rec("user_id", uid, "user_name", u.s("user_name"), "user_address", u.s("address"),
                    "latitude", num0(u.s("latitude")), "longitude", num0(u.s("longitude")), "crops_list", list));
        }
        return out;
    }

    /** Row of "my posts" and "my collections": price and rates under the buy_ names, the month under the sale_ name, for both kinds. */
    private Rec pubRow(Rec f, int n) {
        String p = prefix(f), uid = f.s("user_id");
        return new Rec().from(f, "info_id", "info_type", "info_title", "pub_date", "info_state", "buy_num", "sale_cnt", "sale_plant_area")
                .w("sale_period_month", f.s(p + "period_month"), "pub_user_id", uid, "pub_user_name", name(uid), "crops_class_text", dic("VERIETY", f.s("crops_class_id")),
                "buy_price", f.s(p + "price"), "buy_water_percent", f.s(p + "water_percent"), "buy_rice_rate", f.s(p + "rice_rate"),
                "pic_url", firstPic(f), "pub_area", f.s("info_area"), "pub_area_address", f.s("info_area_address"), "RN1", "" + n, "RN2", "" + n);
    }

    // ---- comments, collections and interests ----

    private void social() {
        on("COMMENT_ADD", "cmt/commentAdd", r -> {
            Rec u = me(r);
            if (one("infos", "info_id", r.s("obj_id")) == null) throw fail("评论的信息不存在");
            add("comments", rec("comment_id", id(), "obj_id", r.s("obj_id"), "obj_type", r.s("obj_type"), "root", "", "reply_comment_id", "",
                    "user_id", u.s("user_id"), "reply_user_id", "", "content", need(r, "comment_content", "请输入评论内容"), "time", now()));
            return ok("评论成功");
        });
        on("COMMENT_REPLY_ADD", "cmt/commentReplyAdd", r -> {
            Rec u = me(r);
            Rec parent = one("comments", "comment_id", r.s("reply_comment_id"));
            if (parent == null) throw fail("回复的评论不存在");
            String to = r.s("reply_user_id").isEmpty() ? parent.s("user_id") : r.s("reply_user_id");
            add("comments", rec("comment_id", id(), "obj_id", parent.s("obj_id"), "obj_type", r.s("obj_type"),
                    "root", parent.s("root").isEmpty() ? parent.s("comment_id") : parent.s("root"), "reply_comment_id", parent.s("comment_id"),
                    "user_id", u.s("user_id"), "reply_user_id", to, "content", need(r, "reply_content", "请输入回复内容"), "time", now()));
            return ok("回复成功");
        });
        on("COMMENT_LIST_QRY", "cmt/commentListQry", r -> {
            List<Rec> top = newest(all("comments", x -> x.s("obj_id").equals(r.s("obj_id")) && x.s("root").isEmpty()), "comment_id");
            List<Rec> rows = new ArrayList<>();
            for (Rec c : paged(top, r, "page_req", "page_num", 5)) {
                List<Rec> subs = new ArrayList<>();
                for (Rec x : all("comments", x -> x.s("root").equals(c.s("comment_id")))) subs.add(comment(x, List.of()));
                rows.add(comment(c, subs));
            }
            return ok("查询成功", rec("total_count", "" + top.size(), "data", rows));
        });
        on("COLLECT_OPT", "itr/collectOpt", r -> {
            String uid = me(r).s("user_id");
            Rec f = one("infos", "info_id", r.s("info_id"));
            if (f == null) throw fail("信息不存在");
            Rec c = one("collections", "user_id", uid, "info_id", f.s("info_id"));
            if ("cancel".equals(r.s("opt_type"))) {
                table("collections").remove(c);
                return ok("已取消收藏");
            }
            if (c == null) add("collections", rec("collect_id", id(), "user_id", uid, "info_id", f.s("info_id"), "info_type", f.s("info_type")));
            return ok("收藏成功");
        });
        on("COLLECT_QRY", "itr/collectQry", r -> {
            String uid = me(r).s("user_id"), kw = r.s("key_word");
            List<Rec> l = new ArrayList<>();
            for (Rec c : newest(all("collections", x -> x.s("user_id").equals(uid)), "collect_id")) {
                Rec f = one("infos", "info_id", c.s("info_id"));
                if (f != null && !f.s("info_state").equals("10X") && f.s("info_title").contains(kw)) l.add(f);
            }
            List<Rec> rows = new ArrayList<>();
            int n = (r.i("page_req", 1) - 1) * r.i("page_num", 20);
            for (Rec f : paged(l, r, "page_req", "page_num", 20)) rows.add(pubRow(f, ++n));
            return ok("查询成功", rec("collect_cnt", "" + l.size(), "collect_data_list", rows));
        });
        on("INTEREST_OPT", "itr/interestOpt", r -> {
            String uid = me(r).s("user_id"), target = r.s("interest_user_id");
            if (user(target) == null) throw fail("用户不存在");
            if (target.equals(uid)) throw fail("不能关注自己");
            Rec i = one("interests", "user_id", uid, "target", target);
            if ("cancel".equals(r.s("opt_type"))) {
                table("interests").remove(i);
                return ok("已取消关注");
            }
            if (i == null) add("interests", rec("interest_id", id(), "user_id", uid, "target", target));
            return ok("关注成功");
        });
        on("INTEREST_QRY", "itr/interestQry", r -> {
            String uid = me(r).s("user_id"), kw = r.s("key_word");
            List<Rec> l = new ArrayList<>();
            for (Rec i : newest(all("interests", x -> x.s("user_id").equals(uid)), "interest_id")) {
                Rec t = user(i.s("target"));
                if (t == null || !(t.s("user_name") + t.s("nick_name")).contains(kw)) continue;
                String tid = t.s("user_id");
                l.add(auth(rec("by_interest_user_id", tid, "interest_user_name", t.s("user_name"), "by_interest_user_nick_name", nick(tid),
                        "by_interest_user_head_url", head(tid), "by_interest_user_acc_nbr", t.s("acc_nbr"), "by_interest_user_area", t.s("area"),
                        "by_interest_user_area_address", t.s("address"), "dynamic", t.s("dynamic"), "user_evaluation_sum", rating(tid)), tid));
            }
            return ok("查询成功", rec("collect_cnt", "" + l.size(), "collect_data_list", paged(l, r, "page_req", "page_num", 20)));
        });
    }

    private Rec comment(Rec c, List<Rec> subs) {
        String authorId = c.s("user_id"), replyToId = c.s("reply_user_id");
        Rec author = user(authorId);
        return rec("comment_id", c.s("comment_id"), "comment_user_id", authorId, "comment_user_nick_name", nick(authorId), "comment_content", c.s("content"),
                "comment_datetime", c.s("time"), "reply_comment_id", c.s("reply_comment_id"), "reply_user_id", replyToId, "replay_user_nick_name", nick(replyToId),
                "sub_count", "" + subs.size(), "sub_reply_list", subs, "user_address", author == null ? "" : author.s("address"),
                "user_evaluation_sum", rating(authorId), "user_turnover_num", "" + deals(authorId), "interest_num", "" + followers(authorId),
                "reply_interest_num", "" + followers(replyToId), "reply_user_evaluation_sum", rating(replyToId), "reply_user_turnover_num", "" + deals(replyToId));
    }

    // ---- orders, evaluations ----

    private void orders() {
        on("INFO_ORDER_ADD", "m/order/add", r -> {
            Rec u = me(r);
            String uid = u.s("user_id");
            Rec f = one("infos", "info_id", r.s("info_id"));
            if (f == null || !live(f)) throw fail("信息不存在或已下架");
            if (f.s("user_id").equals(uid)) throw fail("不能对自己发布的信息下单");
            if (expert(uid)) throw fail("专家不能进行粮食交易");
            String pub = f.s("user_id"), p = prefix(f);
            Rec o = add("orders", rec("order_id", id(), "order_state", "10W", "order_type", buy(f) ? "A002" : "A001", "info_id", f.s("info_id"),
                    "info_title", f.s("info_title"), "crops_class_id", f.s("crops_class_id"), "crops_class_name", dic("VERIETY", f.s("crops_class_id")),
                    "crops_breed_name", breedName(f), "product_period_month", f.s(p + "period_month"),
                    "buy_sale_num", need(r, "product_num", "请输入数量"), "buy_sale_price", need(r, "product_price", "请输入价格"),
                    "order_date", now(), "deal_date", "", "pub_user_id", uid, "deal_user_id", pub, "info_area", f.s("info_area"),
                    "info_area_address", f.s("info_area_address"), "longitude", f.s("longitude"), "latitude", f.s("latitude"),
                    "info_desc", r.s("info_desc"), "pics", new ArrayList<>(f.<String>list("pics")), "specs", new ArrayList<>(f.<Rec>list("specs")),
                    "evaluated_by", new ArrayList<String>()));
            notify(pub, buy(f) ? "OPEN_ORDER_BUY" : "OPEN_ORDER_SALE", o.s("order_id"), "新订单",
                    u.s("user_name") + "对您发布的“" + f.s("info_title") + "”提交了订单，请及时处理", "", "");
            return ok("订单提交成功，请等待对方确认", rec("order_id", o.s("order_id")));
        });
        on("ORDER_LIST_QRY", "m/order/listqry", r -> {
            String uid = me(r).s("user_id"), st = r.s("order_state");
            List<Rec> l = ordersOf(uid, st.isEmpty() ? null : st);
            long todo = l.stream().filter(o -> st.equals("10D") || st.equals("10W") && o.s("deal_user_id").equals(uid)).count();
            List<Rec> rows = new ArrayList<>();
            for (Rec o : paged(l, r, "cur_page", "page_size", 20)) rows.add(orderView(o, uid));
            return ok("查询成功", rec("deal_num", "" + todo, "order_list", rows));
        });
        on("ORDER_INFO_QRY", "m/order/infoqry", r -> {
            String uid = me(r).s("user_id");
            Rec o = one("orders", "order_id", r.s("order_id"));
            if (o == null || !party(o, uid)) return ok("订单不存在", List.of());
            String other = o.s("pub_user_id").equals(uid) ? o.s("deal_user_id") : o.s("pub_user_id");
            Rec d = auth(orderView(o, uid).from(o, "info_title", "longitude", "latitude", "info_desc"), other);
            return ok("查询成功", List.of(d.w("pic_data_list", picList(o.list("pics"), o.s("order_id")), "spec", specs(o))));
        });
        on("ORDER_PROCESSUPDATE", "m/order/processupdate", r -> {
            String uid = me(r).s("user_id");
            Rec o = order(r, uid);
            if (!o.s("order_state").equals("10W")) throw fail("订单状态已变更，无法操作");
            String other = o.s("pub_user_id").equals(uid) ? o.s("deal_user_id") : o.s("pub_user_id");
            String type = o.s("order_type").equals("A002") ? "OPEN_ORDER_BUY" : "OPEN_ORDER_SALE";
            if ("10D".equals(r.s("next_order_state"))) {
                if (!r.s("product_price").isEmpty()) o.put("buy_sale_price", r.s("product_price"));
                if (!r.s("product_num").isEmpty()) o.put("buy_sale_num", r.s("product_num"));
                if (!r.s("info_desc").isEmpty()) o.put("info_desc", r.s("info_desc"));
                o.w("order_state", "10D", "deal_date", now());
                notify(other, type, o.s("order_id"), "订单已确认", name(uid) + "确认了订单“" + o.s("info_title") + "”，交易成功后请评价", "", "");
                return ok("订单确认成功");
            }
            if ("10C".equals(r.s("next_order_state"))) {
                o.w("order_state", "10C", "cancel_reason", r.s("info_desc"), "deal_date", now());
                notify(other, type, o.s("order_id"), "订单已取消", name(uid) + "取消了订单“" + o.s("info_title") + "”：" + r.s("info_desc"), "", "");
                return ok("订单已取消");
            }
            throw fail("不支持的订单操作");
        });
        on("EVALUATION_TYPEQRY", "m/evaluation/typeqry", r -> ok("查询成功", table("evaluation_types")));
        on("EVALUATION_ADD", "m/evaluation/add", r -> {
            String uid = me(r).s("user_id");
            Rec o = order(r, uid);
            if (!done(o)) throw fail("订单尚未确认，暂不能评价");
            List<String> by = o.list("evaluated_by");
            if (by.contains(uid)) throw fail("您已评价过该订单");
            boolean isPub = o.s("pub_user_id").equals(uid);
            List<Rec> fractions = new ArrayList<>();
            for (Rec x : jsonList(r.s("evaluation_fraction"))) fractions.add(rec("type_code", x.s("type_code"), "value", x.s("value")));
            add("evaluations", rec("evaluation_id", id(), "order_id", o.s("order_id"), "info_id", o.s("info_id"), "from", uid,
                    "to", isPub ? o.s("deal_user_id") : o.s("pub_user_id"), "evaluation_type", isPub ? "1" : "0",
                    "evaluation_content", r.s("evaluation_content"), "evaluation_fraction", fractions, "evaluation_date", now()));
            by.add(uid);
            if (by.size() == 2) o.put("order_state", "10A");
            return ok("评价成功");
        });
        on("EVALUATION_INFO_QRY", "m/evaluation/infoqry", r -> {
            Rec o = order(r, me(r).s("user_id"));
            List<Rec> rows = new ArrayList<>();
            for (Rec e : all("evaluations", e -> e.s("order_id").equals(o.s("order_id"))))
                rows.add(new Rec().from(e, "evaluation_content", "evaluation_type").w("evaluation_fraction", e.get("evaluation_fraction")));
            return ok("查询成功", rows);
        });
        on("EVALUATION_LIST_QRY", "m/evaluation/evaluationlist", r -> {
            String uid = r.s("user_id").isEmpty() ? me(r).s("user_id") : r.s("user_id"), info = r.s("info_id");
            List<Rec> l = newest(all("evaluations", e -> e.s("to").equals(uid) && (info.isEmpty() || e.s("info_id").equals(info))), "evaluation_id");
            long good = l.stream().filter(e -> score(e) >= 4).count();
            List<Rec> rows = new ArrayList<>();
            for (Rec e : paged(l, r, "page_req", "page_num", 20)) {
                Rec o = one("orders", "order_id", e.s("order_id"));
                rows.add(rec("evaluation_sum_fraction", String.format("%.1f", score(e)), "crops_class", o.s("crops_class_name"),
                        "evaluation_user", name(e.s("from")), "evaluation_content", e.s("evaluation_content"), "order_num", o.s("buy_sale_num"),
                        "order_price", o.s("buy_sale_price"), "evaluation_date", e.s("evaluation_date"), "INFO_ID", e.s("info_id")));
            }
            return ok("查询成功", rec("evaluation_percen", (l.isEmpty() ? 0 : good * 100 / l.size()) + "%", "evaluation_all_sum", "" + l.size(),
                    "evaluation_sum", rating(uid), "evaluation_list", rows));
        });
    }

    private Rec order(Req r, String uid) {
        Rec o = one("orders", "order_id", r.s("order_id"));
        if (o == null || !party(o, uid)) throw fail("订单不存在");
        return o;
    }

    private String acc(String uid) {
        Rec u = user(uid);
        return u == null ? "" : u.s("acc_nbr");
    }

    /** As the order screens read them: pub_user (= sponsor) placed the order, deal_user (the listing's publisher) confirms it; A001 = the orderer buys, A002 = sells. */
    private Rec orderView(Rec o, String viewer) {
        String pub = o.s("pub_user_id"), deal = o.s("deal_user_id");
        return new Rec().from(o, "order_id", "order_type", "info_id", "crops_class_name", "crops_breed_name", "product_period_month",
                "buy_sale_num", "buy_sale_price", "order_date", "info_area", "info_area_address").w("order_state", viewState(o, viewer),
                "pub_user_id", pub, "pub_user_name", name(pub), "deal_user_id", deal, "deal_user_name", name(deal), "deal_user_acc_nbr", acc(deal),
                "sponsor_user_id", pub, "sponsor_name", name(pub), "sponsor_acc_nbr", acc(pub), "pic_url", firstPic(o));
    }

    // ---- messages and chat ----

    private void messages() {
        on("MSG_SORT_0001", "m/portal/msg/qrySort", r -> {
            Rec v = ticketUser(r.s("ticket"));
            String uid = v == null ? "-" : v.s("user_id");
            List<Rec> rows = new ArrayList<>();
            for (Rec s : table("msg_sorts")) {
                List<Rec> msgs = newest(all("messages", m -> m.s("user_id").equals(uid) && m.s("msg_sort_id").equals(s.s("msg_sort_id"))), "msg_id");
                Rec last = msgs.isEmpty() ? new Rec() : msgs.get(0);
                List<Rec> items = new ArrayList<>();
                List<String> types = s.list("types");
                for (int i = 0; i < types.size(); i++) items.add(rec("sort_code", types.get(i), "sort_id", s.s("msg_sort_id") + "-" + (i + 1),
                        "sort_img", base64(types.get(i)), "sort_name", s.s("msg_name")));
                rows.add(new Rec().from(s, "msg_sort_id", "msg_name", "msg_code").w("msg_img", base64(s.s("msg_code")), "title", last.s("msg_title"),
                        "content", last.s("content"), "date_time", last.s("create_date"),
                        "msg_count", "" + msgs.stream().filter(m -> m.s("read").equals("0")).count(), "sort_items", items));
            }
            return ok("查询成功", rows);
        });
        on("PORTAL_MSG_LIST_QRY", "m/portal/msg/list/qry", r -> {
            if (r.has("msg_id")) {
                Rec m = one("messages", "msg_id", r.s("msg_id"), "user_id", me(r).s("user_id"));
                return ok("查询成功", m == null ? List.of() : List.of(new Rec().from(m, "msg_id", "msg_title", "create_date", "msg_content")));
            }
            Rec v = ticketUser(r.s("ticket"));
            String uid = v == null ? "-" : v.s("user_id");
            List<Rec> rows = new ArrayList<>();
            List<Rec> l = newest(all("messages", m -> m.s("user_id").equals(uid) && m.s("msg_sort_id").equals(r.s("msg_sort_id"))), "msg_id");
            for (Rec m : paged(l, r, "cur_page", "page_size", 20)) rows.add(new Rec().from(m, "msg_id", "msg_title", "create_date", "msg_content"));
            return ok("查询成功", rows);
        });
        on("MSG_HAD_READ", "m/msg/read", r -> {
            Rec m = one("messages", "msg_id", r.s("msg_id"), "user_id", me(r).s("user_id"));
            if (m == null) throw fail("消息不存在");
            m.put("read", "1");
            return ok("已读");
        });
        on("PRIVATE_MSG_CHAT_QRY", "m/portal/msg/list/private_msg_chat_qry", r -> {
            String uid = me(r).s("user_id");
            Map<String, Rec> latest = new LinkedHashMap<>();
            for (Rec c : newest(all("chats", c -> c.s("from").equals(uid) || c.s("to").equals(uid)), "chat_id"))
                latest.putIfAbsent(c.s("from").equals(uid) ? c.s("to") : c.s("from"), c);
            List<Rec> rows = new ArrayList<>();
            latest.forEach((other, c) -> {
                long unread = all("chats", x -> x.s("from").equals(other) && x.s("to").equals(uid) && x.s("read").equals("0")).size();
                String content = GSON.toJson(rec("title", c.s("title"), "app_id", "", "content", chatText(c), "msg_type", c.s("msg_type"),
                        "app_name", "", "action_page", ""));
                rows.add(rec("chat_user_id", other, "chat_user_name", name(other), "chat_time", c.s("time"), "msg_count", "" + unread,
                        "chat_content", content));
            });
            return ok("查询成功", rows);
        });
        on("MSG_CHAT_INFO_QRY", "m/portal/msg/list/msg_chat_info_qry", r -> {
            String uid = me(r).s("user_id"), other = r.s("chat_user_id");
            Rec o = user(other);
            if (o == null) throw fail("用户不存在");
            List<Rec> l = newest(all("chats", c -> c.s("from").equals(uid) && c.s("to").equals(other)
                    || c.s("from").equals(other) && c.s("to").equals(uid)), "chat_id");
            List<Rec> rows = new ArrayList<>(), page = paged(l, r, "cur_page", "page_size", 50);
            // newest first, but the messages of one second in the order sent: the app orders a page by the time alone
            page.sort((a, b) -> a.s("time").equals(b.s("time")) ? Long.compare(Long.parseLong(a.s("chat_id")), Long.parseLong(b.s("chat_id")))
                    : b.s("time").compareTo(a.s("time")));
            for (Rec c : page) {
                rows.add(rec("CHAT_INFO_ID", c.s("chat_id"), "CHAT_INFO_TIME", c.s("time"), "CHAT_INFO_SOURCE", c.s("from"),
                        "CHAT_INFO_CONTENT", GSON.toJson(new Rec().from(c, "title", "content", "msg_kind", "msg_file_path", "expand_data", "msg_type"))));
            }
            l.stream().filter(c -> c.s("to").equals(uid)).forEach(c -> c.put("read", "1"));
            return ok("查询成功", auth(rec("dynamic", o.s("dynamic")), other).w("msg_list", rows));
        });
        on("MSG_PUSH", "mes/m/msg/push", r -> {
            Rec from = user(r.s("send_user_id")), to = user(r.s("recv_user_id"));
            if (from == null || to == null) throw fail("发送方或接收方不存在");
            String kind = r.s("msg_type").isEmpty() ? "00" : r.s("msg_type");
            if (kind.equals("01") ? r.s("msg_file_path").isEmpty() : r.s("msg_content").isEmpty()) throw fail("消息内容不能为空");
            String type = jsonObj(r.s("msg_param")).s("msg_type");
            Rec c = add("chats", rec("chat_id", id(), "from", from.s("user_id"), "to", to.s("user_id"), "time", now(), "title", r.s("msg_title"),
                    "content", r.s("msg_content"), "msg_kind", kind, "msg_file_path", r.s("msg_file_path"), "expand_data", r.s("expand_data"),
                    "msg_type", type.isEmpty() ? "MSG_CHAT" : type, "read", "0"));
            notify(to.s("user_id"), "MSG_CHAT", c.s("chat_id"), r.s("msg_title"), chatText(c), from.s("user_id"), from.s("user_name"));
            return ok("发送成功", rec("CHAT_INFO_ID", c.s("chat_id")));
        });
    }

    private static String chatText(Rec chat) {
        return chat.s("msg_kind").equals("01") ? "[语音]" : chat.s("content");
    }

    private static String base64(String name) {
        return java.util.Base64.getEncoder().encodeToString(png(name));
    }

    // ---- certification, MTN forms, crops, devices, misc ----

    private void profile() {
        on("SYS_USER_AUTADD", "m/sys/user/autadd", r -> {
            Rec u = me(r);
            String type = r.s("aut_type"), name = r.s("enterprise_name"), code = r.s("enterprise_type_code");
            if (!List.of("0", "1", "2").contains(type)) throw fail("认证类型错误");
            List<Rec> pics = new ArrayList<>();
            for (Rec x : jsonList(r.s("pic_data_list"))) {
                String url = x.s("download_url").isEmpty() ? x.s("file_url") : x.s("download_url");
                pics.add(rec("download_url", url, "file_type", x.s("file_type")));
            }
            Rec c = cert(u.s("user_id"), type);
            if (c == null) c = add("certifications", rec("user_id", u.s("user_id"), "aut_type", type));
            c.w("aut_state", "10I", "aut_desc", "", "aut_date", now(), "user_name", r.s("user_name"), "id_card", r.s("id_card"),
                    "enterprise_name", name, "enterprise_type_code", entType(code, true), "enterprise_type_name", entType(code, false),
                    "comment", r.s("export_comment"), "pic_data_list", pics);
            return ok("认证资料已提交，请等待审核");
        });
        on("SYS_USER_AUTQRY", "m/sys/user/autqry", r -> {
            String uid = me(r).s("user_id");
            Rec d = new Rec();
            for (int i = 0; i < AUT_INFO.length; i++) {
                Rec c = cert(uid, "" + i);
                d.put(AUT_INFO[i], List.of(c == null ? rec("aut_state", "10W", "aut_desc", "", "aut_date", "")
                        : new Rec().from(c, "aut_state", "aut_desc", "aut_date")));
            }
            return ok("查询成功", d);
        });
        on("SYS_USER_AUTINFOQRY", "m/sys/user/autinfoqry", r -> {
            String uid = me(r).s("user_id"), type = r.s("aut_type");
            Rec c = cert(uid, type);
            Rec d = new Rec().from(c == null ? new Rec() : c, type.equals("1") ? new String[]{"enterprise_name", "enterprise_type_name"}
                    : type.equals("2") ? new String[]{"user_name", "id_card", "comment"} : new String[]{"user_name", "id_card"});
            d.put("pic_data_list", c == null ? List.of() : c.get("pic_data_list"));
            return ok("查询成功", rec(AUT_INFO[type.equals("1") ? 1 : type.equals("2") ? 2 : 0], d));
        });
        on("USER_MTN_OPQRY", "m/sys/user/mtnopqry", r -> {
            String uid = me(r).s("user_id");
            List<Rec> rows = new ArrayList<>();
            for (Rec o : table("mtn_options")) rows.add(new Rec().from(o, "option_id", "option_code", "option_name", "icon_url")
                    .w("is_perfect", one("mtn_data", "user_id", uid, "option_id", o.s("option_id")) == null ? "0" : "1"));
            return ok("查询成功", rows);
        });
        on("USER_MTN_OPINFO_QRY", "m/sys/user/mtnopinfoqry", r -> {
            me(r);
            Rec o = one("mtn_options", "option_id", r.s("option_id"));
            List<Rec> rows = new ArrayList<>();
            if (o != null) for (List<?> x : o.<List<?>>list("infos")) rows.add(zip(x, "option_info_code", "input_type_code", "option_info_name",
                    "option_info_hint", "is_mandatory", "is_newline", "newline_title"));
            return ok("查询成功", rows);
        });
        on("EXPAND_CODE_QRY", "m/sys/user/expandcodeqry", r -> {
            me(r);
            return ok("查询成功", rows(seed.getAsJsonObject("mtn_expand_codes").get(r.s("option_info_code")), "expand_option_code", "expand_name"));
        });
        on("MTN_ADD", "m/sys/user/mtnadd", r -> {
            String uid = me(r).s("user_id");
            if (one("mtn_options", "option_id", r.s("option_id")) == null) throw fail("完善项不存在");
            List<Rec> groups = new ArrayList<>();
            for (Rec g : jsonList(r.s("mtn_data"))) {
                List<Rec> rows = new ArrayList<>();
                for (Map<String, ?> x : g.<Map<String, ?>>list("rows")) rows.add(new Rec().from(x, "option_info_code", "value", "comment_note"));
                groups.add(rec("group_id", "" + (int) num0(g.s("group_id")), "rows", rows));
            }
            Rec d = one("mtn_data", "user_id", uid, "option_id", r.s("option_id"));
            if (d == null) d = add("mtn_data", rec("user_id", uid, "option_id", r.s("option_id")));
            d.put("groups", groups);
            return ok("保存成功");
        });
        on("MTN_INFO_QRY", "m/sys/user/mtninfoqry", r -> {
            Rec d = one("mtn_data", "user_id", me(r).s("user_id"), "option_id", r.s("option_id"));
            return ok("查询成功", rec("mtn_data", d == null ? List.of() : d.get("groups")));
        });
        on("USER_CROPS_QUERY", "m/sys/user/crops/query", r -> {
            String uid = me(r).s("user_id");
            List<Rec> rows = new ArrayList<>();
            for (Rec x : all("user_crops", x -> x.s("user_id").equals(uid))) rows.add(new Rec().from(x, "user_crops_id", "crops_class_id",
                    "crops_class_name", "crops_breed_id", "crops_breed_name", "plant_area", "mu_yield", "state_date"));
            return ok("查询成功", rows);
        });
        on("USER_CROPS_ADD", "m/sys/user/crops/add", r -> {
            Rec x = add("user_crops", rec("user_crops_id", id(), "user_id", me(r).s("user_id")));
            cropFields(x, r);
            return ok("添加成功", rec("user_crops_id", x.s("user_crops_id")));
        });
        on("USER_CROPS_UPDATE", "m/sys/user/crops/update", r -> {
            cropFields(ownCrop(r), r);
            return ok("修改成功");
        });
        on("USER_CROPS_DELETE", "m/sys/user/crops/del", r -> {
            table("user_crops").remove(ownCrop(r));
            return ok("删除成功");
        });
        on("EQUIPE_QUERY", "m/sys/equipeQuery", r -> {
            String uid = me(r).s("user_id"), type = r.s("equipe_type");
            if (!DEVICE_FIELDS.containsKey(type)) throw fail("设备类型错误");
            List<Rec> rows = new ArrayList<>();
            for (Rec d : newest(all("devices", d -> d.s("user_id").equals(uid) && d.s("equipe_type").equals(type)), "equipe_id")) {
                Rec row = new Rec().from(d, "equipe_id").from(d, DEVICE_FIELDS.get(type));
                if (type.equals("FARM")) row.put("equipe_kind_name", d.s("equipe_kind_name"));
                rows.add(row);
            }
            return ok("查询成功", rows);
        });
        on("EQUIPE_DELETE", "m/sys/equipeDelete", r -> {
            table("devices").remove(ownDevice(r, me(r).s("user_id")));
            return ok("删除成功");
        });
        for (String[] d : new String[][]{{"DRYING", "dryingEquipeAdd", "dryingEquipeEdit"}, {"FARM", "farmEquipeAdd", "farmEquipeEdit"},
                {"STORAGE", "storageEquipeAdd", "storageEquipeEDIT"}}) {
            on(d[0] + "_EQUIPE_ADD", "m/sys/" + d[1], r -> {
                Rec x = add("devices", rec("equipe_id", id(), "user_id", me(r).s("user_id"), "equipe_type", d[0]));
                deviceFields(x, r);
                return ok("添加成功");
            });
            on(d[0] + "_EQUIPE_EDIT", "m/sys/" + d[2], r -> {
                Rec x = ownDevice(r, me(r).s("user_id"));
                if (!x.s("equipe_type").equals(d[0])) throw fail("设备类型不符");
                deviceFields(x, r);
                return ok("修改成功");
            });
        }
        on("loan_add", "", r -> {
            Rec u = me(r);
            Rec loan = new Rec();
            r.p.forEach((k, v) -> {
                if (!COMMON.contains(k)) loan.put(k, v);
            });
            add("loans", loan.w("loan_id", id(), "user_id", u.s("user_id"), "time", now()));
            return ok("贷款申请已提交，我们会尽快与您联系");
        });
    }

    /** Enterprise type code (or its name) for a code or a name; "" when it is neither. */
    private String entType(String codeOrName, boolean code) {
        for (Rec t : rows(seed.get("enterprise_types"), "code", "name"))
            if (t.s("code").equals(codeOrName) || t.s("name").equals(codeOrName)) return t.s(code ? "code" : "name");
        return "";
    }

    private Rec ownCrop(Req r) {
        Rec x = one("user_crops", "user_crops_id", r.s("user_crops_id"), "user_id", me(r).s("user_id"));
        if (x == null) throw fail("作物不存在");
        return x;
    }

    private void cropFields(Rec x, Req r) {
        String cls = r.s("crops_class_id");
        if (dic("VERIETY", cls).isEmpty()) throw fail("请选择作物品类");
        x.from(r.p, "crops_class_id", "crops_breed_id", "crops_breed_name", "plant_area", "mu_yield")
                .w("crops_class_name", dic("VERIETY", cls), "state_date", now());
    }

    private Rec ownDevice(Req r, String uid) {
        Rec x = one("devices", "equipe_id", r.s("equipe_id"), "user_id", uid);
        if (x == null) throw fail("设备不存在");
        return x;
    }

    private void deviceFields(Rec x, Req r) {
        String type = x.s("equipe_type");
        x.from(r.p, DEVICE_FIELDS.get(type));
        if (type.equals("FARM")) x.put("equipe_kind_name", dic("FARM_EQUIPE", x.s("equipe_kind")));
        if (type.equals("STORAGE") && x.s("is_rent").isEmpty()) x.put("is_rent", "0");
    }

    // ---- agriculture Q&A ----

    private void questions() {
        on("AGRICULTURE_QA_QUERY", "m/agriculture/qa/query", r -> {
            String uid = me(r).s("user_id");
            Predicate<Rec> p = switch (r.s("query_type")) {
                case "10A" -> q -> !myAnswerDate(q, uid).isEmpty();
                case "10G" -> q -> one("question_follows", "user_id", uid, "question_id", q.s("question_id")) != null;
                default -> q -> q.s("user_id").equals(uid);
            };
            List<Rec> rows = new ArrayList<>();
            for (Rec q : paged(newest(all("questions", p), "question_id"), r, "cur_page", "page_size", 20)) rows.add(questionRow(q, uid));
            return ok("查询成功", rows);
        });
        on("AGRICULTURE_QA_QUESTION_DELETE", "m/agriculture/qa/question_delete", r -> {
            String uid = me(r).s("user_id");
            Rec q = one("questions", "question_id", r.s("question_id"));
            if (q == null) throw fail("问题不存在");
            String qid = q.s("question_id");
            boolean owner = q.s("user_id").equals(uid);
            if (owner) table("questions").remove(q);
            table("answers").removeIf(a -> a.s("question_id").equals(qid) && (owner || a.s("user_id").equals(uid)));
            table("question_follows").removeIf(f -> f.s("question_id").equals(qid) && (owner || f.s("user_id").equals(uid)));
            return ok("删除成功");
        });
        on("AGRICULTURE_QA_QUESTION_ADD", "m/agriculture/qa/question_add", r -> {
            Rec q = rec("question_id", id(), "user_id", me(r).s("user_id"), "question_date", now(), "audit_state", "10A", "browse_count", "0");
            add("questions", questionFields(q, r));
            return ok("提问成功", rec("question_id", q.s("question_id")));
        });
        on("AGRICULTURE_QA_QUESTION_UPDATE", "m/agriculture/qa/question_update", r -> {
            Rec q = one("questions", "question_id", r.s("question_id"), "user_id", me(r).s("user_id"));
            if (q == null) throw fail("问题不存在");
            questionFields(q, r);
            return ok("修改成功");
        });
        on("AGRICULTURE_QA_QUESTION_DETAIL", "m/agriculture/qa/question_detail", r -> {
            me(r);
            Rec q = one("questions", "question_id", r.s("question_id"));
            if (q == null) throw fail("问题不存在");
            boolean breed = q.s("question_type").equals("CROPS_BREED");
            String cat = q.s("question_ategory");
            Rec breedItem = breed ? dicItem("BREED", cat) : null;
            String cls = breed ? (breedItem == null ? "" : breedItem.s("item_e_code")) : cat;
            List<Rec> imgs = new ArrayList<>();
            for (String url : q.<String>list("images")) imgs.add(rec("image_url", url));
            return ok("查询成功", new Rec().from(q, "question_title", "question_content", "question_type").w("crops_class_id", cls,
                    "crops_class_name", dic("VERIETY", cls), "crops_breed_id", breed ? cat : "", "crops_breed_name", breed ? q.s("question_varieties") : "",
                    "question_images", imgs));
        });
    }

    private Rec questionFields(Rec q, Req r) {
        need(r, "question_title", "请输入问题标题");
        return q.from(r.p, "question_title", "question_content", "question_type", "question_ategory", "question_varieties", "longitude",
                "latitude", "address").w("images", split(r.s("question_image_urls")));
    }

    private List<Rec> answers(Rec q) {
        return all("answers", a -> a.s("question_id").equals(q.s("question_id")));
    }

    private String myAnswerDate(Rec q, String uid) {
        String date = "";
        for (Rec a : answers(q)) if (a.s("user_id").equals(uid)) date = a.s("answer_date");
        return date;
    }

    private Rec questionRow(Rec q, String uid) {
        String asker = q.s("user_id");
        List<Rec> pics = new ArrayList<>();
        for (String url : q.<String>list("images")) pics.add(rec("pic_url", url));
        return new Rec().from(q, "question_id", "question_title", "question_date", "browse_count", "audit_state", "longitude", "latitude")
                .w("answer_date", myAnswerDate(q, uid), "staff_id", asker, "name", name(asker), "icon_portrait_url", head(asker),
                        "category_or_varieties", q.s("question_varieties"), "answer_count", "" + answers(q).size(),
                        "is_follow", one("question_follows", "user_id", uid, "question_id", q.s("question_id")) == null ? "0" : "1",
                        "question_adress", q.s("address"), "pic_data_list", pics);
    }

    // ---- outside BASE_URL: seed security query and the H5 pages ----

    String security(String code) {
        JsonObject codes = seed.getAsJsonObject("security_codes");
        String c = code.trim();
        if (c.isEmpty()) return "";
        return codes.has(c) ? codes.get(c).getAsString() : "未查到条形码 " + c + " 的种子信息，请注意辨别真伪。";
    }

    /** H5 pages the app opens in a WebView (Q&A, where answers and follows are posted; account book; help texts) and the shared download page. */
    String page(Req r) {
        Rec u = ticketUser(r.s("ticket"));
        StringBuilder b = new StringBuilder();
        String path = r.path;
        if (path.endsWith("/term/getClientPage")) {
            Rec v = null;
            for (Rec x : table("app_versions")) if (x.s("app_id").equals(Constants.PACKAGE_NAME)) v = x;
            return html("粮田易", v == null ? "" : "<a href='" + Constants.BASE_DOWN_URL + v.s("pkg_url") + "'>下载粮田易 " + v.s("portal_version") + "</a>");
        }
        if (path.contains("/njfw/lty_njfw/call") || !r.s("question_id").isEmpty()) {
            Rec q = one("questions", "question_id", r.s("question_id"));
            if (q == null) return html("问题详情", "<p>问题不存在</p>");
            if (u != null && !r.s("answer_content").isBlank()) {
                add("answers", rec("answer_id", id(), "question_id", q.s("question_id"), "user_id", u.s("user_id"),
                        "content", r.s("answer_content").trim(), "answer_date", now()));
            }
            if (u != null && "1".equals(r.s("follow")) && one("question_follows", "user_id", u.s("user_id"), "question_id", q.s("question_id")) == null) {
                add("question_follows", rec("user_id", u.s("user_id"), "question_id", q.s("question_id")));
            }
            q.put("browse_count", "" + ((int) num0(q.s("browse_count")) + 1));
            b.append("<h3>").append(esc(q.s("question_title"))).append("</h3><p>").append(esc(q.s("question_content"))).append("</p><ul>");
            for (Rec a : answers(q)) b.append("<li>").append(esc(name(a.s("user_id")))).append("：").append(esc(a.s("content"))).append("</li>");
            b.append("</ul><form method='post'><textarea name='answer_content'></textarea><button>回答</button></form>")
                    .append("<form method='post'><input type='hidden' name='follow' value='1'><button>关注问题</button></form>");
            return html("问题详情", b.toString());
        }
        if (path.contains("/njfw/")) {
            b.append("<ul>");
            for (Rec q : newest(all("questions", q -> q.s("audit_state").equals("10A")), "question_id")) {
                b.append("<li><a href='").append(Constants.H5_URL).append("/njfw/detail?question_id=").append(q.s("question_id"))
                        .append("&ticket=").append(r.s("ticket")).append("'>").append(esc(q.s("question_title"))).append("</a></li>");
            }
            return html("农技服务", b.append("</ul>").toString());
        }
        if (path.contains("/nzb/")) {
            if (u == null) return html("农账本", "<p>请先登录</p>");
            b.append("<table>");
            for (Rec o : ordersOf(u.s("user_id"), null)) {
                if (!done(o)) continue;
                double sum = num0(o.s("buy_sale_price")) * num0(o.s("buy_sale_num"));
                b.append("<tr><td>").append(o.s("order_date")).append("</td><td>").append(esc(o.s("crops_class_name")))
                        .append("</td><td>").append(o.s("pub_user_id").equals(u.s("user_id")) == o.s("order_type").equals("A001") ? "支出 " : "收入 ")
                        .append(fmt(sum)).append("元</td></tr>");
            }
            return html("农账本", b.append("</table>").toString());
        }
        JsonObject pages = seed.getAsJsonObject("pages");
        String key = path.contains("/finance/") ? "finance" : "how_to_trade";
        return html(pages.getAsJsonArray(key).get(0).getAsString(), "<p>" + esc(pages.getAsJsonArray(key).get(1).getAsString()) + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- operator console: actions no app endpoint does ----

    String operate(String op, Req r) {
        switch (op) {
            case "sms":
                return smsCodes.getOrDefault(r.s("acc_nbr"), "");
            case "review": {
                Rec u = one("users", "acc_nbr", r.s("acc_nbr"));
                Rec c = u == null ? null : cert(u.s("user_id"), r.s("aut_type"));
                if (c == null) return "no such application";
                boolean approved = r.s("approve").equals("1");
                c.w("aut_state", approved ? "10A" : "10X", "aut_desc", r.s("desc"), "aut_date", now());
                notify(u.s("user_id"), "OPEN_AUT", r.s("aut_type"), "认证审核结果", approved ? "您的认证已通过审核" : "您的认证未通过审核：" + r.s("desc"), "", "");
                return "ok";
            }
            case "notice": {
                Rec u = one("users", "acc_nbr", r.s("acc_nbr"));
                if (u == null) return "no such user";
                notify(u.s("user_id"), r.s("msg_type"), r.s("obj_id"), r.s("title"), r.s("content"), "", "");
                return "ok";
            }
            case "pushes": {
                List<Rec> l = all("pushes", p -> p.s("channel_id").equals(r.s("channel_id")));
                table("pushes").removeAll(l);
                List<String> out = new ArrayList<>();
                for (Rec p : l) out.add(p.s("message"));
                return GSON.toJson(out);
            }
            case "release": {
                String pkg = "/apk/lty-" + r.s("version") + ".apk";
                files.put(pkg, java.util.Base64.getDecoder().decode(r.s("apk")));
                add("app_versions", rec("app_id", Constants.PACKAGE_NAME, "portal_id", id(), "portal_version", r.s("version"),
                        "portal_update_log", r.s("log"), "portal_force_update", r.s("force").equals("1") ? "10F" : "10N", "portal_date", now(), "pkg_url", pkg));
                return "ok";
            }
            default:
                return "lty-stand-in";
        }
    }
}
