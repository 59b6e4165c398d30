/*
 * Answers the app's back-end requests on a local HTTP server. exchange serves a stored file, or it
 * decodes the query and POST form and then, holding the server's lock, passes them to handle.
 * handle checks the token and sign, and route dispatches on the path to code that reads and
 * changes the in-memory lists. The JSON answer is written back to the app. The release back end
 * that ScaleOkHttpConstants names is an https base on another host, while this one speaks plain
 * http on 127.0.0.1.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the shop's back end, the server at ScaleOkHttpConstants.SERVER_IP that both versions
 * of the app call (the URLs of ScaleOkHttpUtils, and the form POSTs of NetUtils, SyncGoodData,
 * SyncDataService, OrderSaveUtil and the native screens), written from those callers. It listens
 * on 127.0.0.1 and keeps the shops' accounts, staff, customers, goods, stock records, orders and
 * scales in memory for as long as it runs: lists, pages, counts and sums are computed from what the
 * requests stored.
 *
 * <p>A request is GET parameters, or a form POST whose field "json" holds a JSON object. All but
 * the sign-in, registration and password-reset requests carry the "token" of an open session and a
 * "sign" made as ScaleOkHttpUtils describes (the MD5 of the sorted raw parameters, or of the JSON
 * text less its last member "sign", followed by the session's key); an unknown token or a wrong
 * sign gets HTTP 401, which the app reports as tokenTimeout. Answers are {"codeId":1,"message",
 * "dataObject"}; a missing or bad parameter, an unknown id, a duplicate phone number or name, or a
 * wrong password gets {"codeId":-1,"message"}. Amounts are in fen, weights in grams, times in
 * seconds.
 *
 * <p>It starts with one owner account (phone, and password as the app sends it) and one open
 * session of it (token, key): the app can't read the sign-in answers of a stand-in (see SignIn), so
 * a run stores that token and key where the app keeps its login. Sign-in, the SMS gateway and the
 * online payments are plain stand-ins of their own (SignIn, Sms, Payments). It also serves files:
 * uploaded images under images/SELLER/, the default goods list with images/def_good_version.json,
 * and images/wireless_scale.json, which names no newer app since it holds no app package.
 *
 * <p>Run: java standin.ShopServer PORT [RELAY_PORT] starts it and the relay stand-in (Relay, port
 * 7820 unless given); -Dstandin.phone, .password, .token, .key and .defGoods override the settings.
 */
public class ShopServer {

    /** Password of a new employee: MD5 of "abc000", as the app sends that password at sign-in. */
    static final String EMPLOYEE_PASSWORD = md5("abc000");
    private static final Pattern SIGN = Pattern.compile(",?\"sign\":\"([0-9a-fA-F]*)\"}$");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final SignIn signIn = new SignIn(this);
    final Sms sms = new Sms();
    final Payments payments = new Payments(this);
    final List<JSONObject> sellers = new ArrayList<>();
    final List<JSONObject> employees = new ArrayList<>();
    final List<JSONObject> guests = new ArrayList<>();
    final List<JSONObject> goods = new ArrayList<>();
    final List<JSONObject> stock = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> scales = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    /** Open sessions: token to {sellerId, employeeId, key}. */
    final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> secretKeys = new HashMap<>();
    private final HttpServer http;
    private int lastId;

    public ShopServer(int port, String phone, String password, String token, String key, Path defGoods) throws IOException {
        JSONObject owner = row("sellerId", ++lastId, "phoneNo", phone, "password", password, "nickname", phone,
                "gender", 0, "sellerType", 0, "status", 1);
        sellers.add(owner);
        sessions.put(token, row("sellerId", owner.getIntValue("sellerId"), "employeeId", 0, "key", key));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        publish(defGoods);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base that ScaleOkHttpConstants.SERVER_IP is set to. */
    public String url() {
        // Plain http on the loopback address, while the release SERVER_IP in ScaleOkHttpConstants
        // is an https base on a remote host.
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The verification code last sent to the phone and not used yet, as its owner reads it (Sms). */
    public synchronized String smsCode(String phone) {
        return sms.last(phone);
    }

    /** A test's own call: the customer pays the order waiting for an online payment (Payments). */
    public synchronized boolean markPaid(String orderNo, String channel) {
        return payments.markPaid(orderNo, channel);
    }

    /** A test's own call: the payment provider passes the seller's merchant account (Payments). */
    public synchronized void auditMerchant(int sellerId, JSONObject merchantInfo) {
        payments.audit(sellerId, merchantInfo);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int relayPort = args.length > 1 ? Integer.parseInt(args[1]) : 7820;
        String phone = System.getProperty("standin.phone", "13800000000");
        String password = System.getProperty("standin.password", md5("123456"));
        String token = System.getProperty("standin.token", "standin-token");
        String key = System.getProperty("standin.key", "standin-key-".repeat(8));
        ShopServer server = new ShopServer(port, phone, password, token, key,
                Paths.get(System.getProperty("standin.defGoods", "src/main/assets/def_goods.json")));
        new Relay(relayPort, token, key).start();
        System.out.println("Back end on " + server.url() + " (SERVER_IP; IMAGE_PATH " + server.url() + "images/), relay on 127.0.0.1:"
                + relayPort + "\nowner " + phone + " password " + password + "\nloginToken " + token + "\nloginKey " + key
                + "\nloginID 1");
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null || path.startsWith("images/") || path.startsWith("systemImages/")) {
                status = file == null ? 404 : 200;
                out = file == null ? new byte[0] : file;
            } else {
                Map<String, String> form = form(ex.getRequestURI().getRawQuery());
                if ("POST".equals(ex.getRequestMethod())) {
                    form.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                synchronized (this) {
                    out = handle(path, form).toJSONString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Unauthorized e) {
            status = 401;
            out = answer(-1, "invalid token or sign", null).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".json") || status != 200 || !path.contains(".")
                ? "application/json;charset=utf-8" : "application/octet-stream");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    JSONObject handle(String path, Map<String, String> form) {
        String json = form.get("json");
        try {
            JSONObject session = SignIn.UNSIGNED.contains(path) || path.equals("pay") ? null : session(path, form, json);
            JSONObject q = json != null && !path.equals("pay") ? JSON.parseObject(json) : new JSONObject(new LinkedHashMap<>(form));
            return route(path, q, session);
        } catch (Unauthorized e) {
            throw e;
        } catch (RuntimeException e) {
            return answer(-1, e instanceof Fail ? e.getMessage() : "bad parameter: " + e.getMessage(), null);
        }
    }

    /** The open session of the request's token, once its sign is checked; 401 otherwise. */
    private JSONObject session(String path, Map<String, String> form, String json) {
        String token;
        String sign;
        String signed;
        if (json != null) {
            Matcher m = SIGN.matcher(json.trim());
            if (!m.find()) {
                throw new Unauthorized();
            }
            sign = m.group(1);
            signed = json.trim().substring(0, m.start()) + "}";
            token = JSON.parseObject(json).getString("token");
        } else {
            TreeMap<String, String> sorted = new TreeMap<>(form);
            sign = sorted.remove("sign");
            token = sorted.get("token");
            signed = sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        }
        JSONObject session = token == null ? null : sessions.get(token);
        if (session == null || sign == null) {
            throw new Unauthorized();
        }
        String key = session.getString("key");
        // The BLE library asks for a scale's key with the login key itself as its sign.
        if (!sign.equalsIgnoreCase(md5(signed + key)) && !(path.equals("scaleService/getScaleSecretKey") && sign.equals(key))) {
            throw new Unauthorized();
        }
        return session;
    }

    private JSONObject route(String path, JSONObject q, JSONObject s) {
        switch (path) {
            // ---------------------------------------------------------- account (SignIn, Sms)
            case "shopService/login":
                return signIn.login(str(q, "phoneNo"), str(q, "password"));
            case "shopService/employeeLogin":
                return signIn.employeeLogin(str(q, "bossPhoneNo"), str(q, "username"), str(q, "password"));
            case "shopService/getRegisterVerification":
                if (seller(str(q, "phoneNo")) != null) {
                    throw new Fail("the phone number is already registered");
                }
                return ok("code sent", sms.send(q.getString("phoneNo")));
            case "shopService/getResetPasswordVerification":
                if (seller(str(q, "phoneNo")) == null) {
                    throw new Fail("no account with this phone number");
                }
                return ok("code sent", sms.send(q.getString("phoneNo")));
            case "shopService/register": {
                String phone = str(q, "phoneNo");
                if (seller(phone) != null) {
                    throw new Fail("the phone number is already registered");
                }
                sms.check(phone, str(q, "verification"));
                JSONObject seller = row("sellerId", ++lastId, "phoneNo", phone, "password", str(q, "password"),
                        "nickname", phone, "gender", 0, "sellerType", 0, "status", 1, "appId", q.getString("appId"));
                sellers.add(seller);
                return ok("registered", row("sellerId", seller.get("sellerId")));
            }
            case "shopService/resetPassword": {
                JSONObject seller = seller(str(q, "phoneNo"));
                if (seller == null) {
                    throw new Fail("no account with this phone number");
                }
                sms.check(seller.getString("phoneNo"), str(q, "verification"));
                seller.put("password", str(q, "password"));
                return ok("password reset", null);
            }
            case "shopService/verifyOldPassword": {
                JSONObject seller = owner(s);
                if (!seller.getString("password").equals(str(q, "password"))) {
                    throw new Fail("wrong password");
                }
                s.put("changeKey", md5(s.getString("key") + System.nanoTime()));
                return ok("password checked", signIn.seal(s.getString("changeKey")));
            }
            case "shopService/changePassword": {
                JSONObject seller = owner(s);
                if (!str(q, "key").equals(s.remove("changeKey"))) {
                    throw new Fail("check the old password first");
                }
                seller.put("password", str(q, "password"));
                return ok("password changed", null);
            }
            case "shopService/refreshToken":
                return ok("token refreshed", null);
            case "shopService/getSeller":
                return ok("seller", signIn.seal(sellerView(sellerOf(s))));
            case "shopService/updateSeller": {
                JSONObject seller = owner(s);
                if (q.getIntValue("status") == -1) {
                    seller.put("status", -1);
                    sessions.values().removeIf(o -> o.getIntValue("sellerId") == seller.getIntValue("sellerId"));
                    return ok("account closed", null);
                }
                copy(q, seller, "nickname", "gender", "sellerType", "shopName", "shopAddress", "shopTelephoneNo", "avatar", "shopImage", "shopType");
                return ok("seller updated", null);
            }
            case "shopService/submitFeedback":
                feedback.add(row("sellerId", s.get("sellerId"), "content", str(q, "content"),
                        "responseAddress", q.getString("responseAddress"), "responseType", q.getString("responseType")));
                return ok("feedback received", null);
            case "tool/uploadImage": {
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(str(q, "imageData"));
                } catch (IllegalArgumentException e) {
                    throw new Fail("imageData is not Base64");
                }
                String name = "img_" + (++lastId) + ".jpg";
                files.put("images/" + s.getIntValue("sellerId") + "/" + name, image);
                return ok("image stored", name);
            }

            // ---------------------------------------------------------- staff
            case "shopService/addEmployee": {
                owner(s);
                String username = str(q, "username");
                if (find(employees, s, e -> username.equals(e.getString("username"))) != null) {
                    throw new Fail("the account " + username + " already exists");
                }
                JSONObject employee = row("employeeId", ++lastId, "sellerId", s.get("sellerId"), "username", username,
                        "password", EMPLOYEE_PASSWORD, "nickname", q.getString("nickname"), "gender", q.getIntValue("gender"));
                employees.add(employee);
                return ok("employee added", row("employeeId", employee.get("employeeId")));
            }
            case "shopService/updateEmployee": {
                owner(s);
                JSONObject employee = employee(s, q);
                String username = q.getString("username");
                if (username != null && find(employees, s, e -> e != employee && username.equals(e.getString("username"))) != null) {
                    throw new Fail("the account " + username + " already exists");
                }
                copy(q, employee, "username", "nickname", "avatar", "gender");
                return ok("employee updated", null);
            }
            case "shopService/changeEmployeePassword": {
                JSONObject employee = employee(s, q);
                if (!q.containsKey("newPassword")) {
                    owner(s);
                    employee.put("password", EMPLOYEE_PASSWORD);
                    return ok("password reset", null);
                }
                if (!employee.getString("password").equals(q.getString("oldPassword"))) {
                    throw new Fail("wrong password");
                }
                employee.put("password", str(q, "newPassword"));
                return ok("password changed", null);
            }
            case "shopService/deleteEmployee": {
                owner(s);
                List<JSONObject> gone = byIds(employees, s, "employeeId", str(q, "employeeIds"));
                employees.removeAll(gone);
                return ok("employees deleted", null);
            }
            case "shopService/getEmployee": {
                JSONObject employee = find(employees, s, e -> e.getIntValue("employeeId") == s.getIntValue("employeeId"));
                if (employee == null) {
                    throw new Fail("not signed in as an employee");
                }
                return ok("employee", signIn.seal(employeeView(employee)));
            }
            case "shopService/getAllEmployees":
                return ok("employees", signIn.seal(mine(employees, s).stream().map(ShopServer::employeeView).collect(Collectors.toList())));

            // ---------------------------------------------------------- customers
            case "shopService/addDaltaliaGuest": {
                JSONObject guest = row("id", ++lastId, "sellerId", s.get("sellerId"));
                guests.add(putGuest(s, guest, q, true));
                return ok("customer added", row("id", guest.get("id")));
            }
            case "shopService/updateDaltaliaGuest":
                putGuest(s, byId(guests, s, "id", num(q, "id")), q, false);
                return ok("customer updated", null);
            case "shopService/deleteDaltaliaGuest": {
                JSONObject guest = byId(guests, s, "id", num(q, "id"));
                if (find(orders, s, o -> o.getIntValue("guestId") == guest.getIntValue("id") && o.getIntValue("orderStatus") == 3) != null) {
                    throw new Fail("the customer has unpaid orders");
                }
                guests.remove(guest);
                return ok("customer deleted", null);
            }
            case "shopService/getDaltaliaGuestById":
                return ok("customer", view(byId(guests, s, "id", num(q, "id"))));
            case "shopService/getDaltaliaGuestByPage":
                return paged(q, mine(guests, s), ShopServer::view);

            // ---------------------------------------------------------- goods and stock
            case "goodsService/addGoods": {
                JSONObject good = row("goodsId", ++lastId, "sellerId", s.get("sellerId"));
                goods.add(putGood(s, good, q));
                return ok("goods added", row("goodsId", good.get("goodsId")));
            }
            case "goodsService/updateGoods":
                putGood(s, byId(goods, s, "goodsId", num(q, "goodsId")), q);
                return ok("goods updated", null);
            case "goodsService/uploadGoods": {
                JSONArray list = q.getJSONArray("goodsList");
                if (list == null || list.isEmpty()) {
                    throw new Fail("missing goodsList");
                }
                for (int i = 0; i < list.size(); i++) {
                    goods.add(putGood(s, row("goodsId", ++lastId, "sellerId", s.get("sellerId")), list.getJSONObject(i)));
                }
                return ok("goods uploaded", null);
            }
            case "goodsService/deleteAllGoods":
                goods.removeAll(mine(goods, s));
                return ok("goods cleared", null);
            case "goodsService/deleteManyGoods":
                goods.removeAll(byIds(goods, s, "goodsId", str(q, "goodsIds")));
                return ok("goods deleted", null);
            case "goodsService/getAllGoodsByPage":
                return paged(q, sorted(mine(goods, s), o -> o.getLongValue("orderNo"), false), ShopServer::view);
            case "goodsService/checkOnlineGoods": {
                String online = byIds(goods, s, "goodsId", str(q, "goodsIds")).stream()
                        .filter(g -> find(orders, s, o -> isOnline(o) && o.getJSONArray("orderDetails").stream()
                                .anyMatch(d -> ((JSONObject) d).getLongValue("goodsId") == g.getLongValue("orderNo"))) != null)
                        .map(g -> g.getString("goodsName")).collect(Collectors.joining(", "));
                if (!online.isEmpty()) {
                    throw new Fail("Online sales: " + online);
                }
                return ok("no goods sold online", null);
            }
            case "goodsService/getGoodsStoreByPage":
                return paged(q, sorted(mine(stock, s), o -> o.getLongValue("id"), true), o -> {
                    JSONObject v = view(o);
                    v.put("recordPrice", o.getString("recordPrice"));
                    return v;
                });
            case "goodsService/updateGoodsStoreInfo": {
                JSONObject good = byId(goods, s, "goodsId", num(q, "goodsId"));
                long amount = num(q, "amount");
                long inOrOut = num(q, "inOrOut");
                if (amount <= 0 || (inOrOut != 0 && inOrOut != 1)) {
                    throw new Fail("bad amount or inOrOut");
                }
                long change = inOrOut == 1 ? amount : -amount;
                if (num(q, "unit") == good.getLongValue("pricingType")) {
                    if (good.getLongValue("storeQuantity") + change < 0) {
                        throw new Fail("not enough in stock");
                    }
                    good.put("storeQuantity", good.getLongValue("storeQuantity") + change);
                }
                stock.add(row("id", ++lastId, "sellerId", s.get("sellerId"), "goodsId", good.get("goodsId"),
                        "goodsName", q.getString("goodsName"), "unit", num(q, "unit"), "inOrOut", inOrOut,
                        "recordDate", q.getString("recordDate"), "amount", amount, "recordPrice", num(q, "recordPrice"),
                        "comment", q.getString("comment")));
                return ok("stock recorded", null);
            }
            case "goodsService/deleteGoodsStoreInfo": {
                JSONObject record = byId(stock, s, "id", num(q, "id"));
                JSONObject good = find(goods, s, g -> g.getLongValue("goodsId") == record.getLongValue("goodsId"));
                if (good != null && record.getLongValue("unit") == good.getLongValue("pricingType")) {
                    long back = record.getLongValue("inOrOut") == 1 ? -record.getLongValue("amount") : record.getLongValue("amount");
                    good.put("storeQuantity", Math.max(0, good.getLongValue("storeQuantity") + back));
                }
                stock.remove(record);
                return ok("stock record deleted", null);
            }

            // ---------------------------------------------------------- orders
            case "orderService/uploadOrders":
            case "orderService/uploadManualAccount":
                return upload(s, q);
            case "orderService/updateProfit": {
                JSONObject order = order(s, str(q, "orderNo"));
                JSONArray details = q.getJSONArray("orderDetails");
                if (details == null) {
                    throw new Fail("missing orderDetails");
                }
                copy(q, order, "fromPlatform", "orderStatus", "orderType", "orderFee", "orderDiscountPrice");
                order.put("orderDetails", details);
                if (q.containsKey("updateTime")) {
                    order.put("updateTime", seconds(q.getString("updateTime")));
                }
                order.put("profit", profit(s, details));
                return ok("order updated", null);
            }
            case "orderService/payCreditOrders": {
                JSONArray list = q.getJSONArray("orderList");
                List<JSONObject> paid = new ArrayList<>();
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject order = order(s, list.getJSONObject(i).getString("orderNo"));
                    if (order.getIntValue("orderStatus") != 3) {
                        throw new Fail("order " + order.getString("orderNo") + " is not on credit");
                    }
                    paid.add(order);
                }
                if (paid.isEmpty()) {
                    throw new Fail("missing orderList");
                }
                for (int i = 0; i < paid.size(); i++) {
                    paid.get(i).put("orderStatus", 2);
                    copy(list.getJSONObject(i), paid.get(i), "fromPlatform");
                }
                return ok("orders paid", null);
            }
            case "orderService/cleanOrderCache":
                orders.removeAll(mine(orders, s));
                return ok("orders cleared", null);
            case "orderService/listOrderDataItems":
                return ok("order details", row("data", order(s, str(q, "orderNo")).getJSONArray("orderDetails")));
            case "orderService/getOrdersByPage":
                return ranged(q, paged(q, sorted(orders(s, q, false), orderBy(q), true), ShopServer::orderView));
            case "orderService/getEmployeeOrdersByPage":
                return ranged(q, paged(q, sorted(orders(s, q, true), orderBy(q), true), ShopServer::orderView));
            case "orderService/getSalesStatisticsSum":
                return ranged(q, ok("sales totals", sums(orders(s, q, false))));
            case "orderService/getEmployeeSalesStatisticsSum":
                return ranged(q, ok("sales totals", sums(orders(s, q, true))));
            case "orderService/getSalesStatistics":
                return ok("sales per goods", row("goodsCount", perGoods(orders(s, q, false))));
            case "orderService/getEmployeeSalesStatistics":
                return ok("sales per goods", row("goodsCount", perGoods(orders(s, q, true))));
            case "orderService/getSalesStatisticsSumOnMonth":
                return ok("sales per day", perPeriod(orders(s, month(num(q, "timestamp")), false), "day", DAY));
            case "orderService/getEmployeeSalesStatisticsSumOnMonth":
                return ok("sales per day", perPeriod(orders(s, month(num(q, "timestamp")), true), "day", DAY));
            case "orderService/getSalesStatisticsSumOnYear":
                return ok("sales per month", perPeriod(orders(s, year(num(q, "timestamp")), false), "month", DateTimeFormatter.ofPattern("M")));
            case "orderService/getEmployeeSalesStatisticsSumOnYear":
                return ok("sales per month", perPeriod(orders(s, year(num(q, "timestamp")), true), "month", DateTimeFormatter.ofPattern("M")));
            case "orderService/getEmployeeStatisticsSum":
                return ok("sales per employee", perEmployee(s, orders(s, q, false)));
            case "orderService/getDailyCount":
                return ok("sales per day", perDay(orders(s, q, false)));
            case "orderService/getGuestCount":
                return ok("sales per customer", perGuest(s));
            case "orderService/listSolidiGuestOrderCount": {
                Map<Integer, long[]> sums = new LinkedHashMap<>();
                for (JSONObject o : byType(orders(s, q, false), q)) {
                    long[] v = sums.computeIfAbsent(o.getIntValue("guestId"), k -> new long[2]);
                    v[0]++;
                    v[1] += o.getLongValue("orderDiscountPrice");
                }
                List<JSONArray> rows = new ArrayList<>();
                sums.forEach((id, v) -> {
                    JSONObject guest = find(guests, s, g -> g.getIntValue("id") == id);
                    if (guest != null) {
                        rows.add(new JSONArray(List.of(v[0], guest.getString("name"), id, v[1])));
                    }
                });
                return paged(q, rows, r -> r);
            }
            case "orderService/listSolidiGuestOrder": {
                long guestId = num(q, "guestId");
                return ranged(q, paged(q, byType(orders(s, q, false), q).stream().filter(o -> o.getLongValue("guestId") == guestId)
                        .collect(Collectors.toList()), ShopServer::orderView));
            }
            case "orderService/addOrder":
            case "orderService/leshuaBarcodePay":
            case "orderService/getOnlinePayStatus":
            case "orderService/getOnlinePayResult":
            case "orderService/getOnlineRefund":
            case "shopService/getLeShuaStatus":
            case "shopService/getMchntInfo":
            case "pay":
                return payments.handle(path, q, s);

            // ---------------------------------------------------------- scales
            case "scaleService/bindAScale": {
                String mac = str(q, "scaleMac").toUpperCase();
                if (scales.stream().anyMatch(o -> mac.equals(o.getString("scaleMac")))) {
                    throw new Fail("the scale is already bound");
                }
                JSONObject scale = row("id", ++lastId, "sellerId", s.get("sellerId"), "scaleMac", mac,
                        "scaleName", q.getString("scaleName"), "manufacturer", q.getString("manufacturer"),
                        "secretId", q.getString("secretId"), "scaleType", q.getString("scaleType"));
                scales.add(scale);
                return ok("scale bound", row("id", scale.get("id")));
            }
            case "scaleService/unbindAScale":
                scales.remove(scale(s, str(q, "scaleMac")));
                return ok("scale unbound", null);
            case "scaleService/updateScale":
                copy(q, scale(s, str(q, "scaleMac")), "scaleName", "manufacturer");
                return ok("scale updated", null);
            case "scaleService/getAllScales":
                return ok("scales", mine(scales, s).stream().map(ShopServer::view).collect(Collectors.toList()));
            case "scaleService/getScaleSecretKey": {
                String id = q.containsKey("secretId") ? str(q, "secretId") : str(q, "scaleId");
                return ok("scale key", row("secretKey", secretKeys.computeIfAbsent(id, k -> randomHex(96))));
            }
            default:
                throw new Fail("unknown request " + path);
        }
    }

    // ------------------------------------------------------------------ orders

    /** uploadOrders and uploadManualAccount: orderList entries, "add" (or replace) and "delete". */
    private JSONObject upload(JSONObject s, JSONObject q) {
        JSONArray list = q.getJSONArray("orderList");
        if (list == null || list.isEmpty()) {
            throw new Fail("missing orderList");
        }
        List<JSONObject> added = new ArrayList<>();
        List<JSONObject> deleted = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject e = list.getJSONObject(i);
            String orderNo = str(e, "orderNo");
            if ("delete".equals(e.getString("operateType"))) {
                deleted.add(order(s, orderNo));
                continue;
            }
            JSONArray details = e.getJSONArray("orderDetails");
            if (details == null) {
                throw new Fail("missing orderDetails of " + orderNo);
            }
            JSONObject order = row("orderNo", orderNo, "sellerId", s.get("sellerId"), "employeeId", s.get("employeeId"),
                    "updateTime", seconds(str(e, "updateTime")), "orderDetails", details, "profit", profit(s, details));
            copy(e, order, "orderName", "fromPlatform", "guestId", "orderStatus", "orderType", "orderFee",
                    "orderDiscountPrice", "preferentialPrice", "discount", "secretId");
            order.putIfAbsent("fromPlatform", "0");
            added.add(order);
        }
        orders.removeAll(deleted);
        for (JSONObject order : added) {
            orders.removeIf(o -> o.get("sellerId").equals(order.get("sellerId")) && o.getString("orderNo").equals(order.getString("orderNo")));
            orders.add(order);
        }
        return ok("orders saved", null);
    }

    /** Profit of order lines, from the stored goods' cost: per kg (weight in g) or per piece (unit 5). */
    private long profit(JSONObject s, JSONArray details) {
        long profit = 0;
        for (int i = 0; i < details.size(); i++) {
            JSONObject d = details.getJSONObject(i);
            JSONObject good = find(goods, s, g -> g.getLongValue("orderNo") == d.getLongValue("goodsId"));
            long cost = good == null ? 0 : good.getLongValue("cost");
            if (cost > 0) {
                long margin = d.getLongValue("closePrices") - cost;
                profit += d.getIntValue("unit") == 5 ? margin * d.getLongValue("count")
                        : Math.round(margin * d.getLongValue("weight") / 1000.0);
            }
        }
        return profit;
    }

    /** The shop's orders in the request's startTime..endTime (open ends when absent), newest first. */
    private List<JSONObject> orders(JSONObject s, JSONObject q, boolean own) {
        long start = q.containsKey("startTime") ? num(q, "startTime") : Long.MIN_VALUE;
        long end = q.containsKey("endTime") ? num(q, "endTime") : Long.MAX_VALUE;
        long employee = own ? s.getLongValue("employeeId") : q.getLongValue("employeeId");
        return sorted(mine(orders, s).stream().filter(o -> o.getLongValue("updateTime") >= start && o.getLongValue("updateTime") < end
                && (!own && employee <= 0 || o.getLongValue("employeeId") == employee)).collect(Collectors.toList()),
                o -> o.getLongValue("updateTime"), true);
    }

    /** The optional "type" of the customer lists is the order status: 2 paid, 3 on credit. */
    private static List<JSONObject> byType(List<JSONObject> list, JSONObject q) {
        return list.stream().filter(o -> o.getIntValue("guestId") != 0
                && (!q.containsKey("type") || o.getLongValue("orderStatus") == num(q, "type"))).collect(Collectors.toList());
    }

    private static Function<JSONObject, Long> orderBy(JSONObject q) {
        String by = q.getString("orderBy");
        return by == null || by.isEmpty() || by.equals("updateTime") ? o -> o.getLongValue("updateTime") : o -> o.getLongValue(by);
    }

    private static boolean isOnline(JSONObject order) {
        return !"0".equals(order.getString("fromPlatform"));
    }

    private static JSONObject sums(List<JSONObject> list) {
        long[] v = new long[10];
        for (JSONObject o : list) {
            long money = o.getLongValue("orderDiscountPrice");
            if (o.getIntValue("orderStatus") == 3) {
                v[7] += money;
                v[8]++;
                v[9] += o.getLongValue("profit");
                continue;
            }
            int at = isOnline(o) ? 0 : 2;
            v[at] += money;
            v[at + 1]++;
            v[6] += o.getLongValue("profit");
            if (o.getIntValue("orderType") == 3) {
                v[4] += money;
                v[5]++;
            }
        }
        return row("online", v[0], "onlineCount", v[1], "offline", v[2], "offlineCount", v[3], "refund", v[4],
                "refundCount", v[5], "profit", v[6], "unPay", v[7], "unPayCount", v[8], "unPayProfit", v[9]);
    }

    private static List<JSONObject> perGoods(List<JSONObject> list) {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject o : list) {
            for (Object item : o.getJSONArray("orderDetails")) {
                JSONObject d = (JSONObject) item;
                JSONObject r = rows.computeIfAbsent(d.getString("goodsName"),
                        name -> row("goodsName", name, "money", 0L, "weight", 0L, "count", 0L, "sales", 0L));
                add(r, "money", d.getLongValue("money"));
                add(r, "weight", d.getLongValue("weight"));
                add(r, "count", d.getLongValue("count"));
                add(r, "sales", 1);
            }
        }
        return new ArrayList<>(rows.values());
    }

    /** Takings per day or month and platform (0 offline, other numbers online). */
    private static List<JSONObject> perPeriod(List<JSONObject> list, String name, DateTimeFormatter format) {
        Map<String, JSONObject> rows = new TreeMap<>();
        for (JSONObject o : list) {
            String period = date(o).format(format);
            int platform = isOnline(o) ? platform(o.getString("fromPlatform")) : 0;
            JSONObject r = rows.computeIfAbsent(period + "/" + platform, k -> row(name, period, "id", period,
                    "fromPlatform", platform, "orderDiscountPrice", 0L, "orderCount", 0L));
            add(r, "orderDiscountPrice", o.getLongValue("orderDiscountPrice"));
            add(r, "orderCount", 1);
        }
        return new ArrayList<>(rows.values());
    }

    private static List<JSONObject> perDay(List<JSONObject> list) {
        Map<String, JSONObject> rows = new TreeMap<>();
        for (JSONObject o : list) {
            JSONObject r = rows.computeIfAbsent(date(o).format(DAY), day -> row("date", day, "priceSum", 0L, "orderCount", 0L, "profitSum", 0L));
            add(r, "priceSum", o.getLongValue("orderDiscountPrice"));
            add(r, "orderCount", 1);
            add(r, "profitSum", o.getLongValue("profit"));
        }
        return new ArrayList<>(rows.values());
    }

    private List<JSONObject> perEmployee(JSONObject s, List<JSONObject> list) {
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject o : list) {
            int id = o.getIntValue("employeeId");
            JSONObject employee = find(employees, s, e -> e.getIntValue("employeeId") == id);
            String nickname = id == 0 ? sellerOf(s).getString("nickname") : employee == null ? String.valueOf(id) : employee.getString("nickname");
            JSONObject r = rows.computeIfAbsent(id, k -> row("employeeId", id, "nickname", nickname, "orderDiscountPrice", 0L, "orderCount", 0L));
            add(r, "orderDiscountPrice", o.getLongValue("orderDiscountPrice"));
            add(r, "orderCount", 1);
        }
        return new ArrayList<>(rows.values());
    }

    private List<JSONObject> perGuest(JSONObject s) {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject o : mine(orders, s)) {
            JSONObject guest = find(guests, s, g -> g.getIntValue("id") == o.getIntValue("guestId"));
            if (guest != null) {
                JSONObject r = rows.computeIfAbsent(guest.get("id") + "/" + o.getIntValue("orderStatus"), k -> row("guestId", guest.get("id"),
                        "name", guest.getString("name"), "orderStatus", o.getIntValue("orderStatus"), "priceSum", 0L, "orderCount", 0L));
                add(r, "priceSum", o.getLongValue("orderDiscountPrice"));
                add(r, "orderCount", 1);
            }
        }
        return new ArrayList<>(rows.values());
    }

    private static JSONObject month(long timestamp) {
        LocalDate first = Instant.ofEpochSecond(timestamp).atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1);
        return row("startTime", epoch(first), "endTime", epoch(first.plusMonths(1)));
    }

    private static JSONObject year(long timestamp) {
        LocalDate first = Instant.ofEpochSecond(timestamp).atZone(ZoneId.systemDefault()).toLocalDate().withDayOfYear(1);
        return row("startTime", epoch(first), "endTime", epoch(first.plusYears(1)));
    }

    private static long epoch(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static LocalDate date(JSONObject order) {
        return Instant.ofEpochSecond(order.getLongValue("updateTime")).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Upload times come as yyyyMMddHHmmss (the phone's clock), other times as seconds. */
    static long seconds(String time) {
        if (time.length() == 14) {
            return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.systemDefault()).toEpochSecond();
        }
        return Long.parseLong(time.trim());
    }

    static int platform(String fromPlatform) {
        try {
            return Integer.parseInt(fromPlatform);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JSONObject orderView(JSONObject order) {
        JSONObject view = view(order);
        view.put("orderDetails", order.getJSONArray("orderDetails").toJSONString());
        return view;
    }

    // ------------------------------------------------------------------ rows

    JSONObject order(JSONObject s, String orderNo) {
        JSONObject order = find(orders, s, o -> o.getString("orderNo").equals(orderNo));
        if (order == null) {
            throw new Fail("unknown order " + orderNo);
        }
        return order;
    }

    private JSONObject putGuest(JSONObject s, JSONObject guest, JSONObject q, boolean isNew) {
        String phone = q.getString("phoneNumber");
        if (isNew) {
            str(q, "name");
        }
        if (phone != null && !phone.isEmpty()
                && find(guests, s, g -> g != guest && phone.equals(g.getString("phoneNumber"))) != null) {
            throw new Fail("a customer with the phone number " + phone + " already exists");
        }
        copy(q, guest, "name", "phoneNumber", "address", "gender", "comment");
        return guest;
    }

    private JSONObject putGood(JSONObject s, JSONObject good, JSONObject q) {
        String name = q.containsKey("goodsName") ? str(q, "goodsName") : good.getString("goodsName");
        if (name == null) {
            throw new Fail("missing goodsName");
        }
        long number = q.containsKey("orderNo") ? num(q, "orderNo") : good.getLongValue("orderNo");
        if (find(goods, s, g -> g != good && name.equals(g.getString("goodsName"))) != null) {
            throw new Fail("goods named " + name + " already exist");
        }
        if (find(goods, s, g -> g != good && number == g.getLongValue("orderNo")) != null) {
            throw new Fail("goods number " + number + " is taken");
        }
        copy(q, good, "goodsName", "orderNo", "costPrice", "pricingType", "goodsUrl", "isShortCut", "barCode", "shelfLife",
                "comments", "keywords", "cost", "storeQuantity", "lowQuantityAlert", "updateTime");
        good.putIfAbsent("updateTime", String.valueOf(System.currentTimeMillis() / 1000));
        return good;
    }

    private JSONObject employee(JSONObject s, JSONObject q) {
        return byId(employees, s, "employeeId", num(q, "employeeId"));
    }

    private JSONObject scale(JSONObject s, String mac) {
        JSONObject scale = find(scales, s, o -> o.getString("scaleMac").equalsIgnoreCase(mac));
        if (scale == null) {
            throw new Fail("unknown scale " + mac);
        }
        return scale;
    }

    JSONObject seller(String phone) {
        return sellers.stream().filter(o -> phone.equals(o.getString("phoneNo")) && o.getIntValue("status") != -1).findFirst().orElse(null);
    }

    private JSONObject sellerOf(JSONObject s) {
        return sellers.stream().filter(o -> o.getIntValue("sellerId") == s.getIntValue("sellerId")).findFirst().orElseThrow();
    }

    private JSONObject owner(JSONObject s) {
        if (s.getIntValue("employeeId") != 0) {
            throw new Fail("only the owner may do this");
        }
        return sellerOf(s);
    }

    static JSONObject sellerView(JSONObject seller) {
        JSONObject view = view(seller);
        view.remove("password");
        view.remove("status");
        return view;
    }

    static JSONObject employeeView(JSONObject employee) {
        JSONObject view = (JSONObject) employee.clone();
        view.remove("password");
        return view;
    }

    private static JSONObject view(JSONObject o) {
        JSONObject view = (JSONObject) o.clone();
        view.remove("sellerId");
        return view;
    }

    static List<JSONObject> mine(List<JSONObject> list, JSONObject s) {
        return list.stream().filter(o -> o.getIntValue("sellerId") == s.getIntValue("sellerId")).collect(Collectors.toList());
    }

    static JSONObject find(List<JSONObject> list, JSONObject s, Predicate<JSONObject> test) {
        return mine(list, s).stream().filter(test).findFirst().orElse(null);
    }

    private static JSONObject byId(List<JSONObject> list, JSONObject s, String idName, long id) {
        JSONObject o = find(list, s, r -> r.getLongValue(idName) == id);
        if (o == null) {
            throw new Fail("unknown " + idName + " " + id);
        }
        return o;
    }

    /** The rows of comma-separated ids, all of which must exist. */
    private static List<JSONObject> byIds(List<JSONObject> list, JSONObject s, String idName, String ids) {
        List<JSONObject> rows = new ArrayList<>();
        for (String id : ids.split(",")) {
            try {
                rows.add(byId(list, s, idName, Long.parseLong(id.trim())));
            } catch (NumberFormatException e) {
                throw new Fail("bad " + idName + " " + id);
            }
        }
        return rows;
    }

    private static List<JSONObject> sorted(List<JSONObject> list, Function<JSONObject, Long> by, boolean descending) {
        Comparator<JSONObject> order = Comparator.comparing(by);
        list.sort(descending ? order.reversed() : order);
        return list;
    }

    /** One page: top-level page and size, dataObject {pageTotal (at least 1), data}. */
    private static <T> JSONObject paged(JSONObject q, List<T> list, Function<T, Object> view) {
        long page = num(q, "page");
        long size = num(q, "size");
        if (page < 1 || size < 1) {
            throw new Fail("bad page or size");
        }
        List<Object> data = list.stream().skip((page - 1) * size).limit(size).map(view).collect(Collectors.toList());
        JSONObject answer = ok("page " + page, row("pageTotal", Math.max(1, (list.size() + size - 1) / size), "data", data));
        answer.put("page", page);
        answer.put("size", size);
        return answer;
    }

    private static JSONObject ranged(JSONObject q, JSONObject answer) {
        copy(q, answer, "startTime", "endTime");
        return answer;
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject row(Object... pairs) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                row.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return row;
    }

    private static void add(JSONObject row, String name, long value) {
        row.put(name, row.getLongValue(name) + value);
    }

    /** Copies the named members that the request has. */
    static void copy(JSONObject from, JSONObject to, String... names) {
        for (String name : names) {
            if (from.containsKey(name)) {
                to.put(name, from.get(name));
            }
        }
    }

    static String str(JSONObject q, String name) {
        String value = q.getString(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail("missing " + name);
        }
        return value;
    }

    static long num(JSONObject q, String name) {
        try {
            return Long.parseLong(str(q, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail("bad " + name);
        }
    }

    static JSONObject ok(String message, Object data) {
        return answer(1, message, data);
    }

    static JSONObject answer(int codeId, String message, Object data) {
        return row("codeId", codeId, "message", message, "dataObject", data);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int length) {
        byte[] bytes = new byte[length / 2];
        new SecureRandom().nextBytes(bytes);
        return String.format("%0" + length + "x", new BigInteger(1, bytes));
    }

    /** The default goods list (its image folder moved here) and the two version files. */
    private void publish(Path defGoods) throws IOException {
        String images = url() + "images/";
        if (defGoods != null && Files.isRegularFile(defGoods)) {
            JSONObject list = JSON.parseObject(new String(Files.readAllBytes(defGoods), StandardCharsets.UTF_8));
            list.put("url", images + "def_goods/");
            byte[] file = list.toJSONString().getBytes(StandardCharsets.UTF_8);
            files.put("images/def_good_v1.json", file);
            files.put("images/def_good_version.json", row("RESULT", row("versionName", "1", "filename", "def_good_v1.json",
                    "downloadServer", images, "md5", md5(new String(file, StandardCharsets.UTF_8))))
                    .toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        files.put("images/wireless_scale.json", row("RESULT", row("versionName", "0", "downloadServer", images, "apkFile", ""))
                .toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** An error answer: codeId -1 with the message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** HTTP 401: no open session for the token, or a wrong sign. */
    static class Unauthorized extends RuntimeException {
    }
}
