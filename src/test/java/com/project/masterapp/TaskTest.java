/*
 * Tests the main screen's tabs, the daily earning tasks, and the ad callbacks that credit them.
 * start() opens the main activity from the signed-in screen, tab() switches tabs, and taskTab
 * waits until the Task tab shows the RealClickReport totals. Assertions read TaskFragment's static
 * counter views and its taskType, so each check follows a fresh showing of the tab. serverCalls
 * records work directly on the server to set up a day's progress without going through the UI.
 * startTask opens FullScreenActivity, whose countdown, banner AdListener and the package-install
 * broadcasts produce impression, click and install credits.
 */
package com.project.masterapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.Fragment.GroupFragment;
import com.project.masterapp.Fragment.HistoryFragment;
import com.project.masterapp.Fragment.HomeFragment;
import com.project.masterapp.Fragment.RequestFragment;
import com.project.masterapp.Fragment.ShareFragment;
import com.project.masterapp.Fragment.TaskFragment;
import com.project.masterapp.Util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the earning tasks and the ads. */
public class TaskTest extends AppTest {

    /** The Task tab, once RealClickReport has answered. */
    private static void taskTab(AppCompatActivity main) {
        tab(main, R.id.tabTask);
        // The total-impressions view being non-empty marks that the report has been shown, so the
        // counters and taskType are read only after that.
        AppStart.waitFor(() -> TaskFragment.tvImpTotal.getText().length() > 0);
    }

    /**
     * Calls the server's handler directly with the signed-in TOKEN, as many times as asked; the
     * body is passed unchanged, so its fields must already be encrypted.
     */
    private void serverCalls(String endpoint, JSONObject body, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            server.handle("/api/" + endpoint, TOKEN, body);
        }
    }

    /**
     * Builds "done/left" for impressions, clicks and installs; for example, "16/4" means 16 of 20
     * impressions done and 4 still left.
     */
    private static String counters() {
        return TaskFragment.tvImpComplete.getText() + "/" + TaskFragment.tvImpTotal.getText() + " "
                + TaskFragment.tvClickComplete.getText() + "/" + TaskFragment.tvClickTotal.getText() + " "
                + TaskFragment.tvIntsallComplete.getText() + "/" + TaskFragment.tvIntsallTotal.getText();
    }

    /** The task screen that Start opens, with its banner loaded. */
    private static FullScreenActivity startTask(AppCompatActivity main) {
        // The Start card opens FullScreenActivity; one idle of the main looper lets its pending
        // setup, such as adding the banner, run.
        main.findViewById(R.id.cvStart).performClick();
        FullScreenActivity task = (FullScreenActivity) AppStart.open(main);
        ShadowLooper.idleMainLooper();
        return task;
    }

    /**
     * Returns the listener of the AdView that is the container's first child, which is
     * linear_banner by default; tests invoke its callbacks directly in place of the ad SDK.
     */
    private static AdListener bannerAd(Activity screen) {
        return bannerAd(screen, R.id.linear_banner);
    }

    private static AdListener bannerAd(Activity screen, int container) {
        return ((AdView) ((ViewGroup) screen.findViewById(container)).getChildAt(0)).getAdListener();
    }

    @Test
    public void startOpensMainWhoseTabsShowTheirFragmentsWithBanners() {
        AppCompatActivity main = start(signedIn());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Tabs and expected fragments are parallel arrays, and the loop ends back on Home.
        int[] tabs = {R.id.tabTask, R.id.tabGroup, R.id.tabHistory, R.id.tabRequest, R.id.tabShare, R.id.tabHome};
        Class<?>[] fragments = {TaskFragment.class, GroupFragment.class, HistoryFragment.class,
                RequestFragment.class, ShareFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment shown = tab(main, tabs[i]);
            assertEquals(fragments[i], shown.getClass());
            // The Task tab puts its banner in linear_banner while every other tab uses llBanner,
            // so index 0 is the special case.
            ViewGroup banner = shown.getView().findViewById(i == 0 ? R.id.linear_banner : R.id.llBanner);
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
        // Share also has a top banner, a BannerView placed above its AdView.
        ViewGroup top = tab(main, R.id.tabShare).getView().findViewById(R.id.llBannerTop);
        assertTrue(top.getChildAt(0) instanceof BannerView);
    }

    @Test
    public void eachAdLoadsOnlyWhenItsIdIsStored() throws Exception {
        JSONObject data = data();
        // Blanking "other" in the settings leaves the top banner's id empty, so its container
        // stays childless while the AdView, whose id is still set, loads.
        data.getJSONObject("settings").put("other", "");
        startServer(data);
        Fragment share = tab(start(signedIn()), R.id.tabShare);
        assertEquals(0, ((ViewGroup) share.getView().findViewById(R.id.llBannerTop)).getChildCount());
        assertTrue(((ViewGroup) share.getView().findViewById(R.id.llBanner)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void countersShowCompletedAndRemainingAndPickTheNextTaskType() throws Exception {
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        // A fresh day with totals of 20, 3 and 2 shows nothing done and no task type yet.
        assertEquals("0/20 0/3 0/2", counters());
        assertEquals("", TaskFragment.taskType);
        // One click or install is due after each 20 / (3 + 2) = 4 impressions.
        serverCalls("Impression", new JSONObject(), 4);
        taskTab(main);
        // After four impressions the next task is a click.
        assertEquals(Constants.click, TaskFragment.taskType);
        // This brings the day to 16 impressions with all 3 clicks credited; clicks are used up, so
        // the next due task is an install.
        serverCalls("Impression", new JSONObject(), 12);
        serverCalls("Credit", new JSONObject().put("ad_type", encrypt("1")), 3);
        taskTab(main);
        // 16 impressions done with 4 left, 3 clicks done with none left, and no installs done with
        // 2 left.
        assertEquals("16/4 3/0 0/2", counters());
        assertEquals(Constants.download, TaskFragment.taskType);
    }

    @Test
    public void completedCountsAreClampedToLoweredTotals() throws Exception {
        JSONObject data = data();
        startServer(data);
        // Progress is recorded first (3 impressions and 2 clicks), and only then are the totals
        // lowered to 2 and 1.
        serverCalls("Impression", new JSONObject(), 3);
        serverCalls("Credit", new JSONObject().put("ad_type", encrypt("1")), 2);
        data.getJSONObject("settings").put("total_impression", "2").put("total_click", "1");
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        // Done counts are capped at the new totals, 3 to 2 and 2 to 1, with nothing left, and the
        // next task is an install.
        assertEquals("2/0 1/0 0/2", counters());
        assertEquals(Constants.download, TaskFragment.taskType);
    }

    @Test
    public void dayWithoutClicksOrInstallsHasOnlyImpressions() throws Exception {
        JSONObject data = data();
        // With no clicks or installs set for the day, every task is a plain impression.
        data.getJSONObject("settings").put("total_click", "0").put("total_download", "0");
        startServer(data);
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        assertEquals("0/20 0/0 0/0", counters());
        FullScreenActivity task = startTask(main);
        // Ten seconds let the countdown finish, which credits one impression and closes the task
        // screen.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AppStart.waitFor(task::isFinishing);
        assertEquals("1/19 0/0 0/0", counters());
        // With only impressions left to do, no task type is picked.
        assertEquals("", TaskFragment.taskType);
    }

    @Test
    public void impressionIsCreditedWhenTheCountdownEnds() {
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        FullScreenActivity task = startTask(main);
        // The countdown starts at 10 and goes down once per second, so 5 seconds later it shows 5.
        assertEquals("10", ((TextView) task.findViewById(R.id.tvTimer)).getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("5", ((TextView) task.findViewById(R.id.tvTimer)).getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The remaining 5 seconds end the countdown: the screen closes, a toast confirms the
        // credit, and the counters become 1 done and 19 left.
        AppStart.waitFor(task::isFinishing);
        assertEquals("Impression credited", ShadowToast.getTextOfLatestToast());
        assertEquals("1/19 0/3 0/2", counters());
    }

    @Test
    public void homeKeyCancelsTheCountdown() {
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        FullScreenActivity task = startTask(main);
        // CLOSE_SYSTEM_DIALOGS with reason "homekey" is the broadcast sent when Home is pressed;
        // the task must drop its timer in response.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Eleven seconds is past the ten-second countdown, yet the static timer is null, the
        // screen stays open and no impression is counted.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(FullScreenActivity.countDownTimer);
        assertFalse(task.isFinishing());
        taskTab(main);
        assertEquals("0/20 0/3 0/2", counters());
    }

    @Test
    public void headerBackCancelsTheCountdown() throws Exception {
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        FullScreenActivity task = startTask(main);
        ((ViewGroup) task.findViewById(R.id.tvToolbar).getParent()).getChildAt(0).performClick();
        assertTrue(task.isFinishing());
        // Idling past the countdown gives any late credit a chance to land; both the UI and the
        // server's own report must still show zero impressions.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        taskTab(main);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0/20 0/3 0/2", counters());
        assertEquals("0", server.handle("/api/RealClickReport", TOKEN, new JSONObject()).getJSONObject("data").getString("impression"));
    }

    @Test
    public void adOpenedThenClosedIsCreditedAsOneClick() throws Exception {
        // Four impressions are already done, so the task is a click, and the timer view shows
        // "Click" instead of a number.
        serverCalls("Impression", new JSONObject(), 4);
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        FullScreenActivity task = startTask(main);
        assertEquals("Click", ((TextView) task.findViewById(R.id.tvTimer)).getText().toString());
        AdListener ad = bannerAd(task);
        // An ad opened and then closed counts as one click: 1 done and 2 left.
        ad.onAdOpened();
        ad.onAdClosed();
        AppStart.waitFor(() -> "1/2".equals(TaskFragment.tvClickComplete.getText() + "/" + TaskFragment.tvClickTotal.getText()));
        assertEquals("Click credited", ShadowToast.getTextOfLatestToast());
        // After the click the type clears until the next four impressions.
        assertEquals("", TaskFragment.taskType);
        // A second close with no new open must not credit again, and the counters stay at one
        // click.
        ad.onAdClosed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        taskTab(main);
        assertEquals("4/16 1/2 0/2", counters());
    }

    @Test
    public void adClickedBeforeTheTaskTabWasShownIsCredited() throws Exception {
        // The banner on the signed-in screen's llBanner is used before any Task tab has been
        // shown, and its click must still be credited.
        AdListener ad = bannerAd(signedIn(), R.id.llBanner);
        ad.onAdOpened();
        ad.onAdClosed();
        AppStart.waitFor(() -> "Click credited".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The server's report confirms that exactly one click was recorded.
        assertEquals("1", server.handle("/api/RealClickReport", TOKEN, new JSONObject()).getJSONObject("data").getString("click"));
    }

    /**
     * Creates a temporary APK of the given size, registers a package whose publicSourceDir points
     * at that file so its size can be read, and then broadcasts PACKAGE_ADDED for the package.
     */
    private static void installed(String packageName, int bytes) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(bytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Robolectric registers the manifest's receivers without their data scheme; the
        // manifest's filter takes "package" URIs.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && receiver.intentFilter.countDataSchemes() == 0) {
                receiver.intentFilter.addDataScheme("package");
            }
        }
        // The package-scheme URI matches the filter that the loop above completed.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void installAfterAnAdClickIsCreditedOncePerPackage() throws Exception {
        AppCompatActivity main = start(signedIn());
        taskTab(main);
        // An install with no ad opened first earns nothing.
        installed("com.example.before", 4096);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0/2", TaskFragment.tvIntsallComplete.getText() + "/" + TaskFragment.tvIntsallTotal.getText());

        FullScreenActivity task = startTask(main);
        // Opening the ad first makes the next install count; 1536000 bytes is credited, leaving 1
        // of 2 installs.
        bannerAd(task).onAdOpened();
        installed("com.example.game", 1536000);
        AppStart.waitFor(() -> "1/1".equals(TaskFragment.tvIntsallComplete.getText() + "/" + TaskFragment.tvIntsallTotal.getText()));
        assertEquals("Install credited", ShadowToast.getTextOfLatestToast());

        bannerAd(task).onAdOpened();
        // The same package after another ad open is refused with the already-credited message.
        installed("com.example.game", 1536000);
        AppStart.waitFor(() -> "This app was already credited".equals(ShadowToast.getTextOfLatestToast()));
    }
}
