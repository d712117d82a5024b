/*
 * Checked exception whose message reports a failed request to HttpResponseCallback.onFailure.
 */
package com.vellatra.client;

public class ClientException extends Exception{
    public ClientException(String message) {
        super(message);
    }
}
