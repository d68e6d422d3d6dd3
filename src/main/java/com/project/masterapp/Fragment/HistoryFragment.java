/*
 * Shows the signed-in user's wallet transfer history as a list. When the view is created, it loads
 * ads into two banner containers and looks up the list and error views. It then fetches the
 * history from the server with the stored bearer token, showing a loader while the call runs. A
 * successful reply is parsed into ModelHistory rows and handed to the inner adapter, which binds
 * each row's mobile number, date, amount and status. A reply flagged "false", or a failed request,
 * swaps the list for the error view instead.
 */
package com.project.masterapp.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.Model.ModelHistory;
import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {

    Context ctx;
    RecyclerView recyclerView;
    View llError;
    /**
     * Loader started by requestHistoryAPI, kept in a field so that either response callback can
     * dismiss it.
     */
    Dialog progressDialog = null;

    public static String ALL = "all";
    public static String PENDING = "pending";
    public static String TRANSFER = "transfer";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ctx = getActivity();
        Ads.adLoad(ctx, view.findViewById(R.id.llBanner), view.findViewById(R.id.llBannerTop));
        // init must run before requestHistoryAPI, because the callbacks write to recyclerView and
        // llError.
        init(view);
        requestHistoryAPI(ctx);

        return view;
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.lvData);
        llError = view.findViewById(R.id.llError);
    }


    /**
     * Fetches the history once per call and builds a new adapter from the result. When the device
     * is offline, it only shows a toast and leaves the views as they are.
     */
    public void requestHistoryAPI(final Context ctx) {
        if (Utils.isOnline(ctx)) {
            progressDialog = Utils.startLoader(ctx);

            final Preferences preferences = new Preferences(ctx);
            // A fresh list on each call, captured by the callback, so a repeated call never
            // appends to rows from an earlier one.
            final List<ModelHistory> historyList = new ArrayList<>();
            AndroidNetworking.get(InitAPI.GetWallets)
                    .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // The loader is dismissed first, so it closes even when the parsing
                            // below fails.
                            Utils.stopLoader(progressDialog);
                            // A null body leaves both views unchanged.
                            if (response != null && response != "") {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    String flag = object.getString("flag");
                                    // A reply without a "message" key throws here and ends in the
                                    // catch below, so neither the list nor the error view is
                                    // changed.
                                    object.getString("message");
                                    // Any flag other than "false" (case ignored) counts as
                                    // success, so "true" and "1" both lead to the list branch.
                                    if (flag.equalsIgnoreCase("false")) {
                                        llError.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        // Each element must carry all six keys. A single missing
                                        // key throws and discards the whole batch, since the
                                        // adapter is only set after the loop.
                                        JSONArray dataArray = object.getJSONArray("data");
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            ModelHistory modelHistory = new ModelHistory();
                                            modelHistory.wallet_name = dataArray.getJSONObject(i).getString("wallet_name");
                                            modelHistory.mobile_no = dataArray.getJSONObject(i).getString("mobile_no");
                                            modelHistory.amount = dataArray.getJSONObject(i).getString("amount");
                                            modelHistory.status = dataArray.getJSONObject(i).getString("status");
                                            modelHistory.date = dataArray.getJSONObject(i).getString("date");
                                            modelHistory.transaction_date = dataArray.getJSONObject(i).getString("transaction_date");

                                            historyList.add(modelHistory);
                                        }
                                        llError.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // The layout manager and item animator are set anew on
                                        // every successful load.
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                                        // The adapter keeps this list itself, so the rows are
                                        // exactly what was parsed on this call.
                                        HistoryAdapter adapter = new HistoryAdapter(historyList);
                                        recyclerView.setAdapter(adapter);
                                    }

                                } catch (JSONException e) {
                                    // A parse failure keeps whatever the views showed before; the
                                    // loader is already closed.
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // A network or HTTP failure dismisses the loader and shows the error
                            // view in place of the list.
                            Utils.stopLoader(progressDialog);
                            llError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            Log.d("API", anError.toString());
                        }
                    });
        } else {
            Utils.showToast("Please check your internet connection");
        }
    }


    /**
     * Binds ModelHistory rows to cell_history items. It keeps a reference to the list it is given
     * rather than a copy.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        private List<ModelHistory> historyList;

        /**
         * Holds the cell's views, looked up once per inflated item so that binding does not search
         * the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvMobile;
            public TextView tvDate;
            public TextView tvAmount;
            public LinearLayout llMain;
            public ImageView iv_pending;
            public TextView Tv_pending;

            public MyViewHolder(View view) {
                super(view);
                tvMobile = view.findViewById(R.id.tvMobile);
                tvDate = view.findViewById(R.id.tvDate);
                tvAmount = view.findViewById(R.id.tvAmount);
                llMain = view.findViewById(R.id.llMain);
                iv_pending = view.findViewById(R.id.iv_pending);
                Tv_pending = view.findViewById(R.id.Tv_pending);

            }
        }


        public HistoryAdapter(List<ModelHistory> historyList) {
            this.historyList = historyList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_history, parent, false);
            return new MyViewHolder(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Only mobile_no, amount, date and status are shown. The amount gets an "Rs." prefix,
            // so "250" displays as "Rs.250".
            ModelHistory modelHistory = historyList.get(position);
            String mobile_no = modelHistory.mobile_no;
            String amount = "Rs." + modelHistory.amount;
            String date = modelHistory.date;
            String status = modelHistory.status;

            holder.tvMobile.setText(mobile_no);
            holder.tvDate.setText(date);
            holder.tvAmount.setText(amount);

            // Status "1" shows "Completed" with a check icon, and "0" shows "Pending" with an
            // hourglass. Any other value sets neither the label nor the icon.
            if (status.equalsIgnoreCase("1")) {
                holder.Tv_pending.setText("Completed");
                holder.iv_pending.setImageResource(R.drawable.checked);

            } else if (status.equalsIgnoreCase("0")) {

                holder.iv_pending.setImageResource(R.drawable.hourglass);
                holder.Tv_pending.setText("Pending");
            }
        }

        @Override
        public int getItemCount() {
            // Row count is the size of the list passed in, so an empty "data" array gives an
            // empty, visible list rather than the error view.
            return historyList.size();
        }
    }
}
