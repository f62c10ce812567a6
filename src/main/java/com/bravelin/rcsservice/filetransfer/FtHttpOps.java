/*
 * Base class for one step of an HTTP file transfer, handed to an FtHttpClient as both the request
 * description and the response listener. The client's IHttpOps getters and IHttpClientListener
 * callbacks are forwarded to abstract on* hooks that each subclass implements, and a subclass
 * moves the transfer on by passing a new step to request(FtHttpOps), which installs it on the same
 * client and sends. Shared helpers turn 401, 503 and unexpected responses into a next step, a
 * retry hint or a FAILED status on the client's listener. request(FtHttpClient) must run first,
 * since the response helpers reach the client through mClient.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravelin.rcsservice.authentication.HttpAuthenticate.AuthenticateType;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClient.IHttpClientListener;
import com.bravelin.rcsservice.connection.http.IHttpOps;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisioningMessage;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class FtHttpOps implements IHttpOps, IHttpClientListener {

    protected static final String TAG = "[FT##]";
    protected Context mContext;
    protected int mSlotId;
    /**
     * Bound to the main looper, so the delayed restart after auto-configuration runs on the main
     * thread.
     */
    Handler mHandler;
    private FtHttpClient mClient;
    /**
     * Holds the most recent auto-configuration listener created by performForcedAC.
     */
    HttpProxyListener mHttpProxyListener;

    public FtHttpOps(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        mHandler = new Handler(Looper.getMainLooper());
    }

    // api
    public void request(FtHttpClient httpClient) {
        mClient = httpClient;
        onRequest();
    }

    // api
    protected void request(FtHttpOps httpOps) {
        mClient.setOps(httpOps);
        mClient.request();
    }

    // api
    public void closeConnection() {

    }

    public void onCancel() {

    }

    // protected
    protected abstract void onRequest();

    // api
    public FtHttpClient.State getState() {
        return FtHttpClient.State.INVALID;
    }

    // IHttpOps
    @Override
    public String getProtocol() {
        return onGetProtocol();
    }

    // IHttpOps
    @Override
    public String getFqdn() {
        return onGetFqdn();
    }

    // IHttpOps
    @Override
    public Method getMethod() {
        return onGetMethodEnum();
    }

    // IHttpOps
    @Override
    public HashMap getParameters() {
        return onGetParametersMap();
    }

    // IHttpOps
    @Override
    public long fillRequestBody(OutputStream outputStream) {
        return onFillRequestBody(outputStream);
    }

    // IHttpOps
    @Override
    public HashMap getHeaders() {
        return onGetHeadersMap();
    }

    // IHttpClientListener
    @Override
    public void onHttpResponse(int responseCode, Map headers, InputStream is) {
        // Responses go straight to the subclass hook; status handling such as 401 or 503 is left
        // to it, using the helpers below.
        SLogger.dbg(TAG, mSlotId, "onHttpResponse");
        onResponseReceived(responseCode, headers, is);
    }

    // IHttpClientListener
    @Override
    public void onHttpFailed() {
        // A transport failure with no response is always mapped to INTERNAL_ERROR.
        SLogger.dbg(TAG, mSlotId,
                "onHttpFailed, FtHttpClient.ReasonCode.INTERNAL_ERROR", LoggerTopic.MODULE);
        onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
    }

    @Override
    public long getContentLen() {
        // Returns -1 for every step unless a subclass overrides it.
        return -1;
    }

    // IHttpClientListener
    @Override
    public void onProgressUpdate(Long progress) {
        // Progress is relayed unchanged to the client's listener.
        getClient().getListener().onProgressUpdate(progress);
    }

    // protected
    protected abstract String onGetProtocol();

    // protected
    protected abstract String onGetFqdn();

    // protected
    protected abstract Method onGetMethodEnum();

    // protected
    protected abstract HashMap onGetParametersMap();

    // protected
    protected abstract long onFillRequestBody(OutputStream outputStream);

    // protected
    protected abstract HashMap onGetHeadersMap();

    // protected
    protected abstract void onResponseReceived(int responseCode, Map headers, InputStream is);

    // protected
    protected abstract void onHttpFail(FtHttpClient.ReasonCode reasonCode);

    protected boolean isEmpty(String str) {
        // True for null and for the empty string; " " counts as not empty, since nothing is
        // trimmed.
        boolean isEmpty = (str != null && !str.isEmpty()) ? false : true;
        SLogger.dbg(TAG, mSlotId, "isEmpty: " + isEmpty);
        return isEmpty;
    }

    protected FtHttpClient getClient() {
        return mClient;
    }

    protected FtHttpProperties getProperties() {
        return mClient.getProperties();
    }

    protected void handleUnexpectedHttpMessage() {
        SLogger.dbg(TAG, mSlotId, "handleUnexpectedHttpMessage", LoggerTopic.MODULE);
        getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                FtHttpClient.ReasonCode.UNEXPECTED_HTTP_MESSAGE);
    }

    /**
     * The header value goes to parseInt, so it must be a whole number. Any other form is treated
     * as an internal error. Without the header the response is treated as an internal error.
     */
    protected void on503ServiceUnavailable(Map headers) {
        String retryAfter = HeaderUtil.toHeaderString(headers, "Retry-After");
        SLogger.dbg(TAG, mSlotId, "on503ServiceUnavailable, Trying upload after: "
                + retryAfter, LoggerTopic.MODULE);
        if (retryAfter != null) {
            try {
                // For example, Retry-After: 120 passes 120 to onUploadRetryAfter, while an HTTP
                // date or 1.5 fails parseInt and ends in INTERNAL_ERROR.
                getClient().getListener().onUploadRetryAfter(Integer.parseInt(retryAfter));
            } catch (NumberFormatException e) {
                onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
            }
        } else {
            onHttpFail(FtHttpClient.ReasonCode.INTERNAL_ERROR);
        }
    }

    /**
     * Returns true only when the challenge is DIGEST_OTHER or BASIC, leaving the next step to the
     * caller; false means this method has already acted, either by starting a GBA step or by
     * reporting UNEXPECTED_HTTP_MESSAGE.
     */
    protected boolean on401Unauthorized(Map headers, InputStream is) {
        String authenticate = HeaderUtil.toHeaderString(headers, "WWW-Authenticate");
        boolean rc = false;
        if (!isEmpty(authenticate)) {
            getProperties().setAuthenticate(authenticate);
            AuthenticateType currentScheme = getProperties().getAuthType();
            switch (currentScheme) {
                case DIGEST_GBA:
                    SLogger.dbg(TAG, mSlotId, "on401Unauthorized, return false. authenticate: "
                            + authenticate + ", currentScheme: " + currentScheme, LoggerTopic.MODULE);
                    // For GBA the challenge is also kept as the GBA auth string, then
                    // FtHttpOpsGbaAuth replaces this step on the same client.
                    getProperties().setGbaAuthString(authenticate);
                    request(new FtHttpOpsGbaAuth(mContext, mSlotId));
                    break;
                case DIGEST_OTHER:
                case BASIC:
                    SLogger.dbg(TAG, mSlotId, "on401Unauthorized, return true. authenticate: "
                            + authenticate + ", currentScheme: " + currentScheme, LoggerTopic.MODULE);
                    rc = true;
                    break;
                // Any other scheme counts as an unexpected message, the same outcome as a missing
                // header.
                default:
                    SLogger.dbg(TAG, mSlotId, "on401Unauthorized, Invalid Authentication type, return false.",
                            LoggerTopic.MODULE);
                    handleUnexpectedHttpMessage();
                    break;
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "on401Unauthorized, Header is not exist: WWW-Authenticate"
                    + "return false", LoggerTopic.MODULE);
            handleUnexpectedHttpMessage();
        }
        return rc;
    }

    protected void handleInternalError() {
        SLogger.dbg(TAG, mSlotId, "handleInternalError", LoggerTopic.MODULE);
        getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                FtHttpClient.ReasonCode.INTERNAL_ERROR);
    }

    protected void handleUnhandledResponse(int respCode) {
        SLogger.dbg(TAG, mSlotId, "handleUnhandledResponse, respCode: "
                + respCode, LoggerTopic.MODULE);
        getClient().getListener().onStatusChanged(FtHttpClientStatus.FAILED,
                FtHttpClient.ReasonCode.UNHANDLED_RESPONSE);
    }

    // Requests a forced auto-configuration; the transfer is restarted once it succeeds
    public void performForcedAC() {
        // A new listener is created on every call and replaces the one in this field. Each one
        // removes itself later.
        mHttpProxyListener= new HttpProxyListener(mSlotId);
        SLogger.dbg(TAG, mSlotId, "performForcedAC, Adding to Listener " +
                mHttpProxyListener.toString()
        );
        // The listener is registered before the request is sent, so a response delivered during
        // notifyProxyMessage still reaches it.
        IRcsServiceProxy.getInstance(mSlotId).addListener(mHttpProxyListener);
        HashMap msgMap = new HashMap();
        msgMap.put(ProvisioningMessage.INFO_RESULT, true);
        IRcsServiceProxy.getInstance(mSlotId).notifyProxyMessage(ProvisioningMessage.CONFIGURATION_REQUEST,msgMap);
    }

    /**
     * Listens on the service proxy for the outcome of one forced auto-configuration; only
     * onProxyMessage and onServiceUnpreparing act, the other callbacks log or do nothing.
     */
    class HttpProxyListener implements IRcsServiceProxyListener {

        /**
         * Shadows the outer mSlotId; both carry the slot given when the listener was created.
         */
        int mSlotId;

        public HttpProxyListener(int slotId) {
            mSlotId = slotId;
        }

        @Override
        public void onServicePreparing(RegistrationInfo registrationInfo) {
        }

        @Override
        public void onServicePrepared(RegistrationInfo registrationInfo) {
            SLogger.dbg(TAG, mSlotId, "onServicePrepared", LoggerTopic.MODULE);
        }

        @Override
        public void onServiceRecovered() {
        }

        @Override
        public void onNetworkInfoChanged(RegistrationInfo registrationInfo) {
        }

        @Override
        public void onServiceUnpreparing() {
            SLogger.dbg(TAG, mSlotId, "onServiceUnpreparing", LoggerTopic.MODULE);
            // Acknowledges the unpreparing notice through the proxy, passing this listener and 0.
            IRcsServiceProxy.getInstance(mSlotId).scheduleReplyUnpreparing(this,
                    0);
        }

        @Override
        public void onServiceUnprepared() {
            SLogger.dbg(TAG, mSlotId, "onServiceUnprepared", LoggerTopic.MODULE);
        }

        @Override
        public void onProxyMessage(ProvisioningMessage msg, Map bundle) {
            SLogger.dbg(TAG, mSlotId, "onProxyMessage message: " + msg);
            // A missing INFO_RESULT counts as false, so only an explicit true result can trigger
            // the restart.
            boolean result = (boolean) bundle.getOrDefault(ProvisioningMessage.INFO_RESULT, false);

            // Any other message, or a failed configuration, leaves the listener registered and
            // nothing is restarted.
            if(ProvisioningMessage.CONFIGURATION_RESPONSE == msg && result){
                SLogger.dbg(TAG, mSlotId, "Removing entry", LoggerTopic.MODULE);
                // The listener removes itself before the restart, so a later response cannot start
                // a second one.
                IRcsServiceProxy.getInstance(mSlotId).removeListener(this);
                // The restart waits 1000 ms and then picks the first step by the transfer's
                // direction: outgoing starts over with FtHttpOpsInitial, incoming with
                // FtHttpOpsFileDownLoad, and any other direction is only logged.
                mHandler.postDelayed(() -> {
                    if(getClient().getFileInfo().getDirection() ==
                            Direction.OUTGOING) {
                        request(new FtHttpOpsInitial(mContext, mSlotId));
                    } else if(getClient().getFileInfo().getDirection()== Direction.INCOMING){
                        request(new FtHttpOpsFileDownLoad(mContext, mSlotId));
                    } else {
                        SLogger.dbg(TAG, mSlotId, "ERROR : Invalid direction",
                                LoggerTopic.ABNORMAL_EVENT);
                    }
                }, 1000);
            }
        }

        @Override
        public String toString() {
            // The hash code tells apart, in the log, the listeners created by repeated
            // performForcedAC calls.
            return TAG + " SlotID: " + mSlotId +", " +this.getClass().getSimpleName() + "(" + hashCode() + ")";
        }
    }

    /**
     * Only logs, using the slot passed in rather than mSlotId.
     */
    private void notifyPublishTriggering(int slotId){
        SLogger.dbg(TAG, slotId, "No Operation");
    }
}
