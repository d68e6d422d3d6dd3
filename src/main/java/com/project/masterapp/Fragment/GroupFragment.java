/*
 * Shows a two-level list of joined users. On creation it posts status 0 with the stored user id to
 * the down-line endpoint and fills the main list. Tapping a row whose total_joining is above zero
 * posts status 1 with that row's id and shows the sub-list in place of the main one. Each reply
 * appends rows to the fragment's array lists and sets a fresh adapter. The list views and
 * flagDownJoining are static, so they are shared by every instance of the fragment and reachable
 * from other classes.
 */
package com.project.masterapp.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.project.masterapp.Model.ModelGroup;
import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.Constants;
import com.project.masterapp.Util.InitAPI;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {

    Context ctx;
    Preferences preferences;

    Dialog progressDialog = null;
    public static ListView lvJoining;
    public static ListView lvSubJoining;
    /**
     * Set to true whenever the sub-list is shown; nothing in this class sets it back to false.
     */
    public static boolean flagDownJoining;
    /**
     * Rows are only appended, never cleared. A second tap adds its rows after the earlier ones in
     * subArrayList, and the new adapter shows the combined list.
     */
    ArrayList<ModelGroup> mainArrayList;
    ArrayList<ModelGroup> subArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group, container, false);

        ctx = getActivity();
        preferences = new Preferences(ctx);

        LinearLayout llBanner = view.findViewById(R.id.llBanner);
        LinearLayout llBannerTop = view.findViewById(R.id.llBannerTop);

        Ads.adLoad(ctx, llBanner, llBannerTop);

        mainArrayList = new ArrayList<ModelGroup>();
        subArrayList = new ArrayList<ModelGroup>();

        lvJoining = view.findViewById(R.id.lvJoining);
        lvSubJoining = view.findViewById(R.id.lvSubJoining);

        View emptyView = view.findViewById(R.id.llError);
        // Both lists share one empty view, so whichever list is visible and empty shows the same
        // error layout.
        lvJoining.setEmptyView(emptyView);
        lvSubJoining.setEmptyView(emptyView);

        String userId = preferences.getPRE_Id();

        // The request is asynchronous, so the visibility set below applies before the reply
        // arrives. The reply then sets visibility again.
        requestGroupAPI(getActivity(), "0", userId);
        lvSubJoining.setVisibility(View.GONE);
        lvJoining.setVisibility(View.VISIBLE);

        lvJoining.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // total_joining is a numeric string; rows with 0 are ignored, so a tap drills down
                // only when there are users below. position indexes mainArrayList, which is the
                // list backing lvJoining's adapter.
                if (Integer.parseInt(mainArrayList.get(position).total_joining) > 0){
                    String userID = mainArrayList.get(position).unique_id;
                    requestGroupAPI(getActivity(), "1", userID);
                }
            }
        });


        return view;
    }


    /**
     * Status "0" fills the main list from userID; any other value fills the sub-list. Status also
     * decides which keys each row must carry.
     */
    public void requestGroupAPI(final Activity ctx, final String Status, String userID){

        if (Utils.isOnline(ctx)) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put(Constants.status,  Status);
                jsonObject.put(Constants.user_id,  userID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posts a JSON body with the status and user id, with the stored token as the bearer
            // header.
            AndroidNetworking.post(InitAPI.getDownLine)
                    .addHeaders("Authorization", "Bearer " + preferences.getPRE_Token())
                    .addJSONObjectBody(jsonObject)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            Utils.stopLoader(progressDialog);

                            if (response != null && response != "") {
                                try {

                                    JSONObject jsonobject = new JSONObject(response);

                                    String flag = jsonobject.getString("flag");

                                    // A "false" flag in any casing hides both lists and adds no
                                    // rows.
                                    if (flag.equalsIgnoreCase("false")) {

                                        jsonobject.getString("message");
                                        lvSubJoining.setVisibility(View.GONE);
                                        lvJoining.setVisibility(View.GONE);

                                    } else {

                                        jsonobject.getString("message");
                                        JSONArray dataArray = jsonobject.getJSONArray("data");

                                        for (int i=0; i < dataArray.length(); i++){

                                            ModelGroup modelGroup = new ModelGroup();
                                            // auto_inc becomes unique_id, which a later tap posts
                                            // as the user id for the next level.
                                            modelGroup.unique_id = dataArray.getJSONObject(i).getString("auto_inc");
                                            modelGroup.user_name = dataArray.getJSONObject(i).getString("user_name");
                                            modelGroup.total_joining = dataArray.getJSONObject(i).getString("total_joining");

                                            // mobile_no is read only at status 0. A missing key
                                            // there throws and drops the rest of the reply,
                                            // including the adapter update.
                                            if (Status.equalsIgnoreCase("0")){

                                                modelGroup.mobile_no = dataArray.getJSONObject(i).getString("mobile_no");
                                                mainArrayList.add(modelGroup);
                                            }else {
                                                subArrayList.add(modelGroup);
                                            }
                                        }

                                        if (Status.equals("0") ){
                                            lvSubJoining.setVisibility(View.GONE);
                                            lvJoining.setVisibility(View.VISIBLE);
                                            // A new adapter over the whole main list is set on
                                            // every status 0 reply.
                                            lvJoining.setAdapter(new DownJoiningAdapter(ctx, mainArrayList, Status));
                                        }else {
                                            flagDownJoining = true;
                                            lvJoining.setVisibility(View.GONE);
                                            lvSubJoining.setVisibility(View.VISIBLE);
                                            // The sub-list adapter always gets "1", whichever
                                            // non-zero status was posted.
                                            lvSubJoining.setAdapter(new DownJoiningAdapter(ctx, subArrayList, "1"));
                                        }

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

    /**
     * Renders each ModelGroup as its user name and a one-based serial number. The row does not
     * show the total_joining count.
     */
    public class DownJoiningAdapter extends BaseAdapter implements ListAdapter {

        private List<ModelGroup> joiningList;
        private Context context;
        private String Status;


        public DownJoiningAdapter(Context context, List<ModelGroup> list, String Status) {
            joiningList = list;
            this.context = context;
            this.Status = Status;
        }

        @Override
        public int getCount() {
            return joiningList.size();
        }

        @Override
        public Object getItem(int pos) {
            return joiningList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0, so the item click handler relies on position alone.
            return 0;
        }

        @SuppressLint("ResourceType")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is, and both text fields are overwritten below, so no
            // stale text remains.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cell_group, null);
            }


            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvJoning = view.findViewById(R.id.tvJoining);

            tvName.setText(joiningList.get(position).user_name);
            // The number shows the row's position plus one, so the first row shows 1.
            tvJoning.setText(String.valueOf(position + 1));

            return view;
        }

    }

}
