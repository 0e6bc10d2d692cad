package com.obvavo.retrofitwrapper;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call to the backend: its id, URL and JSON body go out as a POST, and the reply's text comes
 * back to the listener on the main thread, with the extras that the sender attached.
 */
public class WebRequest {

    /** Receives each finished request, successful or not, on the main thread. */
    public interface ResponseListener {
        void onWebRequestResponse(WebRequest webRequest);
    }

    public static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final int webRequestId;
    private final String url;
    private final String body;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> extraData = new HashMap<>();
    private String responseString;

    public WebRequest(int webRequestId, String url, String body) {
        this.webRequestId = webRequestId;
        this.url = url;
        this.body = body;
    }

    public int getWebRequestId() {
        return webRequestId;
    }

    public void addHeader(String name, String value) {
        if (value != null) headers.put(name, value);
    }

    public void addExtra(String key, Object value) {
        extraData.put(key, value);
    }

    public Object getExtraData(String key) {
        return extraData.get(key);
    }

    /** The reply read as the given model, or null when there is none or it is not that JSON. */
    public <T> T getResponsePojo(Class<T> cls) {
        try {
            return responseString == null ? null : new Gson().fromJson(responseString, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void send(ResponseListener listener) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(body, JSON));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onWebRequestResponse(WebRequest.this));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    responseString = r.body().string();
                } catch (IOException e) {
                    // a reply cut off in its body is handed on as none, as onFailure does
                }
                main.post(() -> listener.onWebRequestResponse(WebRequest.this));
            }
        });
    }
}
