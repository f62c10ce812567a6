/*
 * Receives the SIM's AKA answer for one GBA bootstrapping run and passes it to the
 * mOperationHandler of the ShannonGbaMeOperations it was built with. Only a full answer carrying
 * RES, CK and IK moves bootstrapping on; every other callback ends it through onFailed.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.datamodels.gba.GbaBootstrappingParameters;
import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

/**
 * Authentication handler used to process callback responses.
 */
/*package*/ class AkaAuthenticationHandler implements IAkaOperationsHandler {
    /* package */ final ShannonGbaMeOperations operations;
    private final GbaBootstrappingParameters mBootstrappingParams;
    private final int mPhoneId;

    AkaAuthenticationHandler(ShannonGbaMeOperations operations, int phoneId,
            GbaBootstrappingParameters params) {
        this.operations = operations;
        mPhoneId = phoneId;
        mBootstrappingParams = params;
    }

    @Override
    public void onAuthenticated(byte[] res, byte[] ck, byte[] ik) {
        SLogger.dbg("[AUTH][GBA#]", mPhoneId, "GbaMe: onAuthenticated");

        // Reports error code 0. The message names each missing value; for example, RES and IK null
        // gives "null: res  ik ".
        if (res == null || ck == null || ik == null) {
            String eMessage = (res == null ? " res " : "") + (ck == null ? " ck " : "")
                    + (ik == null ? " ik " : "");
            operations.mOperationHandler.onFailed("null:" + eMessage, 0);
        } else {
            // The keys are stored on the same parameters object that is then handed on with RES,
            // so the receiver finds CK and IK inside it.
            mBootstrappingParams.setCipherKey(ck);
            mBootstrappingParams.setIntegrityKey(ik);
            // The hex form of RES is registered as sensitive data first, and only then logged.
            SensitiveDataUtil
                    .addSensitiveData(StringUtil.bytesToHexStringWithPrefix(res));
            SLogger.dbg("[AUTH][GBA#]", -1,
                    "RES: " + StringUtil.bytesToHexStringWithPrefix(res));

            operations.mOperationHandler.onBootstrappingAuthenticated(res,
                    mBootstrappingParams);
        }
    }

    @Override
    public void onAuthenticated(byte[] res, byte[] ck) {
        SLogger.dbg("[AUTH][GBA#]", mPhoneId, "onAuthenticated");
        // Code 1 marks a path that is not supported; the given RES and CK are not used.
        operations.mOperationHandler.onFailed("Currently Not Supported", 1);
    }

    @Override
    public void onSynchronizationFailed(byte[] auts) {
        SLogger.dbg("[AUTH][GBA#]", mPhoneId, "onSynchronizationFailed");
        // AUTS is dropped, and no resynchronisation is attempted.
        operations.mOperationHandler.onFailed(
                "Currently Not Supported", 1);
    }

    @Override
    public void onFailed(String error) {
        operations.mOperationHandler
                .onFailed(error, 0);
    }
}
