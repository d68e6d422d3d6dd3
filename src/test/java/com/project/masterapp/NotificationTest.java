/*
 * Exercises the notification screen under Robolectric: the list's text, image and video rows, the
 * error view and the loader when a request is refused or fails, the two-press back exit, the image
 * viewer, opening a video link, and push messages handled by MyFirebaseMessagingService. Most
 * tests start from signedIn() and wait on the screen's RecyclerView through list() before they
 * touch any row. Asynchronous loads are awaited with AppStart.waitFor conditions. Time-based
 * behaviour is driven by idling the main looper for set durations.
 */
package com.project.masterapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.project.masterapp.Activity.ImageViewerActivity;
import com.project.masterapp.Activity.NotificationActivity;
import com.project.masterapp.Activity.SplashActivity;
import com.project.masterapp.Notification.MyFirebaseMessagingService;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification list, the image viewer, video rows and push messages. */
public class NotificationTest extends AppTest {

    /**
     * Returns the RecyclerView only after its adapter is set and holds three items, so callers
     * never bind rows before the load lands; the tests rely on those three rows being, in order,
     * text, image and video.
     */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void listShowsTextImageAndVideoRows() {
        // Row 0 is a text-only notification: the message is shown and the image view is gone.
        RecyclerView list = list(signedIn());
        View text = row(list, 0);
        assertEquals("Earn by viewing and clicking ads.", ((TextView) text.findViewById(R.id.txtMsg)).getText().toString());
        assertEquals(View.GONE, text.findViewById(R.id.img).getVisibility());

        // Row 1 is image-only, so its message view is gone.
        View image = row(list, 1);
        assertEquals(View.GONE, image.findViewById(R.id.txtMsg).getVisibility());
        // The row hides its progress bar when it is bound, before Glide's image arrives.
        AppStart.waitFor(() -> ((ImageView) image.findViewById(R.id.img)).getDrawable() != null);

        // Row 2 is a video row: the title, thumbnail and play icon are visible and the plain image
        // view is gone.
        View video = row(list, 2);
        assertEquals("How it works", ((TextView) video.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgVideo).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgPlay).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.img).getVisibility());
    }

    @Test
    public void refusalShowsTheErrorViewInPlaceOfTheList() {
        signedIn();
        // The stored token is replaced after sign-in, so the NotificationActivity built next sends
        // a token the server rejects; the error view must then replace the list rather than leave
        // an empty list showing.
        new Preferences(RuntimeEnvironment.getApplication()).setPRE_Token("revoked-token");
        Activity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        AppStart.waitFor(() -> screen.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void failedRequestClosesTheLoader() {
        signedIn();
        // Stopping the server makes the request fail outright, unlike the refusal above; the
        // loader shown during setup is captured and must end up dismissed on this failure path
        // too.
        server.stop();
        Robolectric.buildActivity(NotificationActivity.class).setup();
        Dialog loader = ShadowDialog.getLatestDialog();
        AppStart.waitFor(() -> !loader.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        Activity screen = signedIn();
        // A first press only shows the toast and leaves the screen open.
        screen.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // 2001 ms later the first press has lapsed, so this press counts as a new first press and
        // must not close the screen.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // 1999 ms after the previous press is inside the two-second window, so this press finishes
        // the activity; the two delays pin the boundary from both sides.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageRowOpensTheZoomableViewerThatClosesOnTap() {
        Activity screen = signedIn();
        // Clicking row 1's image must start ImageViewerActivity with the file's full URL,
        // InitAPI.MainUrl plus the file path, in the "IMAGE" extra.
        row(list(screen), 1).findViewById(R.id.img).performClick();
        Activity viewer = AppStart.open(screen);
        assertTrue(viewer instanceof ImageViewerActivity);
        assertEquals(InitAPI.MainUrl + "/files/welcome.png", viewer.getIntent().getStringExtra("IMAGE"));
        ImageView image = viewer.findViewById(R.id.imgFullViewImage);
        // The progress view going away marks the end of the load; after that a drawable must be
        // set and the scale type must be MATRIX.
        AppStart.waitFor(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNotNull(image.getDrawable());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        // A down and an up at the same point 50 ms apart make one tap; idling for the double-tap
        // timeout lets any single-tap callback that waits out a possible second tap run before the
        // finish check.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoRowOpensItsLink() {
        Activity screen = signedIn();
        // Clicking the thumbnail must hand the row's link to an ACTION_VIEW intent.
        row(list(screen), 2).findViewById(R.id.imgVideo).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123", view.getDataString());
    }

    @Test
    public void pushPostsANotificationThatOpensTheSplashAndRefreshesTheShowingList() {
        RecyclerView list = list(signedIn());
        // Two pushes are sent in turn, and each one is awaited until the list's adapter is
        // replaced, which shows that the screen on display reloaded its notifications.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (int push = 1; push <= 2; push++) {
            // The adapter is captured before each push so that the refresh is detected by
            // identity.
            RecyclerView.Adapter<?> shown = list.getAdapter();
            Map<String, String> data = new HashMap<>();
            data.put("title", "Bonus " + push);
            data.put("body", "Double rates today");
            // The message carries only a data map, with title and body as the fields the service
            // turns into the notification's title and text.
            service.onMessageReceived(new RemoteMessage("sender", data));
            AppStart.waitFor(() -> list.getAdapter() != shown);
        }
        // Each push must post its own notification instead of replacing the previous one, so two
        // are expected.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // Every posted notification keeps its "Bonus n" title and body, sits on the
        // masterapp_notifications channel, and has a content intent that starts SplashActivity.
        for (Notification notification : posted) {
            assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Bonus "));
            assertEquals("Double rates today", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("masterapp_notifications", notification.getChannelId());
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
