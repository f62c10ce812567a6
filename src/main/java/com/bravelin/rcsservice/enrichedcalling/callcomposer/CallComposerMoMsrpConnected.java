package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMoMsrpState;
import com.bravelin.rcsservice.log.SLogger;

/**
 * State implemented for connected state in Call composer MSRP flows
 */
public class CallComposerMoMsrpConnected implements ICallComposerMoMsrpState {
    private final String TAG = "[GSMA][CPSR]";
    private final CallComposerMoMsrpHandler mParent;
    private final int mSlotId;

    /**
     * Constructor
     * @param slotId Slot Id for which this class needs to have an instance
     * @param parent Main call composer class reference
     */
    public CallComposerMoMsrpConnected(int slotId, CallComposerMoMsrpHandler parent) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mParent = parent;
        mSlotId = slotId;
    }

    /**
     * Builds the XML from the parent's current data and sends it at once.
     */
    @Override
    public void sendCallComposerData() {
        SLogger.dbg(TAG, mSlotId, "ConnectedState : sendCallComposerData");
        mParent.createCallComposerXml();
        mParent.sendCallComposerXml();
    }

    @Override
    public void onFileUploadCompleted() {
        SLogger.dbg(TAG, mSlotId, "ConnectedState : onFileUploadCompleted");
        mParent.readFtHttpData();
        mParent.sendFtHttpXml();
        /* Send Call Composer as we have stored already */
        if (mParent.getCallComposerXmlBody() != null) {
            mParent.createCallComposerXml();
            mParent.sendCallComposerXml();
        }
    }

    @Override
    public void onMsrpConnected() {
        SLogger.dbg(TAG, mSlotId, "ConnectedState : onMsrpConnected");
    }

}
