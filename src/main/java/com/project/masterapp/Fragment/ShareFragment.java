/*
 * Shows the user's referral code and lets them share an invitation or copy the code. The code is
 * read from Preferences into tvRefer when the view is created. Tapping the share card opens a
 * chooser with text that names the app, links its store page by package name and adds the code.
 * Tapping the code copies it to the clipboard.
 */
package com.project.masterapp.Fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;
import com.project.masterapp.Util.Preferences;
import com.project.masterapp.Util.Utils;

public class ShareFragment extends Fragment implements View.OnClickListener {

    Context ctx;
    TextView tvRefer;
    CardView cvShare;
    TextView tv_intro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        ctx = getActivity();
        Ads.adLoad(ctx,view.findViewById(R.id.llBanner),view.findViewById(R.id.llBannerTop));
        init(view);
        Preferences preference = new Preferences(ctx);
        tvRefer.setText(preference.getPRE_Referral());
        return view;
    }

    private void init(View view) {
        cvShare = view.findViewById(R.id.cvShare);
        tv_intro = view.findViewById(R.id.tv_intro);
        // The intro line is built from the app_name string resource, so it follows the app's
        // label.
        tv_intro.setText("Let Me Introduce " + getString(R.string.app_name));
        tvRefer = view.findViewById(R.id.tvReferal);
        tvRefer.setOnClickListener(this);
        cvShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Utils.animationPopUp(v);
        // Built on every click, including a copy. It reads the code from tvRefer, trimmed, rather
        // than from Preferences.
        String share = "Hello,  This is " + getString(R.string.app_name)+" about Earning, Please try it...\n\n Url : https://play.google.com/store/apps/details?id=" + ctx.getPackageName()+"\n\n Referral Code : "+tvRefer.getText().toString().trim();
        switch (id) {

            case R.id.cvShare:
                Utils.animationPopUp(cvShare);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Asks the system to remove the chosen activity from this task when the task is
                // reset, for example when it is relaunched from the launcher.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(i, "Share App"));
                break;

            case R.id.tvReferal:
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip takes tvRefer's current text untrimmed, whereas the share text trims
                // it.
                ClipData clip = ClipData.newPlainText("label", tvRefer.getText());
                clipboard.setPrimaryClip(clip);
                Utils.showToast("Referal Code Copied");
                break;
        }
    }


}
