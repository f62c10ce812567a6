/*
 * Starting state of the originating post-call flow, which waits for both the file upload and the
 * MSRP connection in either order. An upload seen here only reads the data, and the connection
 * event sends only if an XML body is already present.
 */
package com.bravelin.rcsservice.enrichedcalling.postcall;

import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoHandler;
import com.bravelin.rcsservice.interfaces.enrichedcalling.postcall.IPostCallMoState;
import com.bravelin.rcsservice.log.SLogger;

/** Init state for postCall */

public class PostCallMoInitState implements IPostCallMoState {

    private final String TAG = "[GSMA][PCAL]";
    private final int mSlotId;
    private final IPostCallMoHandler mParent;

    public PostCallMoInitState(int slotId, IPostCallMoHandler parent) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onFileUploadCompleted() {
        SLogger.dbg(TAG, mSlotId, "InitState : onFileUploadCompleted");
        mParent.readFtHttpData();
    }

    @Override
    public void onMsrpConnected() {
        SLogger.dbg(TAG, mSlotId, "InitState : onMsrpConnected");
        // With a null body, sending waits until the connected state sees the upload finish.
        if(mParent.getPostCallXmlBody() != null)
            mParent.sendPostCallData();
        mParent.setState(new PostCallMoConnectedState(mSlotId, mParent));
    }
}
