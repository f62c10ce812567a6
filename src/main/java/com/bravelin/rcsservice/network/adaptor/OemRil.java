/*
 * Connects RCS service requests for one SIM slot to a vendor radio HAL. Construction builds the
 * response and indication stubs and then attaches: it gets a proxy from
 * OemSlsiRadioExternalHalFactory, registers the stubs under a client id and links a death
 * recipient. Each request becomes a RILRequest with a fresh serial and is kept in mRequestList
 * until processSolicited removes it or a failed send completes it. The payload goes to the HAL in
 * one call, or in 2048-byte segments when it is larger. Unsolicited results fan out to registered
 * handlers, and when the HAL dies the proxy is set to null so the next request tries to attach
 * again.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.IHwBinder;
import android.os.Message;
import android.os.Registrant;
import android.os.RegistrantList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.interfaces.network.adaptor.OemCommandsInterface;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.hal.IOemSlsiRadioExternalIndListener;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalHalFactory;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalIndBase;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalProxyBase;
import com.bravelin.rcsservice.network.adaptor.hal.OemSlsiRadioExternalResBase;
import com.bravelin.rcsservice.util.dataio.DataWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;

/**
 * {@hide}
 */
public class OemRil implements OemCommandsInterface, IOemSlsiRadioExternalIndListener {

    private final static String TAG = "[NETW]";

    /** Starting number for serial. */
    static AtomicInteger sNextSerial = new AtomicInteger(0);

    /**
     * Client id returned by setResponseFunctions on attach; it goes with every request and with
     * clearResponseFunctions. It stays -1 until an attach succeeds.
     */
    private int mClientId = -1;

    static final int RIL_MAX_COMMAND_BYTES = 4096;

    static final int RESPONSE_SOLICITED = 0;
    static final int RESPONSE_UNSOLICITED = 1;
    static final int RESPONSE_SOLICITED_ACK = 2;
    static final int RESPONSE_SOLICITED_ACK_EXP = 3;
    static final int RESPONSE_UNSOLICITED_ACK_EXP = 4;

    static final int EVENT_SEND = 1;
    static final int EVENT_WAKE_LOCK_TIMEOUT = 2;
    static final int EVENT_SEND_ACK = 3;
    static final int EVENT_ACK_WAKE_LOCK_TIMEOUT = 4;
    static final int EVENT_BLOCKING_RESPONSE_TIMEOUT = 5;

    /**
     * Created once in the constructor and linked again on every successful attach, each time with
     * a new cookie.
     */
    final OemRil.RadioProxyDeathRecipient mOemSlsiRadioExternalProxyDeathRecipient;
    /**
     * Pending requests keyed by serial and guarded by their own lock. An entry is added before the
     * HAL call so that a fast reply can still find its request through findRequest.
     */
    private final SparseArray mRequestList = new SparseArray();
    private final RegistrantList mUnsolicitedMessageRegistrants = new RegistrantList();
    private final RegistrantList mOemRilConnectedRegistrants = new RegistrantList();
    private final RegistrantList mOemRilDisconnectedRegistrants = new RegistrantList();
    final int mSlotId;
    /**
     * Incremented before each linkToDeath, so each link gets its own cookie value.
     */
    final AtomicLong mOemSlsiRadioExternalProxyCookie = new AtomicLong(0);
    /**
     * Static, so every OemRil instance shares this one lock around its registrant lists.
     */
    private static final Object sStateMonitor = new Object();
    /**
     * Null means not attached. checkAvailability treats null as a cue to attach again before
     * sending.
     */
    OemSlsiRadioExternalProxyBase mOemSlsiRadioExternalProxy = null;
    private OemSlsiRadioExternalResBase mOemSlsiRadioExternalRes = null;
    private OemSlsiRadioExternalIndBase mOemSlsiRadioExternalInd = null;
    private final Context mContext;

    public static OemRil init(Context context, int slotId ) {
        SLogger.info(TAG, slotId, "create new OemRIL instance");
        return new OemRil(context, slotId);
    }

    @Override
    public void detach( ){
        // Unregisters this client from the HAL and drops the proxy without notifying disconnected
        // registrants. A later request will attach again through checkAvailability.
        SLogger.info(TAG, mSlotId, "detach OemRIL: " + mSlotId);
        try {
            if (mOemSlsiRadioExternalProxy != null) {
                mOemSlsiRadioExternalProxy.clearResponseFunctions(mClientId);
                mOemSlsiRadioExternalProxy = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getSlotId() {
        return mSlotId;
    }

    OemRil.RILRequest CreateRilRequest(int request, Message result) {
        return new OemRil.RILRequest(this, request, result);
    }

    /**
     * The response and indication stubs and the death recipient must exist before attach(),
     * because attach hands the stubs to the proxy and links the recipient.
     */
    public OemRil(Context context, int slotId) throws NoClassDefFoundError {
        mSlotId = slotId;
        mContext = context;

        mOemSlsiRadioExternalRes = OemSlsiRadioExternalHalFactory.getHalRes(this);
        mOemSlsiRadioExternalInd = OemSlsiRadioExternalHalFactory.getHalInd(mSlotId, this);
        mOemSlsiRadioExternalProxyDeathRecipient =
                new OemRil.RadioProxyDeathRecipient(this);

        this.attach();
    }

    private void attach() {
        try  {
            // Any RemoteException or RuntimeException during attach leaves the proxy null, so this
            // slot reads as disconnected.
            mOemSlsiRadioExternalProxy = OemSlsiRadioExternalHalFactory.getHalProxy(mContext, mSlotId);

            if (mOemSlsiRadioExternalProxy != null) {
                mClientId = mOemSlsiRadioExternalProxy.setResponseFunctions(mOemSlsiRadioExternalRes.getStub(),
                        mOemSlsiRadioExternalInd.getStub(),
                        "RCSSVC" + mSlotId);
                mOemRilConnectedRegistrants.notifyRegistrants();
                mOemSlsiRadioExternalProxy.linkToDeath(mOemSlsiRadioExternalProxyDeathRecipient, mOemSlsiRadioExternalProxyCookie.incrementAndGet());
            }
        } catch (RemoteException | RuntimeException e) {
            mOemSlsiRadioExternalProxy = null;
            SLogger.err(TAG, mSlotId, "OemSamsungslsiProxy getService/setResponseFunctions: ", e);
        }
    }

    /**
     * Holds the instance lock for the whole send. If the HAL call throws, failPendingRequest
     * completes the request with a generic failure.
     */
    private synchronized void send(OemRil.RILRequest rr) {
        if(checkAvailability(rr))
            return;

        synchronized (mRequestList) {
            mRequestList.append(rr.mSerial, rr);
        }

        try {
            mOemSlsiRadioExternalProxy.sendRequestRaw(rr.mSerial, mClientId, rr.mRequest, mSlotId, rr.mOut.toByteArray());
        } catch (RemoteException | RuntimeException e) {
            e.printStackTrace();
            failPendingRequest(rr);
        }
    }

    /**
     * Completes a request whose send failed, if it is still pending, with STATUS_GENERIC_FAILURE.
     */
    private void failPendingRequest(OemRil.RILRequest rr) {
        boolean pending;
        synchronized (mRequestList) {
            // The check and the removal happen under one lock, so a request that processSolicited
            // has already taken out is not failed a second time.
            pending = mRequestList.get(rr.mSerial) != null;
            mRequestList.remove(rr.mSerial);
        }
        if (pending) {
            rr.onError(OemRilConstants.Status.STATUS_GENERIC_FAILURE.getCode(), null);
            rr.release();
        }
    }

    /**
     * Returns true only when one attach attempt still gives no proxy. In that case the request has
     * already been answered with STATUS_GENERIC_FAILURE and released, so the caller must not go on
     * to send it.
     */
    private boolean checkAvailability(OemRil.RILRequest rr) {
        if (mOemSlsiRadioExternalProxy == null ) {
            attach();
            if(mOemSlsiRadioExternalProxy == null) {
                SLogger.warn(TAG, mSlotId, "not recoverable error, no connection to RIL");
                rr.onError(OemRilConstants.Status.STATUS_GENERIC_FAILURE.getCode(), null);
                rr.release();
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the payload into 2048-byte segments that share the request's serial. The total size
     * goes with each segment so the receiver can reassemble it.
     */
    private void sendMultiFrame(OemRil.RILRequest rr) {
        if(checkAvailability(rr))
            return;

        synchronized (mRequestList) {
            mRequestList.append(rr.mSerial, rr);
        }

        try {
            byte[] dataBytes = rr.mOut.toByteArray();
            final int transferSize = 2048;
            int dataSize = dataBytes.length;

            if ( dataSize > transferSize) {
                // Ceiling division. For example, 5000 bytes gives (5000 + 2047) / 2048 = 3
                // segments of 2048, 2048 and 904 bytes.
                int numOfPack = (dataSize + 2047) / transferSize;
                int remainder = dataSize;
                byte[] buffer;
                int fromIndex = 0;
                int length = transferSize;

                for (int packIdx = 0; packIdx < numOfPack; packIdx++) {
                    // the last segment carries whatever is left (at most transferSize bytes)
                    if (packIdx == (numOfPack - 1))
                        length = remainder;

                    buffer = new byte[length];
                    System.arraycopy(dataBytes, fromIndex, buffer, 0, length);

                    // packIdx orders the segments from 0, and dataSize is always the full payload
                    // length rather than this segment's length.
                    mOemSlsiRadioExternalProxy.sendRequestRawSegment(rr.mSerial, mClientId, rr.mRequest, mSlotId, buffer, packIdx, dataSize);

                    fromIndex += length;
                    remainder -= length;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            e.printStackTrace();
            failPendingRequest(rr);
        }
    }

    @Override
    public void processUnsolicited(OemRilResult oemRilResult) {
        mUnsolicitedMessageRegistrants.notifyResult(oemRilResult);
    }

    /**
     * Removes the request first, so a later findRequest for this serial returns null. On success
     * the handler gets the result object; otherwise onError passes the same result on, so the
     * handler can read the HAL's status. The request is not released here.
     */
    public OemRil.RILRequest processSolicited(OemRil.RILRequest rr, OemRilResult oemRilResult) {
        synchronized (mRequestList) {
            mRequestList.remove(rr.mSerial);
        }

        if ( oemRilResult.getStatus() == OemRilConstants.Status.STATUS_SUCCESS.getCode()) {
            if (rr.mResult != null) {
                AsyncResult.forMessage(rr.mResult, oemRilResult, null);
                rr.mResult.sendToTarget();
            }
        } else {
            rr.onError(oemRilResult.getStatus(), oemRilResult);
        }
        return rr;
    }

    /**
     * Returns null when no pending request has this serial, for example when it was already
     * answered or failed.
     */
    public OemRil.RILRequest findRequest(int oemRilSerial) {
        synchronized (mRequestList) {
            return (OemRil.RILRequest) mRequestList.get(oemRilSerial);
        }
    }

    @Override
    public void registerForUnsolicitedMessage(Handler h, int what, Object obj) {
        Registrant r = new Registrant(h, what, obj);
        synchronized (sStateMonitor) {
            mUnsolicitedMessageRegistrants.add(r);
        }
    }

    @Override
    public void unregisterForUnsolicitedMessage(Handler h) {
        synchronized (sStateMonitor) {
            mUnsolicitedMessageRegistrants.remove(h);
        }
    }

    @Override
    public void registerForOemRilConnected(Handler h, int what) {
        Registrant r = new Registrant(h, what, null);
        synchronized (sStateMonitor) {
            mOemRilConnectedRegistrants.add(r);

            if (mOemSlsiRadioExternalProxy != null) {
                r.notifyRegistrant();
            }
        }
    }

    @Override
    public void unregisterForOemRilConnected(Handler h) {
        synchronized (sStateMonitor) {
            mOemRilConnectedRegistrants.remove(h);
        }
    }

    @Override
    public void registerForOemRilDisconnected(Handler h, int what) {
        Registrant r = new Registrant(h, what, null);
        synchronized (sStateMonitor) {
            mOemRilDisconnectedRegistrants.add(r);

            if (mOemSlsiRadioExternalProxy == null) {
                r.notifyRegistrant();
            }
        }
    }

    @Override
    public void unregisterForOemRilDisconnected(Handler h) {
        synchronized (sStateMonitor) {
            mOemRilDisconnectedRegistrants.remove(h);
        }
    }

    void notifyForOemRilConnected() {
        mOemRilConnectedRegistrants.notifyRegistrants();
    }

    /**
     * Registrants are notified before the proxy is cleared. After the proxy is cleared, the next
     * send or sendMultiFrame calls attach() again.
     */
    void notifyForOemRilDisconnected() {
        mOemRilDisconnectedRegistrants.notifyRegistrants();
        mOemSlsiRadioExternalProxy = null;
    }

    @Override
    public void invokeRequestRaw(int requestId, byte[] raw, Message result) {
        OemRil.RILRequest rr = CreateRilRequest(requestId, result);
        try {
            rr.mOut.writeBytes(raw);
            if (raw.length > 2048) {
                sendMultiFrame(rr);
            } else {
                send(rr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One request in flight: its serial, RIL message id, the Message that gets the reply, and the
     * payload in mOut.
     */
    public static class RILRequest {
        final OemRil mRil;
        public final int mSerial;
        public final int mRequest;
        Message mResult;
        final DataWriter mOut;

        RILRequest(OemRil ril, int request, Message result) {
            mRil = ril;
            // The serial counter is static, so serials are unique across all slots' instances for
            // as long as the int does not wrap.
            mSerial = sNextSerial.getAndIncrement();
            mRequest = request;
            mResult = result;
            mOut = new DataWriter(ril.mSlotId);
        }

        /**
         * Sends the reply Message with a result that carries the error status, so that the
         * requester hears of the failure as it would of an answer.
         */
        void onError(int error, Object ret) {
            // Logs the error and delivers a result instead of an exception. When no result object
            // is given, an OemRilResult with the error code and an empty payload is built.
            SLogger.err(TAG, mRil.mSlotId, "RILRequest " + mSerial + " request " + mRequest
                    + " error: " + error);
            if (mResult != null) {
                Object result = (ret != null) ? ret
                        : new OemRilResult(mRil.mSlotId, mRequest, mSerial, error, new byte[0], 0);
                AsyncResult.forMessage(mResult, result, null);
                mResult.sendToTarget();
            }
        }

        /**
         * Drops the reply Message; a released request answers no more.
         */
        void release() {
            // After release, onError and processSolicited no longer send anything for this
            // request.
            mResult = null;
        }
    }

    /**
     * Told when the HAL process dies (AIDL binder or HIDL service): the link counts as
     * disconnected and the next request attaches again.
     */
    public static class RadioProxyDeathRecipient implements IBinder.DeathRecipient,
            IHwBinder.DeathRecipient {
        final OemRil mRil;

        RadioProxyDeathRecipient(OemRil ril) {
            mRil = ril;
        }

        @Override
        public void binderDied() {
            SLogger.err(TAG, mRil.mSlotId, "radio external HAL died");
            mRil.notifyForOemRilDisconnected();
        }

        @Override
        public void serviceDied(long cookie) {
            binderDied();
        }
    }
}
