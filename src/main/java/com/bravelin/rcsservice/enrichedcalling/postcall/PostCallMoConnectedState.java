/*
 * Handles originating post-call events once the MSRP connection is up, passing each one to the
 * parent handler, which holds the shared state and does the work.
 */
package com.bravelin.rcsservice.enrichedcalling.postcall;

import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoHandler;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoState;
import com.bravelin.rcsservice.log.SLogger;

/** PostCall state after the MSRP connection is made */

public class PostCallMoConnectedState implements IPostCallMoState {

    private final String TAG = "[GSMA][PCAL]";
    private final int mSlotId;
    private final IPostCallMoHandler mParent;

    public PostCallMoConnectedState(int slotId, IPostCallMoHandler parent) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onFileUploadCompleted() {
        SLogger.dbg(TAG, mSlotId, "PostCallMoConnectedState : onFileUploadCompleted");
        // The connection already exists here, so the file data is read and then sent straight
        // away, in that order.
        mParent.readFtHttpData();
        mParent.sendPostCallData();
    }

    @Override
    public void onMsrpConnected() {
        // Nothing is left to do, so a repeated connection event is only logged.
        SLogger.dbg(TAG, mSlotId, "PostCallMoConnectedState : onMsrpConnected");
    }
}
