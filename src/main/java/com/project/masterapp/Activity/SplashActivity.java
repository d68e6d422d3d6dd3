/*
 * Shows the launch screen, asks for the phone-state permission and, once the answer arrives, reads
 * the device IDs into static fields on Utils and then routes the user. Routing waits half a
 * second. It then opens LoginActivity when no token is stored, or else calls the balance endpoint
 * with the token as a bearer header. A successful reply saves the account fields to Preferences
 * and compares the installed version name with the server's version code. It then either shows a
 * non-cancellable update dialog or opens NotificationActivity. The ctx and preferences fields are
 * set in onCreate and read by every later step, so they must be assigned before anything else
 * runs.
 */
package com.project.masterapp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.HomeWatcher;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private Preferences preferences;
    private Context ctx;
    /**
     * Read in onResume together with the join preference; while it is false, onResume does nothing
     * beyond the superclass call.
     */
    boolean isOpenTelegramDialog = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ctx = this;
        preferences = new Preferences(ctx);
        // Runs before any network request made here; requestGetBalanceAPI later reads
        // InitAPI.GetBalance.
        InitAPI.getAllAPI();
        Utils.updateSSL(this);
        homeButtonClick();

        printHashKey(ctx);
        // Routing does not start in onCreate. It starts from onRequestPermissionsResult, which
        // calls getIMEI and through it nextScreen, so the splash stays up until the permission
        // prompt is answered.
        marshmallowRuntimePermission();
        getDate();
    }

    private void getDate(){

        String pre_currDate = preferences.getPRE_currDate();

        // The pattern gives a day-month-year string with a four-digit year, so two calls on the
        // same day produce equal strings.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Writes only when the stored string differs, ignoring case, so a value saved on an
        // earlier day is replaced with today's.
        if (!pre_currDate.equalsIgnoreCase(currentDate)){
            preferences.setPRE_currDate(currentDate);
        }
    }

    /**
     * Logs one Base64 SHA digest per signing certificate under the tag KeyHash:, with the trailing
     * newline that Base64.DEFAULT adds. A failed package lookup or a missing algorithm is
     * swallowed, and nothing is logged.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both the flag and the stored join preference must be true. Then NotificationActivity
        // opens and the splash finishes, so back does not return to it.
        if (isOpenTelegramDialog && preferences.getPRE_TelegramJoin()){
            Intent mainIntent = new Intent(ctx, NotificationActivity.class);
            ctx.startActivity(mainIntent);
            finish();
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.M)
    public void getIMEI() {

        try {

            TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Utils.IMEI1 = mTelephony.getDeviceId();
        } catch(Exception e){
            e.printStackTrace();
        }

        try{
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try{
                // A phone count of exactly 2 reads both slots; any other count reads slot 0 only.
                if (telephonyManager.getPhoneCount() == 2) {
                    Utils.IMEI1 = telephonyManager.getDeviceId(0);
                    Utils.IMEI2 = telephonyManager.getDeviceId(1);
                } else{
                    Utils.IMEI1 = telephonyManager.getDeviceId(0);
                }
                nextScreen();
            }catch(Exception e){
                e.printStackTrace();
                nextScreen();
            }
        } catch (NoClassDefFoundError e){
            e.printStackTrace();
            nextScreen();
        } catch (NoSuchMethodError e){
            e.printStackTrace();
            nextScreen();
        }
    }

    private void nextScreen() {

        // The Handler uses the calling thread's looper. That is the main thread when this is
        // reached from onRequestPermissionsResult, so run() executes there after 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // An empty stored token means no session. LoginActivity opens and the splash
                // finishes, while any other token is checked by the balance call.
                if (preferences.getPRE_Token().equals("")) {
                    Intent mainIntent = new Intent(ctx, LoginActivity.class);
                    ctx.startActivity(mainIntent);
                    SplashActivity.this.finish();
                } else {
                    requestGetBalanceAPI();
                }
            }
        }, 500);
    }

    /**
     * Needs a stored token for the bearer header. Offline, it only shows a toast, and an error
     * reply is only logged, so in both cases the splash stays on screen.
     */
    public void requestGetBalanceAPI(){

        if (Utils.isOnline(ctx)) {

            AndroidNetworking.get(InitAPI.GetBalance)
                    .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            if (response != null && response != "") {
                                try {

                                    JSONObject jsonobject = new JSONObject(response);
                                    /// API Response Flag
                                    String flag = jsonobject.getString("flag");
                                    jsonobject.getString("message");
                                    // API response false condition
                                    if (flag.equalsIgnoreCase("false")) {

                                        Intent i = new Intent(ctx, LoginActivity.class);
                                        startActivity(i);
                                        finish();

                                    } else {

                                        // API all success response under data
                                        JSONObject data = jsonobject.getJSONObject("data");

                                        // From here on, each getString throws JSONException when
                                        // its key is absent. That skips every later step,
                                        // including routing, while fields already saved stay
                                        // saved.
                                        Utils.setAdsIdInPreferance(data);

                                        preferences.setPRE_Balance(data.getString("balance"));
                                        preferences.setPRE_ImpressionSecound(data.getString("impression_sec"));
                                        // The value is not kept, but a missing max_click key still
                                        // ends the reply handling here.
                                        data.getString("max_click");

                                        preferences.setPRE_Name(data.getString("user"));
                                        preferences.setPRE_TelegramLink(data.getString("telegram_link"));
                                        preferences.setPRE_YoutubLink(data.getString("youtube_link"));

                                        preferences.setPRE_Mobile(data.getString("mobile_no"));



                                        // version_code arrives as a dotted string and is compared
                                        // part by part with the installed versionName.
                                        String latestAppVersion = data.getString("version_code");

                                        String isHardUpdate = data.getString("isHardUpdate");
                                        String url = data.getString("url");

                                        String currentappversion = null;
                                        try {
                                            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                                            currentappversion = pInfo.versionName;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        // Both versions are compared part by part as numbers. For
                                        // example, installed "1.9" against latest "1.10" shows the
                                        // dialog, while an equal or higher version opens the
                                        // notification screen.
                                        String[] currentAppVersion = currentappversion.split("\\.");
                                        String[] latestAppVersionCode = latestAppVersion.split("\\.");
                                        int compare = 0;
                                        // The loop stops at the first differing part, and a
                                        // missing part counts as 0. So installed 1.2 against
                                        // latest 1.2.0 gives 0 and opens NotificationActivity.
                                        for (int i = 0; compare == 0 && i < Math.max(currentAppVersion.length, latestAppVersionCode.length); i++) {
                                            compare = Integer.compare(i < currentAppVersion.length ? Integer.parseInt(currentAppVersion[i]) : 0,
                                                    i < latestAppVersionCode.length ? Integer.parseInt(latestAppVersionCode[i]) : 0);
                                        }

                                        if (compare < 0) {
                                            // A splash already left has no window for the dialog.
                                            if (isFinishing()) {
                                                return;
                                            }

                                            // Only the exact, case-sensitive string "true" gives
                                            // type 1, which opens the given url. Anything else
                                            // gives type 2, the app's own store listing.
                                            if (isHardUpdate.equals("true")) {
                                                updateDialog(ctx, 1, url);
                                            } else {
                                                updateDialog(ctx, 2, url);
                                            }
                                        } else {

                                            Intent mainIntent = new Intent(ctx, NotificationActivity.class);
                                            ctx.startActivity(mainIntent);
                                            SplashActivity.this.finish();
                                        }

                                        // Reached on both branches unless the splash was already
                                        // finishing, since that case returns before this point.
                                        Ads.loadInterstitial(ctx);


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.d("API", anError.toString());
                        }
                    });

        } else {

            Utils.showToast("Please check your internet connection");
        }

    }

    public void marshmallowRuntimePermission() {

        // Request code 100 ties this request to the matching case in onRequestPermissionsResult,
        // where the answer arrives asynchronously.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_PHONE_STATE
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {
                // An empty grantResults array, which occurs when the request is interrupted, falls
                // through to the denial branches.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    getIMEI();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    // On denial it asks again with the same code while the system still shows the
                    // request.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    }, 100);
                } else {
                    // Denied for good: the request would be refused at once, so it routes without
                    // the device IDs, as getIMEI does when they can't be read.
                    getIMEI();
                }
            }
        }
    }

    /**
     * The dialog ignores back and outside touches, so the update button is the only way to close
     * it. Type 1 opens url and then ends the process. Any other type opens the store listing
     * through a market URI, falling back to a web listing when no app handles that URI.
     */
    public static void updateDialog(final Context context, final int updateType, final String url) {

        final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.custom_update_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    if (updateType == 1) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        // If a launch throws, the outer catch skips this exit and the dialog is
                        // dismissed instead.
                        System.exit(0);
                    } else {

                        final String appPackageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }catch (Exception e){
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The HomeWatcher is built from the application context. On a home press it cancels the static
     * FullScreenActivity.countDownTimer if one exists. Long presses are ignored.
     */
    private void homeButtonClick() {
        HomeWatcher mHomeWatcher = new HomeWatcher(getApplicationContext());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (FullScreenActivity.countDownTimer != null){
                    FullScreenActivity.countDownTimer.cancel();
                    // Clearing the reference after cancelling means a later home press finds null
                    // and does nothing.
                    FullScreenActivity.countDownTimer = null;
                }
            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }


}
