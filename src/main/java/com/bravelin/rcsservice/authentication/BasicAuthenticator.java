/*
 * Answers a server challenge with Basic credentials built from the username and password held in
 * its own session data, and passes them with that session data to the listener. Session values
 * come in through updateSessionData, and onChallenge reads whatever was stored last.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.Credentials;
import com.bravelin.rcsservice.log.SLogger;

class BasicAuthenticator extends Authenticator {
    /**
     * Owned by this authenticator and read at each challenge, so any update after one challenge
     * applies to the next.
     */
    private final BasicSessionData mBasicSessionData = new BasicSessionData();

    BasicAuthenticator(Authenticate authenticate) {
        super(authenticate);
    }

    @Override // com.bravelin.rcsservice.authentication.Authenticator
    public void onChallenge() {
        SLogger.dbg(Authenticator.TAG, -1, "onChallenge");
        try {
            // Both the credential value and the session object go to the listener in one
            // onResponse call.
            this.mListener.onResponse(Credentials.getBasicScheme(this.mBasicSessionData.getUsername(), this.mBasicSessionData.getPassword()), this.mBasicSessionData);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as onFailed with code 0 and the exception message, so the
            // listener gets a failure instead of a thrown error.
            this.mListener.onFailed(0, e.getMessage());
        }
    }

    @Override // com.bravelin.rcsservice.authentication.Authenticator
    public void updateSessionData(IHttpSessionData sessionData) {
        // Forwards new session values into the held session data for the next onChallenge.
        this.mBasicSessionData.update(sessionData);
    }
}
