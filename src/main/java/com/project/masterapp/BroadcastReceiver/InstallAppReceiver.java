/*
 * Handles a broadcast whose data URI names a package. It looks up that package's installed APK and
 * logs its size in KiB. Only when Preferences holds the click flag does it call API.Credit with
 * the package name and size, and then it clears the flag. Every failure is caught and logged.
 */
package com.project.masterapp.BroadcastReceiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.project.masterapp.Util.API;
import com.project.masterapp.Util.Preferences;

import java.io.File;

public class InstallAppReceiver extends BroadcastReceiver {

    String packageName = "";
    Context mContext = null;

    public InstallAppReceiver() {
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent != null){
                mContext = context;
                // For a package: URI the scheme-specific part is the bare package name. An intent
                // without data throws here and lands in the outer catch.
                packageName = intent.getData().getSchemeSpecificPart();
                Log.d("package_name", packageName + "");
                if (packageName != null || packageName != "" || !packageName.equalsIgnoreCase("")){

                    PackageManager packageManager = mContext.getPackageManager();
                    ApplicationInfo applicationInfo = null;

                    try {
                        applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    final File file = new File(applicationInfo.publicSourceDir);
                    // Integer division truncates; for example, a 1,500,000-byte APK gives 1464.
                    long SIZE = (file.length())/1024;

                    Log.d("SIZE", SIZE + "");

                    Preferences preferences = new Preferences(mContext);
                    boolean isClick = preferences.getPRE_ClickBool();

                    if (isClick){
                        API.Credit(mContext, "3", packageName, String.valueOf(SIZE));
                        // Clearing the flag right after crediting means a second broadcast without
                        // a new click credits nothing.
                        preferences.setPRE_ClickBool(false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("package_name", e.toString() + "");
        }
    }
}
