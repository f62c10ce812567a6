/*
 * Callback contract that reports an authentication outcome, either an error code with a message or
 * an authorization with its session data.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;

public interface IAuthenticateResponseListener {

    void onFailed(int errorCode, String errorMessage);

    void onResponse(Authorization authorization, IHttpSessionData iSessionData);
}
