/*
 * Turns SIM authentication, GBA context and SIM I/O calls for one slot into RIL requests and sends
 * the answers back to registered listeners. Each send method builds a request, tags it with the
 * caller's message id, attaches a response callback and passes it to mNetwork. When the response
 * comes back, the callback looks up the listener stored under that message id and reports either
 * the decoded data or a failure. Callers therefore register a listener with addSimListener under
 * the same id before the response can arrive. The ISIM and SIM authentication paths share one
 * response handler.
 */
package com.bravelin.rcsservice.network.adaptor.simio;

import android.content.Context;
import android.os.Looper;

import com.bravelin.rcsservice.connection.sim.SimIoRequest;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimListener;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;

import java.util.Hashtable;

public class SimAdaptor extends AdaptorChannel implements ISimAdaptor {

    /**
     * Listeners are keyed by the boxed message id. The raw Hashtable makes getSimListener cast its
     * result, and Hashtable throws NullPointerException on a null listener. A second add with the
     * same id replaces the first listener.
     */
    Hashtable mSimListeners = new Hashtable();

    public SimAdaptor(Context context, int slotId) {
        super(context, slotId);

    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void sendGetIccAuthentication(int messageId, byte[] data) {
        SLogger.dbg("[NETW]", mSlotId, "sendGetIccAuthentication");

        // ISIM authentication sends the caller's bytes as the raw payload, unlike the SIM path,
        // which wraps them in length bytes and adds an auth context.
        RilReqGetIsimAuth req = new RilReqGetIsimAuth(mSlotId, getLooper());
        // The callback captures req, so the handler reads the response fields from the same object
        // that was sent.
        req.setResponseConsumer(status -> handleRilReqGetIsimAuth(req, status));
        req.setMessageId(messageId);
        req.setPayload(data);
        this.mNetwork.sendRequest(req);
    }

    /**
     * Both authentication paths use this handler. A failure status and a null or empty response
     * both end in onAkaAuthenticationFailure, and a listener must already be registered under this
     * message id.
     */
    private void handleRilReqGetIsimAuth(RilReqGetIsimAuth req, Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilReqGetIsimAuth " + status);
        ISimListener listener = getSimListener(req.getMessageId());
        if (Status.STATUS_SUCCESS != status) {
            SLogger.dbg("[NETW]", mSlotId, "Failure, return.");
            listener.onAkaAuthenticationFailure();
            return;
        }

        byte[] resp = req.getAuthRsp();
        if (resp == null || resp.length < 1) {
            SLogger.dbg("[NETW]", mSlotId, "Invalid response, return.");
            listener.onAkaAuthenticationFailure();
            return;
        }
        // Byte 0 is the status word and the remaining bytes are the auth response. A 5-byte resp
        // gives resp[0] and a 4-byte array, and a 1-byte resp gives an empty array.
        byte recvStatusWord = resp[0]; //status word
        byte[] recvAuthRsp = new byte[resp.length - 1];
        System.arraycopy(resp, 1, recvAuthRsp, 0, recvAuthRsp.length);

        listener.onAkaAuthenticationResponse(recvStatusWord, recvAuthRsp);
    }

    @Override
    public void sendGetSimAuthentication(int messageId, int authContext, int data1Len, byte[] data1,
            int data2Len, byte[] data2) {
        SLogger.dbg("[NETW]", mSlotId, "sendGetSimAuthentication");

        // length byte + data1 + length byte + data2
        int payLen;
        // Example: data1Len 16 and data2Len 16 give payLen 34. Byte 0 holds 16, data1 fills bytes
        // 1 to 16, data2's length byte sits at 17 and data2 fills 18 to 33. Each length is cast to
        // a single byte, so values above 255 wrap.
        payLen = 1 + data1Len + 1 + data2Len;

        byte[] tmpData = new byte[payLen];
        int index = 0;
        tmpData[index] = (byte) data1Len;
        index++;
        // data1 must hold at least data1Len bytes, or arraycopy throws.
        System.arraycopy(data1, 0, tmpData, index, data1Len);
        index += data1Len;
        // payLen already counts data2's length byte and data2Len bytes, so when data2 is null
        // those trailing bytes stay zero.
        if (data2 != null) {
            tmpData[index] = (byte) data2Len;
            index++;
            System.arraycopy(data2, 0, tmpData, index, data2Len);
        }

        RilReqGetIsimAuth req = new RilReqGetIsimAuth(mSlotId, getLooper());
        req.setResponseConsumer(status -> handleRilReqGetIsimAuth(req, status));
        req.setMessageId(messageId);
        req.setReqAuthType(authContext);
        req.setAuthLen(payLen);
        req.setAuth(tmpData);
        this.mNetwork.sendRequest(req);
    }

    @Override
    public void sendGetGbaContext(int messageId, int authType, int gbaType, int gbaTag,
            int bsf_lifetime_len, byte[] bsf_lifetime_value, int address_fqdn_len,
            byte[] address_fqdn_value) {
        SLogger.dbg("[NETW]", mSlotId, "sendGetGbaContext");

        RilReqGetGbaContext req = getNewRilReqGetGbaContext(mSlotId, getLooper());
        req.setResponseConsumer(status -> handleRilReqGetGbaContext(req, status));
        req.setMessageId(messageId);
        req.setAuthType(authType);
        req.setGbaType(gbaType);
        req.setGbaTag(gbaTag);
        req.setData1Length(bsf_lifetime_len);
        req.setData1(bsf_lifetime_value);
        req.setData2Length(address_fqdn_len);
        req.setData2(address_fqdn_value);
        SLogger.dbg("[NETW]", mSlotId, "RilReqGetGbaContext populated.");
        this.mNetwork.sendRequest(req);
    }

    /**
     * This is a public factory rather than an inline new, so a subclass can supply a different
     * RilReqGetGbaContext. getNewRilReqSimIo works the same way.
     */
    public RilReqGetGbaContext getNewRilReqGetGbaContext(int slotId, Looper looper) {
        return new RilReqGetGbaContext(slotId, looper);
    }

    private void handleRilReqGetGbaContext(RilReqGetGbaContext req, Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilReqGetGbaContext " + status);
        ISimListener listener = getSimListener(req.getMessageId());
        if (Status.STATUS_SUCCESS != status) {
            SLogger.dbg("[NETW]", mSlotId, "Failure, return.");
            listener.onGbaAuthenticationFailure();
            return;
        }

        int lengthData = req.getResponseDataLength();
        byte[] responseData = req.getResponseData();
        // Only lengths from 0 to responseData.length are accepted. For example, length 3 with a
        // 10-byte array copies the first 3 bytes, while length 12 reports failure.
        if (responseData == null || lengthData < 0 || lengthData > responseData.length) {
            SLogger.dbg("[NETW]", mSlotId, "Invalid response data length, return.");
            listener.onGbaAuthenticationFailure();
            return;
        }
        byte[] data = new byte[lengthData];
        System.arraycopy(responseData, 0, data, 0, lengthData);
        // The result code and the GBA tag come from the request along with the trimmed data.
        listener.onGbaAuthenticationResponse(req.getResponseResult(), req.getResponseGbaTag(), data);
    }

    @Override
    public void sendSimIo(SimIoRequest req) {
        SLogger.dbg("[NETW]", mSlotId, "sendSimIo");

        RilReqSimIo rilReqSimIo = getNewRilReqSimIo(mSlotId, getLooper());
        rilReqSimIo.setResponseConsumer(status -> handleRilReqSimIo(rilReqSimIo, status));
        rilReqSimIo.setMessageId(req.getMessageId());
        rilReqSimIo.setCommand(req.getCmd());
        rilReqSimIo.setAppType(req.getAppType());
        rilReqSimIo.setFileId(req.getFileId());
        // The path, PIN2 and AID lengths are taken from the array lengths, so those getters must
        // return non-null arrays. The data length is taken as the request reports it.
        rilReqSimIo.setPathLen(req.getPath().length);
        rilReqSimIo.setPath(req.getPath());
        rilReqSimIo.setP1(req.getP1());
        rilReqSimIo.setP2(req.getP2());
        rilReqSimIo.setP3(req.getP3());
        rilReqSimIo.setDataLen(req.getDataLength());
        rilReqSimIo.setData(req.getData());
        rilReqSimIo.setPin2Len(req.getPin().length);
        rilReqSimIo.setPin2(req.getPin());
        rilReqSimIo.setAidLen(req.getAID().length);
        rilReqSimIo.setAid(req.getAID());
        SLogger.dbg("[NETW]", mSlotId, "RilReqSimIo populated.");
        this.mNetwork.sendRequest(rilReqSimIo);
    }

    public RilReqSimIo getNewRilReqSimIo(int slotId, Looper looper) {
        return new RilReqSimIo(slotId, looper);
    }

    /**
     * SW1, SW2 and the response are passed on whatever the status is, so the listener sees the
     * outcome through the status words and not through a separate failure callback.
     */
    private void handleRilReqSimIo(RilReqSimIo req, Status status) {
        SLogger.dbg("[NETW]", mSlotId, "handleRilReqSimIo " + status);
        ISimListener listener = getSimListener(req.getMessageId());

        listener.onSimIoCompleted(req.getResponseSW1(), req.getResponseSW2(), req.getResponse());
    }

    @Override
    public void addSimListener(int messageId, ISimListener listener) {
        mSimListeners.put(messageId, listener);
    }

    @Override
    public void removeSimListener(int messageId) {
        mSimListeners.remove(messageId);
    }

    @Override
    public ISimListener getSimListener(int messageId) {
        return (ISimListener) mSimListeners.get(messageId);
    }
}
