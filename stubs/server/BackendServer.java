/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement
 * that keeps the accounts, tokens, referral codes, counters, credits, balances, notifications,
 * team and withdrawal requests in memory, from the starting data in data.json beside it.
 * Request fields are the names that the app's native library gives, their values encrypted as
 * Util.MyEncrypt does (AES, sent as hex); every call but Login needs a known bearer token.
 *
 * Usage: BackendServer [data.json] [port]   (default stubs/server/data.json, port 8086)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    private static final byte[] KEY = "mAsTeRaPp5ecr3tK".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "InitVector4Mastr".getBytes(StandardCharsets.UTF_8);

    static class User {
        int id;
        int referredBy;
        String googleId, name, email, mobile, referralCode, token;
        BigDecimal balance = BigDecimal.ZERO, income = BigDecimal.ZERO, expense = BigDecimal.ZERO;
        String day = "";
        int impression, click, download;
        final Set<String> packages = new HashSet<>();
        final JSONArray wallets = new JSONArray();
    }

    private final JSONObject settings;
    private final JSONArray notifications;
    private final File files;
    private final List<User> users = new ArrayList<>();
    private HttpServer http;

    /**
     * Starts from the data of data.json; files holds the files that notifications name.
     */
    public BackendServer(JSONObject root, File files) throws JSONException {
        settings = root.getJSONObject("settings");
        notifications = root.getJSONArray("notifications");
        this.files = files;
        JSONArray list = root.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            User user = new User();
            user.id = u.getInt("id");
            user.referredBy = u.optInt("referred_by");
            user.googleId = u.getString("google_id");
            user.name = u.getString("name");
            user.email = u.getString("email");
            user.mobile = u.getString("mobile_no");
            user.referralCode = u.getString("referral_code");
            user.token = u.getString("token");
            user.balance = new BigDecimal(u.optString("balance", "0"));
            JSONArray wallets = u.optJSONArray("wallets");
            for (int w = 0; wallets != null && w < wallets.length(); w++) {
                user.wallets.put(wallets.getJSONObject(w));
                user.expense = user.expense.add(new BigDecimal(wallets.getJSONObject(w).getString("amount")));
            }
            user.income = user.balance.add(user.expense);
            users.add(user);
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8086;
        JSONObject root = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        new BackendServer(root, new File(data.getAbsoluteFile().getParentFile(), "files")).start(port);
        System.out.println("Backend server on http://127.0.0.1:" + port);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if (path.startsWith("/files/")) {
            File file = new File(files, new File(path).getName());
            if (file.isFile()) {
                out = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                out = new byte[0];
            }
        } else {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String answer;
            try {
                answer = handle(path, token, body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
            } catch (JSONException e) {
                answer = "{\"flag\":\"false\",\"message\":\"Invalid request\"}";
            }
            out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /**
     * Answers one API call: the path's last part names the endpoint.
     */
    public synchronized JSONObject handle(String path, String token, JSONObject body) throws JSONException {
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (endpoint.equals("Login")) {
            return login(body);
        }
        User user = null;
        for (User u : users) {
            if (!token.isEmpty() && u.token.equals(token)) {
                user = u;
            }
        }
        if (user == null) {
            return reply("false", "Unauthorized");
        }
        newDay(user);
        switch (endpoint) {
            case "GetBalance":
                JSONObject balance = withAds(detail(user));
                for (String key : new String[]{"version_code", "isHardUpdate", "url"}) {
                    balance.put(key, settings.getString(key));
                }
                return reply("true", "Success").put("data", balance);
            case "Notification":
                return reply("true", "Success").put("data", notifications);
            case "RealClickReport":
                JSONObject report = new JSONObject();
                for (String key : new String[]{"impression_sec", "max_click", "total_impression", "total_click",
                        "total_download", "imp_rs", "click_rs", "download_rs"}) {
                    report.put(key, settings.getString(key));
                }
                report.put("impression", "" + user.impression).put("click", "" + user.click).put("download", "" + user.download);
                return reply("true", "Success").put("data", report);
            case "Impression":
                if (user.impression >= settings.getInt("total_impression")) {
                    return task(user, "false", "Today's impressions are complete");
                }
                user.impression++;
                credit(user, "imp_rs");
                return task(user, "true", "Impression credited");
            case "Credit":
                return creditAd(user, body);
            case "getDownLine":
                return downLine(body);
            case "GetWallets":
                return reply("true", "Success").put("data", user.wallets);
            case "WalletCreate":
                return withdraw(user, body);
            case "EarningReport":
                JSONObject earning = new JSONObject().put("balance", user.balance.toPlainString())
                        .put("income", user.income.toPlainString()).put("expense", user.expense.toPlainString());
                return reply("true", "Success").put("data", earning);
            default:
                return reply("false", "Unknown endpoint");
        }
    }

    /**
     * A login (Google id alone) or a registration (with mobile number and referral code).
     */
    private JSONObject login(JSONObject body) throws JSONException {
        String googleId, mobile = null, referral = null;
        try {
            googleId = decrypt(body.getString("google_id"));
            if (body.has("mobile_no")) {
                mobile = decrypt(body.getString("mobile_no"));
                referral = decrypt(body.getString("referral_code"));
            }
        } catch (Exception e) {
            return reply("false", "Invalid request").put("code", "0");
        }
        User user = null;
        for (User u : users) {
            if (u.googleId.equals(googleId)) {
                user = u;
            }
        }
        if (user == null && mobile == null) {
            return reply("true", "Please register").put("code", "2");
        }
        if (user == null) {
            User referrer = null;
            for (User u : users) {
                if (u.referralCode.equalsIgnoreCase(referral)) {
                    referrer = u;
                }
                if (u.mobile.equals(mobile)) {
                    return reply("false", "Mobile number already registered").put("code", "0");
                }
            }
            if (referrer == null) {
                return reply("false", "Invalid referral code").put("code", "0");
            }
            user = new User();
            user.id = users.get(users.size() - 1).id + 1;
            user.referredBy = referrer.id;
            user.googleId = googleId;
            user.name = decryptOr(body, "name");
            user.email = decryptOr(body, "email");
            user.mobile = mobile;
            user.referralCode = String.format("MA%04d", user.id);
            user.token = UUID.randomUUID().toString().replace("-", "");
            users.add(user);
        }
        JSONObject detail = withAds(detail(user)).put("id", "" + user.id).put("referral_code", user.referralCode);
        return reply("true", "Welcome " + user.name).put("code", "4")
                .put("data", new JSONObject().put("token", user.token).put("detail", detail));
    }

    private JSONObject detail(User user) throws JSONException {
        return new JSONObject().put("balance", user.balance.toPlainString())
                .put("impression_sec", settings.getString("impression_sec"))
                .put("max_click", settings.getString("max_click"))
                .put("user", user.name).put("mobile_no", user.mobile)
                .put("telegram_link", settings.getString("telegram_link"))
                .put("youtube_link", settings.getString("youtube_link"));
    }

    private JSONObject withAds(JSONObject data) throws JSONException {
        for (String key : new String[]{"banner", "full", "other"}) {
            data.put(key, settings.getString(key));
        }
        return data;
    }

    /**
     * Type "1" is a click; type "3" an install of the named package with its size in KB, credited
     * once a package.
     */
    private JSONObject creditAd(User user, JSONObject body) throws JSONException {
        String type, packageName = "", size = "";
        try {
            type = decrypt(body.getString("ad_type"));
            if (type.equals("3")) {
                packageName = decrypt(body.getString("package_name"));
                size = decrypt(body.getString("app_size"));
            }
        } catch (Exception e) {
            return task(user, "false", "Invalid request");
        }
        if (type.equals("1")) {
            if (user.click >= settings.getInt("total_click")) {
                return task(user, "false", "Today's clicks are complete");
            }
            user.click++;
            credit(user, "click_rs");
            return task(user, "true", "Click credited");
        }
        if (type.equals("3")) {
            if (packageName.isEmpty() || !size.matches("[0-9]+") || Long.parseLong(size) == 0) {
                return task(user, "false", "Invalid install");
            }
            if (user.packages.contains(packageName)) {
                return task(user, "false", "This app was already credited");
            }
            if (user.download >= settings.getInt("total_download")) {
                return task(user, "false", "Today's installs are complete");
            }
            user.packages.add(packageName);
            user.download++;
            credit(user, "download_rs");
            return task(user, "true", "Install credited");
        }
        return task(user, "false", "Invalid ad type");
    }

    private JSONObject task(User user, String flag, String message) throws JSONException {
        JSONObject data = withAds(new JSONObject())
                .put("balance", user.balance.toPlainString())
                .put("max_click", settings.getString("max_click"))
                .put("impression_sec", settings.getString("impression_sec"))
                .put("total_imp", settings.getString("total_impression"))
                .put("completed_imp", "" + user.impression)
                .put("total_click", settings.getString("total_click"))
                .put("completed_click", "" + user.click)
                .put("total_download", settings.getString("total_download"))
                .put("completed_download", "" + user.download);
        return reply(flag, message).put("data", data);
    }

    private JSONObject downLine(JSONObject body) throws JSONException {
        String status = body.optString("status");
        int parent = body.optInt("user_id", -1);
        JSONArray list = new JSONArray();
        for (User u : users) {
            if (u.referredBy == parent) {
                int joins = 0;
                for (User v : users) {
                    joins += v.referredBy == u.id ? 1 : 0;
                }
                JSONObject row = new JSONObject().put("auto_inc", "" + u.id).put("user_name", u.name)
                        .put("total_joining", "" + joins);
                if (status.equals("0")) {
                    row.put("mobile_no", u.mobile);
                }
                list.put(row);
            }
        }
        return reply("true", "Success").put("data", list);
    }

    private JSONObject withdraw(User user, JSONObject body) throws JSONException {
        BigDecimal amount;
        String type, mobile;
        try {
            type = decrypt(body.getString("wallet_type"));
            mobile = decrypt(body.getString("mobile_no"));
            amount = new BigDecimal(decrypt(body.getString("amount")));
        } catch (Exception e) {
            return reply("false", "Invalid amount");
        }
        if (amount.signum() <= 0) {
            return reply("false", "Invalid amount");
        }
        if (amount.compareTo(user.balance) > 0) {
            return reply("false", "Insufficient balance");
        }
        user.balance = user.balance.subtract(amount);
        user.expense = user.expense.add(amount);
        user.wallets.put(new JSONObject().put("wallet_name", type).put("mobile_no", mobile)
                .put("amount", amount.toPlainString()).put("status", "0")
                .put("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()))
                .put("transaction_date", ""));
        return reply("true", "Withdrawal request sent");
    }

    private void credit(User user, String rate) throws JSONException {
        BigDecimal amount = new BigDecimal(settings.getString(rate));
        user.balance = user.balance.add(amount);
        user.income = user.income.add(amount);
    }

    /**
     * The impression, click and install counts are daily.
     */
    private static void newDay(User user) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!today.equals(user.day)) {
            user.day = today;
            user.impression = user.click = user.download = 0;
        }
    }

    private static JSONObject reply(String flag, String message) throws JSONException {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    private static String decryptOr(JSONObject body, String field) {
        try {
            return decrypt(body.getString(field));
        } catch (Exception e) {
            return "";
        }
    }

    static String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }
}
