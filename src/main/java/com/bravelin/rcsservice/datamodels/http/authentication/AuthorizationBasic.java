/*
 * Basic Authorization whose scheme is set on construction and whose response is the stored
 * credentials.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

public class AuthorizationBasic extends Authorization {
    public AuthorizationBasic() {
        mChallenge.put(SCHEME, SCHEME_BASIC);
    }

    @Override
    protected String getResponse() {
        return mChallenge.get(CREDENTIALS);
    }
}
