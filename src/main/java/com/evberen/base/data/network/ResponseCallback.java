/*
 * Receives a finished request's body text and status, or "-1" and -1.
 */
package com.evberen.base.data.network;

public interface ResponseCallback {
    void onResult(String response, int errorCode);
}
