/*
 * Takes the results of AKA operations and feeds them back into one DigestAkaAuthenticator. It
 * writes the returned values into that authenticator's mDigestAkaSessionData, then completes
 * authentication, retries after resynchronisation, or reports failure. Failures go either through
 * the authenticator's mOperationHandler or straight to its listener with code 0.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;

class DigestAkaOperationsHandler implements IAkaOperationsHandler {
    final DigestAkaAuthenticator digestAkaAuthenticator;

    DigestAkaOperationsHandler(final DigestAkaAuthenticator authenticator) {
        this.digestAkaAuthenticator = authenticator;
    }

    /**
     * RES is stored both as the result and as the digest password, so the later digest is computed
     * with RES in place of a password. Ks is CK followed by IK: a 16-byte CK and a 16-byte IK give
     * a 32-byte Ks, with CK first.
     */
    @Override
    public void onAuthenticated(byte[] _RES, byte[] _CK, byte[] _IK) {
        SLogger.dbg("[AUTH]", Integer.valueOf(-1), "Digest: onAuthenticated");
        if (_RES != null && _CK != null && _IK != null) {
            this.digestAkaAuthenticator.mDigestAkaSessionData.setRes(_RES);
            this.digestAkaAuthenticator.mDigestAkaSessionData.setPassword(_RES);
            this.digestAkaAuthenticator.mDigestAkaSessionData.setCk(_CK);
            this.digestAkaAuthenticator.mDigestAkaSessionData.setIk(_IK);
            // Ks = CK || IK
            ByteBuffer ks = ByteBuffer.allocate(_CK.length + _IK.length);
            ks.put(_CK, 0, _CK.length);
            ks.put(_IK, 0, _IK.length);
            this.digestAkaAuthenticator.mDigestAkaSessionData.setKs(ks.array());
            this.digestAkaAuthenticator.completeAkaAuthentication();
            SLogger.dbg("[AUTH]", Integer.valueOf(-1), "onAuthenticated, AKA authenticate end");
        } else {
            // Names each missing value. Example: with RES and IK null the cause is "null: res  ik
            // ".
            String string = (_RES == null ? " res " : "") +
                    (_CK == null ? " ck " : "") +
                    (_IK == null ? " ik " : "");
            this.digestAkaAuthenticator.mOperationHandler.onFailed("null:" + string);
        }
    }

    /**
     * Stores SRES and puts the second value into Ks, then always reports failure to the listener
     * with code 0.
     */
    @Override
    public void onAuthenticated(byte[] _Sres, byte[] _K) {
        SLogger.dbg("[AUTH]", Integer.valueOf(-1), "onAuthenticated");
        this.digestAkaAuthenticator.mDigestAkaSessionData.setSres(_Sres);
        this.digestAkaAuthenticator.mDigestAkaSessionData.setKs(_K);
        this.digestAkaAuthenticator.mListener.onFailed(0, "Currently, not supported");
    }

    /**
     * AUTS must be stored before the retry runs so the retry can read it from the session data. A
     * null AUTS is reported as a failure instead.
     */
    @Override
    public void onSynchronizationFailed(byte[] _AUTS) {
        SLogger.dbg("[AUTH]", Integer.valueOf(-1), "onSynchronizationFailed");
        if (_AUTS == null) {
            this.digestAkaAuthenticator.mOperationHandler.onFailed("auts is null");
        } else {
            this.digestAkaAuthenticator.mDigestAkaSessionData.setAuts(_AUTS);
            this.digestAkaAuthenticator.retryAfterSynchronization();
        }
    }

    @Override
    public void onFailed(String cause) {
        this.digestAkaAuthenticator.mListener.onFailed(0, cause);
    }
}
