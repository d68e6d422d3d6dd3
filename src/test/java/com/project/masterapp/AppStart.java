package com.project.masterapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.masterapp.Activity.SplashActivity;
import com.project.masterapp.Util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: Robolectric creates MyApplication and the launcher activity
 * (SplashActivity), the system's part (answering the phone-state permission request) is played,
 * each screen that the app opens is started in turn, and the screen reached is printed with its
 * visible text. Run: mvn -q test -Dtest=AppStart [-Dtoken=TOKEN] (a stored token, as after a
 * sign-in; the backend stand-in must be running for that).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println(describe(follow(launch(System.getProperty("token", "")))));
    }

    /** Starts the splash with the given stored token and grants its permission request. */
    public static Activity launch(String token) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = splash(token);
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return splash;
    }

    /**
     * The splash started with the given stored token, its permission request not yet answered.
     * The device is a one-SIM phone with an IMEI, and the installed app is signed.
     */
    public static SplashActivity splash(String token) {
        Application app = RuntimeEnvironment.getApplication();
        new Preferences(app).setPRE_Token(token);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId("356938035643809");
        phone.setDeviceId(0, "356938035643809");
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            info.signatures = new Signature[]{new Signature("0123456789abcdef")};
            shadowOf(app.getPackageManager()).installPackage(info);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Follows each screen that the app opens until none opens for three seconds. */
    public static Activity follow(Activity screen) {
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            idle();
            if (nextStarted(screen) != null) {
                screen = open(screen);
                quietUntil = System.currentTimeMillis() + 3000;
            }
        }
        return screen;
    }

    /**
     * The next activity of this app that the screen started, or null. Other intents (the system's
     * permission dialog) are passed over.
     */
    private static Intent nextStarted(Activity screen) {
        Intent next;
        while ((next = shadowOf(screen).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the screen to start an activity of this app, then starts it as Android does. */
    public static Activity open(Activity screen) {
        waitFor(() -> nextStarted(screen) != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread's due work while the network answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
        }
        fail("condition not reached");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String describe(Activity screen) {
        StringBuilder text = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        visibleText(screen.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("Dialog:\n");
            visibleText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
