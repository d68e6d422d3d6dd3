package com.project.masterapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.project.masterapp.Activity.LoginActivity;
import com.project.masterapp.Activity.NotificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, the start, and job 2, the update dialog. */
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

    private Activity splash;

    /** The server's version 1.1 is newer than the app's 1.0. */
    private Dialog updateDialog(String isHardUpdate) throws Exception {
        JSONObject data = data();
        data.getJSONObject("settings").put("version_code", "1.1").put("isHardUpdate", isHardUpdate)
                .put("url", "https://example.com/masterapp-1.1.apk");
        startServer(data);
        splash = AppStart.launch(TOKEN);
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void softUpdateOpensTheStorePage() throws Exception {
        Dialog dialog = updateDialog("false");
        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.project.masterapp", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hardUpdateOpensTheUrlAndExits() throws Exception {
        Dialog dialog = updateDialog("true");
        AtomicInteger exits = new AtomicInteger();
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
        try {
            dialog.findViewById(R.id.btnUpdate).performClick();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(1, exits.get());
        assertEquals("https://example.com/masterapp-1.1.apk", shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
