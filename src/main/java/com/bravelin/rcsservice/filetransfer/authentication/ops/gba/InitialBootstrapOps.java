/*
 * Builds the request headers for the first bootstrap request of GBA file-transfer authentication,
 * reading its values from the GbaOps info. getHeaders sets the User-Agent from the RCS profile.
 * When the stored authenticate challenge parses as Digest, it lets GbaOps create its digest state
 * and adds an initial Authorization whose nonce and response are empty. Extension headers are
 * merged last.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;

import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.authentication.OverHttpUtil.Scheme;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.HashMap;
import java.util.Map;

class InitialBootstrapOps extends HttpOpsBase {
    private static final String TAG = "[FT##]";

    public InitialBootstrapOps(Context context, int slotId, GbaOps ops) {
        super(context, slotId, ops);
    }

    /**
     * Each header is optional. A profile that is not ready drops User-Agent, and a missing or
     * non-Digest challenge drops Authorization, so the map can hold only the extension headers.
     */
    @Override
    public HashMap getHeaders() {
        HashMap requestProperty = new HashMap();
        try {
            requestProperty.put("User-Agent", IRcsProfileManager.getInstance(mContext,
                    mGbaOps.getInfo().getSlotId())
                    .getProfile().getGeneralRule().getUserAgentBootstrappingFunction().toString());
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "InitialBootstrapOps: RcsProfile is not ready");
        }
        String authenticate = mGbaOps.getInfo().getAuthenticate();
        if (authenticate == null || authenticate.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "Invalid authentication");
        } else {
            // The header name is put in front of the stored challenge to form one header line.
            // That line is both parsed for its scheme and handed to createDigestAuthentication.
            String headerParamString = "WWW-Authenticate:" + authenticate;
            Scheme authScheme = OverHttpUtil.schemeFromAuthHeader(headerParamString);
            if (authScheme == Scheme.DIGEST) {
                mGbaOps.createDigestAuthentication(headerParamString);
                String authorization = prepareInitialGetDigestAuthorization();
                SLogger.dbg(TAG, mSlotId, "Authorization: " + authorization);
                // With no username, prepareInitialGetDigestAuthorization returns " Digest ", which
                // trims to exactly "Digest", so no Authorization header is added in that case.
                if (!authorization.trim().equals("Digest")) {
                    requestProperty.put("Authorization", authorization);
                } else {
                    SLogger.dbg(TAG, mSlotId, "Invalid authorization");
                }
            }
        }
        Map extHeaders = mGbaOps.getInfo().getExtHeaders();
        // putAll runs after the headers above, so an extension header with the same key, such as
        // User-Agent, replaces the computed value.
        if (!extHeaders.isEmpty()) {
            requestProperty.putAll(extHeaders);
        }
        return requestProperty;
    }

    /**
     * Builds the initial Digest Authorization header with empty nonce and response.
     */
    /* package */ String prepareInitialGetDigestAuthorization() {
        // The result keeps the leading space of " Digest ", and each check returns early. A
        // missing username yields only the bare scheme, and a missing realm yields the scheme plus
        // the username. For username "u", FQDN "r" and uri "/x" it returns ` Digest
        // username="u",realm="r",nonce="",uri="/x",response=""`.
        SLogger.dbg(TAG, mSlotId, "prepareInitialGetDigestAuthorization");
        StringBuilder authorization = new StringBuilder(" Digest ");
        String userName = mGbaOps.getInfo().getUsername();
        if (userName == null || userName.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "prepareInitialGetDigestAuthorization No username: "
                    + authorization.toString());
            return authorization.toString();
        }
        authorization.append("username=\"").append(userName).append("\"");

        String realm = mGbaOps.getInfo().getFqdn();
        if (realm == null || realm.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "prepareInitialGetDigestAuthorization No realm: "
                    + authorization.toString());
            return authorization.toString();
        }
        authorization.append(",realm=").append("\"").append(realm).append("\"");

        authorization.append(",nonce=").append("\"").append("\"");
        authorization.append(",uri=").append("\"").append(mGbaOps.getInfo().getUri()).append("\"");
        authorization.append(",response=").append("\"").append("\"");
        SLogger.dbg(TAG, mSlotId, "prepareInitialGetDigestAuthorization Result: " + authorization.toString());
        return authorization.toString();
    }
}
