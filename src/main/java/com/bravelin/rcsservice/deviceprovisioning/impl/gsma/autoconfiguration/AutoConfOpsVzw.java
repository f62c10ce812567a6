/*
 * Runs an auto-configuration exchange over a dedicated network obtained from ConnectivityManager.
 * onRequest first gets a token through VzwLoginClientProxy when none is stored, then
 * prepareSendingRequest registers a network request whose VzwAppNetworkCallback stores the granted
 * Network and calls sendRequest, which fills the request properties and starts a ShannonHttpClient
 * bound to that network. A 200 response carrying Set-Cookie and Content-Length is parsed as an
 * EAP-AKA challenge and handed to ShannonAkaOperations; other outcomes release the network and use
 * the inherited handlers. mNetworkCallback is the shared state: non-null means a request is
 * registered, and releaseNetwork unregisters and clears it.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Base64;

import com.bravelin.rcsservice.authentication.ShannonAkaOperations;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.QueryParameters;
import com.bravelin.rcsservice.connection.http.ShannonHttpClient;
import com.bravelin.rcsservice.datamodels.eap.EapAkaHelper;
import com.bravelin.rcsservice.datamodels.eap.EapData;
import com.bravelin.rcsservice.datamodels.eap.EapPacket;
import com.bravelin.rcsservice.datamodels.eap.EapPacketDecoder;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.proxy.device.DeviceProxy;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class AutoConfOpsVzw extends AutoConfOps {

    private static final String TAG = "[DEVP]";

    /**
     * Set only by the callback's onAvailable and read when sendRequest builds the HTTP client;
     * releaseNetwork leaves it as is.
     */
    private Network mNetwork;
    /**
     * Non-null while a network request is registered; prepareSendingRequest checks it to choose
     * between requesting a network and sending at once.
     */
    public ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Created once per instance; it supplies the login token and is told when the server rejects
     * that token.
     */
    private final VzwLoginClientProxy mEapAkaClientProxy;

    /**
     * Passes ConnectivityManager events to owner: availability starts the HTTP request, and loss
     * or unavailability ends the attempt as a network timeout.
     */
    public static class VzwAppNetworkCallback extends ConnectivityManager.NetworkCallback {
        final AutoConfOpsVzw owner;
        final AutoConfOpsVzw mOp;

        VzwAppNetworkCallback(AutoConfOpsVzw owner, final AutoConfOpsVzw op) {
            this.owner = owner;
            this.mOp = op;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            SLogger.dbg(TAG, owner.mSlotId, "special network onAvailable: Network[" + network + "]",
                    LoggerTopic.MODULE);
            // The network is stored before sendRequest runs so the new ShannonHttpClient is bound
            // to it rather than to null.
            this.mOp.setNetwork(network);
            owner.sendRequest(this.mOp);
        }

        /**
         * This and the next two overrides only log the event and change no state.
         */
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities
                networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            SLogger.dbg(TAG, owner.mSlotId, "special network onAvailable: Network[" + network + "], NetworkCapabilities[" + networkCapabilities + "]",
                    LoggerTopic.MODULE);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties
                linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            SLogger.dbg(TAG, owner.mSlotId, "special network onAvailable: Network[" + network + "], LinkProperties[" + linkProperties + "]",
                    LoggerTopic.MODULE);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            SLogger.dbg(TAG, owner.mSlotId, "special network onAvailable: Network[" + network + " blocked[" + blocked + "]",
                    LoggerTopic.MODULE);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            SLogger.dbg(TAG,owner.mSlotId, "special network onLost", LoggerTopic.MODULE);
            // Unregistering first clears mNetworkCallback, so a later prepareSendingRequest
            // registers a fresh request instead of reusing a dead network.
            owner.releaseNetwork();
            owner.handleNetworkTimeout();
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            SLogger.dbg(TAG,owner.mSlotId, "special network onUnavailable", LoggerTopic.MODULE);
            owner.releaseNetwork();
            owner.handleNetworkTimeout();
        }
    }

    public AutoConfOpsVzw(Context context, int slotId) {
        super(context, slotId);
        mEapAkaClientProxy = new VzwLoginClientProxy(context, slotId, "token", true);
        SLogger.dbg(TAG, mSlotId, "Constructor");
    }

    /**
     * Adds up to three queries, each only when its value passes its check, then appends the
     * client's query string to protocol and FQDN; e.g. port 37273, set by sendRequest, lies within
     * the accepted range and becomes SMS_port=37273.
     */
    @Override
    public URL getUrl() throws MalformedURLException {
        QueryParameters queries = getClient().getProperties().getQueries();
        String msisdn = getProperties().getMsisdn();
        if (!StringUtil.isEmpty(msisdn)) {
            queries.addQuery("msisdn", msisdn);
        } else {
            SLogger.dbg(TAG, mSlotId, "getUrl, no MSISDN", LoggerTopic.MODULE);
        }

        int port = getProperties().getSmsPort();
        if (port >= 0 && port <= 65355) {
            queries.addQuery("SMS_port", String.valueOf(port));
        } else {
            SLogger.dbg(TAG, mSlotId, "getUrl, invalid smsPort:" + port, LoggerTopic.MODULE);
        }

        String otp = getProperties().getOtp();
        if (!StringUtil.isEmpty(otp)) {
            queries.addQuery("OTP", otp);
        } else {
            SLogger.dbg(TAG, mSlotId, "getUrl, no OTP");
        }

        return new URL(
                getClient().getProperties().getProtocol()
                        + "://"
                        + getClient().getProperties().getFqdn()
                        + "?"
                        + queries.toString()
        );
    }

    /**
     * A Set-Cookie header marks an EAP challenge step: the cookie is kept and the body is decoded;
     * without it the response goes to the base handler and the network is released.
     */
    @Override
    protected void on200Ok(Map headers, InputStream body) {
        String cookie = HeaderUtil.toHeaderString(headers, "Set-Cookie");
        if (!StringUtil.isEmpty(cookie)) {
            getProperties().setCookie(cookie);

            String contentLength = HeaderUtil.toHeaderString(headers, "Content-Length");
            String contentEncoding = HeaderUtil.toHeaderString(headers, "Content-Encoding");

            if (!StringUtil.isEmpty(contentLength)) {
                SLogger.dbg(TAG, mSlotId, "Content-Length:" + contentLength + " Content-Encoding:" + contentEncoding);

                try {
                    // The stream is unwrapped before parsing so EapPacketDecoder reads plain EAP
                    // bytes.
                    if ("gzip".equals(contentEncoding)) {
                        body = new GZIPInputStream(body);
                    }

                    // A non-numeric Content-Length makes parseInt throw NumberFormatException, a
                    // subclass of IllegalArgumentException, so it takes the unexpected-message
                    // path rather than the internal-error one.
                    EapPacket epk = EapPacketDecoder.parse(
                            Integer.parseInt(contentLength), body);

                    SLogger.dbg(TAG, mSlotId, "EAP-Request/AKA-Challenge:" + EapAkaHelper.dumpPacket(epk));
                    EapData at_rand = null, at_autn = null, at_mac = null;
                    // Each attribute must be AT_RAND, AT_AUTN or AT_MAC, or the whole packet is
                    // rejected; a repeated type keeps the last one seen.
                    for (EapData ed : epk.getTypeData()) {
                        // EAP-AKA attribute types: 1 = AT_RAND, 2 = AT_AUTN, 11 = AT_MAC
                        switch (ed.getType()) {
                            case 1:
                                at_rand = ed;
                                break;
                            case 2:
                                at_autn = ed;
                                break;
                            case 11:
                                at_mac = ed;
                                break;
                            default:
                                throw new IllegalArgumentException("unexpected attribute type:" + ed.getType());
                        }
                    }

                    // All three attributes are needed: RAND and AUTN for the SIM computation, MAC
                    // for the response callback.
                    if (at_rand == null || at_autn == null || at_mac == null) {
                        throw new IllegalArgumentException("unexpected attribute type:");
                    } else {

                        // RAND and AUTN go to the SIM authentication; the packet identifier and
                        // AT_MAC ride along in EapResponseAkaChallenge so the reply can be built
                        // when the result arrives.
                        ShannonAkaOperations.get()
                                .authenticateUmts(getProperties().getPhoneId(), at_rand.getData(), at_autn.getData(),
                                        new EapResponseAkaChallenge(this, mSlotId, epk.getIdentifier(), at_mac));
                    }
                } catch (IllegalArgumentException e) {
                    // Malformed packets count as an unexpected HTTP message; I/O and other runtime
                    // failures below count as internal errors. Both release the network first.
                    SLogger.dbg(TAG, mSlotId, e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                    releaseNetwork();
                    handleUnexpectedHttpMessage();
                } catch (RuntimeException | IOException e) {
                    SLogger.dbg(TAG, mSlotId, e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                    releaseNetwork();
                    handleInternalError();
                }
            } else {
                // A cookie without Content-Length leaves no way to size the EAP body, so the
                // response is treated as unexpected.
                releaseNetwork();
                handleUnexpectedHttpMessage();
            }
        } else {
            super.on200Ok(headers, body);
            releaseNetwork();
        }
    }

    @Override
    protected void on403Forbidden(String reasonPhrase, Map headers, InputStream body) {
        // The network is released before the base handler so the registered request does not
        // outlive the failed attempt.
        releaseNetwork();
        super.on403Forbidden(reasonPhrase, headers, body);
    }

    @Override
    protected void on511NetworkAuthenticationRequired(String reasonPhrase,
                                                      Map headers,
                                                      InputStream body) {
        releaseNetwork();

        // With a stored token the 511 means the token was refused, so handleInvalidToken clears it
        // and the next onRequest fetches a new one; with no token it is a plain decline.
        getClient().getListener().onHttpErrorResponse(511, reasonPhrase);

        if (getProperties().getToken() != null) {
            handleInvalidToken();
        } else {
            handleServerDecline();
        }
    }

    /**
     * An empty token triggers an asynchronous fetch that continues in prepareSendingRequest;
     * otherwise the stored token is reused directly. Failures schedule an error retry before the
     * state handler runs.
     */
    @Override
    protected void onRequest() {
        try {
            if (mContext == null)
                throw new IllegalStateException("Context is null");

            if (StringUtil.isEmpty(getProperties().getToken())) {
                mEapAkaClientProxy.setSubId(getProperties().getSubId());

                mEapAkaClientProxy.prepareOrThrow();
                mEapAkaClientProxy.requestAuthenticateContext(new VzwLoginClientProxy.AuthenticateContextCallback() {
                    @Override
                    public void onReceived(String token) {
                        SLogger.dbg(TAG, mSlotId, "token is received", LoggerTopic.MODULE);

                        // The raw token is Base64-encoded on one line, without wraps, before being
                        // stored on the client.
                        getClient().getProperties().setToken(
                                Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));

                        prepareSendingRequest();
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        SLogger.dbg(TAG, mSlotId, errMsg, LoggerTopic.MODULE);

                        retry(true);
                        handleIllegalState();
                    }
                }, 60000L);
            } else {
                prepareSendingRequest();
            }
        } catch (IllegalStateException e) {
            // Reached for a null context or when prepareOrThrow throws IllegalStateException; any
            // other runtime failure goes to the internal-error branch below.
            SLogger.dbg(TAG, mSlotId, e.getMessage(), LoggerTopic.MODULE);

            retry(true);
            handleIllegalState();
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, mSlotId, e.getMessage(), LoggerTopic.ABNORMAL_EVENT);

            retry(true);
            handleInternalError();
        }
    }

    /**
     * The delay comes from the profile's retry policy, called with -1; if the profile is not ready
     * it falls back to 60. isError selects retryError over retry.
     */
    final void retry(boolean isError) {
        int sec;
        try {
            sec = IRcsProfileManager.getInstance(mContext, mSlotId)
                    .getProfile().getDeviceProvisioningRule()
                    .getDelayByErrorRetryPolicy(getClient(), -1);
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            sec = 60;
        }

        if (isError) {
            getClient().retryError(sec);
        } else {
            getClient().retry(sec);
        }
    }

    /**
     * The first call registers a network request and returns; sending then happens in onAvailable.
     * Later calls, while the callback is still registered, send at once on the stored network.
     */
    final void prepareSendingRequest() {
        if (this.mNetworkCallback == null) {
            ConnectivityManager connectivity_mgr = mContext.getSystemService(ConnectivityManager.class);

            // Both CBS and MMS capabilities are required, while listing two transport types lets
            // either cellular or Wi-Fi satisfy the request.
            NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_CBS)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_MMS)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // The callback must exist before the thread starts, because the lambda reads
            // mNetworkCallback when it runs.
            setNewVzwAppNetworkCallback(this);

            new Thread(() ->

                    connectivity_mgr.requestNetwork(builder.build(), this.mNetworkCallback)).start();
            SLogger.dbg(TAG, mSlotId, "Establishing proper network connection... ",
                    LoggerTopic.MODULE);
        } else {
            sendRequest(this);
        }
    }

    public void setNewVzwAppNetworkCallback(final AutoConfOpsVzw op) {
        this.mNetworkCallback = new VzwAppNetworkCallback(this, op);
    }

    final void sendRequest(final AutoConfOpsVzw op) {
        // These properties are overwritten on every send, so a retry always uses https, a
        // reformatted MSISDN and port 37273.
        getProperties().setProtocol("https");
        getProperties().setMsisdn(AutoConfOpsHelper.formatMsisdn(mContext, mSlotId, getProperties().getMsisdn()));
        getProperties().setSmsPort(37273);
        getProperties().setFriendlyDeviceName(DeviceProxy.getInstance().getProductName());

        // The EAP identity is derived from IMSI, MNC and MCC only once and kept for later sends.
        if (!getProperties().isContainExtParameter("IMSI_EAP")) {
            getProperties().putExtParameter("IMSI_EAP", AutoConfOpsHelper.toRootNetworkAccessIdentity(getProperties().getImsi(),
                    getProperties().getMnc(), getProperties().getMcc()));
        }

        String rcsProfile = getProperties().getRcsProfile();
        // UP_1.0 adds one app id with version 2.0, UP_2.3 adds two with version 5.0; any other
        // profile leaves both unchanged.
        if ("UP_1.0".equals(rcsProfile)) {
            getProperties().addAppId("ap2002");
            getProperties().setProvisioningVersion("2.0");
        } else if ("UP_2.3".equals(rcsProfile)) {
            getProperties().addAppId("ap2001");
            getProperties().addAppId("ap2002");
            getProperties().setProvisioningVersion("5.0");
        }

        try {
            // op is passed for two handler roles, so its on200Ok and error overrides receive the
            // outcome of this request.
            ShannonHttpClient client = new ShannonHttpClient(
                    getProperties().getPhoneId(),
                    DeviceProvisioningService.getHandler(),
                    getNetwork(),
                    op,
                    op,
                    5000,
                    5000
            );

            client.start();
        } catch (Exception e) {
            // Any failure building or starting the client ends the attempt as an internal error.
            SLogger.dbg(TAG, mSlotId, "Unexpected Exception" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
            handleInternalError();
        }
    }

    /**
     * Clearing EAP_PAYLD and the token makes the next onRequest fetch a new token; the retry is a
     * normal, non-error one, and listeners see FAILED.
     */
    @Override
    protected void handleInvalidToken() {
        getProperties().removeExtParameter("EAP_PAYLD");
        getProperties().setToken("");

        mEapAkaClientProxy.OnAuthorizationFailed();

        retry(false);

        getClient().getListener().onStatusChanged(AutoConfClient.Status.FAILED,
                AutoConfClient.ReasonCode.OTHER_ERROR);
    }

    /**
     * Does nothing when no callback is registered, so calling it twice, as several error paths
     * can, is harmless.
     */
    final void releaseNetwork() {
        SLogger.dbg(TAG, mSlotId, "releasing special network...", LoggerTopic.MODULE);
        if (mNetworkCallback != null && mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    private Network getNetwork() {
        return mNetwork;
    }

    final void setNetwork(final Network network) {
        this.mNetwork = network;
    }
}
