/*
 * Adapts the IHttpOps and HttpClient listener interfaces to protected on* hooks that subclasses
 * implement. Each public method forwards directly to its hook. A bare failure callback becomes
 * onHttpFail(INTERNAL_ERROR), and the content length is fixed at -1. onRequest is declared here as
 * the subclass entry point for sending, but nothing in this class calls it.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.IHttpOps;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class MaapHttpOps implements IHttpOps, HttpClient.IHttpClientListener {

    protected static final String TAG = "[MAAP]";
    protected Context mContext;
    protected int mSlotId;

    public MaapHttpOps(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    @Override
    public void onHttpResponse(int responseCode, Map headers, InputStream httpInputStream) {
        onResponseReceived(responseCode, headers, httpInputStream);
    }

    @Override
    public void onHttpFailed() {
        // The client's failure callback carries no detail, so every such failure is reported as
        // INTERNAL_ERROR.
        onHttpFail(HttpReasonCode.INTERNAL_ERROR);
    }

    @Override
    public void onProgressUpdate(Long value) {
        SLogger.dbg(TAG, mSlotId, "onProgress");
    }

    @Override
    public String getProtocol() {
        return onGetProtocol();
    }

    @Override
    public String getFqdn() {
        return onGetFqdn();
    }

    @Override
    public Method getMethod() {
        return onGetMethodEnum();
    }

    @Override
    public HashMap getParameters() {
        return onGetParametersMap();
    }

    @Override
    public HashMap getHeaders() {
        return onGetHeadersMap();
    }

    @Override
    public long fillRequestBody(OutputStream httpOutStream) {
        return onFillRequestBody(httpOutStream);
    }

    @Override
    public long getContentLen() {
        // Returns -1 whatever onFillRequestBody writes; subclasses cannot change it through a
        // hook.
        return -1;
    }

    protected abstract void onHttpFail(HttpReasonCode errorCode);

    protected abstract void onResponseReceived(int responseCode, Map headersMap, InputStream responseBody);

    protected abstract long onFillRequestBody(OutputStream httpOutStream);

    protected abstract HashMap onGetParametersMap();

    protected abstract HashMap onGetHeadersMap();

    protected abstract Method onGetMethodEnum();

    protected abstract String onGetFqdn();

    protected abstract String onGetProtocol();

    protected abstract void onRequest();
}
