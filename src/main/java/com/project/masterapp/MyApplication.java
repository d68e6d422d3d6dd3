/*
 * Keeps the application context in a static field for code that has no Context, and sets up
 * AndroidNetworking once when the process starts.
 */
package com.project.masterapp;

import android.app.Application;
import android.content.Context;

import com.androidnetworking.AndroidNetworking;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AndroidNetworking.initialize(context);
    }

    public static Context getAppContext() {
        return context;
    }
}
