// Stand-in for the app's backend at AppsApis.Base (a host that cannot be had here): a small working
// HTTP server on 127.0.0.1 with every endpoint the app calls. Accounts (keyed by firebase_uid, each with
// a numeric uid) and the shared tables start from stubs/data/backend.json; PINs and balances are
// checked, amounts taken off, and each request lands in the user's tables that userdata.php returns.
package com.obralia.exchangeofficial.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests under img/, about.html and uploads/ get bytes directly. Any other path has its body
 * parsed into a name-to-value map, with byte arrays for multipart parts and strings for
 * URL-encoded pairs, and goes to the synchronized answer method. A null answer becomes a 404 and a
 * JSONException a 500. State lives only in memory in the parsed JSON, and one counter numbers both
 * upload files and row ids. The withdraw, bill and recharge endpoints share pay, which rejects an
 * unknown uid, a wrong PIN, a non-positive or unparsable amount, or an amount above the balance
 * before deducting.
 */
public class Backend {
    private static final String[] USER_TABLES = {"widthrow", "rechargerequest", "paybill", "notification",
            "history", "flaxiload", "deposits", "depositerequest", "user_cards"};
    private static final String[] SHARED_TABLES = {"service_country", "whatsapp", "currencyrate", "bundil",
            "banner", "bankinfo", "notic", "depositeBankInfo"};

    public final String base;
    private final HttpServer server;
    private final JSONObject data;
    private final JSONArray accounts;
    private final File uploads = Files.createTempDirectory("uploads").toFile();
    private int nextId = 1;

    public Backend() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = Backend.class.getResourceAsStream("/backend.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        }
        accounts = data.getJSONArray("accounts");
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The account with this numeric uid, or null. */
    public synchronized JSONObject accountByUid(String uid) {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.optJSONObject(i).optString("uid").equals(uid)) return accounts.optJSONObject(i);
        }
        return null;
    }

    private JSONObject accountByFirebaseUid(String firebaseUid) {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.optJSONObject(i).optString("firebase_uid").equals(firebaseUid)) return accounts.optJSONObject(i);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        try {
            if (path.startsWith("img/")) {
                reply(exchange, "image/png", placeholder(path));
                return;
            }
            if (path.equals("about.html")) {
                reply(exchange, "text/html", data.getString("about_html").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("uploads/")) {
                File file = new File(uploads, new File(path).getName());
                if (file.isFile()) reply(exchange, "image/jpeg", Files.readAllBytes(file.toPath()));
                else reply(exchange, 404, "text/plain", "not found".getBytes());
                return;
            }
            Map<String, Object> form = type.startsWith("multipart/") ? multipart(body, type) : urlEncoded(body);
            Object answer = answer(path, form);
            if (answer == null) reply(exchange, 404, "text/plain", "not found".getBytes());
            else reply(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private synchronized Object answer(String path, Map<String, Object> form) throws JSONException, IOException {
        switch (path) {
            case "fetch_whatsapp.php":
                return new JSONObject().put("status", "success").put("data", data.getJSONArray("whatsapp"));
            case "currencyRate.php":
                return data.getJSONArray("currencyrate");
            case "imageUpload.php":
                return imageUpload((byte[]) form.get("image"));
            case "create_account.php":
                return createAccount(form);
            case "userdata.php":
                return userData(text(form, "firebase_uid"));
            case "add_money.php":
                return addMoney(form);
            case "add_card.php":
                return addCard(form);
            case "withdraw.php":
                return pay(form, "widthrow", "Withdraw request submitted", number(text(form, "amount")),
                        row(form, "branch", "accountHolder", "accountNo"));
            case "paybill.php":
                return pay(form, "paybill", "Bill paid", number(text(form, "amount")),
                        row(form, "company", "meterNo"));
            case "recharge.php":
                return recharge(form);
            default:
                return null;
        }
    }

    private JSONObject imageUpload(byte[] image) throws JSONException, IOException {
        if (image == null || image.length == 0) return new JSONObject().put("status", "error").put("message", "No image");
        String name = "image_" + (nextId++) + ".jpg";
        Files.write(new File(uploads, name).toPath(), image);
        return new JSONObject().put("status", "success").put("image_url", base + "uploads/" + name);
    }

    private JSONObject createAccount(Map<String, Object> form) throws JSONException {
        String firebaseUid = text(form, "firebase_uid");
        if (firebaseUid.isEmpty()) return fail("Not signed in");
        if (accountByFirebaseUid(firebaseUid) != null) return fail("Account already exists");
        int uid = 0;
        for (int i = 0; i < accounts.length(); i++) uid = Math.max(uid, accounts.getJSONObject(i).getInt("uid"));
        JSONObject account = new JSONObject().put("uid", String.valueOf(uid + 1)).put("firebase_uid", firebaseUid)
                .put("balance", "0").put("fcm_token", "").put("account_status", "active").put("tables", new JSONObject());
        for (String key : new String[]{"username", "phoneNo", "accountType", "image_url", "pinno", "location"}) {
            account.put(key, text(form, key));
        }
        accounts.put(account);
        return new JSONObject().put("success", true).put("message", "Account created").put("uid", uid + 1);
    }

    private JSONObject userData(String firebaseUid) throws JSONException {
        JSONObject account = accountByFirebaseUid(firebaseUid);
        if (account == null) return new JSONObject().put("status", false).put("message", "User not found");
        JSONObject user = new JSONObject(account.toString());
        user.remove("tables");
        JSONObject out = new JSONObject().put("user", user);
        for (String table : USER_TABLES) out.put(table, table(account, table));
        for (String table : SHARED_TABLES) out.put(table, data.optJSONArray(table) != null ? data.getJSONArray(table) : new JSONArray());
        return new JSONObject().put("status", true).put("data", out);
    }

    private JSONObject addMoney(Map<String, Object> form) throws JSONException {
        JSONObject account = accountByUid(text(form, "uid"));
        if (account == null) return fail("User not found");
        if (!account.getString("pinno").equals(text(form, "pin"))) return fail("Incorrect PIN");
        if (!(number(text(form, "amount")) > 0)) return fail("Invalid amount");
        String wallet = text(form, "selected_name");
        JSONObject request = row(form, "phone", "amount", "currency", "bdtAmount", "imageUrl")
                .put("bankName", wallet)
                .put("descriptions", "Add money " + text(form, "amount") + " " + text(form, "currency") + " via " + wallet + " from " + text(form, "phone"))
                .put("status", "pending");
        record(account, "depositerequest", request);
        return new JSONObject().put("success", true).put("message", "Deposit request submitted");
    }

    private JSONObject addCard(Map<String, Object> form) throws JSONException {
        JSONObject account = accountByUid(text(form, "uid"));
        if (account == null) return fail("User not found");
        String card = text(form, "cardNumber");
        if (!card.matches("\\d{12,19}")) return fail("Invalid card number");
        record(account, "user_cards", new JSONObject().put("card_number", card)
                .put("billing_number", text(form, "billingNumber"))
                .put("expire_date", text(form, "expireDate")).put("cvc", text(form, "cvc")));
        return new JSONObject().put("success", true).put("message", "Card added");
    }

    private JSONObject recharge(Map<String, Object> form) throws JSONException {
        double amount = number(text(form, "amount"));
        String offerId = text(form, "offer_id");
        if (!offerId.isEmpty()) {
            JSONObject offer = null;
            JSONArray offers = data.getJSONArray("bundil");
            for (int i = 0; i < offers.length(); i++) {
                if (offers.getJSONObject(i).optString("id").equals(offerId)) offer = offers.getJSONObject(i);
            }
            if (offer == null) return fail("Offer not found");
            amount = number(offer.getString("mainPrize"));
        }
        return pay(form, "rechargerequest", "Recharge request submitted", amount,
                row(form, "phone", "selected_name", "offer_id"));
    }

    /** Checks the PIN and the balance, takes the amount off and records the request. */
    private JSONObject pay(Map<String, Object> form, String table, String message, double amount, JSONObject request) throws JSONException {
        JSONObject account = accountByUid(text(form, "uid"));
        if (account == null) return fail("User not found");
        if (!account.getString("pinno").equals(text(form, "pin"))) return fail("Incorrect PIN");
        if (!(amount > 0)) return fail("Invalid amount");
        double balance = number(account.getString("balance"));
        if (amount > balance) return fail("Insufficient balance");
        account.put("balance", money(balance - amount));
        record(account, table, request.put("amount", money(amount)).put("status", "pending"));
        return new JSONObject().put("success", true).put("message", message).put("new_balance", account.getString("balance"));
    }

    private void record(JSONObject account, String table, JSONObject row) throws JSONException {
        row.put("id", nextId++).put("uid", account.getString("uid"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        table(account, table).put(row);
    }

    private static JSONArray table(JSONObject account, String name) throws JSONException {
        JSONObject tables = account.getJSONObject("tables");
        if (!tables.has(name)) tables.put(name, new JSONArray());
        return tables.getJSONArray(name);
    }

    private static JSONObject row(Map<String, Object> form, String... keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : keys) row.put(key, text(form, key));
        return row;
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static String text(Map<String, Object> form, String key) {
        Object value = form.get(key);
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value == null ? "" : value.toString().trim();
    }

    /** "1,234.50" → 1234.5; anything else that isn't a number → NaN. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    private static Map<String, Object> urlEncoded(byte[] body) {
        Map<String, Object> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** multipart/form-data: each part's bytes under its name. */
    private static Map<String, Object> multipart(byte[] body, String type) {
        Map<String, Object> form = new HashMap<>();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                form.put(name, value);
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A plain placeholder: one solid colour, taken from the image's name. */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        reply(exchange, 200, type, body);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
