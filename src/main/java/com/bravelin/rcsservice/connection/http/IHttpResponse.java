package com.bravelin.rcsservice.connection.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Defines the callback listeners for an asynchronous HTTP request.
 *
 */
public interface IHttpResponse {
    /**
     * Called when an HTTP response is received from the server.
     *
     * @param responseCode The HTTP status code of the response.
     * @param headers The response headers.
     * @param response The raw response stream.
     * @param connectionInfo Information about the underlying connection.
     * @return A `ResultStatus` indicating how the response was handled.
     */
    ResultStatus onResponse(int responseCode, Map<String, List<String>> headers, InputStream response,
            ConnectionInfo connectionInfo);
    /**
     * Handle HTTP failure.
     *
     * @param reasonCode Reason for the failure.
     */
    void onFailed(HttpClientBase.ReasonCode reasonCode);
}
