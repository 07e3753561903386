/*
 * Wraps one OkHttp client for the app's requests. Each public method builds its request through
 * builder, which trims the url, may send it to the server named by a system property, and adds the
 * session cookie. The request then goes to send or sendWithCookie. Those enqueue it and return the
 * Call at once, so the caller can cancel it. send reports the body for a 2xx status and the status
 * code otherwise. sendWithCookie also passes on the reply's Set-Cookie value.
 */
package com.talsaro.android.KidApp.network;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.talsaro.android.KidApp.SugrKidApp;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends every server request through one OkHttp client. Each method enqueues its call and returns
 * it, so callbacks run on OkHttp's own threads, never on the UI thread. The stored session cookie
 * goes out as the Cookie header whenever there is one.
 */
public class SendUrl {

    /**
     * The prefix that builder rewrites; only this part of the url is swapped, and the path and
     * query stay as they are.
     */
    private static final String ORIGIN = "https://api.storyhub.example";
    /**
     * Used only by the HttpEntity post; the form posts take their content type from
     * FormEncodingBuilder.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every call of this instance, so its connection pool and dispatcher are reused;
     * each new SendUrl makes a separate client.
     */
    private OkHttpClient client;

    public SendUrl() {
        client = new OkHttpClient();
    }

    public interface HttpCallBack {
        void onSuccess(String result);

        void onFailure(String msg);
    }

    /**
     * results[0] is the body, results[1] the Set-Cookie value of the reply (null when none).
     */
    public interface HttpCallBackWithCookie {
        void onSuccess(String[] results);

        void onFailure(String msg);

        void onCookie(String cookie);
    }

    public Call get(String url, HttpCallBack callBack) {
        return send(builder(url).get().build(), callBack);
    }

    public Call post(String url, HttpCallBack callBack) {
        // OkHttp needs a body for POST, so an empty byte array with no media type is sent.
        return send(builder(url).post(RequestBody.create(null, new byte[0])).build(), callBack);
    }

    public Call post(String url, HttpEntity entity, HttpCallBack callBack) {
        byte[] body;
        try {
            // The whole entity is read into memory here, before anything is queued.
            body = EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            // On a read failure the callback runs at once on the caller's thread and null is
            // returned instead of a Call, so a caller that keeps the Call to cancel it gets null.
            callBack.onFailure(e.getMessage());
            return null;
        }
        // The body is labelled JSON whatever content type the entity itself declares.
        return send(builder(url).post(RequestBody.create(JSON, body)).build(), callBack);
    }

    public Call post(String key, String value, String url, HttpCallBack callBack) {
        RequestBody body = new FormEncodingBuilder().add(key, value).build();
        return send(builder(url).post(body).build(), callBack);
    }

    public Call post(HashMap<String, String> params, String url, HttpCallBackWithCookie callBack) {
        return sendWithCookie(builder(url).post(form(params)).build(), callBack);
    }

    /**
     * Builds and handles the request exactly like the map post above.
     */
    public Call postLogin(HashMap<String, String> params, String url, HttpCallBackWithCookie callBack) {
        return sendWithCookie(builder(url).post(form(params)).build(), callBack);
    }

    public Call delete(String url, HttpCallBack callBack) {
        return send(builder(url).delete().build(), callBack);
    }

    /**
     * Trims the url and points it at the storyhub.api server when that property is set.
     */
    private Request.Builder builder(String url) {
        url = url.trim();
        // With the property set to P, the url ORIGIN + "/albums?page=2" becomes P +
        // "/albums?page=2"; urls that do not start with ORIGIN are left alone, and so is every url
        // while the property is unset.
        String api = System.getProperty("storyhub.api");
        if (api != null && url.startsWith(ORIGIN)) {
            url = api + url.substring(ORIGIN.length());
        }
        Request.Builder builder = new Request.Builder().url(url);
        // The stored cookie is a whole Set-Cookie value; only its name=value part goes back.
        if (SugrKidApp.sugrSDKHelper != null && SugrKidApp.sugrSDKHelper.getCookie() != null) {
            // Example: a stored value "sid=abc; Path=/; HttpOnly" is sent as "sid=abc". Only the
            // first name=value pair is kept, so a stored value with several cookies sends just the
            // first.
            builder.header("Cookie", SugrKidApp.sugrSDKHelper.getCookie().split(";")[0].trim());
        }
        return builder;
    }

    private RequestBody form(HashMap<String, String> params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // HashMap iteration order is unspecified, so the order of the form fields may differ from
        // the order in which they were put into the map.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return form.build();
    }

    private Call send(Request request, final HttpCallBack callBack) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Called for network errors and for cancelled calls; e.getMessage() may be null
                // and is passed on unchanged.
                callBack.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read in full before the status is checked; string() also closes it,
                // so error replies are consumed as well.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callBack.onSuccess(body);
                } else {
                    // Only the status code reaches the caller; the error body read above is
                    // dropped.
                    callBack.onFailure("HTTP " + response.code());
                }
            }
        });
        return call;
    }

    private Call sendWithCookie(Request request, final HttpCallBackWithCookie callBack) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callBack.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                // OkHttp's header returns the last Set-Cookie line when there are several, and
                // null when there is none.
                String cookie = response.header("Set-Cookie");
                // A failed status gives only onFailure, even when the reply sets a cookie.
                if (!response.isSuccessful()) {
                    callBack.onFailure("HTTP " + response.code());
                    return;
                }
                if (cookie != null) {
                    // onCookie runs before onSuccess, so the cookie has already been handed over
                    // when onSuccess runs.
                    callBack.onCookie(cookie);
                }
                callBack.onSuccess(new String[]{body, cookie});
            }
        });
        return call;
    }
}
