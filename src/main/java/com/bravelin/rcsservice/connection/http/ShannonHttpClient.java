/*
 * Relies on HttpClientBase for the request and only decides where result-handling work runs.
 * handleResultStatus posts each runnable to the supplied Handler, so that work executes on the
 * Handler's Looper thread in posting order.
 */
package com.bravelin.rcsservice.connection.http;

import android.net.Network;
import android.os.Handler;

import java.io.IOException;

/**
 * An HTTP client that executes asynchronous HTTP requests.
 *
 */
public class ShannonHttpClient extends HttpClientBase {

    private final Handler mResponseHandler;

    public ShannonHttpClient(int slotId, Handler responseHandler, IHttpRequest httpRequest,
            IHttpResponse httpResponse, int connectTimeout, int readTimeout) throws IOException {
        super(slotId, httpRequest, httpResponse, connectTimeout, readTimeout);
        mResponseHandler = responseHandler;
    }

    public ShannonHttpClient(int slotId, Handler responseHandler, IHttpRequest httpRequest,
            IHttpResponse httpResponse) throws IOException {
        this(slotId, responseHandler, httpRequest, httpResponse, 0, 0);
    }

    /**
     * Variant that takes a Network, which is forwarded to the base constructor along with the
     * other arguments.
     */
    public ShannonHttpClient(int slotId, Handler responseHandler, Network network,
            IHttpRequest httpRequest, IHttpResponse httpResponse, int connectTimeout,
            int readTimeout) throws IOException {
        super(slotId, network, httpRequest, httpResponse, connectTimeout, readTimeout);
        mResponseHandler = responseHandler;
    }

    @Override
    protected void handleResultStatus(Runnable runnable) {
        // Handler.post returns false without running the runnable if the Looper has quit, and that
        // result is ignored here.
        mResponseHandler.post(runnable);
    }
}
