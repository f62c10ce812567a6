package com.bravelin.rcsservice.connection.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Describes an HTTP request: target URL, method, headers and content.
 */
public interface IHttpRequest {
    /**
     * Throws when the request's address does not form a valid URL.
     */
    URL getUrl() throws MalformedURLException;

    Method getMethod();

    Map getHeaders();

    ContentInfo getContentInfo();
}
