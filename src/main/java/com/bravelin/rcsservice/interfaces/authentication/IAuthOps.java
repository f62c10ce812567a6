/*
 * Callback for an authentication attempt: response info, or a bare failure.
 */
package com.bravelin.rcsservice.interfaces.authentication;

import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;

public interface IAuthOps {

    void onResponse(AuthResponseInfo responseInfo);

    void onFailed();
}
