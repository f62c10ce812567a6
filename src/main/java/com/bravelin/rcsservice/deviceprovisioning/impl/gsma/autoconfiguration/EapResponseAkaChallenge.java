/*
 * Turns the outcome of an AKA authentication run into a Base64 EAP payload, stores it as the
 * EAP_PAYLD extension parameter of the AutoConfOps properties, and asks that object for the next
 * request. A successful run sends the RES bytes as the whole payload. A synchronization failure or
 * a failure instead builds a new EAP packet carrying the stored identifier.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.util.Base64;

import com.bravelin.rcsservice.datamodels.eap.EapData;
import com.bravelin.rcsservice.datamodels.eap.EapPacketBuilderFactory;
import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

class EapResponseAkaChallenge implements IAkaOperationsHandler {
    private static final String TAG = "[DEVP]";

    private final AutoConfOps mOp;
    /**
     * Copied into each packet this class builds, so the answer carries the identifier it was
     * given.
     */
    private final int mIdentifier;
    private final EapData mMac;
    private final int mSlotId;

    EapResponseAkaChallenge(AutoConfOps inOp, int inSlotId, int inIdentifier, EapData inMac) {
        mOp = inOp;
        mSlotId = inSlotId;
        mIdentifier = inIdentifier;
        mMac = inMac;
    }

    @Override
    public void onAuthenticated(byte[] resValue, byte[] ck, byte[] ik) {
        SLogger.dbg(TAG, mSlotId, "AKA Authenticated", LoggerTopic.MODULE);
        sendEapResponseAkaChallenge(resValue);
    }

    @Override
    public void onSynchronizationFailed(byte[] auts) {
        SLogger.dbg(TAG, mSlotId, "AKA Synchronization Failed", LoggerTopic.MODULE);
        // Answer with an EAP-AKA synchronization failure carrying AT_AUTS
        sendEapResponseAkaChallenge(EapPacketBuilderFactory.getBuilder(1).setCode(2)
                .setIdentifier(mIdentifier).appendExtendedField("eap.aka.subtype", 4)
                .appendTypeData(4, auts).build().toByteArray());
    }

    @Override
    public void onAuthenticated(byte[] kMacP, byte[] kEncrP) {
    }

    @Override
    public void onFailed(String inMessage) {
        SLogger.dbg(TAG, mSlotId, "AKA Failed:" + inMessage, LoggerTopic.MODULE);

        // Answer with a bare EAP-AKA challenge response
        sendEapResponseAkaChallenge(EapPacketBuilderFactory.getBuilder(1).setCode(2)
                .setIdentifier(mIdentifier).appendExtendedField("eap.aka.subtype", 2).build()
                .toByteArray());
    }

    /**
     * NO_WRAP keeps the Base64 text on one line. The parameter is stored before onRequest so the
     * payload is in place when that call runs.
     */
    private void sendEapResponseAkaChallenge(byte[] eapPayload) {
        String token = Base64.encodeToString(eapPayload, Base64.NO_WRAP);
        mOp.getProperties().putExtParameter("EAP_PAYLD", token);

        mOp.onRequest();
    }
}
