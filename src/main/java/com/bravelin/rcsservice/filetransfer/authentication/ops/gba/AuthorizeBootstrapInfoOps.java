/*
 * Builds the headers for the GBA request that answers the bootstrapping server's digest challenge;
 * GbaOps.authorizeBootstrapInfo sends it together with its callback. A User-Agent comes from the
 * RCS profile when that profile is ready. An Authorization header is added only when the stored
 * challenge uses the Digest scheme and every required digest field is already on the GbaOps info.
 * Extra headers from that info are merged last. All digest state is read from and written to the
 * shared GbaOps, so username, uri, response, cnonce and nonce count must be set there before the
 * request is sent.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;

import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.HashMap;
import java.util.Map;

class AuthorizeBootstrapInfoOps extends HttpOpsBase {
    private static final String TAG = "[FT##]";

    public AuthorizeBootstrapInfoOps(Context context, int slotId, GbaOps gbaOps) {
        super(context, slotId, gbaOps);
    }

    @Override
    public HashMap getHeaders() {
        HashMap headers = new HashMap();

        // A profile that is not ready only drops the User-Agent; the rest of the headers are still
        // built.
        try {
            headers.put("User-Agent",
                    IRcsProfileManager.getInstance(mContext, mGbaOps.getInfo().getSlotId()).getProfile()
                            .getGeneralRule().getUserAgentBootstrappingFunction().toString());
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "AuthorizeBootstrapInfoOps: RcsProfile is not ready");
        }

        String authenticate = mGbaOps.getInfo().getAuthenticate();
        // With no stored challenge, or with a scheme other than Digest, the request goes out
        // without an Authorization header.
        if (authenticate == null || authenticate.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "Invalid authentication");
        } else {
            authenticate = "WWW-Authenticate:" + authenticate;
            OverHttpUtil.Scheme scheme = OverHttpUtil.schemeFromAuthHeader(authenticate);
            if (scheme == OverHttpUtil.Scheme.DIGEST) {
                // Realm, nonce, opaque, algorithm and qop must be copied into the shared info
                // first, because prepareDigestAuthorization reads them back from there.
                mGbaOps.createDigestAuthentication(authenticate);
                String authorization = prepareDigestAuthorization();
                SLogger.dbg(TAG, mSlotId, "Authorization: " + authorization);
                if (authorization == null || authorization.isEmpty()) {
                    SLogger.dbg(TAG, mSlotId, "Invalid authorization");
                } else {
                    headers.put("Authorization", authorization);
                }
            }
        }
        // Extra headers are merged after the others, so an entry named User-Agent or Authorization
        // replaces the value set above.
        Map extHeaders = mGbaOps.getInfo().getExtHeaders();
        if (!extHeaders.isEmpty()) {
            headers.putAll(extHeaders);
        }
        return headers;
    }

    /**
     * Appends the digest fields in a fixed order and returns null as soon as a required one is
     * missing. Required fields are username, realm, nonce, uri and response, then cnonce and nc
     * when qop is present. Algorithm and opaque are optional. Example: u, r, n, /, abc, MD5, qop
     * auth, cnonce c, nc 00000001 gives ` Digest
     * username="u",realm="r",nonce="n",uri="/",response="abc",algorithm=MD5,qop=auth,cnonce="c",nc=00000001`,
     * including the leading space.
     */
    private String prepareDigestAuthorization() {

        SLogger.dbg(TAG, mSlotId, "prepareDigestAuthorization");

        String ret = null;
        // The value starts with a space before "Digest", and that space ends up in the header
        // value as built.
        StringBuilder result = new StringBuilder(" Digest ");

        String param = mGbaOps.getInfo().getUsername();
        if (param == null || param.isEmpty()) {
            SLogger.dbg(TAG, mSlotId, "No username");
        } else {
            result.append("username=\"");
            result.append(param);
            result.append("\"");

            param = mGbaOps.getInfo().getRealm();
            if (param == null || param.isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "No realm");
            } else {
                result.append(",realm=\"");
                result.append(param);
                result.append("\"");

                param = mGbaOps.getInfo().getNonce();
                if (param == null || param.isEmpty()) {
                    SLogger.dbg(TAG, mSlotId, "No nonce");
                } else {
                    result.append(",nonce=\"");
                    result.append(param);
                    result.append("\"");

                    String uri = mGbaOps.getInfo().getUri();
                    if (uri == null || uri.isEmpty()) {
                        SLogger.dbg(TAG, mSlotId, "No uri");
                    } else {
                        result.append(",uri=\"");
                        result.append(uri);
                        result.append("\"");

                        String response = mGbaOps.getInfo().getResponse();
                        if (response == null || response.isEmpty()) {
                            SLogger.dbg(TAG, mSlotId, "No response");
                        } else {
                            result.append(",response=\"");
                            result.append(response);
                            result.append("\"");

                            String algorithm = mGbaOps.getInfo().getAlgorithm();
                            // Algorithm, qop and nc are appended without quotes, while the other
                            // fields are quoted.
                            if (algorithm != null && !algorithm.isEmpty()) {
                                result.append(",algorithm=");
                                result.append(algorithm);
                            }

                            param = mGbaOps.getInfo().getOpaque();
                            if (param != null && !param.isEmpty()) {
                                result.append(",opaque=\"");
                                result.append(param);
                                result.append("\"");
                            }

                            String qop = mGbaOps.getInfo().getQop();
                            // Without qop the value is complete at this point, and cnonce and nc
                            // are left out.
                            if (qop == null || qop.isEmpty()) {
                                ret = result.toString();
                            } else {
                                result.append(",qop=");
                                result.append(qop);

                                String digestCnonce = mGbaOps.getInfo().getCnonce();
                                // Once qop is present, a missing cnonce or nonce count yields
                                // null, even though qop was already appended.
                                if (digestCnonce == null || digestCnonce.isEmpty()) {
                                    SLogger.dbg(TAG, mSlotId, "No qop");
                                } else {
                                    result.append(",cnonce=\"");
                                    result.append(digestCnonce);
                                    result.append("\"");

                                    String nonceCount = mGbaOps.getInfo().getNonceCount();
                                    if (nonceCount == null || nonceCount.isEmpty()) {
                                        SLogger.dbg(TAG, mSlotId, "No nonceCount");
                                    } else {
                                        result.append(",nc=");
                                        result.append(nonceCount);

                                        ret = result.toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This logs the partial builder even when the result is null, which shows which field
        // stopped the build.
        SLogger.dbg(TAG, mSlotId, "Result: " + result.toString());
        return ret;
    }

}
