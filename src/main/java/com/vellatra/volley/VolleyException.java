/*
 * Checked exception whose message reports a failed request to ResponseCallback.onFailure.
 */
package com.vellatra.volley;

public class VolleyException extends Exception{
    public VolleyException(String message) {
        super(message);
    }
}
