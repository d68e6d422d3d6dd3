/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which Maven Central does not
 * serve: only the members this app calls. Requests are real HTTP through OkHttp 3, and listeners
 * are answered on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient client;

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    public static ANRequest get(String url) {
        return new ANRequest(client, url, false);
    }

    public static ANRequest post(String url) {
        return new ANRequest(client, url, true);
    }
}
