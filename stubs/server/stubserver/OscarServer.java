// Stand-in for the app's server: a small in-memory HTTP server that tests run in place of the real one.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The app's server, in memory. {@link #start()} loads the seed (system property {@code oscar.seed},
 * default {@code stubs/seed.json}) into {@link #db} and serves it on 127.0.0.1 at a free port. Every
 * request is handled while holding this object's lock; a test that changes {@code db} while requests
 * may be in flight does so in {@code synchronized (server) {...}}.
 *
 * <p>Requests: the host is ignored, {@code //} in paths folds to {@code /}, the query string does not
 * take part in routing. Parameters come from the query string and from a form-encoded body. The
 * session token comes as {@code sign} or {@code token}. Answers are
 * {@code {"code":"0000","msg":"...","data":...}}; a refusal has code {@code "9999"}, a Chinese msg and
 * data null (createSNOrder: data {@code {"msg":...}}). {@code /config_ask.json} answers the bare
 * {@code db.config} object. Uploaded change-card photos are served at {@code /app/image/file/<id>_<n>.jpg}.
 *
 * <p>Shape of {@code db} (money amounts are BigDecimal with 2 decimals, rates and most ids are text,
 * times are {@code yyyy-MM-dd HH:mm:ss}, lists are in the order the rows were made):
 * <pre>
 * config         {available:"0"|other, message}                 the whole answer of /config_ask.json
 * version        {name:"1.3.17", url}                           current app version and its download url
 * accounts       {phone: {phone, loginPwd, payPwd|null, certified:bool, realName|null, idCard|null,
 *                         payPwdReset?:bool (set by forgetPassVerify, lets setNewPayPwd overwrite)}}
 * sessions       {token: phone}                                 made by login
 * sms            {phone: "123456"}                              last code per phone, removed once used
 * cards          {cardNo: {cardNo, pwd (card password for bind), balance, acct: phone|null, bindDate
 *                          "yyyy-MM-dd"|null, rates: {tranType: "0.02"}}}   tranType: PHONE, OIL, gift types
 * trans          [{cardNo, payTime, tranType, trader, payAmount:"102.00"}]  bill rows (translist)
 * recharges      [{orderId, cardNo, phoneNum, chargeType:1 mobile|2|3 fixed line, tranDate, tranAmt:"100",
 *                  feeAmt:"2.00"}]
 * oilOrders      [{orderNo, orderRef, cardNo, mobile, paymentAmount:"500.00", chargeAmount (the fee),
 *                  orderStatus:1 done|8 refused, statusText, createTime}]
 * oilRefuse      [mobile]        the provider refuses the next oil top-up of these numbers once each
 * rechargeOrders [{outOrderId, cardNo, acct, transAmt, status:"unpaid", createTime}]  createRecharge
 * merchants      [{merchId, sortId, schlId, merchName, merchLogo, merchTel, merchAddress,
 *                  branches: [{submerchId, submerchName, telephone, address, point:"lat,lng"}]}]
 * giftClasses    [{gifttype, name, url, faces: [{cardFace:"100", cardCount:5 (stock), url}]}]
 * giftOrders     [{orderId, acct, cardNo, mobile, type, cfc, amount, fee, createTime}]
 * changes        [{id, group_id (old card no), acct, name, address, tel, status: null until submitted|
 *                  "0".."4", remark, changingCardImgs: [{img_id:"1".."4", path:"/app/image/file/.."}]}]
 * questions      [{id, acct: null for the FAQ|phone, title, question, answer}]
 * seq            last id handed out
 * </pre>
 * The seed may give {@code trans} and {@code recharges} rows {@code daysAgo} + {@code time} instead of
 * {@code payTime}/{@code tranDate}; they are turned into dates relative to today on loading.
 */
public class OscarServer {

    public final JSONObject db;

    private final HttpServer http;
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter PICKED_DAY =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final String MOBILE = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    private static final String FIXED = "^0\\d{2,3}-?\\d{7,8}$";

    /** A refusal: answered with code 9999, the msg and data null. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private OscarServer(JSONObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    public static OscarServer start() {
        try {
            String text = Files.readString(Path.of(System.getProperty("oscar.seed", "stubs/seed.json")));
            OscarServer server = new OscarServer(JSON.parseObject(text, Feature.OrderedField));
            server.prepare();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String smsCode(String phone) {
        return db.getJSONObject("sms").getString(phone);
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    private void prepare() {
        for (String key : new String[]{"sessions", "sms", "cards", "accounts"}) {
            if (db.getJSONObject(key) == null) db.put(key, new JSONObject(true));
        }
        for (String key : new String[]{"trans", "recharges", "oilOrders", "oilRefuse", "rechargeOrders",
                "merchants", "giftClasses", "giftOrders", "changes", "questions"}) {
            if (db.getJSONArray(key) == null) db.put(key, new JSONArray());
        }
        for (Object o : db.getJSONObject("cards").values()) {
            JSONObject card = (JSONObject) o;
            card.put("balance", money(card.getBigDecimal("balance")));
        }
        relativeTimes(db.getJSONArray("trans"), "payTime");
        relativeTimes(db.getJSONArray("recharges"), "tranDate");
    }

    private static void relativeTimes(JSONArray rows, String field) {
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if (row.containsKey("daysAgo")) {
                LocalDate day = LocalDate.now().minusDays(row.getIntValue("daysAgo"));
                String time = row.getString("time") == null ? "12:00:00" : row.getString("time");
                row.remove("daysAgo");
                row.remove("time");
                row.put(field, day.format(DAY) + " " + time);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> p = new HashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), p);
            readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.startsWith("/app/image/file/")) {
                byte[] img = images.get(path.substring("/app/image/file/".length()));
                send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
                return;
            }
            if (path.equals("/config_ask.json")) {
                sendJson(ex, 200, db.getJSONObject("config"));
                return;
            }
            JSONObject answer;
            try {
                answer = route(path, p);
            } catch (Fail f) {
                answer = envelope("9999", f.getMessage(), null);
            }
            if (answer == null) {
                sendJson(ex, 404, envelope("9999", "接口不存在", null));
            } else {
                sendJson(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope("9999", "服务器错误", null));
        }
    }

    private static void readForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json;charset=UTF-8", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, Map<String, String> p) {
        switch (path) {
            case "/app/ac/version": return version(p);
            case "/app/ac/login": return login(p);
            case "/app/ac/getAcctStatus": return acctStatus(p);
            case "/app/ac/sms": return sms(p);
            case "/app/os/at": return nameCheck(p);
            case "/app/os/certification": return certification(p);
            case "/app/ac/setNewPayPwd": return setNewPayPwd(p);
            case "/app/ac/modifyPayPwd": return modifyPayPwd(p);
            case "/app/ac/modifyPwd": return modifyPwd(p);
            case "/app/ac/forgetPassVerify": return forgetPassVerify(p);
            case "/app/os/ratelist": return ratelist(p);
            case "/app/os/getRate": return getRate(p);
            case "/app/os/bind": return bind(p);
            case "/app/os/del": return del(p);
            case "/app/os/translist": return translist(p);
            case "/app/os/rechargetel": return rechargetel(p);
            case "/app/os/qrechargetel": return qrechargetel(p);
            case "/app/os/oil": return oil(p);
            case "/app/os/qoil": return qoil(p);
            case "/app/os/reoil": return reoil(p);
            case "/app/os/createRecharge": return createRecharge(p);
            case "/app/mc/blist": return blist(p);
            case "/app/mc/mlist": return mlist(p);
            case "/app/mc/bsearch": return bsearch(p);
            case "/app/os/getUnSaledGiftCardClass": return giftClasses(p);
            case "/app/os/getUnSaledGiftCardFaceCountList": return giftFaces(p);
            case "/app/os/createSNOrder":
                try {
                    return createSNOrder(p);
                } catch (Fail f) {
                    return envelope("9999", f.getMessage(), obj("msg", f.getMessage()));
                }
            case "/app/image/qMain": return qMain(p);
            case "/app/image/show":
            case "/app/image/progress": return changeOf(p);
            case "/app/image/upiamge.htm": return upload(p);
            case "/app/image/submit": return submit(p);
            case "/app/image/confirm": return confirm(p);
            case "/app/qs/qQuestion": return qQuestion(p);
            case "/app/qs/subQuestion": return subQuestion(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account

    private JSONObject version(Map<String, String> p) {
        JSONObject v = db.getJSONObject("version");
        return ok("成功", obj("userName", v.getString("name"), "url", v.getString("url"),
                "same", v.getString("name").equals(p.get("version"))));
    }

    private JSONObject login(Map<String, String> p) {
        String phone = str(p.get("acct"));
        JSONObject a = db.getJSONObject("accounts").getJSONObject(phone);
        if (a == null || !a.getString("loginPwd").equals(p.get("pwd"))) throw new Fail("账号或密码错误");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        db.getJSONObject("sessions").put(token, phone);
        return ok("登录成功", obj("sign", token));
    }

    private JSONObject account(Map<String, String> p) {
        String token = empty(p.get("sign")) ? str(p.get("token")) : p.get("sign");
        String phone = db.getJSONObject("sessions").getString(token);
        JSONObject a = phone == null ? null : db.getJSONObject("accounts").getJSONObject(phone);
        if (a == null) throw new Fail("登录已失效，请重新登录");
        return a;
    }

    private JSONObject acctStatus(Map<String, String> p) {
        JSONObject a = account(p);
        String code;
        String msg;
        if (!a.getBooleanValue("certified")) {
            code = "10002";
            msg = "请先进行实名认证";
        } else if (empty(a.getString("payPwd"))) {
            code = "10003";
            msg = "请先设置支付密码";
        } else {
            code = "0000";
            msg = "账户正常";
        }
        return ok(msg, obj("code", code, "msg", msg, "phoneNo", a.getString("phone")));
    }

    private JSONObject sms(Map<String, String> p) {
        String phone = str(p.get("phone"));
        if (!phone.matches("\\d{11}")) throw new Fail("请输入正确的手机号码");
        String code = String.format("%06d", random.nextInt(1_000_000));
        db.getJSONObject("sms").put(phone, code);
        System.out.println("[OscarServer] SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private boolean smsMatches(String phone, String code) {
        String kept = db.getJSONObject("sms").getString(phone);
        return kept != null && kept.equals(code);
    }

    private void checkSms(String phone, String code) {
        if (!smsMatches(phone, code)) throw new Fail("短信验证码错误");
    }

    private void useSms(String phone) {
        db.getJSONObject("sms").remove(phone);
    }

    private static void checkPayPwd(JSONObject a, String pwd) {
        if (empty(a.getString("payPwd"))) throw new Fail("请先设置支付密码");
        if (!a.getString("payPwd").equals(pwd)) throw new Fail("支付密码错误");
    }

    private JSONObject nameCheck(Map<String, String> p) {
        JSONObject a = account(p);
        String phone = a.getString("phone");
        if (a.getBooleanValue("certified")) throw new Fail("您已完成实名认证");
        if (!phone.equals(p.get("phone"))) throw new Fail("手机号码与账户不一致");
        String id = str(p.get("identityCard")).toUpperCase();
        if (!validId(id)) throw new Fail("请输入有效的身份证号");
        if (empty(p.get("name"))) throw new Fail("请输入正确的姓名");
        checkSms(phone, p.get("vstr"));
        useSms(phone);
        a.put("certified", true);
        a.put("realName", p.get("name"));
        a.put("idCard", id);
        return ok("实名认证成功", null);
    }

    private static boolean validId(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return false;
        LocalDate birth = day(id.substring(6, 14));
        return birth != null && !birth.isAfter(LocalDate.now());
    }

    private JSONObject certification(Map<String, String> p) {
        JSONObject a = account(p);
        return ok("成功", obj("certification", a.getBooleanValue("certified") ? "true" : "false",
                "phoneNo", a.getString("phone")));
    }

    private JSONObject setNewPayPwd(Map<String, String> p) {
        JSONObject a = account(p);
        if (!a.getBooleanValue("certified")) throw new Fail("请先进行实名认证");
        String pwd = str(p.get("nPayPwd"));
        if (!pwd.matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
        if (!pwd.equals(p.get("rePayPwd"))) throw new Fail("两次输入的支付密码不一致");
        if (!empty(a.getString("payPwd")) && !a.getBooleanValue("payPwdReset")) {
            throw new Fail("支付密码已设置，请使用修改支付密码");
        }
        a.put("payPwd", pwd);
        a.remove("payPwdReset");
        return ok("支付密码设置成功", null);
    }

    private JSONObject modifyPayPwd(Map<String, String> p) {
        JSONObject a = account(p);
        if (empty(a.getString("payPwd"))) throw new Fail("请先设置支付密码");
        if (!a.getString("payPwd").equals(p.get("opass"))) throw new Fail("原支付密码错误");
        String pwd = str(p.get("npass"));
        if (!pwd.matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
        a.put("payPwd", pwd);
        return ok("支付密码修改成功", null);
    }

    private JSONObject modifyPwd(Map<String, String> p) {
        JSONObject a = account(p);
        if (!a.getString("loginPwd").equals(p.get("opass"))) throw new Fail("原登录密码错误");
        String pwd = str(p.get("npass"));
        if (pwd.length() < 6) throw new Fail("新登录密码不能少于6位");
        a.put("loginPwd", pwd);
        return ok("登录密码修改成功", null);
    }

    private JSONObject forgetPassVerify(Map<String, String> p) {
        JSONObject a = account(p);
        String phone = a.getString("phone");
        String code = "9999";
        String msg;
        boolean idMatches = str(a.getString("idCard")).equalsIgnoreCase(str(p.get("identityNo")));
        if (!a.getBooleanValue("certified") || !idMatches) {
            msg = "身份证号与实名信息不一致";
        } else if (!smsMatches(phone, p.get("sms"))) {
            msg = "短信验证码错误";
        } else {
            useSms(phone);
            a.put("payPwdReset", true);
            code = "0000";
            msg = "身份验证成功";
        }
        return ok(msg, obj("code", code, "msg", msg));
    }

    // ---------------------------------------------------------------- cards

    private JSONObject ratelist(Map<String, String> p) {
        JSONObject a = account(p);
        JSONArray rows = new JSONArray();
        for (Object o : db.getJSONObject("cards").values()) {
            JSONObject card = (JSONObject) o;
            if (a.getString("phone").equals(card.getString("acct"))) {
                rows.add(obj("cardNo", card.getString("cardNo"), "bindDate", card.getString("bindDate"),
                        "balance", text(card.getBigDecimal("balance"))));
            }
        }
        return ok("成功", rows);
    }

    private JSONObject getRate(Map<String, String> p) {
        JSONObject card = db.getJSONObject("cards").getJSONObject(str(p.get("cardNo")));
        if (card == null) throw new Fail("卡号不存在");
        return ok("成功", rate(card, p.get("tranType")).toPlainString());
    }

    private static BigDecimal rate(JSONObject card, String tranType) {
        JSONObject rates = card.getJSONObject("rates");
        String rate = rates == null || tranType == null ? null : rates.getString(tranType);
        return rate == null ? BigDecimal.ZERO : new BigDecimal(rate);
    }

    private JSONObject bind(Map<String, String> p) {
        JSONObject a = account(p);
        if (!a.getBooleanValue("certified")) throw new Fail("请先进行实名认证");
        JSONObject card = db.getJSONObject("cards").getJSONObject(str(p.get("card")));
        if (card == null) throw new Fail("卡号不存在");
        if (!card.getString("pwd").equals(p.get("pwd"))) throw new Fail("卡密码错误");
        if (a.getString("phone").equals(card.getString("acct"))) throw new Fail("该卡已绑定");
        if (card.getString("acct") != null) throw new Fail("该卡已被其他账户绑定");
        card.put("acct", a.getString("phone"));
        card.put("bindDate", LocalDate.now().format(DAY));
        return ok("绑定成功", null);
    }

    private JSONObject del(Map<String, String> p) {
        JSONObject card = ownCard(account(p), p.get("card"));
        card.put("acct", null);
        card.put("bindDate", null);
        return ok("解绑成功", null);
    }

    private JSONObject ownCard(JSONObject a, String cardNo) {
        JSONObject card = db.getJSONObject("cards").getJSONObject(str(cardNo));
        if (card == null || !a.getString("phone").equals(card.getString("acct"))) {
            throw new Fail("请选择已绑定的奥斯卡卡");
        }
        return card;
    }

    /** Checks the pay password and the SMS code, takes amount and the card's fee for rateType, then uses up the code. */
    private BigDecimal pay(JSONObject a, JSONObject card, BigDecimal amount, String rateType, String pwd, String sms) {
        checkPayPwd(a, pwd);
        checkSms(a.getString("phone"), sms);
        BigDecimal fee = money(amount.multiply(rate(card, rateType)));
        deduct(card, amount.add(fee));
        useSms(a.getString("phone"));
        return fee;
    }

    private static void deduct(JSONObject card, BigDecimal total) {
        BigDecimal balance = card.getBigDecimal("balance");
        if (balance.compareTo(total) < 0) throw new Fail("余额不足");
        card.put("balance", money(balance.subtract(total)));
    }

    private void addTrans(JSONObject card, String tranType, String trader, BigDecimal total) {
        db.getJSONArray("trans").add(obj("cardNo", card.getString("cardNo"), "payTime", now(),
                "tranType", tranType, "trader", trader, "payAmount", text(total)));
    }

    private JSONObject translist(Map<String, String> p) {
        JSONObject card = ownCard(account(p), p.get("card"));
        LocalDate today = LocalDate.now();
        LocalDate from;
        LocalDate to = today;
        switch (intParam(p, "dateType", 0)) {
            case 1: from = today.minusWeeks(1); break;
            case 2: from = today.minusMonths(1); break;
            case 3: from = today.minusMonths(3); break;
            default:
                LocalDate s = day(p.get("sdate"));
                LocalDate e = day(p.get("edate"));
                from = s == null ? LocalDate.MIN : s;
                to = e == null ? today : e;
        }
        final LocalDate first = from;
        final LocalDate last = to;
        List<JSONObject> rows = newestFirst(db.getJSONArray("trans"), "payTime", r -> {
            LocalDate d = LocalDate.parse(r.getString("payTime").substring(0, 10), DAY);
            return card.getString("cardNo").equals(r.getString("cardNo")) && !d.isBefore(first) && !d.isAfter(last);
        });
        JSONArray out = new JSONArray();
        for (JSONObject r : page(rows, p, "page", "size")) {
            out.add(obj("id", r.getString("cardNo"), "payTime", r.getString("payTime"), "tranType", r.getString("tranType"),
                    "trader", r.getString("trader"), "payAmount", r.getString("payAmount")));
        }
        return ok("成功", out);
    }

    // ---------------------------------------------------------------- phone, oil, card top-up

    private JSONObject rechargetel(Map<String, String> p) {
        JSONObject a = account(p);
        JSONObject card = ownCard(a, p.get("cardNo"));
        int chargeType = intParam(p, "chargeType", 1);
        String number = str(p.get("phoneNo"));
        if (!number.matches(chargeType == 1 ? MOBILE : FIXED)) throw new Fail("请输入正确的充值号码");
        BigDecimal amount = wholeAmount(p.get("money"));
        BigDecimal fee = pay(a, card, amount, "PHONE", p.get("pwd"), p.get("vstr"));
        JSONObject order = obj("orderId", "T" + nextId(), "cardNo", card.getString("cardNo"), "phoneNum", number,
                "chargeType", chargeType, "tranDate", now(), "tranAmt", amount.toBigInteger().toString(), "feeAmt", text(fee));
        db.getJSONArray("recharges").add(order);
        addTrans(card, chargeType == 1 ? "话费充值" : "固话充值", number, amount.add(fee));
        return ok("充值成功", order);
    }

    private JSONObject qrechargetel(Map<String, String> p) {
        JSONObject card = ownCard(account(p), p.get("cardNo"));
        String number = p.get("phoneNumber");
        boolean mobile = intParam(p, "chargeType", 1) == 1;
        List<JSONObject> rows = newestFirst(db.getJSONArray("recharges"), "tranDate", r ->
                card.getString("cardNo").equals(r.getString("cardNo"))
                        && (empty(number) || number.equals(r.getString("phoneNum")))
                        && (r.getIntValue("chargeType") == 1) == mobile);
        JSONArray out = new JSONArray();
        for (JSONObject r : page(rows, p, "page", "size")) {
            out.add(obj("orderId", r.getString("orderId"), "phoneNum", r.getString("phoneNum"), "tranDate", r.getString("tranDate"),
                    "tranAmt", r.getString("tranAmt"), "feeAmt", r.getString("feeAmt")));
        }
        return ok("成功", out);
    }

    private JSONObject oil(Map<String, String> p) {
        JSONObject a = account(p);
        JSONObject card = ownCard(a, p.get("card"));
        String mobile = str(p.get("mobile"));
        if (!mobile.matches(MOBILE)) throw new Fail("请输入正确的手机号码");
        BigDecimal amount = wholeAmount(p.get("tranAmt"));
        BigDecimal fee = pay(a, card, amount, "OIL", p.get("pwd"), p.get("vstr"));
        boolean refused = db.getJSONArray("oilRefuse").remove(mobile);
        String id = nextId();
        JSONObject order = obj("orderNo", "OIL" + id, "orderRef", "R" + id, "cardNo", card.getString("cardNo"),
                "mobile", mobile, "paymentAmount", text(amount), "chargeAmount", text(fee),
                "orderStatus", refused ? 8 : 1, "statusText", refused ? "充值失败" : "充值成功", "createTime", now());
        db.getJSONArray("oilOrders").add(order);
        addTrans(card, "加油卡充值", mobile, amount.add(fee));
        if (refused) throw new Fail("加油卡充值失败，请在充值记录中重新兑换");
        return ok("充值成功", order);
    }

    private JSONObject qoil(Map<String, String> p) {
        JSONObject card = ownCard(account(p), p.get("cardNo"));
        List<JSONObject> rows = newestFirst(db.getJSONArray("oilOrders"), "createTime",
                r -> card.getString("cardNo").equals(r.getString("cardNo")));
        JSONArray out = new JSONArray();
        for (JSONObject r : page(rows, p, "page", "size")) {
            out.add(obj("orderNo", r.getString("orderNo"), "mobile", r.getString("mobile"),
                    "paymentAmount", r.getString("paymentAmount"), "chargeAmount", r.getString("chargeAmount"),
                    "statusText", r.getString("statusText"), "orderStatus", r.getIntValue("orderStatus"),
                    "orderRef", r.getString("orderRef")));
        }
        return ok("成功", out);
    }

    private JSONObject reoil(Map<String, String> p) {
        JSONObject card = ownCard(account(p), p.get("cardNo"));
        JSONObject order = null;
        for (Object o : db.getJSONArray("oilOrders")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("orderRef").equals(p.get("orderRef")) && r.getString("cardNo").equals(card.getString("cardNo"))) {
                order = r;
            }
        }
        if (order == null) throw new Fail("订单不存在");
        if (order.getIntValue("orderStatus") != 8) throw new Fail("该订单无需重新兑换");
        if (db.getJSONArray("oilRefuse").remove(order.getString("mobile"))) throw new Fail("加油卡充值失败，请稍后重试");
        order.put("orderStatus", 1);
        order.put("statusText", "充值成功");
        return ok("重新兑换成功", order);
    }

    private JSONObject createRecharge(Map<String, String> p) {
        JSONObject a = account(p);
        JSONObject card = ownCard(a, p.get("cardNo"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(p.get("tranAmt")).trim());
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的金额");
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) throw new Fail("请输入正确的金额");
        String orderId = "P" + nextId();
        JSONObject info = obj("service", "sdk_pay", "merchantId", "800000000000001",
                "notifyUrl", "https://m.paysvc.example/app/os/rechargeNotify", "sign", "", "signType", "MD5",
                "inputCharset", "UTF-8", "version", "1.0", "outOrderId", orderId, "subject", "奥斯卡充值",
                "body", "奥斯卡卡号" + card.getString("cardNo"), "transAmt", text(amount), "payMethod", "ALL",
                "outAcctId", card.getString("cardNo"), "payURL", "http://sdktest.paysvc.example/olgateway/sdk/pay/index.htm");
        info.put("sign", md5(info.getString("merchantId") + orderId + info.getString("transAmt")));
        db.getJSONArray("rechargeOrders").add(obj("outOrderId", orderId, "cardNo", card.getString("cardNo"),
                "acct", a.getString("phone"), "transAmt", text(amount), "status", "unpaid", "createTime", now()));
        return ok("下单成功", info);
    }

    // ---------------------------------------------------------------- merchants

    private JSONObject blist(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : db.getJSONArray("merchants")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("sortId").equals(p.get("sortId"))) rows.add(merchantRow(m));
        }
        return ok("成功", new JSONArray(new ArrayList<>(page(rows, p, "pageIndex", "pageSize"))));
    }

    private static JSONObject merchantRow(JSONObject m) {
        return obj("schlId", m.getString("schlId"), "merchId", m.getString("merchId"), "merchName", m.getString("merchName"),
                "merchLogo", m.getString("merchLogo"), "merchTel", m.getString("merchTel"),
                "merchAddress", m.getString("merchAddress"), "count", String.valueOf(m.getJSONArray("branches").size()));
    }

    private static JSONObject branchRow(JSONObject m, JSONObject b, JSONObject into) {
        into.put("submerchId", b.getString("submerchId"));
        into.put("merchLogo", m.getString("merchLogo"));
        into.put("submerchName", b.getString("submerchName"));
        into.put("telephone", b.getString("telephone"));
        into.put("address", b.getString("address"));
        into.put("point", b.getString("point"));
        return into;
    }

    private JSONObject mlist(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : db.getJSONArray("merchants")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("merchId").equals(p.get("merchId"))) {
                for (Object b : m.getJSONArray("branches")) rows.add(branchRow(m, (JSONObject) b, new JSONObject(true)));
            }
        }
        return ok("成功", new JSONArray(new ArrayList<>(page(rows, p, "pageIndex", "pageSize"))));
    }

    private JSONObject bsearch(Map<String, String> p) {
        String keyword = str(p.get("keyword")).trim();
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : keyword.isEmpty() ? Collections.emptyList() : db.getJSONArray("merchants")) {
            JSONObject m = (JSONObject) o;
            for (Object x : m.getJSONArray("branches")) {
                JSONObject b = (JSONObject) x;
                if (m.getString("merchName").contains(keyword) || b.getString("submerchName").contains(keyword)
                        || b.getString("address").contains(keyword)) {
                    rows.add(branchRow(m, b, merchantRow(m)));
                }
            }
        }
        return ok("成功", new JSONArray(new ArrayList<>(page(rows, p, "pageIndex", "pageSize"))));
    }

    // ---------------------------------------------------------------- gift cards

    private JSONObject giftClass(String type) {
        for (Object o : db.getJSONArray("giftClasses")) {
            if (((JSONObject) o).getString("gifttype").equals(type)) return (JSONObject) o;
        }
        throw new Fail("礼品卡类型不存在");
    }

    private JSONObject giftClasses(Map<String, String> p) {
        account(p);
        JSONArray rows = new JSONArray();
        for (Object o : db.getJSONArray("giftClasses")) {
            JSONObject c = (JSONObject) o;
            rows.add(obj("gifttype", c.getString("gifttype"), "name", c.getString("name"), "url", c.getString("url")));
        }
        return ok("成功", rows);
    }

    private JSONObject giftFaces(Map<String, String> p) {
        account(p);
        JSONArray rows = new JSONArray();
        for (Object o : giftClass(p.get("type")).getJSONArray("faces")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("cardCount") > 0) {
                rows.add(obj("cardFace", f.getString("cardFace"), "cardCount", f.getString("cardCount"), "url", f.getString("url")));
            }
        }
        return ok("成功", rows);
    }

    private JSONObject createSNOrder(Map<String, String> p) {
        JSONObject a = account(p);
        JSONObject giftClass = giftClass(p.get("type"));
        String mobile = str(p.get("mobile"));
        if (!mobile.matches(MOBILE)) throw new Fail("请输入正确的手机号码");
        JSONObject card = ownCard(a, p.get("cardNo"));
        Map<JSONObject, Integer> chosen = new LinkedHashMap<>();
        int cards = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (String pair : str(p.get("cfc")).split(",")) {
            String[] kv = pair.trim().split("=");
            JSONObject face = null;
            for (Object o : giftClass.getJSONArray("faces")) {
                if (((JSONObject) o).getString("cardFace").equals(kv[0].trim())) face = (JSONObject) o;
            }
            int count = kv.length == 2 ? parseInt(kv[1].trim(), 0) : 0;
            if (face == null || count <= 0) throw new Fail("请选择礼品卡面值和数量");
            if (count > face.getIntValue("cardCount")) throw new Fail("面值" + kv[0].trim() + "元的礼品卡库存不足");
            chosen.put(face, count);
            cards += count;
            amount = amount.add(new BigDecimal(face.getString("cardFace")).multiply(BigDecimal.valueOf(count)));
        }
        if (cards > 5) throw new Fail("每次最多兑换5张礼品卡");
        BigDecimal fee = pay(a, card, amount, p.get("type"), p.get("pwd"), p.get("sms"));
        for (Map.Entry<JSONObject, Integer> e : chosen.entrySet()) {
            e.getKey().put("cardCount", e.getKey().getIntValue("cardCount") - e.getValue());
        }
        db.getJSONArray("giftOrders").add(obj("orderId", "G" + nextId(), "acct", a.getString("phone"),
                "cardNo", card.getString("cardNo"), "mobile", mobile, "type", p.get("type"), "cfc", p.get("cfc"),
                "amount", text(amount), "fee", text(fee), "createTime", now()));
        addTrans(card, "礼品卡兑换", giftClass.getString("name"), amount.add(fee));
        return ok("兑换成功", null);
    }

    // ---------------------------------------------------------------- card change

    private JSONObject change(JSONObject a, String field, String value) {
        JSONObject found = null;
        for (Object o : db.getJSONArray("changes")) {
            JSONObject c = (JSONObject) o;
            if (a.getString("phone").equals(c.getString("acct")) && c.getString(field).equals(value)) found = c;
        }
        return found;
    }

    private JSONObject changeRow(JSONObject c) {
        return obj("id", c.getString("id"), "group_id", c.getString("group_id"), "name", c.getString("name"),
                "address", c.getString("address"), "tel", c.getString("tel"), "status", c.getString("status"),
                "remark", c.getString("remark"));
    }

    private JSONObject qMain(Map<String, String> p) {
        JSONObject a = account(p);
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : db.getJSONArray("changes")) {
            JSONObject c = (JSONObject) o;
            if (a.getString("phone").equals(c.getString("acct")) && c.getString("status") != null) rows.add(0, changeRow(c));
        }
        return ok("成功", new JSONArray(new ArrayList<>(page(rows, p, "page", "pageSize"))));
    }

    private JSONObject changeOf(Map<String, String> p) {
        JSONObject c = change(account(p), "group_id", str(p.get("group_id")));
        if (c == null) return ok("成功", new JSONObject());
        JSONObject all = obj("group_id", c.getString("group_id"), "name", c.getString("name"), "tel", c.getString("tel"),
                "address", c.getString("address"), "status", c.getString("status"), "remark", c.getString("remark"));
        JSONArray imgs = new JSONArray();
        for (Object o : c.getJSONArray("changingCardImgs")) {
            JSONObject img = (JSONObject) o;
            imgs.add(obj("img_id", img.getString("img_id"), "path", absolute(img.getString("path"))));
        }
        all.put("changingCardImgs", imgs);
        return ok("成功", all);
    }

    private JSONObject upload(Map<String, String> p) {
        JSONObject a = account(p);
        String group = str(p.get("groupId"));
        if (!group.matches("888016\\d{13}")) throw new Fail("奥斯卡卡号不正确");
        String imgId = str(p.get("imgId"));
        if (!imgId.matches("[1-4]")) throw new Fail("图片编号不正确");
        byte[] bytes;
        try {
            String b64 = str(p.get("imgeBase64")).replace("%2B", "+").replace(' ', '+');
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        if (bytes.length == 0) throw new Fail("图片不能为空");
        JSONObject c = change(a, "group_id", group);
        if (c != null && !(c.getString("status") == null || "0".equals(c.getString("status")) || "2".equals(c.getString("status")))) {
            throw new Fail("该卡的换卡申请正在处理中");
        }
        if (c == null) {
            c = obj("id", nextId(), "group_id", group, "acct", a.getString("phone"), "name", null, "address", null,
                    "tel", null, "status", null, "remark", null, "changingCardImgs", new JSONArray());
            db.getJSONArray("changes").add(c);
        }
        String file = c.getString("id") + "_" + imgId + ".jpg";
        images.put(file, bytes);
        JSONArray imgs = c.getJSONArray("changingCardImgs");
        imgs.removeIf(o -> imgId.equals(((JSONObject) o).getString("img_id")));
        imgs.add(obj("img_id", imgId, "path", "/app/image/file/" + file));
        return ok("上传成功", obj("foreignId", c.getString("id"), "img_id", imgId, "path", absolute("/app/image/file/" + file)));
    }

    private JSONObject submit(Map<String, String> p) {
        JSONObject a = account(p);
        JSONObject c = change(a, "id", str(p.get("submitId")));
        if (c == null) throw new Fail("请先上传照片");
        if (c.getJSONArray("changingCardImgs").size() < 4) throw new Fail("请上传全部照片");
        if (empty(p.get("name")) || empty(p.get("address"))) throw new Fail("请填写收件人姓名和地址");
        if (!str(p.get("tel")).matches(MOBILE)) throw new Fail("请输入正确的手机号码");
        c.put("name", p.get("name"));
        c.put("address", p.get("address"));
        c.put("tel", p.get("tel"));
        c.put("status", "0");
        c.put("remark", "");
        return ok("提交成功", changeRow(c));
    }

    private JSONObject confirm(Map<String, String> p) {
        JSONObject c = change(account(p), "id", str(p.get("id")));
        if (c == null) throw new Fail("换卡申请不存在");
        if (!"3".equals(c.getString("status"))) throw new Fail("当前状态不能确认收货");
        c.put("status", "4");
        return ok("确认收货成功", changeRow(c));
    }

    private String absolute(String path) {
        return path != null && path.startsWith("/") ? url() + path : path;
    }

    // ---------------------------------------------------------------- questions

    private JSONObject qQuestion(Map<String, String> p) {
        JSONObject a = account(p);
        List<JSONObject> own = new ArrayList<>();
        List<JSONObject> faq = new ArrayList<>();
        for (Object o : db.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            JSONObject row = obj("id", q.getString("id"), "title", q.getString("title"), "question", q.getString("question"),
                    "answer", q.getString("answer"));
            if (q.getString("acct") == null) {
                faq.add(row);
            } else if (q.getString("acct").equals(a.getString("phone"))) {
                own.add(0, row);
            }
        }
        own.addAll(faq);
        return ok("成功", new JSONArray(new ArrayList<>(page(own, p, "page", "pageSize"))));
    }

    private JSONObject subQuestion(Map<String, String> p) {
        JSONObject a = account(p);
        if (empty(p.get("title")) || empty(p.get("question"))) throw new Fail("请填写留言标题和内容");
        JSONObject q = obj("id", nextId(), "acct", a.getString("phone"), "title", p.get("title"),
                "question", p.get("question"), "answer", null);
        db.getJSONArray("questions").add(q);
        return ok("留言成功", obj("id", q.getString("id")));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject envelope(String code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private static JSONObject ok(String msg, Object data) {
        return envelope("0000", msg, data);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private String nextId() {
        int id = db.getIntValue("seq") + 1;
        db.put("seq", id);
        return String.valueOf(id);
    }

    private static List<JSONObject> newestFirst(JSONArray rows, String timeField, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : rows) {
            if (keep.test((JSONObject) o)) out.add(0, (JSONObject) o);
        }
        out.sort(Comparator.comparing((JSONObject r) -> r.getString(timeField)).reversed());
        return out;
    }

    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> p, String pageKey, String sizeKey) {
        int page = Math.max(1, intParam(p, pageKey, 1));
        int size = intParam(p, sizeKey, 10);
        if (size <= 0) size = 10;
        long from = (long) (page - 1) * size;
        if (from >= rows.size()) return new ArrayList<>();
        return rows.subList((int) from, (int) Math.min(rows.size(), from + size));
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        return parseInt(str(p.get(key)).trim(), def);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static BigDecimal wholeAmount(String s) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(s).trim());
        } catch (NumberFormatException e) {
            throw new Fail("请选择充值金额");
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) throw new Fail("请选择充值金额");
        return amount;
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(str(s).trim(), PICKED_DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(BigDecimal v) {
        return money(v).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
