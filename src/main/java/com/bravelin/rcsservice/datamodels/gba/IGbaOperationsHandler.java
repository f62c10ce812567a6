/*
 * Callbacks through which GBA bootstrapping and NAF key derivation report each outcome:
 * authentication challenge, authorization, derived key, resynchronization or failure.
 */
package com.bravelin.rcsservice.datamodels.gba;

import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthenticationInfo;

public interface IGbaOperationsHandler {

    void callbackCheckGbaContext(GbaSessionData sessionData);

    void onBootstrappingAuthenticated(byte[] gbaNafId, GbaBootstrappingParameters gbaBp);

    void onBootstrappingUnauthorized(final Authenticate authenticate);

    void onBootstrappingAuthorized(String bTid, String keyLifeTime, AuthenticationInfo info);

    void onNafDerivationAuthenticated(byte[] ksNaf);

    void onBootstrappingSynchronizationFailed(final byte[] auts);

    /**
     * Generic failure path, carrying a text description and a numeric code.
     */
    void onFailed(String info, int code);

}
