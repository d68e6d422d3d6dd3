/*
 * Static helpers shared across screens: a connectivity check, toasts and ad-id storage through the
 * application context, a blocking loader dialog, Glide loading with a spinner, and a
 * security-provider update. The public static fields act as process-wide state that any screen can
 * read or change. The tests reset isNotificationFragmentOpen before each run because it outlives
 * activities.
 */
package com.project.masterapp.Util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.security.ProviderInstaller;
import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String IMEI1 = "";
    public static String IMEI2 = "";
    public static boolean isNotificationFragmentOpen = false;
    public static boolean isClickNotification = false;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static void showToast(String message) {
        // Uses the application context, so it works without an activity, but only after
        // MyApplication.onCreate has stored it.
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the ad ids that the server sends with its data: the AdMob banner and full-screen ids
     * and the Appnext placement.
     */
    public static void setAdsIdInPreferance(JSONObject data) throws JSONException {
        Preferences preferences = new Preferences(MyApplication.getAppContext());
        // getString throws JSONException when a key is missing. If "full" is absent, the banner id
        // has already been stored when the exception leaves this method.
        preferences.setPRE_Banner(data.getString("banner"));
        preferences.setPRE_Full(data.getString("full"));
        preferences.setPRE_Other(data.getString("other"));
    }

    public static Dialog startLoader(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // The loader cannot be dismissed by the user, so every request path, failures included,
        // must pass it to stopLoader. failedRequestsCloseTheLoader checks this.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void stopLoader(Dialog dialog) {
        // A null dialog, or one already closed, is ignored, so callers may call this on every exit
        // path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void animationPopUp(View view) {
        FullScreenActivity.animationPopUp(view);
    }

    public static Typeface customTypeface(Context context) {
        // A new Typeface is created from the asset on every call.
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }

    public static void setImageGlide(Context context, String url, final ProgressBar progressBar, ImageView imageView) {
        // Both callbacks hide the spinner and return false, so Glide still puts the image, or its
        // error drawable, into the view itself.
        Glide.with(context).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Brings the security provider up to date through Google Play services, where it can.
     */
    public static void updateSSL(Context context) {
        try {
            // installIfNeeded throws when Google Play services is missing or needs repair. The
            // exception is only logged under the "SSL" tag, and the app carries on with the
            // provider it has.
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            Log.d("SSL", e.toString());
        }
    }
}
