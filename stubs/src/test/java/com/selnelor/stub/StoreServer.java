// Stand-in for the store's back end, which can't be had: a small in-process server on 127.0.0.1 that
// answers the app's calls from stubs/seed.json and from what the app sends; changes live for the run.
package com.selnelor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StoreServer {

    /** The seed with its relative dates resolved; every change the app makes is kept here. */
    public final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> sessions = new HashMap<>(); // uuid -> employee id
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private static final Pattern DATE = Pattern.compile("\\{([+-]\\d+)([dmy])\\}");
    private static final String[] FILTERS = {"id", "cardType", "customerId", "groupId"};
    private static final String[] BILL_LISTS = {"payMethods", "memberCardRecharges", "buyCards", "buyProducts", "giftCards", "giftProducts"};

    private StoreServer(JsonObject seed) throws IOException {
        data = resolve(seed).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    public static StoreServer start() {
        try {
            String seed = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
            StoreServer s = new StoreServer(JsonParser.parseString(seed).getAsJsonObject());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The record of a collection in data whose idKey equals id, or null. */
    public synchronized JsonObject find(String collection, String idKey, Object id) {
        for (JsonElement e : data.getAsJsonArray(collection)) {
            if (String.valueOf(id).equals(str(e.getAsJsonObject(), idKey))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Turns "{+2d}", "{-1m}", "{+0y}" into yyyy-MM-dd, yyyy-MM, yyyy relative to today; notes image paths. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DATE.matcher(e.getAsString());
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int n = Integer.parseInt(m.group(1));
                String unit = m.group(2);
                m.appendReplacement(sb, unit.equals("d") ? LocalDate.now().plusDays(n).toString()
                        : unit.equals("m") ? YearMonth.now().plusMonths(n).toString() : String.valueOf(LocalDate.now().getYear() + n));
            }
            m.appendTail(sb);
            if (sb.toString().startsWith("/img/")) images.add(sb.toString());
            return new JsonPrimitive(sb.toString());
        }
        return e;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            get(ex, path);
            return;
        }
        if (!path.startsWith("/eeapp/")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = new HashMap<>();
        JsonObject req = new JsonObject();
        if (type.startsWith("multipart/")) {
            parts = multipart(body, type.replaceFirst(".*boundary=\"?([^\";]*).*", "$1"));
            if (parts.containsKey("WMH_Json_Data")) req = parse(parts.get("WMH_Json_Data"));
        } else if (body.length > 0) {
            req = parse(body);
        }
        JsonObject reply;
        synchronized (this) {
            reply = call(path.substring("/eeapp".length()), req, parts, ex.getRequestHeaders().getFirst("wmhheader"));
        }
        if (reply == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject call(String p, JsonObject req, Map<String, byte[]> parts, String uuid) {
        if (p.equals("/employee/login")) return login(req);
        String empId = uuid == null ? null : sessions.get(uuid);
        JsonObject me = empId == null ? null : find("employees", "id", empId);
        if (me == null) return result("202", "登录状态已失效，请重新登录");
        boolean hq = p.contains("hq") || p.contains("headquarter");
        switch (p) {
            case "/order/getorder":
                return ok(page(rows("orders", me, true), req, o -> str(o, "orderDateStr") + str(o, "beginTimeStr"), false, this::order));
            case "/order/confirm": return confirm(me, req);
            case "/employee/storeEmployee": return ok(page(rows("employees", me, false), req, StoreServer::idKey, false, StoreServer::tech));
            case "/customer/listOrderByEmployeeId": return orderSheets(me);
            case "/customer/listSchedule": return schedule(me, req);
            case "/workReport/getWorkReport":
                return ok(page(rows("workReports", me, true), req, o -> str(o, "reportDate"), true, StoreServer::clean));
            case "/employee/getemployeeinfo": return ok(pick(me, "name", "pic", "sex"));
            case "/employee/employeepic": return photo(me, parts.get("employeepic"));
            case "/employee/changepwd": return changePassword(me, req);
            case "/employee/bindclientid":
                if (isEmpty(str(req, "clientId"))) return result("609", "客户端ID为空");
                me.addProperty("clientId", str(req, "clientId"));
                return result("200", "绑定成功");
            case "/achievement/year": return year(me, req);
            case "/achievement/nurse":
                return ok(page(month(rows("nurseAchievements", me, true), "nurseDay", str(req, "nurseDate")), req,
                        o -> str(o, "nurseDay") + str(o, "nurseTime"), true, StoreServer::clean));
            case "/achievement/bill":
                return ok(page(month(rows("billAchievements", me, true), "billDay", str(req, "billDate")), req,
                        o -> str(o, "billDay") + str(o, "billTime"), true, StoreServer::clean));
            case "/group/getgroup": return ok(page(rows("groups", me, false), req, StoreServer::idKey, false, StoreServer::clean));
            case "/group/addgroup": return addGroup(me, req);
            case "/customer/query": return customers(me, req);
            case "/customer/detail": {
                JsonObject c = one(rows("customers", me, false), str(req, "customerId"));
                return c == null ? result("609", "客户不存在") : ok(customer(c));
            }
            case "/customer/addcustomer": return addCustomer(me, req);
            case "/privatescheme/getprivateschemeinfo":
                return ok(page(rows("schemes", me, false), req, o -> str(o, "publishTime"), true, StoreServer::clean));
            case "/project/getcustomercards": return ok(page(rows("customerCards", me, false), req, StoreServer::idKey, false, StoreServer::clean));
            case "/project/getcustomercardinfo": return cardInfo(req, "projects", StoreServer::clean);
            case "/project/getcustomermembercardinfo": return cardInfo(req, "memberCards", StoreServer::clean);
            case "/project/getcustomercolliagecardinfo": return cardInfo(req, "colligateCards", this::colligate);
            case "/project/getproject":
            case "/project/gethqproject": {
                List<JsonObject> cards = new ArrayList<>();
                for (JsonObject o : catalogue("projects", me, hq)) cards.add(card(o, 0, "projectName", "projectPrice", "projectPic"));
                for (JsonObject o : catalogue("colligateCards", me, hq)) cards.add(card(o, 1, "colligateProjectName", "price", "colligateProjectPic"));
                for (JsonObject o : catalogue("memberCards", me, hq)) cards.add(card(o, 2, "projectName", "projectPrice", "projectPic"));
                return ok(page(cards, req, StoreServer::idKey, false, o -> o));
            }
            case "/project/findProjectDetail": return detail(find("projects", "id", str(req, "projectId")));
            case "/product/getproduct":
            case "/product/getheadquarterproduct":
                return ok(page(catalogue("products", me, hq), req, StoreServer::idKey, false, StoreServer::clean));
            case "/product/findProductDetail": return detail(find("products", "id", str(req, "productId")));
            case "/nurse/nurses": return ok(page(rows("nurses", me, false), req, o -> str(o, "date"), true, this::expense));
            case "/nurse/recordList": return ok(page(rows("nurses", me, true), req, o -> str(o, "date"), true, this::record));
            case "/nurse/nurseList": return ok(page(unsigned(rows("nurses", me, false)), req, o -> str(o, "date"), true, this::careSheet));
            case "/nurse/detail": {
                JsonObject n = one(rows("nurses", me, false), str(req, "id"));
                return n == null ? result("609", "护理记录不存在") : ok(careSheet(n));
            }
            case "/bill/billList": return ok(page(unsigned(rows("bills", me, false)), req, o -> str(o, "date"), true, this::bill));
            case "/bill/detail": {
                JsonObject b = one(rows("bills", me, false), str(req, "id"));
                return b == null ? result("609", "小票不存在") : ok(bill(b));
            }
            case "/bill/sure": return sign(me, req, parts.get("WMH_File_Data"));
            default: return null;
        }
    }

    // ---- paging and filtering shared by every list

    /** Records of a collection in the employee's store; own: only those of the employee too. */
    private List<JsonObject> rows(String collection, JsonObject me, boolean own) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("_storeId") && !str(o, "_storeId").equals(str(me, "_storeId"))) continue;
            if (own && o.has("_employeeId") && !str(o, "_employeeId").equals(str(me, "id"))) continue;
            l.add(o);
        }
        return l;
    }

    /** Filters by the request's id, cardType, customerId, groupId (absent, "" or -1: all), sorts, cuts start/fetch. */
    private static JsonArray page(List<JsonObject> rows, JsonObject req, Function<JsonObject, String> key, boolean desc,
                                  Function<JsonObject, JsonObject> view) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows) {
            boolean match = true;
            for (String k : FILTERS) {
                String v = str(req, k);
                if (!isEmpty(v) && !v.equals("-1") && !v.equals(o.has(k) ? str(o, k) : str(o, "_" + k))) match = false;
            }
            if (match) l.add(o);
        }
        Comparator<JsonObject> c = Comparator.comparing(key);
        l.sort(desc ? c.reversed() : c);
        int start = Math.max(0, num(req, "start")), fetch = num(req, "fetch");
        JsonArray a = new JsonArray();
        for (int i = start; i < l.size() && (fetch <= 0 || i < start + fetch); i++) a.add(view.apply(l.get(i)));
        return a;
    }

    private static String idKey(JsonObject o) {
        return String.format("%015d", Long.parseLong(str(o, "id")));
    }

    private static JsonObject one(List<JsonObject> rows, String id) {
        for (JsonObject o : rows) if (str(o, "id").equals(id)) return o;
        return null;
    }

    private List<JsonObject> catalogue(String collection, JsonObject me, boolean hq) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows(collection, me, false)) if (o.has("_hq") == hq) l.add(o);
        return l;
    }

    private static List<JsonObject> month(List<JsonObject> rows, String dayKey, String yearMonth) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows) if (yearMonth == null || str(o, dayKey).startsWith(yearMonth)) l.add(o);
        return l;
    }

    private static List<JsonObject> unsigned(List<JsonObject> rows) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : rows) if (num(o, "status") == 1) l.add(o);
        return l;
    }

    // ---- employee, orders, schedule, achievements

    private JsonObject login(JsonObject req) {
        JsonObject e = find("employees", "account", str(req, "account"));
        if (e == null || !str(e, "password").equals(str(req, "password"))) return result("609", "账号或密码错误");
        if (isEmpty(str(req, "uuid"))) return result("555", "缺少设备标识");
        sessions.values().remove(str(e, "id"));
        sessions.put(str(req, "uuid"), str(e, "id"));
        if (!isEmpty(str(req, "clientId"))) e.addProperty("clientId", str(req, "clientId"));
        return result("200", "登录成功");
    }

    private JsonObject changePassword(JsonObject me, JsonObject req) {
        String n = str(req, "newpwd1");
        if (req.has("account") && !str(me, "account").equals(str(req, "account"))) return result("609", "账号与当前登录账号不一致");
        if (!str(me, "password").equals(str(req, "oldpwd"))) return result("609", "原密码错误");
        if (isEmpty(n) || !n.equals(str(req, "newpwd2"))) return result("609", "两次输入的新密码不一致");
        me.addProperty("password", n);
        return result("200", "密码修改成功");
    }

    private JsonObject photo(JsonObject me, byte[] file) {
        if (file == null || file.length == 0) return result("555", "没有收到照片");
        String path = "/upload/employee/" + str(me, "id") + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, file);
        me.addProperty("pic", path);
        JsonObject r = result("200", "头像上传成功");
        r.addProperty("url", path);
        return r;
    }

    private JsonObject confirm(JsonObject me, JsonObject req) {
        JsonObject o = one(rows("orders", me, true), str(req, "id"));
        int status = num(req, "status");
        if (o == null) return result("609", "预约不存在");
        if (status != 1 && status != -4) return result("555", "预约状态不正确");
        if (num(o, "status") != 0) return result("609", "该预约已处理，不能重复操作");
        o.addProperty("status", status);
        if (!isEmpty(str(req, "suggestion"))) o.addProperty("reply", str(req, "suggestion"));
        return result("200", status == 1 ? "预约已确认" : "预约已取消");
    }

    private JsonObject order(JsonObject o) {
        JsonObject r = clean(o);
        String day = str(o, "orderDateStr");
        r.addProperty("orderDate", day);
        r.addProperty("beginTime", day + " " + str(o, "beginTimeStr"));
        r.addProperty("endTime", day + " " + str(o, "endTimeStr"));
        JsonArray projects = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("_projectIds")) projects.add(clean(find("projects", "id", id.getAsString())));
        r.add("projects", projects);
        r.add("store", clean(find("stores", "storeId", str(o, "_storeId"))));
        JsonObject e = tech(find("employees", "id", str(o, "_employeeId")));
        r.add("employee", e);
        r.add("appointemployee", e);
        JsonObject c = find("customers", "id", str(o, "_customerId"));
        JsonObject customer = pick(c, "name", "mobile", "sex");
        customer.add("picture", c.get("photoUrl"));
        r.add("customer", customer);
        return r;
    }

    /** The coming 7 days, one value per half hour: "1" where one of the employee's live orders runs, else "0". */
    private JsonObject orderSheets(JsonObject me) {
        JsonObject d = pick(me, "startTime", "endTime", "endTimeIsNextDay");
        JsonArray sheets = new JsonArray();
        List<JsonObject> orders = rows("orders", me, true);
        for (int i = 0; i < 7; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            String[] slots = new String[48];
            Arrays.fill(slots, "0");
            for (JsonObject o : orders) {
                int status = num(o, "status");
                if (!day.toString().equals(str(o, "orderDateStr")) || status < 0 || status > 2) continue;
                int end = slot(str(o, "endTimeStr"));
                for (int s = slot(str(o, "beginTimeStr")); s < (end > 0 ? end : 48); s++) slots[s] = "1";
            }
            JsonObject sheet = new JsonObject();
            sheet.addProperty("date", day.format(DateTimeFormatter.ofPattern("MM-dd")));
            sheet.addProperty("orderTime", String.join(", ", slots));
            sheets.add(sheet);
        }
        d.add("orderSheets", sheets);
        return ok(d);
    }

    private static int slot(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 2 + Integer.parseInt(hhmm.substring(3, 5)) / 30;
    }

    /** Shifts of the asked months; the seed's weekly pattern repeats over the days of each month. */
    private JsonObject schedule(JsonObject me, JsonObject req) {
        JsonObject d = pick(me, "startTime", "endTime", "endTimeIsNextDay", "morningShift", "afternoonShift", "eveningShift");
        JsonArray dates = req.has("dates") ? req.getAsJsonArray("dates") : new JsonArray();
        JsonArray shifts = new JsonArray();
        for (JsonObject s : rows("shifts", me, true)) {
            if (!dates.contains(s.get("date"))) continue;
            String[] pattern = str(s, "pattern").split(",");
            String[] days = new String[YearMonth.parse(str(s, "date")).lengthOfMonth()];
            for (int i = 0; i < days.length; i++) days[i] = pattern[i % pattern.length];
            JsonObject shift = new JsonObject();
            shift.addProperty("date", str(s, "date"));
            shift.addProperty("schedual", String.join(",", days));
            shifts.add(shift);
        }
        d.add("shifts", shifts);
        return ok(d);
    }

    /** Per month of the year: the sums of the same records /achievement/nurse and /achievement/bill page through. */
    private JsonObject year(JsonObject me, JsonObject req) {
        String y = isEmpty(str(req, "year")) ? String.valueOf(LocalDate.now().getYear()) : str(req, "year");
        JsonArray a = new JsonArray();
        for (int m = 1; m <= 12; m++) {
            String ym = String.format("%s-%02d", y, m);
            List<JsonObject> nurse = month(rows("nurseAchievements", me, true), "nurseDay", ym);
            List<JsonObject> bill = month(rows("billAchievements", me, true), "billDay", ym);
            if (nurse.isEmpty() && bill.isEmpty()) continue;
            float n = 0, b = 0;
            for (JsonObject o : nurse) n += o.get("score").getAsFloat();
            for (JsonObject o : bill) b += o.get("totalAchieve").getAsFloat();
            JsonObject e = new JsonObject();
            e.addProperty("month", String.valueOf(m));
            e.addProperty("nurseAchievement", n);
            e.addProperty("billAchievement", b);
            e.addProperty("totalAchievement", n + b);
            a.add(e);
        }
        return ok(a);
    }

    // ---- customers and groups

    private JsonObject customers(JsonObject me, JsonObject req) {
        String key = str(req, "searchKey");
        int lastId = req.has("lastId") ? num(req, "lastId") : -1;
        boolean refresh = req.has("refresh") && req.get("refresh").getAsBoolean();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : rows("customers", me, false)) {
            int id = num(c, "id");
            if (lastId != -1 && (refresh ? id <= lastId : id >= lastId)) continue;
            if (!isEmpty(key) && !(str(c, "name") + " " + str(c, "mobile") + " " + str(c, "pinyin") + " " + str(c, "allPinYin")).contains(key)) continue;
            l.add(c);
        }
        JsonObject q = req.deepCopy();
        q.addProperty("start", 0);
        q.addProperty("fetch", num(req, "count"));
        return ok(page(l, q, StoreServer::idKey, true, this::customer));
    }

    private JsonObject customer(JsonObject c) {
        JsonObject r = clean(c);
        r.addProperty("groupName", str(find("groups", "id", str(c, "_groupId")), "name"));
        return r;
    }

    private JsonObject addCustomer(JsonObject me, JsonObject req) {
        String name = str(req, "name"), mobile = str(req, "mobile"), group = str(req, "groupId");
        if (isEmpty(name)) return result("609", "请输入客户姓名");
        if (mobile == null || !mobile.matches("\\d{11}")) return result("609", "手机号码格式不正确");
        List<JsonObject> all = rows("customers", me, false);
        for (JsonObject c : all) if (mobile.equals(str(c, "mobile"))) return result("609", "该手机号码的客户已存在");
        if (!isEmpty(group) && one(rows("groups", me, false), group) == null) return result("609", "分组不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", maxId("customers") + 1);
        c.addProperty("name", name);
        c.addProperty("sex", String.valueOf(num(req, "sex")));
        c.addProperty("mobile", mobile);
        c.addProperty("birthday", str(req, "birthday"));
        c.addProperty("number", String.format("SY%04d", all.size() + 1));
        c.addProperty("actived", "1");
        String initials = initials(name);
        c.addProperty("pinyin", initials);
        c.addProperty("allPinYin", initials);
        c.addProperty("photoUrl", "");
        c.addProperty("joiningTime", LocalDate.now().toString());
        c.addProperty("lastTime", "");
        if (!isEmpty(group)) c.addProperty("_groupId", Long.parseLong(group));
        c.add("_storeId", me.get("_storeId"));
        data.getAsJsonArray("customers").add(c);
        return result("200", "客户添加成功");
    }

    /** First pinyin letters of a name, by the Chinese collation order of each letter's first character. */
    private static String initials(String name) {
        String bounds = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝", letters = "abcdefghjklmnopqrstwxyz";
        Collator col = Collator.getInstance(Locale.CHINA);
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (ch < 0x4e00 || ch > 0x9fa5) {
                if (Character.isLetterOrDigit(ch)) sb.append(Character.toLowerCase(ch));
                continue;
            }
            int i = bounds.length() - 1;
            while (i > 0 && col.compare(String.valueOf(ch), bounds.substring(i, i + 1)) < 0) i--;
            sb.append(letters.charAt(i));
        }
        return sb.toString();
    }

    private JsonObject addGroup(JsonObject me, JsonObject req) {
        String name = str(req, "name");
        if (isEmpty(name)) return result("609", "请输入分组名称");
        for (JsonObject g : rows("groups", me, false)) if (name.equals(str(g, "name"))) return result("609", "该分组已存在");
        JsonObject g = new JsonObject();
        long id = maxId("groups") + 1;
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.add("_storeId", me.get("_storeId"));
        data.getAsJsonArray("groups").add(g);
        JsonObject r = result("200", "分组添加成功");
        r.addProperty("id", id);
        return r;
    }

    private long maxId(String collection) {
        long max = 0;
        for (JsonElement e : data.getAsJsonArray(collection)) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max;
    }

    // ---- cards and products

    private static JsonObject card(JsonObject o, int type, String name, String price, String pic) {
        JsonObject c = new JsonObject();
        c.add("id", o.get("id"));
        c.addProperty("cardType", type);
        c.add("cardName", o.get(name));
        c.add("price", o.get(price));
        c.add("cardPic", o.get(pic));
        return c;
    }

    /** A customer's card by cardId (through its catalogue entry) or a catalogue card by projectId. */
    private JsonObject cardInfo(JsonObject req, String collection, Function<JsonObject, JsonObject> view) {
        String id = str(req, "projectId");
        if (!isEmpty(str(req, "cardId"))) id = str(find("customerCards", "id", str(req, "cardId")), "_ref");
        JsonObject o = id == null ? null : find(collection, "id", id);
        return o == null ? result("609", "卡信息不存在") : ok(view.apply(o));
    }

    private JsonObject colligate(JsonObject o) {
        JsonObject r = clean(o);
        String[][] lists = {{"projectList", "project", "_projectId", "projects"}, {"productList", "product", "_productId", "products"}};
        for (String[] k : lists) {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(o, k[0])) {
                JsonObject item = clean(e.getAsJsonObject());
                item.add(k[1], clean(find(k[3], "id", str(e.getAsJsonObject(), k[2]))));
                a.add(item);
            }
            r.add(k[0], a);
        }
        return r;
    }

    private static JsonObject detail(JsonObject o) {
        if (o == null) return result("609", "详情不存在");
        JsonObject d = new JsonObject();
        d.add("imageUrls", arr(o, "imageUrls").deepCopy());
        d.add("detail", arr(o, "_detail").deepCopy());
        return ok(d);
    }

    // ---- care records, bills and signing

    private String customerName(JsonObject o) {
        return str(find("customers", "id", str(o, "_customerId")), "name");
    }

    private String storeName(JsonObject o) {
        return str(find("stores", "storeId", str(o, "_storeId")), "name");
    }

    /** The projects of a care record or bill as NurseProjectEntity rows, with the record's technician. */
    private JsonArray nurseProjects(JsonObject o) {
        JsonArray a = new JsonArray();
        JsonObject e = find("employees", "id", str(o, "_employeeId"));
        for (JsonElement el : arr(o, "_items")) {
            JsonObject p = find("projects", "id", str(el.getAsJsonObject(), "_projectId"));
            JsonObject r = clean(el.getAsJsonObject());
            r.add("name", p.get("projectName"));
            r.addProperty("projectId", str(p, "id"));
            JsonArray techs = new JsonArray();
            if (e != null) techs.add(tech(e));
            r.add("employeePoList", techs);
            a.add(r);
        }
        return a;
    }

    private JsonObject expense(JsonObject n) {
        JsonObject r = pick(n, "id", "startTime", "endTime", "status");
        r.add("nurseDate", n.get("date"));
        JsonArray projects = new JsonArray();
        for (JsonElement el : arr(n, "_items")) projects.add(clean(find("projects", "id", str(el.getAsJsonObject(), "_projectId"))));
        r.add("nurseProjects", projects);
        return r;
    }

    private JsonObject careSheet(JsonObject n) {
        JsonObject r = pick(n, "id", "number", "date", "status", "redPackets");
        r.addProperty("customerName", customerName(n));
        r.addProperty("storeName", storeName(n));
        r.add("nurseProjects", nurseProjects(n));
        return r;
    }

    private JsonObject record(JsonObject n) {
        JsonObject r = pick(n, "id", "date", "orderNo", "startTime", "endTime");
        r.add("nurseNo", n.get("number"));
        r.addProperty("customerName", customerName(n));
        r.add("customerLogoUrl", find("customers", "id", str(n, "_customerId")).get("photoUrl"));
        JsonArray projects = new JsonArray();
        for (JsonElement el : arr(n, "_items")) {
            JsonObject item = el.getAsJsonObject(), p = find("projects", "id", str(item, "_projectId"));
            JsonObject rp = pick(item, "addProject");
            rp.add("name", p.get("projectName"));
            rp.add("logoUrl", p.get("projectPic"));
            JsonArray achievements = new JsonArray();
            for (JsonElement a : data.getAsJsonArray("nurseAchievements")) {
                JsonObject ao = a.getAsJsonObject();
                if (!str(ao, "nurseId").equals(str(n, "id")) || !str(ao, "nurseProjectId").equals(str(p, "id"))) continue;
                JsonObject ae = pick(ao, "score");
                ae.add("typeName", ao.get("typeStr"));
                achievements.add(ae);
            }
            rp.add("achievements", achievements);
            projects.add(rp);
        }
        r.add("nurseProjects", projects);
        return r;
    }

    private JsonObject bill(JsonObject b) {
        JsonObject r = clean(b);
        r.addProperty("customerName", customerName(b));
        r.addProperty("storeName", storeName(b));
        r.add("nurseProjects", nurseProjects(b));
        for (String k : BILL_LISTS) if (!r.has(k)) r.add(k, new JsonArray());
        return r;
    }

    /** Signature of a bill (type 0) or a care sheet (type 1): keeps the image and marks the item signed. */
    private JsonObject sign(JsonObject me, JsonObject req, byte[] file) {
        if (file == null || file.length == 0) return result("555", "没有收到签名");
        int type = num(req, "type");
        JsonObject o = one(rows(type == 0 ? "bills" : "nurses", me, false), str(req, "id"));
        if (o == null) return result("609", type == 0 ? "小票不存在" : "护理单不存在");
        if (num(o, "status") != 1) return result("609", "已经签过名了");
        String path = "/upload/sign/" + type + "-" + str(o, "id") + ".jpg";
        uploads.put(path, file);
        o.addProperty("status", 2);
        o.addProperty("_signature", path);
        return result("200", "签名成功");
    }

    // ---- GET: update.json, the APK, images, scheme pages

    private void get(HttpExchange ex, String path) throws IOException {
        JsonObject u = data.getAsJsonObject("update");
        String host = ex.getRequestHeaders().getFirst("Host");
        byte[] upload;
        JsonObject scheme;
        synchronized (this) {
            upload = uploads.get(path);
            scheme = find("schemes", "schemeUrl", path);
        }
        if (path.equals("/appupdate/android/eeapp/update.json")) {
            JsonObject r = pick(u, "versionCode", "versionName", "forceUpdate");
            r.addProperty("url", "http://" + (host != null ? host : "127.0.0.1:" + port()) + str(u, "apk"));
            send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(str(u, "apk"))) {
            send(ex, 200, "application/vnd.android.package-archive", ("stand-in APK " + str(u, "versionName")).getBytes(StandardCharsets.UTF_8));
        } else if (upload != null) {
            send(ex, 200, "image/jpeg", upload);
        } else if (images.contains(path)) {
            send(ex, 200, "image/png", png(0x808080 | (path.hashCode() & 0x7f7f7f)));
        } else if (scheme != null) {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + str(scheme, "title") + "</title></head><body><h3>"
                    + str(scheme, "title") + "</h3><p>" + str(scheme, "publisher") + " " + str(scheme, "publishTime") + "</p><p>"
                    + str(scheme, "brief") + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        int w = 64, row = 1 + w * 3;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < w * w; i++) {
            int at = i / w * row + 1 + i % w * 3;
            raw[at] = (byte) (rgb >> 16);
            raw[at + 1] = (byte) (rgb >> 8);
            raw[at + 2] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(b);
        out.write(ByteBuffer.allocate(4).putInt(b.length).array());
        out.write(t);
        out.write(b);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- small helpers

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(body, sep, 0);
        while (i >= 0) {
            int head = i + sep.length + 2, content = indexOf(body, blank, head);
            int next = content < 0 ? -1 : indexOf(body, sep, content + 4);
            if (next < 0) break;
            Matcher m = Pattern.compile(" name=\"([^\"]*)\"").matcher(new String(body, head, content - head, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, content + 4, next - 2));
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static JsonObject parse(byte[] b) {
        JsonElement e = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject result(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = result("200", "成功");
        r.add("data", data);
        return r;
    }

    /** A deep copy without the seed's own keys (those starting with "_"). */
    private static JsonObject clean(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            JsonElement v = e.getValue();
            if (v.isJsonObject()) v = clean(v.getAsJsonObject());
            else if (v.isJsonArray()) {
                JsonArray a = new JsonArray();
                for (JsonElement x : v.getAsJsonArray()) a.add(x.isJsonObject() ? clean(x.getAsJsonObject()) : x.deepCopy());
                v = a;
            } else v = v.deepCopy();
            r.add(e.getKey(), v);
        }
        return r;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
        return r;
    }

    private static JsonObject tech(JsonObject e) {
        return pick(e, "id", "name", "post", "pic");
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k) {
        String s = str(o, k);
        return isEmpty(s) ? 0 : (int) Double.parseDouble(s);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
