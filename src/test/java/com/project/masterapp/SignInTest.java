/*
 * Drives Google sign-in and registration through signInWithGoogle, which returns the activity that
 * login moves to for a given Google id. A known id goes straight to NotificationActivity with the
 * account data saved in Preferences. An unknown id lands on RegisterActivity, whose form is filled
 * in and submitted through submit(). Other tests check the form's validation order, and check that
 * server refusals and connection failures show a toast, close the loader, and leave both the
 * screen and the empty token unchanged.
 */
package com.project.masterapp;

import android.app.Activity;
import android.widget.EditText;

import com.project.masterapp.Activity.NotificationActivity;
import com.project.masterapp.Activity.RegisterActivity;
import com.project.masterapp.Util.Constants;
import com.project.masterapp.Util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google sign-in and registration. */
public class SignInTest extends AppTest {

    @Test
    public void knownAccountStoresTokenSubscribesAndReachesNotifications() throws Exception {
        // This id belongs to the account the server already knows, so login answers with the token
        // and the details checked below.
        Activity next = signInWithGoogle("100000000000000000001");
        assertTrue(next instanceof NotificationActivity);
        Preferences preferences = new Preferences(next);
        assertEquals(TOKEN, preferences.getPRE_Token());
        assertEquals("MA0001", preferences.getPRE_Referral());
        assertEquals("9876543210", preferences.getPRE_Mobile());
        assertEquals("admob-banner-1", preferences.getPRE_Banner());
        // The first FirebaseMessaging log entry ends with Constants.topic, which shows that the
        // app subscribed to that topic after login.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg.endsWith(Constants.topic));
    }

    /**
     * Overwrites both fields on every call, because the fields keep the text from the previous
     * submit.
     */
    private static void submit(Activity register, String mobile, String referral) {
        ((EditText) register.findViewById(R.id.edMobile)).setText(mobile);
        ((EditText) register.findViewById(R.id.edRefer)).setText(referral);
        register.findViewById(R.id.cvSubmit).performClick();
    }

    @Test
    public void newAccountRegistersWithReferralCodeAndReachesNotifications() throws Exception {
        // An id the server has not seen, such as "200", makes it ask for registration.
        Activity register = signInWithGoogle("200");
        assertTrue(register instanceof RegisterActivity);
        submit(register, "9123456789", "MA0001");
        assertTrue(AppStart.open(register) instanceof NotificationActivity);
        Preferences preferences = new Preferences(register);
        // The stored referral is the new account's own code, MA0002, not the MA0001 that was typed
        // in.
        assertEquals("MA0002", preferences.getPRE_Referral());
        assertEquals("9123456789", preferences.getPRE_Mobile());
        assertFalse(preferences.getPRE_Token().isEmpty());
    }

    @Test
    public void registrationFieldsAreCheckedInOrder() throws Exception {
        Activity register = signInWithGoogle("201");
        EditText mobile = register.findViewById(R.id.edMobile);
        EditText referral = register.findViewById(R.id.edRefer);
        // A single space counts as empty, so the missing-mobile error comes first; nine digits
        // then gives the invalid-number error; the referral field is checked only once the mobile
        // has ten digits.
        submit(register, " ", "");
        assertEquals("Requied Mobile Number", mobile.getError().toString());
        submit(register, "912345678", "");
        assertEquals("Invaild Mobile Number", mobile.getError().toString());
        submit(register, "9123456789", " ");
        assertEquals("Requied Reffer Code", referral.getError().toString());
        // No submit passed validation, so no activity was started.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void serverRefusalsAndFailuresAreShownAndKeepTheScreen() throws Exception {
        Activity register = signInWithGoogle("202");
        // An unknown referral code and then a mobile that is already in use are each refused by
        // the server, and its message is shown as a toast.
        submit(register, "9123456789", "NOSUCHCODE");
        AppStart.waitFor(() -> "Invalid referral code".equals(ShadowToast.getTextOfLatestToast()));
        submit(register, "9876543210", "MA0001");
        AppStart.waitFor(() -> "Mobile number already registered".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped the call fails outright; afterwards the loader must be closed,
        // the screen still open, and no token saved.
        server.stop();
        submit(register, "9123456789", "MA0001");
        AppStart.waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(register.isFinishing());
        assertEquals("", new Preferences(register).getPRE_Token());
    }
}
