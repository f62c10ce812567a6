/*
 * Holds the first state of an outgoing MSRP call composer, before MSRP connects. It builds the XML
 * when data is sent and rebuilds it when an upload finishes. On connect it sends whatever bodies
 * exist and moves the handler to the connected state.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import com.bravelin.rcsservice.interfaces.enrichedcalling.callcomposer.ICallComposerMoMsrpState;
import com.bravelin.rcsservice.log.SLogger;

public class CallComposerMoMsrpInit implements ICallComposerMoMsrpState {
    private final String TAG = "[GSMA][CPSR]";
    private final CallComposerMoMsrpHandler mParent;
    private final int mSlotId;

    public CallComposerMoMsrpInit(int slotId, CallComposerMoMsrpHandler parent) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mParent = parent;
        mSlotId = slotId;
    }

    @Override
    public void sendCallComposerData() {
        SLogger.dbg(TAG, mSlotId, "InitState : sendCallComposerData");
        mParent.createCallComposerXml();
    }

    @Override
    public void onFileUploadCompleted() {
        SLogger.dbg(TAG, mSlotId, "InitState : onFileUploadCompleted");
        // Reads the upload location and XML first so any rebuild includes the file reference.
        mParent.readFtHttpData();

        // A rebuild happens only if data was already requested. Otherwise the later send builds it
        // with the location.
        if (mParent.getCallComposerXmlBody() != null) {
            mParent.createCallComposerXml();
        }
    }

    @Override
    public void onMsrpConnected() {
        SLogger.dbg(TAG, mSlotId, "InitState : onMsrpConnected");
        // The upload XML goes out before the call composer XML. A null body is skipped.
        if (mParent.getFileUploadXmlBody() != null) {
            mParent.sendFtHttpXml();
        }

        if (mParent.getCallComposerXmlBody() != null) {
            mParent.sendCallComposerXml();
        }

        mParent.setState(new CallComposerMoMsrpConnected(mSlotId, mParent));
    }
}
