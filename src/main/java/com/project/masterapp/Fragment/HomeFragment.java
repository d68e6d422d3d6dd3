/*
 * Inflates the home layout and fills its top and bottom banner containers through Ads.banner. It
 * makes no network request and reads no stored preferences.
 */
package com.project.masterapp.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.masterapp.R;
import com.project.masterapp.Util.Ads;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {
    Context ctx;
    TextView tvData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ctx = getActivity();
        // Each container gets its own Ads.banner call; the other fragments pass both containers to
        // Ads.adLoad at once.
        Ads.banner(ctx, view.findViewById(R.id.llBanner));
        Ads.banner(ctx, view.findViewById(R.id.llBannerTop));

        tvData = view.findViewById(R.id.tvData);

        return view;
    }
}
