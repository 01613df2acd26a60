// Replacement for VolleyPlus's AuthFailureError (stubs/, see README), which getParams may throw.
package com.android.volley.error;

/**
 * Only the message constructor exists, while Volley's also takes an Intent or a NetworkResponse.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
