// Replacement for VolleyPlus's Request (stubs/, see README): an HTTP request that RequestQueue
// sends, with its method, its form parameters and its listeners.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.Map;

/**
 * Only GET and POST exist here, while Volley's Request.Method also has PUT, DELETE and others;
 * METHOD_NAMES maps each code to its HTTP verb by index.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    static final String[] METHOD_NAMES = {"GET", "POST"};

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The form body; null sends none. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected abstract T parseResponse(byte[] body);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
