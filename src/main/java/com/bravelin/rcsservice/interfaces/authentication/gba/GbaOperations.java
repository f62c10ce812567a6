/*
 * GBA steps run per subscription: requesting and authenticating bootstrapping, deriving the NAF
 * key from session data, and checking an existing GBA context. None of these methods returns a
 * value; the handler passed to init is the only reporting path declared here.
 */
package com.bravelin.rcsservice.interfaces.authentication.gba;

import com.bravelin.rcsservice.datamodels.gba.GbaBootstrappingParameters;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.interfaces.authentication.AkaOperations;

public interface GbaOperations {

    /**
     * Built on AkaOperations.TAG, so GBA log lines also carry the authentication prefix.
     */
    static final public String TAG = AkaOperations.TAG + "[GBA#]";


    void authenticateBootstrapping(final int iSubId, GbaBootstrappingParameters gbaBootstrappingParameters);

    void authenticateNafDerivationKey(final int iSubId, final GbaSessionData gbaSessionData);

    void checkGbaContext(final int iSubId, final GbaSessionData gbaSessionData );

    void requestBootstrapping(final int iSubId, Authorization authorization);

    public void init(IGbaOperationsHandler pHandler);


}
