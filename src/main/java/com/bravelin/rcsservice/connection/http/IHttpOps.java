package com.bravelin.rcsservice.connection.http;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Provides a structured way to define all necessary components of an HTTP request, including
 * endpoint details, headers, parameters, and request body. Implementations of this interface
 * encapsulate the logic for constructing specific types of HTTP requests.
 *
 */
public interface IHttpOps {
    HashMap getHeaders();

    HashMap getParameters();

    Method getMethod();

    long getContentLen();

    /**
     * Writes the next part of the body to out. Returns a progress value for listeners, or -1 once
     * the body is complete.
     */
    long fillRequestBody(OutputStream out);

    String getProtocol();

    String getFqdn();
}
