package com.project.masterapp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;

import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.Fragment.TaskFragment;
import com.project.masterapp.Util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        FullScreenActivity.yourCountDownTimer = null;
        FullScreenActivity.isBannerLoaded = false;
        TaskFragment.taskType = "";
        Utils.isNotificationFragmentOpen = false;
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
}
