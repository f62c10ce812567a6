/*
 * Handles the result of a GBA authentication attempt and decides the owner's next step. On success
 * it stores the authorization value in the owner's properties and then has the owner send its
 * request. On failure without forced bootstrapping, it asks the owner to authenticate again with
 * forced bootstrapping. A null authorization, or a failure when bootstrapping was already forced,
 * goes to the owner's internal error handling.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.datamodels.http.authentication.IAuthenticateResponseListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class GbaAuthResponseListener implements IAuthenticateResponseListener {

    private static final String SLOG_TAG = "[DEVP]";

    private final AutoConfOpsGbaAuth owner;
    /**
     * True when this attempt already forced bootstrapping, so a failure gives up instead of
     * retrying.
     */
    private final boolean forcedBootstrapping;

    GbaAuthResponseListener(AutoConfOpsGbaAuth owner, boolean forcedBootstrapping) {
        this.forcedBootstrapping = forcedBootstrapping;
        this.owner = owner;
    }

    @Override
    public void onResponse(Authorization authorization, IHttpSessionData sessionData) {
        SLogger.dbg(SLOG_TAG, owner.mSlotId, "GBA Response");
        if (authorization == null) {
            SLogger.dbg(SLOG_TAG, owner.mSlotId, "Authorization is null",
                    LoggerTopic.MODULE);
            owner.handleInternalError();
            return;
        }
        // Stored before sendRequest so the request can carry the new authorization value.
        owner.getProperties().setAuthorization(authorization.getPropertyValue());
        owner.sendRequest();
    }

    @Override
    public void onFailed(int statusCode, String description) {
        if (forcedBootstrapping) {
            SLogger.dbg(SLOG_TAG, owner.mSlotId, "GBA failed (reason: " + description + "), handling internal error",
                    LoggerTopic.MODULE);
            owner.handleInternalError();
            return;
        }
        SLogger.dbg(SLOG_TAG, owner.mSlotId, "GBA failed (reason: " + description + "), retrying with forcedBootstrapping",
                LoggerTopic.MODULE);
        // Reached only on a non-forced attempt.
        owner.authenticate(true);
    }

}
