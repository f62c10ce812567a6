/*
 * Base class for directory search operations sent as HTTP GET. It fills the MaapHttpOps hooks: the
 * method is GET, an Authorization header is added once one has been computed, and the FQDN and
 * protocol come lazily from the subclass's computeFqdn. request() builds new properties and a new
 * HttpClient, then sends asynchronously with this object as both the operation and the listener.
 * The status-specific methods handle outcomes: on200Ok hands the body stream to
 * ResponseReaderAsync with a listener the subclass provides. onNetworkAuthenticationRequired turns
 * the WWW-Authenticate challenge into an Authorization value, which the next request sends in its
 * headers.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.interfaces.maap.IResponseListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class DirectorySearchOpsBase extends MaapHttpOps {
    static final String GET = "GET";
    /**
     * 30 seconds, expressed in milliseconds.
     */
    static final int RETRY_TIMEOUT = 30 * 1000;
    HttpClient mHttpClient;
    MaapHttpProperties mProperties;
    String mFqdn = null;
    String mProtocol = null;
    /**
     * Stays null until a challenge has been answered; while it is null or empty, no Authorization
     * header is sent.
     */
    String mAuthorization = null;
    int mDefaultRetryCounter = 0;
    int mRetryCounter;
    /**
     * Counts challenges across requests on this instance; after the first, it only adds a log
     * line.
     */
    int mAuthenticationCounter = 0;
    MaapHttpAuthenticate mMaapHttpAuthenticate;

    public DirectorySearchOpsBase(Context context, int slotId) {
        super(context, slotId);
        mMaapHttpAuthenticate = new MaapHttpAuthenticate(context, slotId);
    }

    /**
     * Must set mFqdn and mProtocol. If mFqdn stays null, onGetFqdn and onGetProtocol call this
     * again each time.
     */
    abstract void computeFqdn();

    abstract ResponseListener createResponseListener();

    @Override
    protected void onHttpFail(HttpReasonCode errorCode) {
        String logMsg = "onHttpFail, errorCode: " + errorCode;
        SLogger.dbg(TAG, mSlotId, logMsg);
    }

    @Override
    protected void onResponseReceived(int responseCode, Map headersMap, InputStream responseBody) {
    }

    @Override
    protected long onFillRequestBody(OutputStream httpOutStream) {
        // Writes nothing to the stream and returns -1, the same value getContentLen reports.
        return -1;
    }

    @Override
    protected HashMap onGetParametersMap() {
        return null;
    }

    @Override
    protected HashMap onGetHeadersMap() {
        String logMsg = "onGetHeadersMap";
        SLogger.dbg(TAG, mSlotId, logMsg);
        HashMap headerMap = new HashMap();
        // The first request goes out without credentials; a header is added only after
        // onNetworkAuthenticationRequired has stored a value.
        if(!StringUtil.isEmpty(mAuthorization)) {
            headerMap.put(MaapHttpProperties.HEADER_AUTHORIZATION, mAuthorization);
        }
        return headerMap;
    }

    @Override
    protected Method onGetMethodEnum() {
        String logMsg = "onGetMethodEnum";
        SLogger.dbg(TAG, mSlotId, logMsg);
        return Method.GET;
    }

    @Override
    protected String onGetFqdn() {
        if (mFqdn == null) {
            computeFqdn();
        }
        String logMsg = "onGetFqdn mFqdn: " + mFqdn;
        SLogger.dbg(TAG, mSlotId, logMsg);
        return mFqdn;
    }

    @Override
    protected String onGetProtocol() {
        // Tests mFqdn rather than mProtocol because computeFqdn sets both together.
        if (mFqdn == null) {
            computeFqdn();
        }
        String logMsg = "onGetProtocol, mProtocol: " + mProtocol;
        SLogger.dbg(TAG, mSlotId, logMsg);
        return mProtocol;
    }

    @Override
    protected void onRequest() {
        SLogger.dbg(TAG, mSlotId, " onRequest");
        // Each request gets a new client. closeConnection acts on the latest one and needs
        // request() to have run first, since mHttpClient is only assigned here.
        mProperties = new MaapHttpProperties(mSlotId);
        mHttpClient = new HttpClient(mContext, mSlotId);
        mHttpClient.sendRequestAsync(this, this);
    }

    public void request() {
        SLogger.dbg(TAG, mSlotId, "request triggered");
        onRequest();
    }

    public void closeConnection() {
        String logMsg = "closeConnection in ChatBotInfoOps";
        SLogger.dbg(TAG, mSlotId, logMsg);
        mHttpClient.closeConnection();
    }

    public void on200Ok(Map headerMap, InputStream httpInputStream) {
        SLogger.dbg(TAG, mSlotId, "on200Ok");
        ResponseListener listener = createResponseListener();
        // A new listener is made for each response, and the body is read asynchronously instead of
        // on the callback thread.
        new ResponseReaderAsync(mSlotId, httpInputStream, listener, headerMap).executeAsync();
    }

    public void on206PartialContent(Map headerMap, InputStream httpInputStream) {
        // The partial-content body is only logged and is not read.
        SLogger.dbg(TAG, mSlotId, "on206PartialContent");
    }

    public void onNetworkAuthenticationRequired(Map headerMap) {
        String logMsg = "onNetworkAuthenticationRequired";
        SLogger.dbg(TAG, mSlotId, logMsg);
        mAuthenticationCounter++;
        if (mAuthenticationCounter > 1) {
            logMsg = "Authetication failed with already authentication header, Use updated value from AC and retry";
            SLogger.dbg(TAG, mSlotId, logMsg);
        }
        String authHeader = HeaderUtil.toHeaderString(headerMap, MaapHttpProperties.HEADER_WWW_AUTHENTICATE);
        // mFqdn is passed as the request target to the digest computation. The result is only
        // stored, so it takes effect only when request() is called again.
        mAuthorization = mMaapHttpAuthenticate.getAuthorization(authHeader, Method.GET.toString(), mFqdn);
    }


    public MaapHttpProperties getProperties() {
        return mProperties;
    }

    /**
     * Marker base for the listeners that subclasses return from createResponseListener.
     */
    abstract static class ResponseListener implements IResponseListener {

    }
}
