/*
 * Sends a GET to the file-transfer server for an upload identified by its transfer id, to resume
 * an interrupted upload. onGetFqdn builds the URL from the configured address, the transfer id and
 * the suffix held by the client's getDlUlInfo, and stores it in mFqdn, which onGetHeadersMap then
 * uses to compute the Authorization header. Each response code is mapped to a listener callback, a
 * new ops object or no action. A 200 OK with an XML body is routed by the client's UlResumeState:
 * ULINFO to onFtResumeDoc, DLINFO to onFileUploadSuccess.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This can receive either XML body for GET request or final 200 response
 * 1. If it receive 200 OK for GET request, pass it to client via onFtResumeDoc ()
 * 2. If it receive 200 OK for Final request, call onFileUploadSuccess().
 */
public class FtHttpOpsFileUlResume extends FtHttpOps {
    /**
     * TID_START opens a query on an address without one; TID_APPEND extends an address that
     * already has a query.
     */
    private static final String TID_START = "?tid=";
    private static final String TID_APPEND = "&tid=";
    private String mFqdn;

    public FtHttpOpsFileUlResume(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        // A new HttpClient is created for every request sent by this ops object.
        new HttpClient(mContext, mSlotId).sendRequestAsync(this, this);
    }

    @Override
    protected String onGetProtocol() {
        return getClient().getProperties().getProtocol();
    }

    @Override
    protected String onGetFqdn() {
        FileInfo fileInfo = getClient().getFileInfo();
        // Example: address "srv/ul", transfer id "abc" and suffix "&get_upload_info" give
        // "srv/ul?tid=abc&get_upload_info"; an address "srv/ul?x=1" gives
        // "srv/ul?x=1&tid=abc&get_upload_info".
        if (getClient().getProperties().getFqdn().contains("?")) {
            mFqdn = getClient().getProperties().getFqdn() + TID_APPEND +
                    fileInfo.getTransferId() + getClient().getDlUlInfo();
        } else {
            mFqdn = getClient().getProperties().getFqdn() + TID_START +
                    fileInfo.getTransferId() + getClient().getDlUlInfo();
        }
        // Kept in mFqdn because the Authorization header is computed from the same URL.
        return mFqdn;
    }
    @Override
    protected Method onGetMethodEnum() {
        return Method.GET;
    }

    @Override
    protected long onFillRequestBody(OutputStream outputStream) {
        SLogger.dbg("[FT##]",mSlotId, "onFillRequestBody ");
        // Writes nothing and returns -1, as a GET has no body.
        return -1;
        //Nothing to do GET
    }

    @Override
    protected HashMap onGetParametersMap() {
        //Nothing to do for GET
        SLogger.dbg("[FT##]",mSlotId, "onGetParametersMap ");
        return null;
    }

   /**
     * Headers:
     * 1. user-Agent
     * 2. Authorization
     *
     * @return Map
     */
    @Override
    protected HashMap onGetHeadersMap() {
        HashMap<String, String> headers = new HashMap<>();

        String userAgent = getProperties().getUserAgent();
        if (!isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }

        // The Authorization value depends on mFqdn, so it is null unless onGetFqdn ran first on
        // this instance.
        String authorization = getProperties().getAuthorization("GET", mFqdn);
        if (!isEmpty(authorization)) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }

    @Override
    public FtHttpClient.State getState() {
        // Reports UPLOADRESUME, one of the states FtHttpHelper.resumeFile sends back through
        // upLoadResume.
        return FtHttpClient.State.UPLOADRESUME;
    }

    @Override
    protected void onHttpFail(FtHttpClient.ReasonCode reason) {
        // Transport-level failures are reported to the listener as upload failures.
        getClient().getListener().onUploadFail(reason);
    }

    @Override
    protected void onResponseReceived(int respCode, Map headerMap, InputStream inputStream) {
        SLogger.dbg("[FT##]",mSlotId, "onResponseReceived, respCode: " + respCode);
        switch (respCode) {
            case 200:
                on200Ok(headerMap, inputStream);
                break;

            case 410:
            // Both 404 and 410 mean the server has no partial file, and the listener is asked to
            // retry with the response code.
            case 404:
                SLogger.dbg("[FT##]", mSlotId, "File does not exist in the server. Start upload from the beginning.");
                getClient().getListener().onHttpRetry(respCode);
                break;

            case 401:
                // When the challenge is handled, a fresh instance resends the query with
                // credentials.
                if (on401Unauthorized(headerMap, inputStream)) {
                    // If on401Unauthorized returns false, nothing further is sent.
                    request(new FtHttpOpsFileUlResume(mContext, mSlotId));
                }
                break;

            case 403:
                // 403 fails the transfer with NO_RETRIES.
                getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED, FtHttpClient.ReasonCode.NO_RETRIES);
                break;

            // 406 and 409 are ignored, with no callback to the listener.
            case 406:
                break;

            case 409:
                break;

            case 511:
                // 511 only logs.
                on511NetworkAuthenticationRequired(headerMap, inputStream);
                break;

            case 500:
                onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
                break;

            default:
                // Any other code, for example 302, fails the transfer as UNHANDLED_RESPONSE.
                getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED, FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
                break;
        }
    }

    /**
     * This can receive either XML body for GET request or final 200 response
     * 1. If it receive 200 OK for GET request, pass it to client via onFtResumeDoc ()
     * 2. If it receive 200 OK for Final request, call onFileUploadSuccess().
     */
    private void on200Ok(Map headerMap, InputStream inputStream) {
        SLogger.dbg("[FT##]",mSlotId, "on200Ok");
        // Keys and values are walked with two iterators in parallel, which pairs them correctly
        // only because a Map's keySet and values views iterate in the same order.
        Iterator<String> itr = headerMap.keySet().iterator();
        Iterator<Object> valueItr = (Iterator<Object>) headerMap.values().iterator();
        while (itr.hasNext()) {
            SLogger.dbg("[FT##]",mSlotId, " " + itr.next() + ": " + valueItr.next());
        }

        String mimeType    = HeaderUtil.toHeaderString(headerMap, "Content-Type");
        String encoding    = HeaderUtil.toHeaderString(headerMap, "Content-Encoding");
        String contentLen  = HeaderUtil.toHeaderString(headerMap, "Content-Length");

        // A missing or zero Content-Length means no upload info, so a new FtHttpOpsInitial starts
        // the upload over; a non-numeric length makes parseInt throw NumberFormatException.
        if (isEmpty(contentLen) || (Integer.parseInt(contentLen) == 0)) {
            SLogger.dbg("[FT##]",mSlotId, "XML body does not exist");
            request(new FtHttpOpsInitial(mContext, mSlotId));
            return;
        }

        // Check MimeType
        if (isEmpty(mimeType)) {
            // A body without a Content-Type is dropped with no callback.
            return;
        }

        if (!isEmpty(encoding)) {
            // Encoding is only logged; the stream is passed on as received.
            SLogger.dbg("[FT##]",mSlotId, "need implement encoding: " + encoding);
        }

        // Any type containing "xml", such as "application/xml" or "text/xml", is accepted; other
        // types are logged as errors and dropped.
        if (mimeType.contains("xml")) {
            if (inputStream != null) {
                SLogger.dbg("[FT##]",mSlotId, "got xml content");
                // A body arriving in any state other than ULINFO or DLINFO is dropped;
                // upLoadResume sets ULINFO before sending.
                if(getClient().getUlResumeState() == FtHttpClient.UlResumeState.ULINFO) {
                    SLogger.dbg("[FT##]", mSlotId, "received 200 OK for upload info");
                    getClient().getListener().onFtResumeDoc(inputStream);
                }else if(getClient().getUlResumeState() == FtHttpClient.UlResumeState.DLINFO) {
                    SLogger.dbg("[FT##]", mSlotId, "received 200 OK for download info");
                    getClient().getListener().onFileUploadSuccess(inputStream);
                }
            }
        } else {
            SLogger.err("[FT##]",mSlotId, "unknown mimeType: " + mimeType);
        }
    }

    private void on511NetworkAuthenticationRequired(Map headerMap, InputStream inputStream) {
        SLogger.dbg("[FT##]",mSlotId, "on511NetworkAuthenticationRequired");
    }

}
