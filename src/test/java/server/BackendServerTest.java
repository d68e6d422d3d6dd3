/*
 * Tests BackendServer directly, without Android, on the rules the app tests depend on: login
 * answers, token checks, daily limits on impressions and clicks, per-package install credits,
 * withdrawal bounds, and team rows. Every test builds the server from the JSON data file and the
 * files folder, so each one starts from the same state. call() encrypts each field with MyEncrypt
 * and hex-encodes it, and sends it under the first user's token. summary() reduces a reply to its
 * flag, the balance and the three completed counts.
 */
package server;

import com.project.masterapp.Util.MyEncrypt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The backend stand-in's rules that the app's jobs rest on. */
public class BackendServerTest {

    /**
     * The token the data file gives user 1.
     */
    private static final String TOKEN = "first-user-token";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Both paths are relative to the directory the tests run in.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
        server = new BackendServer(data, new File("stubs/server/files"));
    }

    /**
     * Hex of MyEncrypt's output is the form the server decodes; a value that is not hex fails, as
     * the unreadable login below shows.
     */
    private static String encrypt(String value) throws Exception {
        return MyEncrypt.bytesToHex(new MyEncrypt().encrypt(value));
    }

    /**
     * Fields come as name and value pairs; an odd count throws when the missing value is read.
     */
    private JSONObject call(String endpoint, String... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], encrypt(fields[i + 1]));
        }
        return server.handle("/api/" + endpoint, TOKEN, body);
    }

    /**
     * A typical result is "false 26.00 20/0/0".
     */
    private static String summary(JSONObject answer) throws Exception {
        JSONObject data = answer.getJSONObject("data");
        return answer.getString("flag") + " " + data.getString("balance") + " " + data.getString("completed_imp") + "/"
                + data.getString("completed_click") + "/" + data.getString("completed_download");
    }

    @Test
    public void loginAnswersRegisterKnownOrUnreadable() throws Exception {
        // Code "2" means an unknown account that must register, "4" a known one with its token and
        // details, and "0" with flag false an id that could not be decoded.
        JSONObject unknown = server.handle("/api/Login", "", new JSONObject().put("google_id", encrypt("999")));
        assertEquals("2", unknown.getString("code"));
        JSONObject known = server.handle("/api/Login", "", new JSONObject().put("google_id", encrypt("100000000000000000001")));
        assertEquals("4", known.getString("code"));
        assertEquals(TOKEN, known.getJSONObject("data").getString("token"));
        assertEquals("1", known.getJSONObject("data").getJSONObject("detail").getString("id"));
        JSONObject unreadable = server.handle("/api/Login", "", new JSONObject().put("google_id", "not hex"));
        assertEquals("0", unreadable.getString("code"));
        assertEquals("false", unreadable.getString("flag"));
    }

    @Test
    public void everyCallButLoginNeedsAKnownToken() throws Exception {
        // Both an empty token and an unknown one are refused on each of these endpoints.
        for (String endpoint : new String[]{"GetBalance", "Notification", "Impression", "GetWallets", "EarningReport"}) {
            assertEquals("false", server.handle("/api/" + endpoint, "", new JSONObject()).getString("flag"));
            assertEquals("false", server.handle("/api/" + endpoint, "other", new JSONObject()).getString("flag"));
        }
    }

    @Test
    public void impressionsAndClicksAreCreditedUpToTheDailyTotals() throws Exception {
        // The 20 impressions fill the day's total, so the 21st is refused; the balance goes from
        // 25.00 to 26.00, which is 0.05 per impression.
        for (int i = 0; i < 20; i++) {
            call("Impression");
        }
        assertEquals("false 26.00 20/0/0", summary(call("Impression")));
        // Three clicks add 1.50, or 0.50 each; the fourth is refused at 27.50, and ad_type "2" is
        // refused as well.
        for (int i = 0; i < 3; i++) {
            call("Credit", "ad_type", "1");
        }
        assertEquals("false 27.50 20/3/0", summary(call("Credit", "ad_type", "1")));
        assertEquals("false 27.50 20/3/0", summary(call("Credit", "ad_type", "2")));
    }

    @Test
    public void installsAreCreditedOncePerPackageWithASize() throws Exception {
        // A size of 0 is refused; 1500 bytes earns 2.00; the same package again is refused; a new
        // package b is credited; c is refused once two installs are done.
        assertEquals("false 25.00 0/0/0", summary(call("Credit", "ad_type", "3", "package_name", "com.example.a", "app_size", "0")));
        assertEquals("true 27.00 0/0/1", summary(call("Credit", "ad_type", "3", "package_name", "com.example.a", "app_size", "1500")));
        assertEquals("false 27.00 0/0/1", summary(call("Credit", "ad_type", "3", "package_name", "com.example.a", "app_size", "1500")));
        assertEquals("true 29.00 0/0/2", summary(call("Credit", "ad_type", "3", "package_name", "com.example.b", "app_size", "20")));
        assertEquals("false 29.00 0/0/2", summary(call("Credit", "ad_type", "3", "package_name", "com.example.c", "app_size", "20")));
    }

    @Test
    public void withdrawalNeedsAPositiveAmountWithinTheBalance() throws Exception {
        // Each of these is refused: not a number, zero, negative, and one cent over the 25.00
        // balance.
        for (String amount : new String[]{"abc", "0", "-5", "25.01"}) {
            assertEquals(amount, "false", call("WalletCreate", "wallet_type", "2", "mobile_no", "9876543210", "amount", amount).getString("flag"));
        }
        // A withdrawal of exactly the balance is allowed.
        assertEquals("true", call("WalletCreate", "wallet_type", "2", "mobile_no", "9876543210", "amount", "25").getString("flag"));
        JSONObject earning = call("EarningReport").getJSONObject("data");
        // The earning report then shows a balance of 0.00 and income of 35.00, with the expense
        // written as 35.
        assertEquals("0.00 35.00 35", earning.getString("balance") + " " + earning.getString("income") + " " + earning.getString("expense"));
        // The new withdrawal is the second wallet row, with status "0".
        assertEquals("0", call("GetWallets").getJSONArray("data").getJSONObject(1).getString("status"));
    }

    @Test
    public void teamRowsCountEachMembersOwnJoinsAndShowMobilesOnTheFirstLevel() throws Exception {
        // User 2 joins with user 1's code MA0001, and user 3 with "ma0002" in lower case, which
        // must still match user 2's code.
        server.handle("/api/Login", "", new JSONObject().put("google_id", encrypt("2")).put("mobile_no", encrypt("9000000002")).put("referral_code", encrypt("MA0001")));
        server.handle("/api/Login", "", new JSONObject().put("google_id", encrypt("3")).put("mobile_no", encrypt("9000000003")).put("referral_code", encrypt("ma0002")));
        // Level "0" for user 1 lists user 2 with one joining (user 3) and shows user 2's mobile.
        JSONObject first = server.handle("/api/getDownLine", TOKEN, new JSONObject().put("status", "0").put("user_id", "1"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("2 1 9000000002", first.getString("auto_inc") + " " + first.getString("total_joining") + " " + first.getString("mobile_no"));
        // Level "1" for user 2 lists user 3 with no joinings and no mobile_no field.
        JSONObject second = server.handle("/api/getDownLine", TOKEN, new JSONObject().put("status", "1").put("user_id", "2"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("3 0 false", second.getString("auto_inc") + " " + second.getString("total_joining") + " " + second.has("mobile_no"));
    }
}
