/*
 * Handles the GBA_AUTH step. Its request runs GBA authentication for the challenge stored in the
 * properties. authenticate builds a GbaSessionData from the properties and from this request's URL
 * and method, then gives it to the Authenticator chosen from the challenge. The outcome arrives
 * through a GbaAuthResponseListener, and getSpecificHeaders adds any authorization the properties
 * then hold as the Authorization header.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.authentication.Authenticator;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the ACS's 401 challenge with GBA: bootstraps with the BSF when needed, then resends the
 * request with the digest authorization computed from Ks_NAF.
 */
public class AutoConfOpsGbaAuth extends AutoConfOps {

    /**
     * UA security protocol identifier of HTTP Digest authentication (3GPP TS 33.220, Annex H).
     */
    private static final byte[] UA_SECURITY_PROTOCOL_HTTP_DIGEST = new byte[]{1, 0, 0, 0, 2};

    public AutoConfOpsGbaAuth(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        // false lets the authenticator skip bootstrapping when the session data allows it; the
        // same flag is handed to the response listener.
        authenticate(false);
    }

    /**
     * Runs the GBA authentication for the stored WWW-Authenticate challenge. The result comes back
     * through GbaAuthResponseListener.
     */
    void authenticate(boolean forcedBootstrapping) {
        SLogger.dbg(TAG, mSlotId, "authenticate, forcedBootstrapping: " + forcedBootstrapping,
                LoggerTopic.MODULE);
        try {
            // An IllegalArgumentException from here, or a MalformedURLException from getUrl below,
            // ends the step through handleInternalError without calling the authenticator.
            Authenticate authenticate = Authenticate.valueOf(getProperties().getAuthenticate());
            Authenticator authenticator = Authenticator.get(authenticate);

            GbaSessionData data = new GbaSessionData();
            data.setPhoneId(getProperties().getPhoneId());
            data.setSubId(getProperties().getSubId());
            data.setPrivateUserIdentity(getProperties().getImpi());
            data.setUserAgent(getProperties().getUserAgent());
            // The NAF is the URL that this step's request is sent to.
            data.setNafUri(Uri.parse(getUrl().toString()));
            data.setNafMethod(getMethod());
            data.setSecurityProtocol(GbaSessionData
                    .getUaSecurityProtocolIdentifierFromByteArray(UA_SECURITY_PROTOCOL_HTTP_DIGEST));
            data.setForcedBootstrapping(forcedBootstrapping);

            authenticator.challenge(data, new GbaAuthResponseListener(this, forcedBootstrapping));
        } catch (IllegalArgumentException | MalformedURLException e) {
            SLogger.dbg(TAG, mSlotId, "authenticate, " + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
            handleInternalError();
        }
    }

    @Override
    protected Map getSpecificHeaders() {
        String authorization = getProperties().getAuthorization();
        // No header is added until an authorization is stored. A null map means this request has
        // no specific headers.
        if (StringUtil.isEmpty(authorization)) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        return headers;
    }
}
