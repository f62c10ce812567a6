/*
 * Per-subscription HTTP authenticator: auth string, FQDN and server challenge go in, and a Digest
 * authorization value for a URI comes out; create builds the HttpGbaAuthenticator implementation.
 */
package com.bravelin.rcsservice.interfaces.authentication.gba;

import com.bravelin.rcsservice.authentication.gba.HttpGbaAuthenticator;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;

public interface IHttpGbaAuthenticator {

    void setAuthString(String authString);

    void setFqdn(String fqdn);

    long getBtIdValidity();

    boolean isValid();

    String getDigestAuthorization(String uri);

    void setAuthChallengeInfo(AuthChallengeInfo authChallengeInfo);

    static IHttpGbaAuthenticator create(int subId) {
        return new HttpGbaAuthenticator(subId);
    }
}
