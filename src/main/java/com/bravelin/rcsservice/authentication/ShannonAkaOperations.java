/*
 * Forwards AKA authentication requests for IMS, UMTS and GSM to the SIM of one phone, through the
 * SimApplicationManager for that phone. Each kind of request comes in two forms: a single nonce
 * string, or separate RAND and AUTN arrays. Arguments are checked synchronously, and an
 * IllegalArgumentException is thrown before any SIM request is made. The caller's
 * IAkaOperationsHandler is wrapped in a new handler for each request, so results arrive later
 * through that callback rather than as return values. One shared instance is reached through
 * get().
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.connection.sim.SimApplicationManager;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.interfaces.authentication.AkaOperations;
import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;

public class ShannonAkaOperations implements AkaOperations {
    private static final String TAG = "[AUTH]";

    /**
     * Eagerly created singleton with no instance fields; every method works only from its
     * arguments, so the one instance serves all phones.
     */
    private static final ShannonAkaOperations sInstance = new ShannonAkaOperations();

    public static ShannonAkaOperations get() {
        return sInstance;
    }

    // The SIM's answers are handled by the package's ImsUmtsAuthHandler and GsmAuthHandler,
    // the ISimApplication callbacks that SimApplicationManager takes.

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateIms(int phoneId, String akaNonce,
            IAkaOperationsHandler operationHandler) {
        SLogger.dbg(TAG, phoneId, "authenticateIms");
        if (akaNonce == null) {
            throw new IllegalArgumentException("aka-nonce is null");
        }
        // The leading 0 is the only thing that sets this IMS nonce request apart from the UMTS (2)
        // nonce request, which makes the same call with the same handler type. The GSM (1)
        // requests also use GsmAuthHandler instead.
        SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId)
                .getIccAkaSecurityContext(0, akaNonce, new ImsUmtsAuthHandler(operationHandler));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateIms(int phoneId, byte[] rand, byte[] autn,
            IAkaOperationsHandler operationHandler) {
        SLogger.dbg(TAG, phoneId, "authenticateIms");
        // This runs before the SIM manager lookup, so a null RAND or AUTN throws at once to the
        // caller and no SIM request is started.
        checkRandAutn(rand, autn);
        SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId)
                .getIccAkaSecurityContext(0, rand, autn, new ImsUmtsAuthHandler(operationHandler));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateUmts(int phoneId, String akaNonce,
            IAkaOperationsHandler operationHandler) {
        SLogger.dbg(TAG, phoneId, "authenticateUmts");
        if (akaNonce == null) {
            throw new IllegalArgumentException("aka-nonce is null");
        }
        SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId)
                .getIccAkaSecurityContext(2, akaNonce, new ImsUmtsAuthHandler(operationHandler));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateUmts(int phoneId, byte[] rand, byte[] autn,
            IAkaOperationsHandler operationHandler) {
        SLogger.dbg(TAG, phoneId, "authenticateUmts");
        checkRandAutn(rand, autn);
        SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId)
                .getIccAkaSecurityContext(2, rand, autn, new ImsUmtsAuthHandler(operationHandler));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateGsm(int phoneId, String akaNonce,
            IAkaOperationsHandler operationHandler) {
        SLogger.dbg(TAG, phoneId, "authenticateGsm");
        if (akaNonce == null) {
            throw new IllegalArgumentException("aka-nonce is null");
        }
        SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId)
                .getIccAkaSecurityContext(1, akaNonce, new GsmAuthHandler(operationHandler));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateGsm(int phoneId, byte[] rand, byte[] autn,
            IAkaOperationsHandler operationHandler) {
        SLogger.dbg(TAG, phoneId, "authenticateGsm");
        checkRandAutn(rand, autn);
        SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId)
                .getIccAkaSecurityContext(1, rand, autn, new GsmAuthHandler(operationHandler));
    }

    /**
     * Only null is checked, not length. With both arrays missing the message is
     * "Reason:[rand][autn]"; with only AUTN missing it is "Reason:[autn]".
     */
    private void checkRandAutn(byte[] rand, byte[] autn) {
        if (rand == null || autn == null) {
            StringBuilder eMessage = new StringBuilder("Reason:");
            if (rand == null) {
                eMessage.append("[rand]");
            }
            if (autn == null) {
                eMessage.append("[autn]");
            }
            throw new IllegalArgumentException(eMessage.toString());
        }
    }

    /**
     * Gives a fresh zero-length array for any index and data and never returns null, so an empty
     * result is the only outcome of this method.
     */
    @Override
    public byte[] authenticate(int phoneId, int index, String data) {
        // Not supported here; returns an empty result.
        return new byte[0];
    }
}
