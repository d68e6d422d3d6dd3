/*
 * Shows a task screen whose content depends on the TYPE intent extra. Click and download tasks
 * hide the animation and round panel and show a label. Other types show them, along with a seconds
 * count taken from the stored impression setting. Static fields hold the latest instance, its
 * context, timer view and preferences, so static methods such as Counter and closeActivity work
 * without an activity reference. Counter replaces any running countdown, shows the remaining
 * seconds on each tick, and reports an impression through API when it finishes. The up, back and
 * back-button exits all cancel that timer before finishing.
 */
package com.project.masterapp.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.masterapp.R;
import com.project.masterapp.Util.API;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.Constants;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import pl.droidsonroids.gif.GifImageView;

public class FullScreenActivity extends AppCompatActivity {
    /**
     * Set in onCreate; the countdown's onFinish uses it to report the impression, so Counter must
     * only run after an instance has been created.
     */
    private static Context ctx;
    private static String taskType = "";
    /**
     * Set to true when a timed task opens; nothing in this class resets it.
     */
    public static boolean isCounterPending;
    /**
     * Only one timer is kept at a time: Counter cancels the previous one before starting another,
     * and every exit path cancels it.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Overshoot makes the pop-up scale slightly past full size before settling back.
     */
    public static Interpolator INTERPOLATOR = new OvershootInterpolator();
    /**
     * Static so the timer's tick callback, which has no activity reference, can update it.
     */
    private static TextView tvTimer;
    static Preferences preferences;
    GifImageView gif_anim;
    LinearLayout ll_round;
    TextView tvStatus, tvToolbar;
    static int changeColor = 1;
    /**
     * Latest created instance, which closeActivity finishes.
     */
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        ctx = this;
        activity = this;
        preferences = new Preferences(ctx);
        // This extra selects which of the three branches below configures the screen.
        taskType = getIntent().getStringExtra("TYPE");


        LinearLayout BottomLinearBannerLayout = findViewById(R.id.linear_banner);
        LinearLayout TopLinearBannerLayout = findViewById(R.id.llBannerTop);


        gif_anim = findViewById(R.id.gif_anim);
        ll_round = findViewById(R.id.ll_round);

        Ads.adLoad(ctx, BottomLinearBannerLayout, TopLinearBannerLayout);

        // Must run before the setText calls below, since it binds tvTimer, tvStatus and tvToolbar.
        init();

        tvToolbar.setText("Task");


        if (taskType.equals(Constants.click)) {
            gif_anim.setVisibility(View.GONE);
            ll_round.setVisibility(View.GONE);

            tvStatus.setText("Complete Click Task");
            tvTimer.setText("Click");
        } else if (taskType.equals(Constants.download)) {
            gif_anim.setVisibility(View.GONE);
            ll_round.setVisibility(View.GONE);
            tvStatus.setText("Complete Download Task");
            tvTimer.setText("Download");
        } else {
            gif_anim.setVisibility(View.VISIBLE);
            ll_round.setVisibility(View.VISIBLE);
            isCounterPending = true;
            // The stored seconds are a string converted to milliseconds, e.g. "30" gives 30000; a
            // non-numeric value makes Long.valueOf throw NumberFormatException.
            Long TimerCounter = Long.valueOf(new Preferences(ctx).getPRE_ImpressionSecound()) * 1000;

            // Only the total is displayed here, e.g. 30000 / 1000 shows "30"; no countdown starts
            // in onCreate.
            tvTimer.setText(TimerCounter / 1000 + "");
            Utils.animationPopUp(tvTimer);
            tvStatus.setText("Just wait....");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling keeps the timer's onFinish from reporting an impression after the screen has
        // closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        tvTimer = findViewById(R.id.tvTimer);
        tvStatus = findViewById(R.id.tvStatus);
        tvToolbar = findViewById(R.id.tvToolbar);
    }

    /**
     * Counts down duration milliseconds in one-second steps; any exception while setting it up is
     * ignored.
     */
    public static void Counter(long duration) {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            setProgress(duration);
            countDownTimer = new CountDownTimer(duration, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 4999 ms remaining shows as 4.
                    tvTimer.setText(millisUntilFinished / 1000 + "");
                    animationPopUp(tvTimer);
                }

                @Override
                @RequiresApi(api = 21)
                public void onFinish() {
                    // Reports the impression through the context stored by the latest onCreate.
                    API.Impression(ctx);
                }

            }.start();
        } catch (Exception ignored) {
        }
    }

    public static void closeActivity() {
        activity.finish();
    }

    /**
     * A null view is ignored; otherwise the view grows from 10% to full size over one second.
     */
    public static void animationPopUp(View view) {
        if (view == null) {
            return;
        }
        view.setScaleY(0.1f);
        view.setScaleX(0.1f);
        view.animate()
                .scaleY(1)
                .scaleX(1)
                .setDuration(1000)
                .setInterpolator(INTERPOLATOR)
                .start();

    }

    public static void setProgress(long progress) {


    }


    /**
     * Same cancel-then-finish as the other exits.
     */
    public void onClickBack(View view) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }


}
