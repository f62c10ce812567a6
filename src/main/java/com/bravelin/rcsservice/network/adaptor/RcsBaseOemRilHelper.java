/*
 * Bridges an OemRil connection to subclasses: a Handler built on the given Looper receives
 * disconnected, connected and unsolicited events and dispatches them to three abstract hooks.
 * attach creates the OemRil for a slot and registers that Handler for all three event codes.
 * detach unregisters them, detaches the OemRil and clears the reference. The remaining
 * OemCommandsInterface methods forward to the current OemRil and only log an error while none
 * exists, so they take effect only between attach and detach.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravelin.rcsservice.interfaces.network.adaptor.OemCommandsInterface;
import com.bravelin.rcsservice.log.SLogger;

public abstract class RcsBaseOemRilHelper implements OemCommandsInterface {

    /**
     * Private what codes for the internal Handler; they only need to differ from each other, since
     * only attach registers mHandler with them.
     */
    private static final int EVENT_OEM_RIL_DISCONNECTED = 0;
    private static final int EVENT_OEM_RIL_CONNECTED = 1;
    private static final int EVENT_UNSOLICITED_RESPONSE = 2;

    protected static final String TAG = "[NETW]";

    /**
     * Null before attach and after detach; every forwarding method checks it before use.
     */
    protected OemRil mOemRil;
    protected Context mContext;
    /**
     * Used in log lines; stays 0 when only the Looper constructor runs, because attach does not
     * store its slotId here.
     */
    protected int mSlotId;

    private final Handler mHandler;

    /**
     * Chains to the Looper constructor first so the Handler exists before context and slot are
     * stored.
     */
    public RcsBaseOemRilHelper(Context context, Looper looper, int slotId) {
        this(looper);
        mContext = context;
        mSlotId = slotId;
    }

    /**
     * Builds only the Handler; its callbacks, and so every subclass hook, run on the thread of the
     * given Looper.
     */
    public RcsBaseOemRilHelper(Looper looper) {
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    SLogger.err(TAG, mSlotId, "handleMessage : msg(" + "NULL" + ")");
                    return;
                }

                switch (msg.what) {
                    case EVENT_UNSOLICITED_RESPONSE:

                        onHandleUnsolicitedResponse((AsyncResult)msg.obj);
                        break;

                    case EVENT_OEM_RIL_CONNECTED:

                        onConnected();
                        break;

                    case EVENT_OEM_RIL_DISCONNECTED:

                        onDisconnected();
                        break;

                    default: {
                        SLogger.err(TAG, mSlotId, "handleMessage : Invalid msg type(" + msg.what + ")");
                    }
                }
            }
        };

    }

    /**
     * Uses the slotId argument rather than mSlotId for logging and for the new OemRil; registering
     * mHandler for all three codes routes every event through handleMessage.
     */
    public void attach(Context context, int slotId) {

        SLogger.dbg(TAG, slotId, "attach");

        mOemRil = new OemRil(context, slotId);

        mOemRil.registerForOemRilDisconnected(mHandler, EVENT_OEM_RIL_DISCONNECTED);
        mOemRil.registerForOemRilConnected(mHandler, EVENT_OEM_RIL_CONNECTED);
        mOemRil.registerForUnsolicitedMessage(mHandler, EVENT_UNSOLICITED_RESPONSE, null);
    }

    @Override
    public void detach() {

        SLogger.dbg(TAG, mSlotId, "detach");

        // The guard lets detach run before attach or twice; mOemRil ends up null in every case.
        if (mOemRil != null) {
            mOemRil.unregisterForOemRilDisconnected(mHandler);
            mOemRil.unregisterForOemRilConnected(mHandler);
            mOemRil.unregisterForUnsolicitedMessage(mHandler);

            mOemRil.detach();
        }

        mOemRil = null;
    }

    @Override
    public void invokeRequestRaw(int command, byte[] data, Message response) {
        // While detached the request is dropped with a log line, and this class does nothing with
        // the response Message.
        if (mOemRil != null) {
            mOemRil.invokeRequestRaw(command, data, response);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    @Override
    public void registerForOemRilConnected(Handler h, int what) {
        if (mOemRil != null) {
            mOemRil.registerForOemRilConnected(h, what);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    @Override
    public void unregisterForOemRilConnected(Handler h) {
        if (mOemRil != null) {
            mOemRil.unregisterForOemRilConnected(h);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    @Override
    public void registerForOemRilDisconnected(Handler h, int what) {
        if (mOemRil != null) {
            mOemRil.registerForOemRilDisconnected(h, what);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    @Override
    public void unregisterForOemRilDisconnected(Handler h) {
        if (mOemRil != null) {
            mOemRil.unregisterForOemRilDisconnected(h);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    @Override
    public void registerForUnsolicitedMessage(Handler h, int what, Object obj) {
        if (mOemRil != null) {
            mOemRil.registerForUnsolicitedMessage(h, what, obj);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    @Override
    public void unregisterForUnsolicitedMessage(Handler h) {
        if (mOemRil != null) {
            mOemRil.unregisterForUnsolicitedMessage(h);
        } else {
            SLogger.err(TAG, mSlotId, "mOemRil(" + "NULL" + ")");
        }
    }

    /**
     * Invoked on the Looper thread when the OemRil reports it is connected.
     */
    protected abstract void onConnected();

    protected abstract void onDisconnected();

    protected abstract void onHandleUnsolicitedResponse(AsyncResult ar);
}
