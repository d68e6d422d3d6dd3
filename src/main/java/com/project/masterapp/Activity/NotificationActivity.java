/*
 * Shows the list of notifications fetched from the server each time the screen resumes, and offers
 * a button that opens MainActivity. onResume calls the static requestNotificationAPI, which sends
 * a GET request carrying the stored token, parses the reply's "data" array into ModelNotification
 * objects and hands them to a new NotificationAdapter; a "false" flag shows the error view
 * instead. The static fields ctx, recyclerView, llError and progressDialog are shared by the
 * activity, the static request method and the static adapter, so onCreate must assign them before
 * any request or bind runs. Utils.isNotificationFragmentOpen decides whether a request shows the
 * loader dialog. Leaving by Back takes two presses within two seconds.
 */
package com.project.masterapp.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.MainActivity;
import com.project.masterapp.Model.ModelNotification;
import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Static so the static request method and adapter can reach this activity to build loaders,
     * load images and start activities; onCreate sets it to this instance.
     */
    static Context ctx;
    LinearLayout cvStart;
    /**
     * Holds the loader from the latest request so the response and error callbacks can close it.
     */
    static Dialog progressDialog = null;
    static RecyclerView recyclerView;
    static View llError;
    /**
     * Stays true for 2000 ms after the first Back press; a second press inside that window leaves
     * the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ctx = NotificationActivity.this;
        // Two banner ads are loaded into two separate containers, one at the bottom and one at the
        // top.
        Ads.banner(ctx, findViewById(R.id.llBanner));
        Ads.bannerAdLoadAppNext(ctx, findViewById(R.id.llBannerTop));

        cvStart = findViewById(R.id.cvStart);
        recyclerView = findViewById(R.id.recycler_view);
        llError = findViewById(R.id.llError);

        // Set here so the first request, made from onResume before it sets the flag again, already
        // sees true and shows the loader.
        Utils.isNotificationFragmentOpen = true;

        cvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.animationPopUp(cvStart);
                // ctx is this activity, so MainActivity starts on top of it and this screen stays
                // in the back stack.
                Intent i = new Intent(NotificationActivity.ctx, MainActivity.class);
                NotificationActivity.ctx.startActivity(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // True only if an earlier press happened less than 2000 ms ago, before the delayed reset
        // ran.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the reset runs there after 2000 ms and
        // needs no locking.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a request made while the screen is not in front does not open a loader
        // dialog.
        Utils.isNotificationFragmentOpen = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the flag is set on the next line, so after an onPause the flag is still
        // false and this refresh runs without a loader, while on first launch it is true from
        // onCreate.
        requestNotificationAPI();
        Utils.isNotificationFragmentOpen = true;
    }

    /**
     * Fetches and shows the notification list; when offline it only shows a toast and leaves the
     * current list and error view as they are.
     */
    public static void requestNotificationAPI() {
        if (Utils.isOnline(ctx)) {
            if (Utils.isNotificationFragmentOpen) {
                progressDialog = Utils.startLoader(ctx);
            }
            final Preferences preferences = new Preferences(ctx);
            // A new list for each request, given to a new adapter below, so repeated resumes
            // replace the shown items instead of adding to them.
            final ArrayList<ModelNotification> arrayList = new ArrayList<>();
            // The token saved by registration is sent as a Bearer Authorization header.
            AndroidNetworking.get(InitAPI.Notification)
                    .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            Utils.stopLoader(progressDialog);
                            // A null or empty reply closes the loader and leaves the views
                            // unchanged.
                            if (response != null && response != "") {
                                try {
                                    JSONObject mainJOTemp = new JSONObject(response);
                                    String flag = mainJOTemp.getString("flag");
                                    // The value is discarded, but getString still throws when
                                    // "message" is missing, which sends control to the catch block
                                    // with no view changed.
                                    mainJOTemp.getString("message");
                                    // Compared ignoring case, so "False" also shows the error
                                    // view; any other value, such as "true", is treated as
                                    // success.
                                    if (flag.equalsIgnoreCase("false")) {
                                        llError.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        // Each item needs all eight keys; one missing key throws
                                        // JSONException, the whole list is dropped and no adapter
                                        // is set.
                                        JSONArray data = mainJOTemp.getJSONArray("data");
                                        for (int i = 0; i < data.length(); i++){
                                            ModelNotification object = new ModelNotification();
                                            object.id = data.getJSONObject(i).getString("id");
                                            object.type = data.getJSONObject(i).getString("type");
                                            object.title = data.getJSONObject(i).getString("title");
                                            object.message = data.getJSONObject(i).getString("message");
                                            object.status = data.getJSONObject(i).getString("status");
                                            object.date = data.getJSONObject(i).getString("date");
                                            object.day = data.getJSONObject(i).getString("day");
                                            object.month = data.getJSONObject(i).getString("month");
                                            arrayList.add(object);
                                        }
                                        llError.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
                                        recyclerView.setAdapter(new NotificationAdapter(arrayList));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network errors close the loader. The visible views are not changed.
                            Utils.stopLoader(progressDialog);
                            Log.d("API", anError.toString());
                        }
                    });
        } else {
            Utils.showToast("Please check your internet connection");
        }
    }

    public static class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
        private ArrayList<ModelNotification> arrayList;
        ModelNotification modelNotification;
        public String videoURL = "";

        public NotificationAdapter(ArrayList<ModelNotification> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_notification, parent, false);
            return new NotificationAdapter.MyViewHolder(view);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onBindViewHolder(NotificationAdapter.MyViewHolder holder, int position) {
            // The fields are written on every bind, so the value left after binding is that of the
            // most recent item.
            modelNotification = arrayList.get(position);
            // Holders are recycled, so every optional view is hidden first and only the views for
            // this item's type are shown again.
            holder.tvMsg.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            holder.progressBar1.setVisibility(View.GONE);
            holder.imgVideo.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.GONE);
            holder.progressBarV.setVisibility(View.GONE);

            holder.tvTitle.setText(modelNotification.title);

            // Types are compared case-sensitively; an unknown type shows only the title.
            if (modelNotification.type.equals("text")) {
                holder.tvMsg.setText(modelNotification.message);
                holder.tvMsg.setVisibility(View.VISIBLE);
            } else if (modelNotification.type.equals("image")) {
                // For images the message is a server path joined to MainUrl with a slash; for
                // example "img/a.jpg" becomes MainUrl + "/img/a.jpg".
                final String imageURL = InitAPI.MainUrl + "/" + modelNotification.message;

                Utils.setImageGlide(ctx, imageURL, holder.progressBar1, holder.img);
                holder.img.setVisibility(View.VISIBLE);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ctx, ImageViewerActivity.class);
                        i.putExtra("IMAGE", imageURL);
                        ctx.startActivity(i);
                    }
                });
            } else if (modelNotification.type.equals("video")) {
                videoURL = modelNotification.message;
                String[] separated = videoURL.split("=");
                final String imageURL = "http://img.youtube.com/vi/" + separated[separated.length-1] + "/mqdefault.jpg";

                Utils.setImageGlide(ctx, imageURL, holder.progressBarV, holder.imgVideo);
                holder.imgVideo.setVisibility(View.VISIBLE);
                holder.imgPlay.setVisibility(View.VISIBLE);
            }

            // Keep the URL of the item being bound, not of the last bound item
            final String youTubeURL = videoURL;
            holder.imgVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets whichever installed app handles the link open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(youTubeURL));
                    ctx.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();

        }

        /**
         * Looks up the cell's views once per holder so binds reuse them.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvMsg, tv_date, tvTitle;
            public ImageView img, imgVideo, imgPlay;
            public LinearLayout llMain;
            public ProgressBar progressBar1, progressBarV;

            public MyViewHolder(View view) {
                super(view);
                tvMsg = view.findViewById(R.id.txtMsg);
                tvTitle = view.findViewById(R.id.txtTitle);
                img = view.findViewById(R.id.img);
                progressBar1 = view.findViewById(R.id.progressBar1);
                imgVideo = view.findViewById(R.id.imgVideo);
                imgPlay = view.findViewById(R.id.imgPlay);
                progressBarV = view.findViewById(R.id.progressBarV);
            }
        }
    }
}
