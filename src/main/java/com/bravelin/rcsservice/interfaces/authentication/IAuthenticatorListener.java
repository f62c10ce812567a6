/*
 * Receives an authenticator's outcome: response info, or failure with no reason.
 */
package com.bravelin.rcsservice.interfaces.authentication;

import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;

public interface IAuthenticatorListener {
    void onResponse(AuthResponseInfo responseInfo);

    void onFailed();
}
