package com.project.masterapp;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.masterapp.Util.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team, history, withdrawal and share screens. */
public class AccountTest extends AppTest {

    /**
     * The Google id of the first user in the starting data, whose referral code the share test
     * expects to be MA0001.
     */
    private static final String FIRST_USER = "100000000000000000001";

    /** A user who registered with this referral code; the first new user gets MA0002. */
    private void registered(String googleId, String name, String mobile, String referral) throws Exception {
        // Each value is encrypted and hex-encoded exactly as the app sends it, so the server
        // decodes it the same way.
        server.handle("/api/Login", "", new JSONObject().put("google_id", encrypt(googleId))
                .put("name", encrypt(name)).put("mobile_no", encrypt(mobile)).put("referral_code", encrypt(referral)));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void teamListsDirectJoinsAndAMembersJoinsUntilBack() throws Exception {
        // Asha and Chitra join the first user's code directly, and Bala joins MA0002, Asha's code.
        // The first user therefore has two direct joins and one second-level join.
        registered("2", "Asha", "9000000002", "MA0001");
        registered("3", "Bala", "9000000003", "MA0002");
        registered("4", "Chitra", "9000000004", "MA0001");
        AppCompatActivity main = start(signInWithGoogle(FIRST_USER));
        View team = tab(main, R.id.tabGroup).getView();
        ListView joins = team.findViewById(R.id.lvJoining);
        AppStart.waitFor(() -> joins.getAdapter() != null);
        // Only direct joins are listed, so Bala is not counted here.
        assertEquals(2, joins.getAdapter().getCount());
        View second = joins.getAdapter().getView(1, null, joins);
        assertEquals("Chitra", text(second, R.id.tvName));
        assertEquals("2", text(second, R.id.tvJoining));

        // Chitra has no joins, so clicking her row leaves the direct list showing and opens no
        // sub-list.
        joins.performItemClick(second, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, joins.getVisibility());

        // Clicking Asha's row swaps in the sub-list, which holds only Bala.
        joins.performItemClick(joins.getAdapter().getView(0, null, joins), 0, 0);
        ListView subJoins = team.findViewById(R.id.lvSubJoining);
        AppStart.waitFor(() -> subJoins.getAdapter() != null);
        assertEquals(View.GONE, joins.getVisibility());
        assertEquals(View.VISIBLE, subJoins.getVisibility());
        assertEquals(1, subJoins.getAdapter().getCount());
        assertEquals("Bala", text(subJoins.getAdapter().getView(0, null, subJoins), R.id.tvName));

        // The first Back goes through MainActivity's GroupFragment branch and restores the direct
        // list. The second Back reaches super and finishes the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, joins.getVisibility());
        assertEquals(View.GONE, subJoins.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userWithoutJoinsSeesTheEmptyView() throws Exception {
        // Chitra signs in as Google id "4" and has no one below her, so the team tab shows the
        // error view instead of the list.
        registered("4", "Chitra", "9000000004", "MA0001");
        View team = tab(start(signInWithGoogle("4")), R.id.tabGroup).getView();
        ListView joins = team.findViewById(R.id.lvJoining);
        AppStart.waitFor(() -> joins.getAdapter() != null);
        assertEquals(View.VISIBLE, team.findViewById(R.id.llError).getVisibility());
        assertEquals(View.GONE, joins.getVisibility());
    }

    private static void assertHistoryRow(View row, String amount, String status, int image) {
        assertEquals("9876543210", text(row, R.id.tvMobile));
        assertEquals(amount, text(row, R.id.tvAmount));
        assertEquals(status, text(row, R.id.Tv_pending));
        // Rows are compared by the drawable's source resource, which tells a completed icon from a
        // pending one.
        assertEquals(image, shadowOf(((ImageView) row.findViewById(R.id.iv_pending)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withdrawalChecksTheAmountSendsTheRequestAndHistoryShowsIt() throws Exception {
        AppCompatActivity main = start(signInWithGoogle(FIRST_USER));
        View request = tab(main, R.id.tabRequest).getView();
        // The balance loads asynchronously, so the test waits for it before reading the other
        // fields, which come from the same answer.
        AppStart.waitFor(() -> text(request, R.id.tvBalance).equals("25.00"));
        assertEquals("9876543210", text(request, R.id.tvMobile));
        assertEquals("35.00", text(request, R.id.tvIncome));
        assertEquals("10", text(request, R.id.tvWithdraw));

        EditText amount = request.findViewById(R.id.edAmount);
        View transfer = request.findViewById(R.id.cvTransfer);
        // An empty amount sets an inline error and sends nothing.
        transfer.performClick();
        assertEquals("Required", amount.getError().toString());
        // An amount of 30 is over the 25.00 balance, so the request is refused with a toast and
        // the field keeps 30.
        amount.setText("30");
        transfer.performClick();
        AppStart.waitFor(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", amount.getText().toString());
        // An amount of 5 fits within the balance, and on success the field is cleared.
        amount.setText("5");
        transfer.performClick();
        AppStart.waitFor(() -> "Withdrawal request sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", amount.getText().toString());

        RecyclerView history = tab(main, R.id.tabHistory).getView().findViewById(R.id.lvData);
        AppStart.waitFor(() -> history.getAdapter() != null);
        // History then holds the Rs.10 withdrawal from the starting data, shown as completed, and
        // the new Rs.5 request, still pending.
        assertEquals(2, history.getAdapter().getItemCount());
        assertHistoryRow(row(history, 0), "Rs.10", "Completed", R.drawable.checked);
        assertHistoryRow(row(history, 1), "Rs.5", "Pending", R.drawable.hourglass);
    }

    @Test
    public void historyRefusalShowsTheErrorView() {
        AppCompatActivity main = start(signedIn());
        // The token is replaced only after start, so sign-in succeeds and only the history request
        // is refused.
        new Preferences(main).setPRE_Token("revoked-token");
        View history = tab(main, R.id.tabHistory).getView();
        AppStart.waitFor(() -> history.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.lvData).getVisibility());
    }

    @Test
    public void failedRequestsCloseTheLoader() {
        AppCompatActivity main = start(signedIn());
        // With the server stopped, the request tab's load fails. Its loader must still close
        // before the test can go on.
        server.stop();
        View request = tab(main, R.id.tabRequest).getView();
        Dialog loader = ShadowDialog.getLatestDialog();
        AppStart.waitFor(() -> !loader.isShowing());
        ((EditText) request.findViewById(R.id.edAmount)).setText("5");
        request.findViewById(R.id.cvTransfer).performClick();
        AppStart.waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed transfer keeps the typed amount so the user can retry.
        assertEquals("5", text(request, R.id.edAmount));

        View history = tab(main, R.id.tabHistory).getView();
        // History fails the same way: its loader is closed and the error view is shown.
        AppStart.waitFor(() -> history.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, history.findViewById(R.id.lvData).getVisibility());
    }

    @Test
    public void shareShowsTheCodeCopiesItAndSendsTheInvitation() throws Exception {
        AppCompatActivity main = start(signInWithGoogle(FIRST_USER));
        View share = tab(main, R.id.tabShare).getView();
        assertEquals("Let Me Introduce Master App", text(share, R.id.tv_intro));
        // Tapping the code copies it to the clipboard and confirms with a toast.
        share.findViewById(R.id.tvReferal).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("MA0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referal Code Copied", ShadowToast.getTextOfLatestToast());

        // Sharing opens a chooser that wraps a text intent, and that text ends with the user's
        // referral code.
        share.findViewById(R.id.cvShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String invitation = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invitation.contains("https://play.google.com/store/apps/details?id=com.project.masterapp"));
        assertTrue(invitation.endsWith("Referral Code : MA0001"));
    }
}
