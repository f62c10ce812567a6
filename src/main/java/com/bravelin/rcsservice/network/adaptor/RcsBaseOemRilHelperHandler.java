/*
 * Runs on the given looper and turns message codes into calls on the owning helper: 0 reports a
 * disconnect, 1 a connect, and 2 passes on an unsolicited result. Any other code, and a null
 * message, is only logged.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravelin.rcsservice.log.SLogger;

class RcsBaseOemRilHelperHandler extends Handler {
    final RcsBaseOemRilHelper mHelper;

    RcsBaseOemRilHelperHandler(RcsBaseOemRilHelper rcsBaseOemRilHelper, Looper looper) {
        super(looper);
        this.mHelper = rcsBaseOemRilHelper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            SLogger.err("[NETW]", mHelper.mSlotId, "handleMessage : msg(NULL)");
            return;
        }
        switch (msg.what) {
            case 0:
                mHelper.onDisconnected();
                return;
            case 1:
                mHelper.onConnected();
                return;
            case 2:
                // For code 2, msg.obj must hold an AsyncResult, or the cast throws.
                mHelper.onHandleUnsolicitedResponse((AsyncResult) msg.obj);
                return;
            default:
                SLogger.err("[NETW]", mHelper.mSlotId, "handleMessage : Invalid msg type(" + msg.what + ")");
                return;
        }
    }
}
