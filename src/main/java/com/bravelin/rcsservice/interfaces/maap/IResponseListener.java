/*
 * Receives one response: a boxed status code, the body, its ETag and Cache-Control.
 */
package com.bravelin.rcsservice.interfaces.maap;

public interface IResponseListener {
    void onDataReceived(Long statusCode, String data, String etag, String cacheControl);
}
