/*
 * Checks where SplashActivity sends the user, how it handles the phone-state permission, and how
 * the update dialog behaves. AppStart.launch starts the app with a given stored token, and
 * AppStart.open returns the activity it moved to: no token, or a token the server rejects, leads
 * to LoginActivity, while a known token leads to NotificationActivity. updateDialog puts a newer
 * version_code into the settings, starts the server on that data, and waits for the splash's
 * dialog. The dialog's button either opens the store page or, for a hard update, opens the given
 * URL and exits the process.
 */
package com.project.masterapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.project.masterapp.Activity.LoginActivity;
import com.project.masterapp.Activity.NotificationActivity;
import com.project.masterapp.Activity.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the update dialog. */
public class StartTest extends AppTest {

    @Test
    public void startWithoutStoredTokenReachesLogin() {
        assertTrue(AppStart.open(AppStart.launch("")) instanceof LoginActivity);
    }

    @Test
    public void startWithStoredTokenReachesNotifications() {
        assertTrue(signedIn() instanceof NotificationActivity);
    }

    @Test
    public void unknownTokenOpensLogin() {
        assertTrue(AppStart.open(AppStart.launch("revoked-token")) instanceof LoginActivity);
    }

    /** The system's answer to the splash's request: the request ends, then the result comes. */
    private static void denied(Activity splash, boolean askable) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        // With the rationale flag true the user can still be asked; false means the permission was
        // denied for good.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askable);
        // Clears Activity's pending-request flag, because while it is set a new requestPermissions
        // call from the result handler would be ignored.
        ReflectionHelpers.setField(Activity.class, splash, "mHasCurrentPermissionsRequest", false);
        splash.onRequestPermissionsResult(100, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void deniedPhoneStateIsAskedAgainUntilDeniedForGood() {
        SplashActivity splash = AppStart.splash("");
        // The first request is kept so that a repeated ask can be told apart by identity.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        denied(splash, true);
        // While the rationale is still allowed, the splash asks again, which records a new
        // request.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        // Once the permission is denied for good, the splash stops asking and continues to login.
        denied(splash, false);
        assertTrue(AppStart.open(splash) instanceof LoginActivity);
    }

    /**
     * Set by updateDialog so that tests can inspect the intents the splash starts.
     */
    private Activity splash;

    /** The server's version is newer than the app's 1.0. */
    private Dialog updateDialog(String version, String isHardUpdate) throws Exception {
        JSONObject data = data();
        data.getJSONObject("settings").put("version_code", version).put("isHardUpdate", isHardUpdate)
                .put("url", "https://example.com/masterapp-1.1.apk");
        startServer(data);
        splash = AppStart.launch(TOKEN);
        // The latest dialog to appear is taken to be the update dialog.
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void softUpdateOpensTheStorePage() throws Exception {
        Dialog dialog = updateDialog("1.1", "false");
        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        // A soft update opens the store's details page for the app's own package and dismisses the
        // dialog.
        assertEquals("market://details?id=com.project.masterapp", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        // "1.0.1" counts as newer than "1.0" only when the parts are compared in turn: 1 equals 1,
        // 0 equals 0, and the extra 1 beats the missing part.
        assertTrue(updateDialog("1.0.1", "false").isShowing());
    }

    @Test
    public void hardUpdateOpensTheUrlAndExits() throws Exception {
        Dialog dialog = updateDialog("1.1", "true");
        AtomicInteger exits = new AtomicInteger();
        // System.exit is trapped by a SecurityManager whose checkExit counts the call and throws,
        // so the test JVM keeps running; checkPermission allows everything else, so installing and
        // restoring the manager still works.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.incrementAndGet();
                throw new SecurityException("exit");
            }
        });
        // The previous manager is restored in finally, so the counting manager never outlives this
        // click.
        try {
            dialog.findViewById(R.id.btnUpdate).performClick();
        } finally {
            System.setSecurityManager(previous);
        }
        // Exit must be called exactly once, and the update URL must have been opened.
        assertEquals(1, exits.get());
        assertEquals("https://example.com/masterapp-1.1.apk", shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
