/*
 * Lets the user request a transfer of earnings to a wallet, and shows their balance, income and
 * withdrawn totals. On view creation it loads ads, wires the transfer card, shows the stored
 * mobile number and fetches the earning report. Tapping the card checks that an amount was typed,
 * then posts a JSON body. The three field names of that body come from the native WalletJNI
 * method, and each value is encrypted by MyEncrypt and hex-encoded. Both server calls send the
 * stored bearer token, share one loader field and report their outcome by toast.
 */
package com.project.masterapp.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.MyEncrypt;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends Fragment implements View.OnClickListener {

    Context ctx;
    TextView tvMobile, tvBalance, tvIncome, tvWithdraw;
    EditText edAmount;
    CardView cvTransfer;
    Preferences preferences;
    /**
     * Loader shared by the transfer and balance calls. Each call replaces the field, and each
     * callback dismisses whichever loader the field holds when it runs.
     */
    Dialog progressDialog = null;

    static {
        // Runs when the class is first initialised, so the native library is loaded before any
        // WalletJNI call.
        System.loadLibrary("native-lib");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_request, container, false);
        ctx = getActivity();
        preferences = new Preferences(ctx);
        Ads.adLoad(ctx,view.findViewById(R.id.llBanner),view.findViewById(R.id.llBannerTop));
        findView(view);
        // The mobile number saved in Preferences; the same stored value is sent, encrypted, with
        // each transfer.
        tvMobile.setText(preferences.getPRE_Mobile());
        // Called after findView, because the callback writes to the three total views.
        getEarningBalance(ctx);
        return view;
    }

    private void findView(View view) {
        tvMobile = view.findViewById(R.id.tvMobile);
        edAmount = view.findViewById(R.id.edAmount);
        cvTransfer = view.findViewById(R.id.cvTransfer);
        tvBalance = view.findViewById(R.id.tvBalance);
        tvIncome = view.findViewById(R.id.tvIncome);
        tvWithdraw = view.findViewById(R.id.tvWithdraw);

        // Reads ctx, so onCreateView must assign ctx before calling findView.
        edAmount.setTypeface(Utils.customTypeface(ctx));
        cvTransfer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The pop animation runs for every click routed here, before the id is checked.
        Utils.animationPopUp(view);
        switch (view.getId()) {
            case R.id.cvTransfer:
                requestForTrasfer();
                break;
        }
    }

    private void requestForTrasfer() {
        // Whitespace-only input counts as empty. No numeric or range check is made here, so any
        // non-blank text goes on to the request.
        if (edAmount.getText().toString().trim().isEmpty()) {
            edAmount.setError("Required");
        } else {
            requestTransferAPI();
        }
    }

    /**
     * Builds and posts the transfer request. When offline, it only shows a toast and posts
     * nothing.
     */
    public void requestTransferAPI() {
        if (Utils.isOnline(ctx)) {
            progressDialog = Utils.startLoader(ctx);

            // The native method is called here for the log line and again below to build the
            // object.
            Log.e("JSON", WalletJNI());
            try {
                // The request's field names are supplied by the native library
                JSONObject walletJSON = new JSONObject(WalletJNI());
                // The "Wallet" array is read by position: index 0 names the wallet-type field, 1
                // the mobile field and 2 the amount field. Fewer than three entries throw
                // JSONException, which ends in the outer catch.
                JSONArray walletArray = walletJSON.getJSONArray("Wallet");

                String walletType = walletArray.get(0).toString();
                String walletMobile = walletArray.get(1).toString();
                String walletAmount = walletArray.get(2).toString();

                MyEncrypt myEncrypt = new MyEncrypt();
                // Each value is encrypted and then hex-encoded. The mobile number comes from
                // Preferences and the amount from the trimmed text, so " 100 " is sent as the
                // encryption of "100".
                String mobile = MyEncrypt.bytesToHex(myEncrypt.encrypt(preferences.getPRE_Mobile()));
                String amount = MyEncrypt.bytesToHex(myEncrypt.encrypt(edAmount.getText().toString().trim()));
                // The wallet-type value is the fixed string "2", encrypted the same way as the
                // other two.
                String walletName = MyEncrypt.bytesToHex(myEncrypt.encrypt("2"));

                JSONObject params = new JSONObject();
                try {
                    // If the native array named the same field twice, a later put would overwrite
                    // the earlier value under that key.
                    params.put(walletType, walletName);
                    params.put(walletMobile, mobile);
                    params.put(walletAmount, amount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AndroidNetworking.post(InitAPI.WalletCreate)
                        .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                        .addJSONObjectBody(params)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Utils.stopLoader(progressDialog);
                                if (response != null && response != "") {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        String flag = object.getString("flag");
                                        String message = object.getString("message");
                                        Utils.showToast(message);
                                        // The server message is shown whatever the flag is. The
                                        // amount field is cleared only when the flag is not
                                        // "false", so the user can retry after a refusal.
                                        if (!flag.equalsIgnoreCase("false")) {
                                            edAmount.setText("");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Any failure, including an HTTP error status, is reported with
                                // the same connectivity toast.
                                Utils.stopLoader(progressDialog);
                                Utils.showToast("Please check your internet connection");
                                Log.d("API", anError.toString());
                            }
                        });
            } catch (JSONException e) {
                // Failures while parsing the native JSON or while encrypting end here, before the
                // request is built, so nothing is sent.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast("Please check your internet connection");

        }
    }

    // Returns a JSON object whose "Wallet" array holds the transfer request's field names
    public native String WalletJNI();


    /**
     * Fetches the earning report and fills the balance, income and withdraw views. When offline,
     * it only shows a toast.
     */
    public void getEarningBalance(final Context context) {
        if (Utils.isOnline(context)) {
            progressDialog = Utils.startLoader(context);
            AndroidNetworking.get(InitAPI.EarningReport)
                    .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            Utils.stopLoader(progressDialog);
                            if (response != null && response != "") {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    String flag = object.getString("flag");
                                    String message = object.getString("message");
                                    if (flag.equalsIgnoreCase("false")) {
                                        Utils.showToast(message);
                                    } else {
                                        JSONObject jsonObject = object.getJSONObject("data");
                                        String balance = jsonObject.getString("balance");
                                        String expense = jsonObject.getString("expense");
                                        String income = jsonObject.getString("income");

                                        // A JSON null read through getString comes back as the
                                        // text "null", which is displayed as "0" instead.
                                        if (balance.equals("null")) {
                                            balance = "0";
                                        }
                                        if (expense.equals("null")) {
                                            expense = "0";
                                        }
                                        if (income.equals("null")) {
                                            income = "0";
                                        }
                                        tvBalance.setText(balance);
                                        tvIncome.setText(income);
                                        // The server's "expense" figure is what tvWithdraw shows.
                                        tvWithdraw.setText(expense);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A failure only dismisses the loader and logs; the three totals keep
                            // the values they already had.
                            Utils.stopLoader(progressDialog);
                            Log.d("API", anError.toString());
                        }
                    });
        } else {
            Utils.showToast("Please check your internet connection");

        }
    }
}
