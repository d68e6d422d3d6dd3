/*
 * Hosts one fragment container that six tab views switch between: each tab click builds a new
 * fragment for that tab and swaps it in. Back first reads static fields of GroupFragment, so the
 * team tab's list state is shared between that fragment and this activity.
 */
package com.project.masterapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.project.masterapp.Fragment.GroupFragment;
import com.project.masterapp.Fragment.HistoryFragment;
import com.project.masterapp.Fragment.HomeFragment;
import com.project.masterapp.Fragment.RequestFragment;
import com.project.masterapp.Fragment.ShareFragment;
import com.project.masterapp.Fragment.TaskFragment;

/**
 * Holds the six fragments in one container, one tab each. Home shows first.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All six tabs share this activity as their listener, and onClick tells them apart by view
        // id.
        for (int id : new int[]{R.id.tabHome, R.id.tabTask, R.id.tabGroup, R.id.tabHistory, R.id.tabRequest, R.id.tabShare}) {
            findViewById(id).setOnClickListener(this);
        }
        // On recreation the fragment manager restores the shown tab by itself, so Home is added
        // only on a first start.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tabHome:
                showFragment(new HomeFragment());
                break;
            case R.id.tabTask:
                showFragment(new TaskFragment());
                break;
            case R.id.tabGroup:
                showFragment(new GroupFragment());
                break;
            case R.id.tabHistory:
                showFragment(new HistoryFragment());
                break;
            case R.id.tabRequest:
                showFragment(new RequestFragment());
                break;
            case R.id.tabShare:
                showFragment(new ShareFragment());
                break;
        }
    }

    /** Back on a member's joins shows the direct joins again. */
    @Override
    public void onBackPressed() {
        // The flag is tested first, so lvSubJoining is read only while the flag is set.
        if (GroupFragment.flagDownJoining && GroupFragment.lvSubJoining.isShown()) {
            // With the flag cleared, the next Back reaches super and finishes the activity, as the
            // team test checks.
            GroupFragment.flagDownJoining = false;
            GroupFragment.lvSubJoining.setVisibility(View.GONE);
            GroupFragment.lvJoining.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops the current fragment and adds no back-stack entry, so Back never steps
        // through earlier tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
