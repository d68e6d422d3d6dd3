/*
 * Stand-in for Fast Android Networking (see AndroidNetworking): one request, built in place and
 * sent by getAsString through OkHttp.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Request.Builder builder;
    private final boolean post;
    private String body = "{}";

    public ANRequest(OkHttpClient client, String url, boolean post) {
        this.client = client;
        this.builder = new Request.Builder().url(url);
        this.post = post;
    }

    public ANRequest addHeaders(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    public ANRequest addJSONObjectBody(JSONObject json) {
        body = json.toString();
        return this;
    }

    /**
     * The priority is ignored in this stub, unlike Fast Android Networking, which uses it to order
     * queued requests.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    /**
     * Returns this same object in this stub, whereas in Fast Android Networking get and post give
     * a request builder and build makes a separate ANRequest from it.
     */
    public ANRequest build() {
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        if (post) {
            builder.post(RequestBody.create(JSON, body));
        }
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String text = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            listener.onResponse(text);
                        } else {
                            listener.onError(new ANError(code, text));
                        }
                    }
                });
            }
        });
    }
}
