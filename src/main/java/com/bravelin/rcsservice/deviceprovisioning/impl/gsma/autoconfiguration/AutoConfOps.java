/*
 * Runs one auto-configuration exchange over HTTP for a bound client. request(client) stores the
 * client and calls the onRequest hook; subclasses later call sendRequest, which builds an HTTP
 * client that reads the URL, method and headers back from this object. Because this object is both
 * the request source and the response sink, each reply returns through onResponse or onFailed, and
 * onResponse dispatches on the status code to per-code handlers. Those handlers either move the
 * client to a new state and send again (cookie, redirect, authentication, security-enhanced or
 * non-cellular steps), or report FAILED with a reason, often after asking the operator profile's
 * rule for an error-retry delay. A client must be bound before almost any other method runs, since
 * nearly all of them reach it through getClient or getProperties.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;
import android.os.Handler;

import com.bravelin.rcsservice.connection.http.ConnectionInfo;
import com.bravelin.rcsservice.connection.http.ContentInfo;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClientBase;
import com.bravelin.rcsservice.connection.http.IHttpRequest;
import com.bravelin.rcsservice.connection.http.IHttpResponse;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.connection.http.QueryParameters;
import com.bravelin.rcsservice.connection.http.ResultStatus;
import com.bravelin.rcsservice.connection.http.ShannonHttpClient;
import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.impl.gsma.autoconfiguration.IAutoConfProperties;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the auto-configuration operations. Each operation sends HTTP requests
 * through a ShannonHttpClient and handles the responses for its AutoConfClient.
 */
public abstract class AutoConfOps implements IHttpRequest, IHttpResponse {

    /**
     * Log tag passed to every SLogger call here, together with mSlotId.
     */
    protected static final String TAG = "[DEVP]";

    /**
     * Set only by request(AutoConfClient); until then getClient returns null, and any call through
     * getProperties or getClient throws NullPointerException.
     */
    private AutoConfClient mClient;

    /**
     * Application Context
     */
    protected Context mContext;

    /**
     * Taken from the constructor's phoneId and used for logging and for the configuration document
     * parser; profile lookups use the phone id from the client's properties instead.
     */
    protected int mSlotId;

    /**
     * Stores only the context and slot; no client is bound yet, so request(AutoConfClient) must
     * come before anything that reads properties.
     */
    public AutoConfOps(Context context, int phoneId) {
        mContext = context;
        mSlotId = phoneId;
    }

    /**
     * Binds the client to this operation and starts it.
     */
    public void request(AutoConfClient client) {
        // The client is bound before onRequest runs, so a subclass hook can already use getClient
        // and getProperties.
        mClient = client;
        onRequest();
    }

    /**
     * sub-classes can override this method to provide additional processing.
     */
    protected void onRequest() {

    }

    /**
     * change the status to specified status and trigger an HTTP request for it
     */
    protected void request(AutoConfClient.State status) {
        // The new state is stored before the client is asked to send, so that send runs with the
        // new state rather than the old one.
        mClient.setStatus(status);
        mClient.request();
    }

    /**
     * Returns the client bound to this operation.
     */
    public AutoConfClient getClient() {
        return mClient;
    }

    /**
     * Returns the properties of the bound client.
     */
    protected IAutoConfProperties getProperties() {
        return mClient.getProperties();
    }

    /**
     * Builds and starts a fresh HTTP client for the current request, passing this object as both
     * request provider and response handler, so the client reads getUrl, getMethod and getHeaders
     * from here and reports back through onResponse or onFailed. First the profile's provisioning
     * rule checks the required property values. An IllegalStateException from any step ends in
     * handleIllegalState (IDLE, ILLEGAL_STATE, no retry). Any other exception, such as an
     * IOException from client creation, goes to handleInternalError and its retry policy.
     */
    protected final void sendRequest() {
        try {
            IRcsProfile profile = IRcsProfileManager
                    .getInstance(mContext, getProperties().getPhoneId()).getProfile();

            // check mandatory parameters
            profile.getDeviceProvisioningRule().checkRequiredValues(getProperties());

            // create an HTTP client and process an HTTP request
            ShannonHttpClient client = createNewShannonHttpClient(getProperties().getPhoneId(),
                    DeviceProvisioningService.getHandler(), this, this);

            // Certificate and host-name checking follow the profile's general rule and are set
            // before start, so they apply to this connection.
            client.setAllHttpCertificateAllowed(
                    profile.getGeneralRule().isAllHttpCertificatesAllowed());
            client.setAllHostNamesAllowed(
                    profile.getGeneralRule().isAllHostNamesAllowed());
            client.start();

        } catch (IllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "Exception sendRequest:" + e.getMessage(),
                    LoggerTopic.MODULE);
            handleIllegalState();

        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "Exception sendRequest:" + e.getMessage(),
                    LoggerTopic.MODULE);
            handleInternalError();
        }
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    public void recover() {

    }

    /**
     * if you need some additional headers, override this method in subclasses
     */
    protected Map getSpecificHeaders() {
        // Null is allowed, because getHeaders skips the merge on null. Entries returned here are
        // merged last, so they replace any header of the same name set earlier.
        return null;
    }

    /**
     * Creates the HTTP client used for a request; subclasses may override it.
     */
    public ShannonHttpClient createNewShannonHttpClient(int phoneId, Handler handler,
            IHttpRequest httpRequest, IHttpResponse httpResponse)
            throws IOException {
        // The only place sendRequest gets its client from. An IOException thrown here is caught by
        // sendRequest and reported as an internal error.
        return new ShannonHttpClient(phoneId, handler, httpRequest, httpResponse);
    }

    /**
     * Public entry for an incoming short message; it forwards straight to onSmsReceived, which
     * does nothing unless a subclass overrides it.
     */
    public void notifySmsReceived(ShortMessage message) {
        onSmsReceived(message);
    }

    /**
     * sub-classes can override this method to provide additional processing.
     */
    protected void onSmsReceived(ShortMessage message) {

    }

    @Override
    public URL getUrl() throws MalformedURLException {
        String protocol = getProperties().getProtocol();
        String fqdn = getProperties().getFqdn();
        QueryParameters queries = getProperties().getQueries();
        // The question mark and query string are added only when queries is non-null, and the
        // queries object is rendered by its toString.
        return new URL(protocol + "://" +  fqdn + (queries == null ? "" : "?" + queries));
    }

    @Override
    public Method getMethod() {
        // With no method in the properties, GET is used.
        Method method = getProperties().getMethod();
        if (method == null) {
            // default value
            method = Method.GET;
        }
        return method;
    }

    /**
     * Builds a new map on each call, in a fixed order: User-Agent, Cookie when one is stored,
     * Accept, Accept-Encoding, then the extension headers, then the subclass headers. Later puts
     * overwrite earlier keys, so extension headers can replace the defaults and subclass headers
     * can replace everything.
     */
    @Override
    public Map getHeaders() {
        Map header = new HashMap();

        // getUserAgent must not return null here, because toString is called on it directly.
        header.put("User-Agent", getProperties().getUserAgent().toString());

        // if cookie exist, the HTTP Client will always send this cookie into the header
        String cookie = getClient().getProperties().getCookie();
        if (!StringUtil.isEmpty(cookie)) {
            SLogger.dbg(TAG, mSlotId, "setCookie exist", LoggerTopic.MODULE);
            header.put("Cookie", cookie);
        }
        header.put("Accept", "*/*");
        // reserved GZIP in case of compressed data
        header.put("Accept-Encoding", "gzip");
        // getExtHeaders must not return null, because HashMap.putAll throws NullPointerException
        // on a null map.
        header.putAll(getProperties().getExtHeaders());
        Map specificHeaders = getSpecificHeaders();
        if (specificHeaders != null) {
            header.putAll(specificHeaders);
        }
        return header;
    }

    @Override
    public ContentInfo getContentInfo() {
        // Returning null here means requests built at this level carry no body content unless a
        // subclass overrides this.
        return null;
    }

    /**
     * Called with a failure reason instead of a response. The client goes IDLE, the profile rule
     * is asked for a retry delay, and retryError is scheduled with that delay; if the profile is
     * not ready, the delay is 0. FAILED with HTTP_FAILED is reported last.
     */
    @Override
    public void onFailed(HttpClientBase.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "onFailed reasonCode:" + reasonCode, LoggerTopic.MODULE);

        getClient().setStatus(AutoConfClient.State.IDLE);

        // -1 serves both as the fallback and as the value passed to the policy where doErrorRetry
        // passes a status code, so the policy sees -1 for this kind of failure.
        int retryDelay = -1;
        try {
            retryDelay = IRcsProfileManager.getInstance(mContext, getProperties().getPhoneId())
                    .getProfile().getDeviceProvisioningRule()
                    .getDelayByErrorRetryPolicy(getClient(), retryDelay);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            retryDelay = 0;
        }

        // The retry is requested with whatever delay came back, without the isErrorRetryAvailable
        // check that doErrorRetry makes.
        getClient().retryError(retryDelay);

        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.HTTP_FAILED);
    }

    /**
     * Entry point for every HTTP response. The result is marked traceable, and handled for the
     * listed codes only. The default branch never sets handled, so a 302 or 500 is returned
     * without it after handleUnhandledResponse runs: 500 goes to the error retry policy, while 302
     * ends with UNHANDLED_RESPONSE.
     */
    @Override
    public ResultStatus onResponse(int code, Map header, InputStream body,
            ConnectionInfo connInfo) {
        SLogger.dbg(TAG, mSlotId, "onResponse code:" + code, LoggerTopic.MODULE);

        ResultStatus result = new ResultStatus();

        result.setTraceable(true);

        // Connection info is stored before dispatch, so handlers and later steps can read it from
        // the properties.
        getProperties().setConnectionInfo(connInfo);

        switch (code) {
            case 200:
                on200Ok(header, body);
                result.setHandled(true);
                break;
            case 307:
            case 308:
                onRedirect(header, body);
                result.setHandled(true);
                break;
            case 400:
                // connInfo is dereferenced for the reason phrase here, in the branches below and
                // in the default branch, so it must be non-null for those codes; the 200 and
                // redirect branches do not read it.
                on400BadRequest(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            case 401:
                on401Unauthorized(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            case 403:
                on403Forbidden(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            case 406:
                on406NotAcceptable(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            case 409:
                on409Conflict(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            case 503:
                on503ServiceUnavailable(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            case 511:
                on511NetworkAuthenticationRequired(connInfo.getReasonPhase(), header, body);
                result.setHandled(true);
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "onResponse, unexpected response code[" + code
                        + "] in state[" + getClient().getState().toString() + "]",
                        LoggerTopic.MODULE);
                handleUnhandledResponse(code, connInfo.getReasonPhase());
        }
        return result;
    }

    protected void on200Ok(Map header, InputStream body) {
        // A 200 that carries Set-Cookie is handled as a cookie step, not as a configuration. The
        // cookie is stored so getHeaders adds it to the next request, and the client moves to
        // CELLULAR and sends again. Only a 200 without Set-Cookie has its body parsed.
        String cookie = HeaderUtil.toHeaderString(header, "Set-Cookie");
        if (!StringUtil.isEmpty(cookie)) {
            // When Set-Cookie is exist, possibly HTTPResponse will not exist,
            // so process without checking it
            SLogger.dbg(TAG, mSlotId, "on200Ok, Set-Cookie received");
            getProperties().setCookie(cookie);
            request(AutoConfClient.State.CELLULAR);
        } else {
            on200OKWithConfiguration(header, body);
        }
    }

    /**
     * HTTP Response with Status "200 OK" and the configuration document
     */
    protected void on200OKWithConfiguration(Map header, InputStream body) {
        // Content type and encoding are read only for logging; the parser gets the whole header
        // map.
        String mimetype = HeaderUtil.toHeaderString(header, "Content-Type");
        String encoding = HeaderUtil.toHeaderString(header, "Content-Encoding");
        SLogger.dbg(TAG, mSlotId, "on200OKWithConfiguration, mimetype:" + mimetype +
                " encoding:" + encoding, LoggerTopic.MODULE);

        // The parsed document goes straight to the listener. An IllegalArgumentException or
        // UnsupportedOperationException from parsing or delivery ends as UNEXPECTED_HTTP_MESSAGE
        // with the client IDLE and no retry; other exceptions are not caught here.
        try {
            getClient().getListener().onConfDocumentReceived(AutoConfOpsHelper
                    .parseConfigurationDocument(mSlotId, header, body));

        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            SLogger.dbg(TAG, mSlotId, "on200OKWithConfiguration, Exception " +
                    "on while processing configuration document:" + e.getMessage(),
                    LoggerTopic.ABNORMAL_EVENT);
            handleUnexpectedHttpMessage();
        }
    }

    /**
     * HTTP Response with Status 307 or 308 redirection
     */
    protected void onRedirect(Map header, InputStream body) {
        // An empty Location counts as an unexpected message and ends without retry.
        String location = HeaderUtil.toHeaderString(header, "Location");
        SLogger.dbg(TAG, mSlotId, "onRedirect, location: " + location);
        if (!StringUtil.isEmpty(location)) {
            try {
                SLogger.dbg(TAG, mSlotId, "onRedirect, has URL to redirection", LoggerTopic.MODULE);
                // Only the protocol and authority (host and port) of Location are kept. The path
                // and query it carries are dropped, and the next request reuses the stored
                // queries.
                URL url = new URL(location);
                getProperties().setProtocol(url.getProtocol());
                getProperties().setFqdn(url.getAuthority());
                // Starts over from INITIAL, and the next request goes to the new host.
                request(AutoConfClient.State.INITIAL);

            } catch (MalformedURLException e) {
                SLogger.dbg(TAG, mSlotId, "onRedirect," +
                        e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                // A Location that is not a valid URL is treated as an internal error, which goes
                // through the error retry policy.
                handleInternalError();
            }

        } else {
            handleUnexpectedHttpMessage();
        }
    }

    /**
     * HTTP Response with Status 400 bad request message
     */
    protected void on400BadRequest(String reasonPhrase, Map header, InputStream body) {
        SLogger.dbg(TAG, mSlotId, "on400BadRequest", LoggerTopic.MODULE);
        // A 400 gets no special handling and goes through the 4xx retry policy.
        handleUnhandledResponse(400, reasonPhrase);
    }

    /**
     * HTTP Response with Status 401 Unauthorized message
     */
    protected void on401Unauthorized(String reasonPhrase, Map header, InputStream body) {
        SLogger.dbg(TAG, mSlotId, "on401Unauthorized", LoggerTopic.MODULE);

        // The WWW-Authenticate challenge is stored and the client moves to GBA_AUTH for the next
        // request. Without a challenge, the listener gets the raw 401 and the client goes IDLE
        // with no retry.
        String wwwAuthenticate = HeaderUtil.toHeaderString(header,
                "WWW-Authenticate");
        if (!StringUtil.isEmpty(wwwAuthenticate)) {
            getProperties().setAuthenticate(wwwAuthenticate);
            request(AutoConfClient.State.GBA_AUTH);

        } else {
            SLogger.dbg(TAG, mSlotId, "on401Unauthorized, " +
                    "header is not exist:WWW-Authenticate", LoggerTopic.MODULE);
            getClient().getListener().onHttpErrorResponse(401, reasonPhrase);
            handleUnexpectedHttpMessage();
        }
    }

    /**
     * HTTP Response with Status 403 Forbidden
     */
    protected void on403Forbidden(String reasonPhrase, Map header, InputStream body) {
        SLogger.dbg(TAG, mSlotId, "on403Forbidden", LoggerTopic.MODULE);
        // If the rule returns true, it has dealt with the 403 and nothing more happens here. If it
        // returns false, or the profile is not ready, the 403 takes the generic error path.
        try {
            // Let the operator rule handle the forbidden response first
            if (!IRcsProfileManager.getInstance(mContext, getProperties().getPhoneId())
                    .getProfile().getDeviceProvisioningRule()
                    .applyClientForbiddenPolicy(this, reasonPhrase)) {
                handleUnhandledResponse(403, reasonPhrase);
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            handleUnhandledResponse(403, reasonPhrase);
        }
    }

    /**
     * HTTP Response with Status 406 Not Acceptable
     */
    private void on406NotAcceptable(String reasonPhrase, Map header, InputStream body) {
        // Supported-Versions is only logged, and the 406 then takes the generic error path.
        String supportedVersions = HeaderUtil.toHeaderString(header, "Supported-Versions");
        SLogger.dbg(TAG, mSlotId, "on406BadRequest Supported-Versions: " + supportedVersions);
        handleUnhandledResponse(406, reasonPhrase);
    }

    /**
     * HTTP Response with Status 409 Conflict
     */
    private void on409Conflict(String reasonPhrase, Map header, InputStream body) {
        // Only the friendly device name is logged before the generic 409 handling.
        SLogger.dbg(TAG, mSlotId, "on409Conflict friendly_device_name[" +
                getProperties().getFriendlyDeviceName() + "]", LoggerTopic.MODULE);
        handleUnhandledResponse(409, reasonPhrase);
    }

    /**
     * HTTP Response with Status 503 Service Unavailable
     */
    protected void on503ServiceUnavailable(String reasonPhrase, Map header, InputStream body) {
        // Retry-After is parsed as an integer with Integer.parseInt, so a header of "120" gives
        // retry(120). A value such as "1.5" or a date throws NumberFormatException and ends in
        // INTERNAL_ERROR without a retry. With no header, the profile's default delay is used, or
        // 0 if the profile is not ready.
        String retryAfter = HeaderUtil.toHeaderString(header, "Retry-After");
        try {
            int retryAfterSeconds;
            if (retryAfter == null) {
                SLogger.dbg(TAG, mSlotId, "on503ServiceUnavailable, Retry-After is not included. " +
                        "Try with operator's default Retry-After delay", LoggerTopic.MODULE);

                try {
                    retryAfterSeconds = IRcsProfileManager.getInstance(mContext,
                                    getProperties().getPhoneId())
                            .getProfile().getDeviceProvisioningRule().defaultRetryAfterDelay();
                } catch (RcsProfileIllegalStateException e) {
                    SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready",
                            LoggerTopic.ABNORMAL_EVENT);
                    retryAfterSeconds = 0;
                }
            } else {
                SLogger.dbg(TAG, mSlotId, "on503ServiceUnavailable, Retry-After is exist:" +
                        retryAfter, LoggerTopic.MODULE);
                retryAfterSeconds = Integer.parseInt(retryAfter);
            }

            // A valid delay schedules retry, not retryError, and reports RETRY_AFTER.
            getClient().retry(retryAfterSeconds);
            getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                    AutoConfClient.ReasonCode.RETRY_AFTER);

        } catch (NumberFormatException e) {
            SLogger.warn(TAG, mSlotId,
                    "on503ServiceUnavailable, Invalid Retry-After value:" + retryAfter,
                    LoggerTopic.MODULE);

            // For a bad value, the listener gets the raw 503 first and then FAILED with
            // INTERNAL_ERROR.
            getClient().getListener().onHttpErrorResponse(503, reasonPhrase);
            getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                    AutoConfClient.ReasonCode.INTERNAL_ERROR);
        }
    }

    /**
     * HTTP Response with Status 511 Network Authentication Required
     */
    protected void on511NetworkAuthenticationRequired(String reasonPhrase, Map header, InputStream body) {
        SLogger.dbg(TAG, mSlotId, "on511NetworkAuthenticationRequired", LoggerTopic.MODULE);
        // With a Set-Cookie, the cookie is stored for the next request and the client moves to
        // SECURITY_ENHANCED. Without one, the client moves to NON_CELLULAR.
        String cookie = HeaderUtil.toHeaderString(header, "Set-Cookie");

        if (!StringUtil.isEmpty(cookie)) {
            getProperties().setCookie(cookie);
            request(AutoConfClient.State.SECURITY_ENHANCED);

        } else if (StringUtil.isEmpty(cookie)) {
            request(AutoConfClient.State.NON_CELLULAR);

        } else {
            getClient().getListener().onHttpErrorResponse(511, reasonPhrase);
            handleUnexpectedHttpMessage();
        }
    }

    /**
     * Invalid token: clear the token and OTP and restart from the initial state
     */
    protected void handleInvalidToken() {
        SLogger.dbg(TAG, mSlotId, "handleInvalidToken", LoggerTopic.MODULE);

        // If invalid token is received, it has to prevent below case that re-use invalid token,
        // so clear token on memory in order to prevent it.
        getProperties().setToken("");
        // The OTP is cleared along with the token, and both are cleared before the restart from
        // INITIAL is triggered.
        getProperties().setOtp("");
        request(AutoConfClient.State.INITIAL);
    }

    /**
     * HTTP Response with unexpected message
     */
    protected void handleUnexpectedHttpMessage() {
        SLogger.dbg(TAG, mSlotId, "handleUnexpectedHttpMessage");
        // Ends the exchange with no retry: IDLE, then FAILED with UNEXPECTED_HTTP_MESSAGE.
        getClient().setStatus(AutoConfClient.State.IDLE);
        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.UNEXPECTED_HTTP_MESSAGE);
    }

    /**
     * HTTP Response not handled otherwise; 4xx and 5xx codes go through the error retry policy
     */
    protected void handleUnhandledResponse(int code, String reasonPhrase) {
        SLogger.dbg(TAG, mSlotId, "handleUnhandledResponse code[" +
                code + "] reason[" + reasonPhrase + "]", LoggerTopic.MODULE);
        getClient().setStatus(AutoConfClient.State.IDLE);
        // The listener always gets the raw code and reason before any retry decision.
        getClient().getListener().onHttpErrorResponse(code, reasonPhrase);

        // Only codes 400 to 599 inclusive go to doErrorRetry. For example, 409 retries as the
        // policy decides, while a 302 that reaches here ends with UNHANDLED_RESPONSE.
        if (code >= 400 && code <= 599) {
            SLogger.dbg(TAG, mSlotId, "handleUnhandledResponse, Error Response Code Detected");
            doErrorRetry(code);

        } else {
            getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                    AutoConfClient.ReasonCode.UNHANDLED_RESPONSE);
        }
    }

    /**
     * Callers pass the HTTP status, or -1 when there is none. While the client still allows error
     * retries, the rule gives a delay. A positive delay schedules retryError and reports
     * RETRY_ERROR. Zero or less hands the case to handleOtherErrorRetryPolicy, and OTHER_ERROR is
     * reported only if that returns false. With no retries left the result is NO_RETRIES, and with
     * no profile it is UNHANDLED_RESPONSE. This method never changes the client state itself.
     */
    protected void doErrorRetry(int code) {
        try {
            IRcsProfile profile = IRcsProfileManager.getInstance(mContext,
                            getProperties().getPhoneId())
                    .getProfile();

            if (getClient().isErrorRetryAvailable()) {
                int errorRetryDelay = profile.getDeviceProvisioningRule()
                        .getDelayByErrorRetryPolicy(getClient(), code);
                // For example, a policy delay of 30 gives retryError(30), while 0 counts as no
                // delay.
                if (errorRetryDelay > 0) {
                    getClient().retryError(errorRetryDelay);
                    getClient().getListener().onStatusChanged(
                            AutoConfClient.Status.FAILED, AutoConfClient.ReasonCode.RETRY_ERROR);

                } else {
                    // No delay from the policy: let the rule apply its other retry handling
                    if (!profile.getDeviceProvisioningRule()
                            .handleOtherErrorRetryPolicy(getClient(), code)) {
                        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                                AutoConfClient.ReasonCode.OTHER_ERROR);
                    }
                }

            } else {
                getClient().getListener().onStatusChanged(
                        AutoConfClient.Status.FAILED, AutoConfClient.ReasonCode.NO_RETRIES);
            }

        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                    AutoConfClient.ReasonCode.UNHANDLED_RESPONSE);
        }
    }

    /**
     * Any exception occurred during the preparing of the HTTP request or processing of the HTTP response
     */
    protected void handleInternalError() {
        SLogger.dbg(TAG, mSlotId, "handleInternalError");

        // Here -1 stands for no status code. The listener can therefore get a FAILED status from
        // doErrorRetry and then INTERNAL_ERROR.
        doErrorRetry(-1);
        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.INTERNAL_ERROR);
    }

    /**
     * The request could not be sent in the current state
     */
    protected void handleIllegalState() {
        SLogger.dbg(TAG, mSlotId, "handleIllegalState");

        // The client goes IDLE with no retry attempt. mClient below is the same object getClient
        // returns.
        getClient().setStatus(AutoConfClient.State.IDLE);
        mClient.getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.ILLEGAL_STATE);
    }

    /**
     * network timeout (connection time out or IO wait time out)
     */
    protected void handleNetworkTimeout() {
        SLogger.dbg(TAG, mSlotId, "handleNetworkTimeout");
        // The client goes IDLE before the retry policy runs with -1, and TIMEOUT_NETWORK is
        // reported after any status from doErrorRetry.
        getClient().setStatus(AutoConfClient.State.IDLE);

        doErrorRetry(-1);
        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.TIMEOUT_NETWORK);
    }

    /**
     * Server declined the request
     */
    protected void handleServerDecline() {
        SLogger.dbg(TAG, mSlotId, "handleServerDecline");
        // This follows the same order as a timeout: IDLE, the retry policy with -1, then
        // SERVER_DECLINED.
        getClient().setStatus(AutoConfClient.State.IDLE);

        doErrorRetry(-1);
        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.SERVER_DECLINED);
    }

    /**
     * A user abort ends with no retry: the client goes IDLE, then FAILED is reported with
     * USER_ABORT.
     */
    protected void handleUserAbort() {
        SLogger.dbg(TAG, mSlotId, "handleUserAbort");
        getClient().setStatus(AutoConfClient.State.IDLE);

        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.USER_ABORT);
    }
}
