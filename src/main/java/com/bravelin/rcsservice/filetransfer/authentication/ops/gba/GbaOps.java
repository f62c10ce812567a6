/*
 * Base for GBA authentication built on two HTTP exchanges, sendInitialBootstrap and
 * authorizeBootstrapInfo. Each exchange pairs an object that builds the request with a callback
 * that reports back to this same instance. The authorize callback calls the abstract on200Ok on
 * success and reports failures to the listener. createDigestAuthentication writes the digest
 * challenge parameters into the shared info that AuthorizeBootstrapInfoOps then reads. onChallenge
 * here only logs, so subclasses decide when each exchange starts.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;

import com.bravelin.rcsservice.authentication.AuthOps;
import com.bravelin.rcsservice.authentication.DigestBuilder;
import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.connection.http.HttpClient;
import com.bravelin.rcsservice.log.SLogger;

import java.io.InputStream;
import java.util.Map;

public abstract class GbaOps extends AuthOps {

    protected DigestBuilder mDigestBuilder = null;

    public GbaOps(Context context, int slotId) {
        super(context, slotId);
        mDigestBuilder = new DigestBuilder(mSlotId);
    }

    @Override
    public void onChallenge() {
        SLogger.dbg("[AUTH]", mSlotId, "onChallenge, challengeInfo: " + getInfo().toString());
    }

    protected void sendInitialBootstrap() {
        SLogger.dbg("[AUTH]", mSlotId, "sendInitialBootstrap");
        // A fresh HttpClient is created for each request, and the outcome arrives only through the
        // callback, never as a return value.
        new HttpClient(mContext, mSlotId).sendRequest(
                new InitialBootstrapOps(mContext, mSlotId, this),
                new InitialBootstrapOpsCallback(mContext, mSlotId, this));
    }

    protected void authorizeBootstrapInfo() {
        SLogger.dbg("[AUTH]", mSlotId, "authorizeBootstrapInfo");
        new HttpClient(mContext, mSlotId).sendRequest(
                new AuthorizeBootstrapInfoOps(mContext, mSlotId, this),
                new AuthorizeBootstrapInfoOpsCallback(mContext, mSlotId, this));
    }

    /**
     * Expects the header-prefixed challenge as AuthorizeBootstrapInfoOps passes it. Absent realm,
     * nonce, opaque or qop are stored as whatever the parser returns, which overwrites earlier
     * values.
     */
    protected void createDigestAuthentication(String authenticate) {

        SLogger.dbg("[AUTH]", mSlotId, "procDigestAuthentication");

        getInfo().setRealm(OverHttpUtil.paramFromAuthHeader(authenticate, "realm"));
        getInfo().setNonce(OverHttpUtil.paramFromAuthHeader(authenticate, "nonce"));
        getInfo().setOpaque(OverHttpUtil.paramFromAuthHeader(authenticate, "opaque"));

        String algorithm = OverHttpUtil.paramFromAuthHeader(authenticate, "algorithm");
        // Only a null algorithm falls back to MD5, so a challenge without that parameter still
        // yields "algorithm=MD5" in the Authorization header.
        if (algorithm == null) {
            algorithm = "MD5";
        }
        getInfo().setAlgorithm(algorithm);

        getInfo().setQop(OverHttpUtil.paramFromAuthHeader(authenticate, "qop"));
    }

    protected abstract void on200Ok(final Map headers, final InputStream entity);

    protected abstract void on401Unauthorized(final Map headers, final InputStream entity);

}
