// Replacement for VolleyPlus's RequestQueue (stubs/, see README): sends each request over HTTP on
// a thread of its own and hands the body or a VolleyError to the request on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Unlike Volley, which sends through a fixed pool of dispatcher threads with a response cache and
 * retries, each add here starts a thread of its own and sends at once, with no cache and no retry.
 */
public class RequestQueue {
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        new Thread(() -> {
            try {
                T response = request.parseResponse(send(request));
                mainThread.post(() -> request.deliverResponse(response));
            } catch (Exception e) {
                VolleyError error = e instanceof VolleyError ? (VolleyError) e : new VolleyError(e);
                mainThread.post(() -> request.deliverError(error));
            }
        }).start();
        return request;
    }

    private static byte[] send(Request<?> request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setRequestMethod(Request.METHOD_NAMES[request.getMethod()]);
        Map<String, String> params = request.getParams();
        if (params != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.append(form.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status + " from " + request.getUrl());
            }
            return connection.getInputStream().readAllBytes();
        } finally {
            connection.disconnect();
        }
    }
}
