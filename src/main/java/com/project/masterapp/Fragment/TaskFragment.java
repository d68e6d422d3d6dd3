/*
 * Shows the user's ad-task progress and starts the next task. On view creation it loads ads, binds
 * six counters and fetches a report of impression, click and download targets and the counts
 * achieved so far. From these it fills a completed and a remaining figure for each kind. It also
 * picks the task type that the start button passes to FullScreenActivity in its TYPE extra. The
 * counter views and taskType are static, so they are shared by every instance and outlive any
 * single one.
 */
package com.project.masterapp.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.Constants;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends Fragment implements View.OnClickListener {

    Context ctx;
    LinearLayout cvStart;
    /**
     * Static views that each onCreateView rebinds to the newest layout, so callbacks always write
     * to the last created view.
     */
    public static TextView tvClickComplete, tvClickTotal, tvImpComplete, tvImpTotal, tvIntsallComplete, tvIntsallTotal;
    /**
     * Set by the report callback to a click or download constant, or cleared. Whatever it holds
     * when Start is tapped is sent as TYPE.
     */
    public static String taskType = "";
    private Dialog progressDialog = null;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task, container, false);
        ctx = getActivity();
        Ads.adLoad(ctx, view.findViewById(R.id.linear_banner), view.findViewById(R.id.llBannerTop));
        init(view);
        // Called after init, because the callback writes to the static counter views.
        getTask(ctx);

        return view;
    }

    private void init(View view) {
        tvImpComplete = view.findViewById(R.id.tvImpComplete);
        tvImpTotal = view.findViewById(R.id.tvImpTotal);
        tvClickComplete = view.findViewById(R.id.tvClickComplete);
        tvClickTotal = view.findViewById(R.id.tvClickTotal);
        tvIntsallComplete = view.findViewById(R.id.tvInstallComplete);
        tvIntsallTotal = view.findViewById(R.id.tvInstallTotal);
        cvStart = view.findViewById(R.id.cvStart);
        cvStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cvStart:
                Utils.animationPopUp(view);
                    // Starts the activity on every tap, whatever taskType holds, including before
                    // the report has arrived.
                    Intent intent = new Intent(ctx, FullScreenActivity.class);
                    intent.putExtra("TYPE", taskType);
                    startActivity(intent);
                break;
        }
    }

    /**
     * Fetches the task report and updates the counters and taskType. When offline, it only shows a
     * toast.
     */
    public void getTask(final Context context) {

        if (Utils.isOnline(context)) {

            final Preferences preferences = new Preferences(context);

            AndroidNetworking.get(InitAPI.RealClickReport)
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
                                        JSONObject dataObj = object.getJSONObject("data");
                                        // Every key read here must be present; one missing key
                                        // throws and leaves all counters and taskType as they
                                        // were.
                                        String impressionSec = dataObj.getString("impression_sec");
                                        String maxClickPerDay = dataObj.getString("max_click");
                                        String totalImpression = dataObj.getString("total_impression");
                                        String totalClick = dataObj.getString("total_click");
                                        String totalDownload = dataObj.getString("total_download");

                                        String impression = dataObj.getString("impression");
                                        String click = dataObj.getString("click");
                                        String download = dataObj.getString("download");

                                        String impRs = dataObj.getString("imp_rs");
                                        String clickRs = dataObj.getString("click_rs");
                                        String downloadRs = dataObj.getString("download_rs");

                                        double totalEarn = Double.parseDouble(impRs) * Double.parseDouble(totalImpression);

                                        /*Achieved*/
                                        int achivedImp = Integer.parseInt(impression);
                                        int totalImp = Integer.parseInt(totalImpression);
                                        // Completed is capped at the target and remaining floored
                                        // at zero. With a target of 50 and 60 achieved, it shows
                                        // 50 and 0; with 30 achieved, it shows 30 and 20.
                                        int remainingImp = Math.max(totalImp - achivedImp, 0);

                                        tvImpComplete.setText(achivedImp <= totalImp ? impression : totalImpression);
                                        tvImpTotal.setText(remainingImp + "");

                                        int achivedClick = Integer.parseInt(click);
                                        int totalClick1 = Integer.parseInt(totalClick);
                                        int remainingClick = Math.max(totalClick1 - achivedClick, 0);

                                        // The cap comes after remainingClick is computed, and it
                                        // also limits the count used in the due check below.
                                        if (achivedClick > totalClick1)
                                            achivedClick = totalClick1;
                                        tvClickComplete.setText(achivedClick + "");
                                        tvClickTotal.setText(remainingClick + "");

                                        int achivedDownload = Integer.parseInt(download);
                                        int totalDownload1 = Integer.parseInt(totalDownload);
                                        int remainingDownload = Math.max(totalDownload1 - achivedDownload, 0);

                                        // Same capping as for clicks, so the due check counts at
                                        // most totalDownload1 downloads.
                                        if (achivedDownload > totalDownload1)
                                            achivedDownload = totalDownload1;
                                        tvIntsallComplete.setText(achivedDownload + "");
                                        tvIntsallTotal.setText(remainingDownload + "");

                                        // An action is due once impressions reach the next step. A
                                        // step is totalImp integer-divided by the sum of the click
                                        // and download targets, and the number of steps is actions
                                        // done plus one. For example, totalImp 100 with targets of
                                        // 3 clicks and 2 downloads gives steps of 20; after 1
                                        // click and 0 downloads, 40 impressions are needed. The
                                        // sum check keeps the division from running when both
                                        // targets are zero.
                                        if (totalClick1 + totalDownload1 > 0 && achivedImp >= ((achivedClick + achivedDownload + 1) * (totalImp / (totalClick1 + totalDownload1)))) {
                                                // Clicks come first; a download is chosen only once
                                                // no clicks remain.
                                                if (remainingClick == 0) {

                                                    TaskFragment.taskType = Constants.download;
                                            } else {

                                                TaskFragment.taskType = Constants.click;
                                            }

                                        } else {
                                            // Below the threshold, taskType is cleared, so Start
                                            // sends an empty TYPE.
                                            taskType = "";
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Errors are only logged; the counters and taskType keep their
                            // previous values.
                            Log.d("API", anError.toString());
                        }
                    });

        } else {
            Utils.showToast("Please check your internet connection");

        }
    }
}
