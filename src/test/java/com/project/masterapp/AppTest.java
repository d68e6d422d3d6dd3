package com.project.masterapp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.Fragment.TaskFragment;
import com.project.masterapp.Util.MyEncrypt;
import com.project.masterapp.Util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

import server.BackendServer;

/**
 * Runs the app against the backend stand-in, started in this process from its starting data at
 * the app's main_url. The app's static state is cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String TOKEN = "first-user-token";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Animations off, as in a device's developer options: the countdown's pop animation
        // would otherwise keep the emulated frames, and so the clock, running to its end.
        ValueAnimator.setDurationScale(0);
        FullScreenActivity.countDownTimer = null;
        FullScreenActivity.isCounterPending = false;
        TaskFragment.taskType = "";
        TaskFragment.tvImpComplete = null;
        Utils.isNotificationFragmentOpen = false;
        // Glide outlives the test's app: a load whose answer was still queued when the last test
        // ended would hold every later load of that image.
        Glide.tearDown();
        startServer(data());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Restarts the server with other starting data. */
    protected void startServer(JSONObject data) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new BackendServer(data, new File("stubs/server/files"));
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.main_url)).getPort());
    }

    /** The first user's start after a sign-in: it reaches NotificationActivity. */
    protected static Activity signedIn() {
        return AppStart.open(AppStart.launch(TOKEN));
    }

    /** Taps the login image and plays Google's account picker, which answers with this account. */
    protected static Activity signInWithGoogle(String googleId) throws Exception {
        Activity login = AppStart.open(AppStart.launch(""));
        login.findViewById(R.id.cvLogin).performClick();
        AppStart.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent picker = shadowOf(login).getNextStartedActivity();
        JSONObject account = new JSONObject().put("id", googleId).put("email", "new.user@example.com")
                .put("displayName", "New User").put("givenName", "New").put("familyName", "User")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", "obfuscated-" + googleId)
                .put("grantedScopes", new JSONArray().put("profile").put("email"));
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString())));
        return AppStart.open(login);
    }

    /** NotificationActivity's Start: the main screen. */
    protected static AppCompatActivity start(Activity notifications) {
        notifications.findViewById(R.id.cvStart).performClick();
        return (AppCompatActivity) AppStart.open(notifications);
    }

    protected static Fragment tab(AppCompatActivity main, int tab) {
        main.findViewById(tab).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The row at this position, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A request value as the app sends it. */
    protected static String encrypt(String value) throws Exception {
        return MyEncrypt.bytesToHex(new MyEncrypt().encrypt(value));
    }
}
