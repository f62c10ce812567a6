/*
 * Runs the first step of an HTTP file upload: an empty POST sent asynchronously, whose response
 * decides whether the real upload step starts. onRequest marks the client's shared properties with
 * POST and hands this object to a new HttpClient, and the overridden hooks supply protocol, FQDN,
 * method, headers and body. onResponseReceived starts an FtHttpOpsFileUpload through request() on
 * 200 or 204, or on 401 when on401Unauthorized returns true. Other codes go to the 503 handler,
 * the listener's retry callback or nowhere, and the connection is closed after every response.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Upload operation
 * Step-1: empty POST request, followed by the file upload
 */
public class FtHttpOpsInitial extends FtHttpOps {
    /**
     * Assigned only in onRequest, so closeConnection and onResponseReceived depend on onRequest
     * having run first.
     */
    private HttpClient mHttpClient;

    @Override
    protected void onRequest() {
        getClient().getProperties().setMethod("POST");
        mHttpClient = new HttpClient(mContext, mSlotId);
        mHttpClient.sendRequestAsync(this, this);
    }

    @Override
    protected String onGetProtocol() {
        return getClient().getProperties().getProtocol();
    }

    public FtHttpOpsInitial(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected String onGetFqdn() {
        return getClient().getProperties().getFqdn();
    }

    @Override
    protected Method onGetMethodEnum() {
        return Method.POST;
    }

    @Override
    protected long onFillRequestBody(OutputStream out) {
        // Writes nothing to out, so the POST goes out with no body.
        return -1;
    }

    @Override
    protected HashMap onGetParametersMap() {
        return null;
    }

    @Override
    protected HashMap onGetHeadersMap() {
        // Each header is added only when its value is non-empty, so a missing user agent or an
        // unresolved authorization leaves the header out instead of sending it blank; the
        // authorization is built for "POST" with the client's FQDN as the url.
        HashMap map = new HashMap();
        String value = getProperties().getUserAgent();
        if (!isEmpty(value)) {
            map.put(FtHttpProperties.HEADER_USER_AGENT, value);
        }

        value = getProperties().getAuthorization("POST", getClient().getProperties().getFqdn());
        if (!isEmpty(value)) {
            map.put(FtHttpProperties.HEADER_AUTHORIZATION, value);
        }
        return map;
    }

    @Override
    protected void onHttpFail(FtHttpClient.ReasonCode reasonCode) {
        SLogger.dbg("[FT##]", mSlotId, "onHttpFail: " + reasonCode);
        getClient().getListener().onUploadFailInitial(reasonCode);
    }

    @Override
    public void closeConnection() {
        mHttpClient.closeConnection();
    }

    @Override
    public FtHttpClient.State getState() {
        return FtHttpClient.State.INITIAL;
    }

    @Override
    protected void onResponseReceived(int respCode, Map fields, InputStream in) {
        SLogger.dbg("[FT##]", mSlotId, "onResponseReceived, respCode: " + respCode);

        // 403 ends the flow without telling the listener, and any unlisted code, such as 500, is
        // reported through onHttpRetry.
        switch (respCode) {
            case 200:
            case 204:
                onSuccessfulResponse(fields, in);
                break;
            case 401:
                if (on401Unauthorized(fields, in)) {
                    FtHttpOpsFileUpload fileUploadOps = new FtHttpOpsFileUpload(mContext, mSlotId);
                    request(fileUploadOps);
                }
                break;
            case 403:
                // 403: no further action
                break;
            case 503:
                on503ServiceUnavailable(fields);
                break;
            default:
                getClient().getListener().onHttpRetry(respCode);
        }

        // Runs after every branch, including those that just started the upload step, so this op's
        // own client is released whatever the outcome.
        SLogger.dbg("[FT##]", mSlotId, "Calling Pdn release");
        mHttpClient.closeConnection();
    }

    private void onSuccessfulResponse(Map fields, InputStream in) {
        SLogger.dbg("[FT##]", mSlotId, "onSuccessfulResponse");
        FtHttpOpsFileUpload fileUploadOps = new FtHttpOpsFileUpload(mContext, mSlotId);
        request(fileUploadOps);
    }

    @SuppressWarnings("unused")
    private void on511NetworkAuthenticationRequired(Map fields, InputStream in) {
        SLogger.dbg("[FT##]", mSlotId, "on511NetworkAuthenticationRequired");
    }
}
