// Replacement for VolleyPlus's Response (stubs/, see README): the listeners a request answers.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Unlike Volley's Response, this holds no result or error, only the two listener interfaces.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
