/*
 * Answers a Digest challenge whose algorithm is AKA by first running an AKA computation on the
 * SIM. onChallenge passes the challenge nonce and the slot to the shared AkaOperations instance,
 * and the result arrives on mOperationHandler. The session data the caller passes is merged into
 * both the parent's data and mDigestAkaSessionData. On success the handler stores RES, CK, IK and
 * Ks in mDigestAkaSessionData, hands it to the parent so that RES is the password, and resumes the
 * parent digest flow through super.onChallenge. A
 * synchronization failure stores AUTS and resumes the same way. Every failure reaches mListener
 * with code 0.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.interfaces.authentication.AkaOperations;
import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

import java.nio.ByteBuffer;

public class DigestAkaAuthenticator extends DigestAuthenticator {

    /**
     * This is used with String.matches, so the whole algorithm value must fit: "AKAv", then
     * digits, a hyphen, and then MD5, MD5-sess, or a token of at least two characters with no
     * control or separator characters. For example, "AKAv1-MD5" and "AKAv2-SHA256" both match.
     */
    public static final String REGEX_AKA_NAMESPACE = "AKAv[\\d]+-(MD5|MD5-sess|[\\x00-\\x7F][^\\x00-\\x1F\\x7F()<>@,;:\\\"/\\[\\]?={} \\t]+)";

    private final AkaOperations mOperation = ShannonAkaOperations.get();
    final IAkaOperationsHandler mOperationHandler = new IAkaOperationsHandler() {

        @Override
        public void onAuthenticated(byte[] res, byte[] ck, byte[] ik) {
            SLogger.dbg(TAG, -1, "Digest: onAuthenticated");

            if (res != null && ck != null && ik != null) {
                mDigestAkaSessionData.setRes(res);
                mDigestAkaSessionData.setPassword(res);
                mDigestAkaSessionData.setCk(ck);
                mDigestAkaSessionData.setIk(ik);

                int ckLen = ck.length;
                int ikLen = ik.length;

                // Ks = CK || IK
                ByteBuffer ksBuffer = ByteBuffer.allocate(ckLen + ikLen);
                // Ks is CK followed by IK. With two 16-byte keys the buffer holds 32 bytes, with
                // CK in bytes 0-15 and IK in bytes 16-31.
                ksBuffer.put(ck, 0, ckLen);
                ksBuffer.put(ik, 0, ikLen);
                mDigestAkaSessionData.setKs(ksBuffer.array());

                DigestAkaAuthenticator.super.updateSessionData(mDigestAkaSessionData);
                DigestAkaAuthenticator.super.onChallenge();
                SLogger.dbg(TAG, -1, "onAuthenticated, AKA authenticate end");
            } else {
                /*
                 * Prepare fail reason
                 */
                StringBuilder reason = new StringBuilder();
                if (res == null) {
                    reason.append(" res ");
                }
                if (ck == null) {
                    reason.append(" ck ");
                }
                if (ik == null) {
                    reason.append(" ik ");
                }
                // The reason names every missing value; for example, null res and ik give "null:
                // res  ik ". It goes through onFailed so that the listener receives it.
                mOperationHandler.onFailed("null:" + reason.toString());
            }
        }

        @Override
        public void onAuthenticated(byte[] sres, byte[] ks) {
            SLogger.dbg(TAG, -1, "onAuthenticated");
            mDigestAkaSessionData.setSres(sres);
            mDigestAkaSessionData.setKs(ks);
            mListener.onFailed(0, "Currently, not supported");
        }

        @Override
        public void onSynchronizationFailed(byte[] auts) {
            SLogger.dbg(TAG, -1, "onSynchronizationFailed");
            if (auts == null) {
                mOperationHandler.onFailed("auts is null");
            } else {
                mDigestAkaSessionData.setAuts(auts);
                DigestAkaAuthenticator.super.onChallenge();
            }
        }

        @Override
        public void onFailed(String reason) {
            mListener.onFailed(0, reason);
        }
    };

    final DigestAkaSessionData mDigestAkaSessionData = new DigestAkaSessionData();

    public DigestAkaAuthenticator(Authenticate authenticate) {
        super(authenticate);
    }

    @Override
    public void updateSessionData(IHttpSessionData sessionData) {
        super.updateSessionData(sessionData);
        mDigestAkaSessionData.update(sessionData);
    }

    @Override
    public void onChallenge() {
        SLogger.dbg(TAG, -1, "onChallenge, AKA authenticate start");

        try {
            String nonce = mAuthenticate.getChallengeValue("nonce");
            // getSlotId returns an Integer, so a null slot id fails on unboxing with
            // NullPointerException. That exception and the negative-id check both land in the
            // catch below and reach the listener as failures.
            int slotId = mDigestAkaSessionData.getSlotId();

            if (slotId < 0) {
                throw new IllegalArgumentException("Invalid SIM slot Id");
            }
            mOperation.authenticateIms(slotId, nonce, mOperationHandler);
        } catch (Exception e) {
            mListener.onFailed(0, e.getMessage());
        }
    }
}
