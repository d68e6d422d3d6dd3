/*
 * Registers a user whose name, email, id and photo are already in Preferences, after asking for a
 * mobile number and a referral code. Submit runs requestForRegistration, which checks the two
 * fields, then requestRegistrationAPI, which builds a JSON body whose key names come from the
 * native method RegisterJNI and whose values are each encrypted with MyEncrypt and hex-encoded. A
 * successful reply stores the token and profile details in Preferences, subscribes to a Firebase
 * messaging topic and replaces this screen with NotificationActivity. A "false" flag only shows
 * the server's message. The native library is loaded when the class is initialised, before
 * RegisterJNI can be called.
 */
package com.project.masterapp.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.project.masterapp.R;
import com.project.masterapp.Util.Constants;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.MyEncrypt;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    Context ctx;
    public Dialog progressDialog = null;
    Preferences preferences;
    private CardView cvSubmit;
    private EditText edMobile, edRefer;
    TextView tvName, tvEmail;

    static {
        // Runs once when the class is first loaded; if the library cannot be found, loading fails
        // with UnsatisfiedLinkError and the screen cannot open.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registation);
        ctx = RegisterActivity.this;
        preferences = new Preferences(ctx);
        init();
        CircularImageView imgProfile = findViewById(R.id.imgProfile);
        final ProgressBar progressBar = findViewById(R.id.progress1);
        // No disk cache, so the stored photo URL is fetched again each time; the avatar
        // placeholder is shown until it loads.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.avatar);
        // Both callbacks hide the spinner and return false, so Glide still sets the loaded image
        // or its failure drawable itself.
        Glide.with(ctx).load(preferences.getPRE_PhotoUrl()).apply(options)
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
                .into(imgProfile);
        tvName.setText(preferences.getPRE_Name());
        tvEmail.setText(preferences.getPRE_Email());

        tvName.setAlpha(.7f);
        tvEmail.setAlpha(.7f);

        // Must follow init, since it uses cvSubmit found there.
        init_action();
    }

    /**
     * Finds the views used by the other methods; onCreate calls it before reading any of them.
     */
    private void init() {
        //widget
        edMobile = findViewById(R.id.edMobile);
        edRefer = findViewById(R.id.edRefer);
        cvSubmit = findViewById(R.id.cvSubmit);
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);

        //typeface
        edMobile.setTypeface(Utils.customTypeface(ctx));
        edRefer.setTypeface(Utils.customTypeface(ctx));
    }

    private void init_action() {
        cvSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Only the submit card is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.cvSubmit) {
            Utils.animationPopUp(v);
            requestForRegistration();
        }
    }

    private void requestForRegistration() {
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time.
        if (edMobile.getText().toString().trim().isEmpty()) {
            edMobile.setError("Requied Mobile Number");
            return;
        }
        // Counts characters after trimming, not digits, so "12345abcde" passes while "98765"
        // fails.
        if (edMobile.getText().toString().trim().length() < 10) {
            edMobile.setError("Invaild Mobile Number");
            return;
        }
        if (edRefer.getText().toString().trim().isEmpty()) {
            edRefer.setError("Requied Reffer Code");
            return;
        }
        requestRegistrationAPI(ctx);
    }

    /**
     * Expected to return a JSON object whose "Registration" array holds at least eight strings,
     * used below as key names.
     */
    public native String RegisterJNI();

    public void requestRegistrationAPI(final Context ctx) {
        if (Utils.isOnline(ctx)) {
            // The loader opens before parsing; the catch blocks at the end only print the stack
            // trace.
            progressDialog = Utils.startLoader(ctx);
            Log.e("JSON",RegisterJNI());
            MyEncrypt myEncrypt;
            try {
                // The request field names come from the native library
                JSONObject json = new JSONObject(RegisterJNI());
                // Positions 0 to 7 give the key names for type, name, id, email, both IMEIs,
                // mobile and referral, in that order; a shorter array throws and no request is
                // sent.
                JSONArray jsonArray = json.getJSONArray("Registration");
                String type = jsonArray.get(0).toString();
                String name = jsonArray.get(1).toString();
                String id = jsonArray.get(2).toString();
                String email = jsonArray.get(3).toString();
                String imei1 = jsonArray.get(4).toString();
                String imei2 = jsonArray.get(5).toString();
                String mobile = jsonArray.get(6).toString();
                String referralFrom = jsonArray.get(7).toString();
                myEncrypt = new MyEncrypt();
                // The type value is the fixed string "google", not read from any field.
                String typeHex = MyEncrypt.bytesToHex(myEncrypt.encrypt("google"));
                String nameHex = MyEncrypt.bytesToHex(myEncrypt.encrypt(preferences.getPRE_Name()));
                String idHex = MyEncrypt.bytesToHex(myEncrypt.encrypt(preferences.getPRE_Id()));
                String emailHex = MyEncrypt.bytesToHex(myEncrypt.encrypt(preferences.getPRE_Email()));
                String imei1Hex;
                String imei2Hex;
                // An empty IMEI is replaced by "0" before encryption, so both IMEI keys always get
                // a value.
                if (!Utils.IMEI1.equals("")) {
                    imei1Hex = MyEncrypt.bytesToHex(myEncrypt.encrypt(Utils.IMEI1));
                } else {
                    imei1Hex = MyEncrypt.bytesToHex(myEncrypt.encrypt("0"));
                }
                if (!Utils.IMEI2.equals("")) {
                    imei2Hex = MyEncrypt.bytesToHex(myEncrypt.encrypt(Utils.IMEI2));
                } else {
                    imei2Hex = MyEncrypt.bytesToHex(myEncrypt.encrypt("0"));
                }
                // Mobile and referral are read from the fields at send time and trimmed, as the
                // validation did.
                String mobileHex = MyEncrypt.bytesToHex(myEncrypt.encrypt(edMobile.getText().toString().trim()));
                String referralFromHex = MyEncrypt.bytesToHex(myEncrypt.encrypt(edRefer.getText().toString().trim()));


                JSONObject jsonObject = new JSONObject();
                try {
                    // Keys come from the native string and values are hex ciphertext; a repeated
                    // key name would keep only the last value put.
                    jsonObject.put(type, typeHex);
                    jsonObject.put(name, nameHex);
                    jsonObject.put(id, idHex);
                    jsonObject.put(email, emailHex);
                    jsonObject.put(imei1, imei1Hex);
                    jsonObject.put(imei2, imei2Hex);
                    jsonObject.put(mobile, mobileHex);
                    jsonObject.put(referralFrom, referralFromHex);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent without an Authorization header, since the token is only received in this
                // reply.
                AndroidNetworking.post(InitAPI.Login)
                        .addJSONObjectBody(jsonObject)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Utils.stopLoader(progressDialog);
                                // A null or empty reply closes the loader and does nothing else,
                                // leaving the user on this screen.
                                if (response != null && response != "") {
                                    try {
                                        JSONObject mainJOTemp = new JSONObject(response);
                                        String flag = mainJOTemp.getString("flag");
                                        String message = mainJOTemp.getString("message");
                                        // Compared ignoring case; on "false" the server's message
                                        // is shown and nothing is stored.
                                        if (flag.equalsIgnoreCase("false")) {
                                            Utils.showToast(message);
                                        } else {
                                            // Writes happen in order, so if a later key is missing
                                            // the JSONException leaves the earlier values already
                                            // stored and this screen still open.
                                            preferences.setPRE_Mobile(edMobile.getText().toString().trim());
                                            FirebaseMessaging.getInstance().subscribeToTopic(Constants.topic);
                                            // The token lives at data.token and the profile at
                                            // data.detail.
                                            JSONObject jo = mainJOTemp.getJSONObject("data");
                                            preferences.setPRE_Token(jo.getString("token"));
                                            JSONObject detail = jo.getJSONObject("detail");
                                            preferences.setPRE_Id(detail.getString("id"));
                                            preferences.setPRE_Balance(detail.getString("balance"));
                                            preferences.setPRE_ImpressionSecound(detail.getString("impression_sec"));
                                            // Read but not stored; the key must still exist or
                                            // getString throws.
                                            detail.getString("max_click");
                                            preferences.setPRE_Referral(detail.getString("referral_code"));
                                            preferences.setPRE_Name(detail.getString("user"));
                                            preferences.setPRE_TelegramLink(detail.getString("telegram_link"));
                                            preferences.setPRE_YoutubLink(detail.getString("youtube_link"));

                                            // Hands the whole detail object to Utils, which reads
                                            // the ad ids from it.
                                            Utils.setAdsIdInPreferance(detail);

                                            // Finishing first keeps this screen out of the back
                                            // stack, so Back from NotificationActivity does not
                                            // return here.
                                            finish();
                                            startActivity(new Intent(ctx, NotificationActivity.class));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Network failures close the loader and show the connection toast;
                                // the entered values stay in the fields.
                                Utils.stopLoader(progressDialog);
                                Utils.showToast("Please check your internet connection");
                                Log.d("API", anError.toString());
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Utils.showToast("Please check your internet connection");
        }
    }

    /**
     * Shows a dialog that Back and outside touches cannot close; only its OK button dismisses it.
     */
    public void dialog(Context ctx) {

        final Dialog dialog = new Dialog(ctx, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.dialog);
        // A transparent window background so only the dialog layout's own shape is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button btnOk = dialog.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Set after setContentView so the dialog spans the screen width and wraps its content
        // height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

}
