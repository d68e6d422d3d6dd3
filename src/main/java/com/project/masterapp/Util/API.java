/*
 * Reports ad credits and impressions to the backend and applies the reply to local state and the
 * Task screen. Credit builds a JSON body whose key names come from a native library and whose
 * values are encrypted and hex encoded, then posts it. Impression sends an authorised GET with no
 * body. Both parse the same reply shape: they store ad ids and the balance in Preferences, show
 * the server message, write completed and remaining counts into TaskFragment's static text views,
 * and set TaskFragment.taskType. Nothing is sent when offline; a toast is shown instead.
 */
package com.project.masterapp.Util;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.Fragment.TaskFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API {

    /**
     * Returns a JSON string from the native library. Credit reads a "Credit" array from it and
     * takes the request field names from positions 0, 1 and 3.
     */
    public static native String CreditJNI();

    public static native String ImpressionJNI();


    static {
        // Runs once when the class is first initialised, so the native methods are bound before
        // any of them can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * adType is always encrypted and sent. packageName and appSize are only encrypted when adType
     * is "3"; otherwise their values stay null. Putting a null value into an org.json JSONObject
     * removes that key, so for ad type "1" the body carries only the ad type field. Any JSON or
     * encryption failure before the request is sent is printed and the request is skipped.
     */
    public static void Credit(final Context context, final String adType, final String packageName, final String appSize) {

        if (Utils.isOnline(context)) {
            final Preferences preferences = new Preferences(context);
            Log.e("JSON", CreditJNI());
            try {
                JSONObject creditJSON = new JSONObject(CreditJNI());
                // Position 2 of the array is not read; the app size key comes from position 3.
                JSONArray creditArray = creditJSON.getJSONArray("Credit");

                String ad_type = creditArray.get(0).toString();
                String package_name = creditArray.get(1).toString();
                String app_size = creditArray.get(3).toString();

                String adtype_post = null, packageName_post = null, appSize_post = null;
                MyEncrypt enc = new MyEncrypt();
                adtype_post = MyEncrypt.bytesToHex(enc.encrypt(adType));
                if (adType.equals("3")) {
                    packageName_post = MyEncrypt.bytesToHex(enc.encrypt(packageName));
                    appSize_post = MyEncrypt.bytesToHex(enc.encrypt(appSize));
                }

                JSONObject object = new JSONObject();
                try {
                    object.put(ad_type, adtype_post);
                    object.put(app_size, appSize_post);
                    object.put(package_name, packageName_post);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The bearer token comes from Preferences. If it is empty the header is still
                // sent, as "Bearer ".
                AndroidNetworking.post(InitAPI.Credit)
                        .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                        .addJSONObjectBody(object)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                // An empty or missing reply is ignored with no toast or state
                                // change.
                                if (response != null && response != "") {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String flag = jsonObject.getString("flag");
                                        String message = jsonObject.getString("message");

                                        // A reply without a "data" object throws here and is
                                        // printed, so the toast and the preference updates after
                                        // it do not run.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // The ad ids and the message are applied even when flag is
                                        // "false". Only the balance, limits and counters below
                                        // depend on a non-false flag.
                                        Utils.setAdsIdInPreferance(data);
                                        Utils.showToast(message);
                                        if (!flag.equalsIgnoreCase("false")) {
                                            preferences.setPRE_Balance(data.getString("balance"));
                                            preferences.setPRE_G_MaxClick(data.getString("max_click"));
                                            preferences.setPRE_ImpressionSecound(data.getString("impression_sec"));
                                            // No Task screen yet: it reads its counters and next task when it opens.
                                            if (TaskFragment.tvImpComplete == null) {
                                                return;
                                            }

                                            // All six counters must be numeric strings; a
                                            // non-number makes Integer.parseInt throw
                                            // NumberFormatException, which the JSONException catch
                                            // does not handle.
                                            String impTotal = data.getString("total_imp");
                                            String impComplete = data.getString("completed_imp");

                                            String clickTotal = data.getString("total_click");
                                            String clickComplete = data.getString("completed_click");

                                            String intsallTotal = data.getString("total_download");
                                            String intsallComplete = data.getString("completed_download");

                                            int impCom = Integer.parseInt(impComplete);
                                            int impTot = Integer.parseInt(impTotal);
                                            // Remaining is floored at 0. For example, with 120
                                            // completed of 100, remaining is 0 and the completed
                                            // label below shows 100.
                                            int impReaming = Math.max(impTot - impCom, 0);
                                            // Only the displayed string is capped. impCom keeps
                                            // the raw count, which the task choice at the end
                                            // still uses.
                                            if (impCom > impTot) {
                                                impComplete = impTotal;
                                            }

                                            TaskFragment.tvImpComplete.setText(impComplete);
                                            TaskFragment.tvImpTotal.setText(impReaming + "");

                                            int clickCom = Integer.parseInt(clickComplete);
                                            int clickTot = Integer.parseInt(clickTotal);
                                            int clickReaming = Math.max(clickTot - clickCom, 0);
                                            // Capped after remaining was computed, so the cap only
                                            // affects the completed label and newClick below.
                                            if (clickCom > clickTot) {
                                                clickCom = clickTot;
                                            }

                                            TaskFragment.tvClickComplete.setText(clickCom + "");
                                            TaskFragment.tvClickTotal.setText(clickReaming + "");

                                            int intsallCom = Integer.parseInt(intsallComplete);
                                            int intsallTot = Integer.parseInt(intsallTotal);
                                            int intsallReaming = Math.max(intsallTot - intsallCom, 0);
                                            if (intsallCom > intsallTot) {
                                                intsallCom = intsallTot;
                                            }

                                            TaskFragment.tvIntsallComplete.setText(intsallCom + "");
                                            TaskFragment.tvIntsallTotal.setText(intsallReaming + "");
                                            // newClick is the number of the next click or install
                                            // task. impressionsPerTask spreads the total
                                            // impressions evenly over all click and install tasks.
                                            // The divisor is at least 1, which avoids division by
                                            // zero when both totals are 0.
                                            int newClick = (clickCom + intsallCom) + 1;
                                            int impressionsPerTask = impTot / Math.max(clickTot + intsallTot, 1);
                                            // Worked example: impTot 100, clickTot 5, intsallTot 5
                                            // gives 10 impressions per task. With 2 clicks and 1
                                            // install done, newClick is 4 and the threshold is 40.
                                            // At impCom 45 a task is unlocked, and it is click
                                            // because 3 clicks remain. Once no clicks remain, the
                                            // task becomes download.
                                            if (clickTot + intsallTot > 0 && impCom >= newClick * impressionsPerTask) {
                                                if (clickReaming == 0)
                                                    TaskFragment.taskType = Constants.download;
                                                else
                                                    TaskFragment.taskType = Constants.click;
                                            } else {
                                                // An empty task type means no click or install task
                                                // is unlocked yet.
                                                TaskFragment.taskType = "";
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Network and server errors are only logged, with no toast and no
                                // state change.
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
     * Uses the same reply handling as Credit, with two differences. It calls
     * FullScreenActivity.closeActivity on any parseable reply before reading "data". It writes to
     * TaskFragment's views without first checking that they exist.
     */
    public static void Impression(final Context context) {
        if (Utils.isOnline(context)) {
            final Preferences preferences = new Preferences(context);
            AndroidNetworking.get(InitAPI.Impression)
                    .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // An empty or missing reply is ignored, and the full-screen activity
                            // stays open.
                            if (response != null && response != "") {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    String flag = jsonObject.getString("flag");
                                    String message = jsonObject.getString("message");
                                    // The full-screen activity is closed even when flag is "false"
                                    // or "data" is missing.
                                    FullScreenActivity.closeActivity();

                                    JSONObject data = jsonObject.getJSONObject("data");
                                    Utils.setAdsIdInPreferance(data);
                                    Utils.showToast(message);

                                    if (!flag.equalsIgnoreCase("false")) {
                                        preferences.setPRE_Balance(data.getString("balance"));
                                        preferences.setPRE_G_MaxClick(data.getString("max_click"));
                                        preferences.setPRE_ImpressionSecound(data.getString("impression_sec"));

                                        String impTotal = data.getString("total_imp");
                                        String impComplete = data.getString("completed_imp");

                                        String clickTotal = data.getString("total_click");
                                        String clickComplete = data.getString("completed_click");

                                        String intsallTotal = data.getString("total_download");
                                        String intsallComplete = data.getString("completed_download");

                                        // Counters are parsed, floored and capped as in Credit;
                                        // see the worked numbers there.
                                        int impCom = Integer.parseInt(impComplete);
                                        int impTot = Integer.parseInt(impTotal);
                                        int impReaming = Math.max(impTot - impCom, 0);
                                        if (impCom > impTot) {
                                            impComplete = impTotal;
                                        }

                                        TaskFragment.tvImpComplete.setText(impComplete);
                                        TaskFragment.tvImpTotal.setText(impReaming + "");

                                        int clickCom = Integer.parseInt(clickComplete);
                                        int clickTot = Integer.parseInt(clickTotal);
                                        int clickReaming = Math.max(clickTot - clickCom, 0);
                                        if (clickCom > clickTot) {
                                            clickCom = clickTot;
                                        }

                                        TaskFragment.tvClickComplete.setText(clickCom + "");
                                        TaskFragment.tvClickTotal.setText(clickReaming + "");

                                        int intsallCom = Integer.parseInt(intsallComplete);
                                        int intsallTot = Integer.parseInt(intsallTotal);
                                        int intsallReaming = Math.max(intsallTot - intsallCom, 0);
                                        if (intsallCom > intsallTot) {
                                            intsallCom = intsallTot;
                                        }

                                        TaskFragment.tvIntsallComplete.setText(intsallCom + "");
                                        TaskFragment.tvIntsallTotal.setText(intsallReaming + "");
                                        int newClick = (clickCom + intsallCom) + 1;
                                        int impressionsPerTask = impTot / Math.max(clickTot + intsallTot, 1);
                                        // Same unlock rule as in Credit. For example, impTot 60
                                        // over 3 tasks gives 20 per task; with nothing done
                                        // newClick is 1, so a task unlocks once impCom reaches 20.
                                        if (clickTot + intsallTot > 0 && impCom >= newClick * impressionsPerTask) {
                                            if (clickReaming == 0)
                                                TaskFragment.taskType = Constants.download;
                                            else
                                                TaskFragment.taskType = Constants.click;
                                        } else {
                                            TaskFragment.taskType = "";
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Errors are only logged.
                            Log.d("API", anError.toString());
                        }
                    });
        } else {
            // Offline calls send nothing and only show this toast.
            Utils.showToast("Please check your internet connection");
        }
    }
}
