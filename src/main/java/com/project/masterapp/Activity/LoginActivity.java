/*
 * Signs the user in with a Google account, then logs in to the app's server. Tapping the login
 * image reuses the last signed-in account if there is one; otherwise it launches the Google
 * sign-in screen, whose result returns through onActivityResult. Both paths copy the account
 * fields into Preferences and call SetRegistration. SetRegistration encrypts those fields together
 * with the device IMEIs and posts them as JSON, using key names supplied by the native LoginJNI
 * method. The server's code decides what happens next: the registration screen, the notifications
 * screen, or an error toast with Google access revoked.
 */
package com.project.masterapp.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.project.masterapp.R;
import com.project.masterapp.Util.Constants;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.MyEncrypt;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    static {
        // The native library must be loaded before LoginJNI can run; if it cannot be found,
        // loading this class throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    ImageView cvLogin;
    public Dialog progressDialog = null;
    private GoogleSignInClient mGoogleApiClient;
    /**
     * Request code that onActivityResult matches to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 7;
    Context ctx;
    private Preferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ctx = this;
        preferences = new Preferences(ctx);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = GoogleSignIn.getClient(this, gso);
        init();
        googleLogin();
        init_action();
    }

    private void init() {
        cvLogin = findViewById(R.id.cvLogin);
        cvLogin.setOnClickListener(this);
    }


    private void googleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleApiClient = GoogleSignIn.getClient(this, gso);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only sign-in results are handled; a failed or cancelled sign-in surfaces as an
        // ApiException from getResult below.
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            getProfileGoogleData(task);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case clears the
     * login and provider flags.
     */
    private void getProfileGoogleData(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String personId = "";
                String personName = "";
                String personGivenName = "";
                String personFamilyName = "";
                String personPhotoUrl = "";
                String personEmail = "";

                // Each field defaults to an empty string when Google returns null, so Preferences
                // never receives null.
                if (account.getId() != null) {
                    personId = account.getId();
                }
                if (account.getDisplayName() != null) {
                    personName = account.getDisplayName();
                }
                if (account.getGivenName() != null) {
                    personGivenName = account.getGivenName();
                }
                if (account.getFamilyName() != null) {
                    personFamilyName = account.getFamilyName();
                }
                if (account.getPhotoUrl() != null) {
                    personPhotoUrl = account.getPhotoUrl().toString();
                }
                if (account.getEmail() != null) {
                    personEmail = account.getEmail();
                }

                preferences.setPRE_Id(personId);
                preferences.setPRE_Name(personName);
                preferences.setPRE_GivenName(personGivenName);
                preferences.setPRE_FamilyName(personFamilyName);
                preferences.setPRE_PhotoUrl(personPhotoUrl);
                preferences.setPRE_Email(personEmail);
                preferences.setPRE_IsGoogle(true);
                preferences.setPRE_IsFacebook(false);

                // SetRegistration reads name, id and email back from Preferences, so they must be
                // stored before this call.
                SetRegistration();


            } else {

                preferences.setPRE_Login(false);
                preferences.setPRE_IsGoogle(false);
                preferences.setPRE_IsFacebook(false);
            }
        } catch (ApiException e) {
            preferences.setPRE_Login(false);
            preferences.setPRE_IsGoogle(false);
            preferences.setPRE_IsFacebook(false);
        }
    }

    @Override
    public void onClick(final View view) {
        // The pop-up runs first, and the 120 ms delay below lets it play before the login action
        // starts.
        Utils.animationPopUp(view);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (view == cvLogin) {
                    if(Utils.isOnline(ctx)){
                        // Returns null when no Google account has signed in yet;
                        // handleSignInResult then launches the sign-in screen.
                        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ctx);
                        handleSignInResult(account);
                    }else {
                        Utils.showToast("Internet not Working");
                    }

                }

            }

        }, 120);
    }

    private void init_action() {

    }

    private void focus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * A non-null account is copied into Preferences the same way as in getProfileGoogleData; a
     * null account starts the interactive sign-in.
     */
    public void handleSignInResult(GoogleSignInAccount account) {
        if (account != null) {
            String personId = "";
            String personName = "";
            String personGivenName = "";
            String personFamilyName = "";
            String personPhotoUrl = "";
            String personEmail = "";

            if (account.getId() != null) {
                personId = account.getId();
            }

            if (account.getDisplayName() != null) {
                personName = account.getDisplayName();
            }

            if (account.getGivenName() != null) {
                personGivenName = account.getGivenName();
            }

            if (account.getFamilyName() != null) {
                personFamilyName = account.getFamilyName();
            }
            if (account.getPhotoUrl() != null) {
                personPhotoUrl = account.getPhotoUrl().toString();
            }
            if (account.getEmail() != null) {
                personEmail = account.getEmail();
            }


            preferences.setPRE_Id(personId);
            preferences.setPRE_Name(personName);
            preferences.setPRE_GivenName(personGivenName);
            preferences.setPRE_FamilyName(personFamilyName);
            preferences.setPRE_PhotoUrl(personPhotoUrl);
            preferences.setPRE_Email(personEmail);
            preferences.setPRE_IsGoogle(true);
            preferences.setPRE_IsFacebook(false);

            SetRegistration();


        } else {
            preferences.setPRE_Login(false);
            preferences.setPRE_IsGoogle(false);
            preferences.setPRE_IsFacebook(false);
            // The chosen account returns through onActivityResult with RC_SIGN_IN, which continues
            // through getProfileGoogleData to SetRegistration.
            startActivityForResult(mGoogleApiClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    /**
     * When offline it only shows a toast; otherwise it sends the login request.
     */
    public void SetRegistration() {
        if (Utils.isOnline(ctx)) {
            // The loader is stopped in both onResponse and onError of the request below.
            progressDialog = Utils.startLoader(ctx);
            Log.e("JSON",LoginJNI());
            try {
                // The request field names come from the native library
                JSONArray loginArray = new JSONObject(LoginJNI()).getJSONArray("Login");
                // Entries are read by position as the keys for provider, name, id, email and the
                // two IMEI values; fewer than six entries makes get throw JSONException, caught at
                // the end.
                String ProviderJsonValue = loginArray.get(0).toString();
                String NameJsonValue = loginArray.get(1).toString();
                String IdJsonValue = loginArray.get(2).toString();
                String EmailJsonValue = loginArray.get(3).toString();
                String Imei1ColumnJsonValue = loginArray.get(4).toString();
                String Imei2ColumnJsonValue = loginArray.get(5).toString();

                // Each value is encrypted with MyEncrypt, and the resulting bytes are sent as hex
                // text.
                MyEncrypt eMyEncrypt = new MyEncrypt();
                // The provider value is always "google" here.
                byte[] AES = eMyEncrypt.encrypt("google");
                String provider = MyEncrypt.bytesToHex(AES);

                AES = eMyEncrypt.encrypt(preferences.getPRE_Name());
                String name = MyEncrypt.bytesToHex(AES);
                AES = eMyEncrypt.encrypt(preferences.getPRE_Id());
                String id = MyEncrypt.bytesToHex(AES);
                AES = eMyEncrypt.encrypt(preferences.getPRE_Email());
                String email = MyEncrypt.bytesToHex(AES);

                // An empty IMEI is replaced by "0", so the server still receives a value for that
                // key.
                if(!Utils.IMEI1.equals("")) {
                    AES = eMyEncrypt.encrypt(Utils.IMEI1);
                }else {
                    AES = eMyEncrypt.encrypt("0");
                }
                String imei1 = MyEncrypt.bytesToHex(AES);

                if(!Utils.IMEI2.equals("")) {
                    AES = eMyEncrypt.encrypt(Utils.IMEI2);
                }else {
                    AES = eMyEncrypt.encrypt("0");
                }
                String imei2 = MyEncrypt.bytesToHex(AES);


                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put(ProviderJsonValue, provider);
                    jsonObject.put(NameJsonValue, name);
                    jsonObject.put(IdJsonValue, id);
                    jsonObject.put(EmailJsonValue, email);
                    jsonObject.put(Imei1ColumnJsonValue, imei1);
                    jsonObject.put(Imei2ColumnJsonValue, imei2);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request runs asynchronously; everything after login happens inside these
                // callbacks.
                AndroidNetworking.post(InitAPI.Login)
                        .addJSONObjectBody(jsonObject)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Utils.stopLoader(progressDialog);
                                // A null response does nothing beyond closing the loader.
                                if (response != null && response != "") {
                                    try {
                                        JSONObject root_login = new JSONObject(response);
                                        // A missing code or message throws JSONException, which is
                                        // caught and printed, leaving the user on this screen.
                                        String Code = root_login.getString("code");
                                        String message = root_login.getString("message");

                                        // "2": user must register first, "4": logged in
                                        if (Code.equalsIgnoreCase("2")) {
                                            Intent intent = new Intent(ctx, RegisterActivity.class);
                                            // CLEAR_TOP plus finish() keeps the login screen out
                                            // of the back stack.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();

                                        } else if (Code.equalsIgnoreCase("4")) {
                                            // Push messages on the shared topic are subscribed
                                            // only after a successful login.
                                            FirebaseMessaging.getInstance().subscribeToTopic(Constants.topic);

                                            JSONObject objData = root_login.getJSONObject("data");

                                            preferences.setPRE_Token(objData.getString("token"));

                                            JSONObject objDetail = objData.getJSONObject("detail");
                                            // The server's user id overwrites the Google id stored
                                            // before the request.
                                            preferences.setPRE_Id(objDetail.getString("id"));
                                            preferences.setPRE_Balance(objDetail.getString("balance"));
                                            // FullScreenActivity reads this value through
                                            // getPRE_ImpressionSecound to show the wait time of
                                            // timed tasks.
                                            preferences.setPRE_ImpressionSecound(objDetail.getString("impression_sec"));
                                            objDetail.getString("max_click");
                                            preferences.setPRE_Referral(objDetail.getString("referral_code"));
                                            preferences.setPRE_Name(objDetail.getString("user"));
                                            preferences.setPRE_TelegramLink(objDetail.getString("telegram_link"));
                                            preferences.setPRE_YoutubLink(objDetail.getString("youtube_link"));
                                            Utils.setAdsIdInPreferance(objDetail);
                                            preferences.setPRE_Mobile(objDetail.getString("mobile_no"));

                                           finish();
                                           startActivity(new Intent(ctx, NotificationActivity.class));
                                        } else {
                                            // Revoking access clears the stored Google account, so
                                            // the next tap shows the account picker again instead
                                            // of reusing it.
                                            mGoogleApiClient.revokeAccess();
                                            Utils.showToast(message);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }


                            }

                            @Override
                            public void onError(ANError anError) {
                                // A network failure is only logged; the user sees the loader close
                                // and stays on this screen.
                                Utils.stopLoader(progressDialog);
                                Log.d("API", anError.toString());
                            }


                        });
            }catch (JSONException e) {

                e.printStackTrace();
            }catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            Utils.showToast("Please check your internet connection");
        }
    }


    /**
     * Returns JSON text whose "Login" array supplies the request key names.
     */
    public native String LoginJNI();

}
