/*
 * Answers a server challenge with Digest credentials. It combines the stored mAuthenticate
 * challenge with the username, password, NAF URI, NAF method and entity body held in its own
 * session data. The result goes with that session data to the listener. Session values arrive
 * through updateSessionData before a challenge, and failures go to the listener as onFailed.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.Credentials;
import com.bravelin.rcsservice.datamodels.http.authentication.DigestInfo;
import com.bravelin.rcsservice.log.SLogger;

public class DigestAuthenticator extends Authenticator {
    /**
     * Owned here and the sole source of the request fields that feed the digest.
     */
    private final DigestSessionData mDigestSessionData = new DigestSessionData();

    public DigestAuthenticator(Authenticate authenticate) {
        super(authenticate);
    }

    @Override // com.bravelin.rcsservice.authentication.Authenticator
    public void onChallenge() {
        SLogger.dbg(Authenticator.TAG, -1, "onChallenge, Digest authenticate start");
        try {
            // The URI and method are turned to strings here, so a null value for either throws a
            // NullPointerException, which the catch below reports as onFailed.
            this.mListener.onResponse(Credentials.getDigestScheme(DigestInfo.from(this.mAuthenticate, this.mDigestSessionData.getUsername(), this.mDigestSessionData.getPassword(), this.mDigestSessionData.getNafUri().toString(), this.mDigestSessionData.getNafMethod().toString(), this.mDigestSessionData.getEntityBody())), this.mDigestSessionData);
            // Logged only if building the digest and calling onResponse both finish without
            // throwing.
            SLogger.dbg(Authenticator.TAG, -1, "onChallenge, Digest authenticate end");
        } catch (Exception e) {
            e.printStackTrace();
            // Reports any exception as failure code 0 with its message.
            this.mListener.onFailed(0, e.getMessage());
        }
    }

    @Override // com.bravelin.rcsservice.authentication.Authenticator
    public void updateSessionData(IHttpSessionData sessionData) {
        // Replaces or merges the session fields that the next onChallenge reads.
        this.mDigestSessionData.update(sessionData);
    }
}
