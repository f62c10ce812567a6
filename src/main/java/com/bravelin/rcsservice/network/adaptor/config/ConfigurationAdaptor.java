/*
 * Sends RCS configuration for one SIM slot to the modem side, either as a whole XML document or as
 * a key-value map packed into a binary item list. Each request is built as a solicited message,
 * stamped with the slot's current session ID, marked single-frame and sent through mNetwork. Each
 * request gets a response consumer that routes to a handler for that request type. The handlers
 * notify the listener passed with the request, fall back to the stored auto-config listener when
 * that is null, and only log when both are null.
 */
package com.bravelin.rcsservice.network.adaptor.config;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.config.IConfigurationAdaptor;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper.AmfFlag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper;

public class ConfigurationAdaptor extends RcsNetworkAdaptor.AdaptorChannel implements IConfigurationAdaptor {
    /**
     * Byte sizes of the int key and the int length written before each value in the packed item
     * list, used only when sizing the buffer.
     */
    private static final int LENGTH_KEY = 4;
    private static final int LENGTH_VALUE_LENGTH = 4;

    /**
     * Fallback listener for both response handlers; it is read when a response arrives, so a later
     * setAutoConfigNetworkListener call also affects requests already sent.
     */
    private IConfigNetworkListener mAutoConfigNetworkListener = null;

    public ConfigurationAdaptor(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onConnected() {
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "On Connected");
    }

    @Override
    public void onDisconnected() {
    }


    /** @see IConfigurationAdaptor#transferConfigurationDocument
     *
     * Request transfer configuration document to vendor RIL daemon.
     */
    @Override
    public void transferConfigurationDocument(
            String configXmlData,
            IConfigNetworkListener listener) {
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "transferConfigurationDocument");
        RilReqAutoConfigXmlData message = new RilReqAutoConfigXmlData(mSlotId, getLooper());
        // The lambda captures this request's listener, so each response reports to the caller that
        // sent it rather than to the current fallback.
        message.setResponseConsumer(status ->
                handleRilReqAutoConfigXmlData(message, status, listener));

        message.setAppSessionID(ISessionIdManager.getInstance(mSlotId).getSessionId());
        message.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
        // Bitmask, auto-config flag and version are the same for every document sent; only the XML
        // string varies between calls.
        message.setBitmask((byte) 2);
        message.setIsAutoConfigRequired(false);
        message.setVersion(1);
        message.setConfigXmlData(configXmlData);

        mNetwork.sendRequest(message);
    }

    /**
     * The status is only logged, so onStatusReceived fires whether the request succeeded or
     * failed.
     */
    private void handleRilReqAutoConfigXmlData(RilReqAutoConfigXmlData message,
            OemRilConstants.Status status, IConfigNetworkListener listener) {
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "handleRilReqAutoConfigXmlData " + status);
        IConfigNetworkListener autoConfigNetworkListener =
                getAutoConfigNetworkListener();
        if (listener != null) {
            listener.onStatusReceived();
        } else if (autoConfigNetworkListener != null) {
            autoConfigNetworkListener.onStatusReceived();
        }
    }

    /** @see IConfigurationAdaptor#transferConfiguration
     *
     * Request transfer configuration to vendor RIL daemon.
     */
    @Override
    public void transferConfiguration(Map map, IConfigNetworkListener listener) {

        // Any RuntimeException is logged and swallowed, and no listener is then called. This
        // covers a null map, a non-Integer key (ClassCastException), a null value (NPE in the else
        // branch) or a buffer overflow.
        try {

            SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "transferConfiguration");
            // The first pass sizes the buffer. Each non-empty String or each Integer adds 4 key
            // bytes, 4 length bytes and its value bytes, and counts toward numParams. Example:
            // {1:"ab", 2:7} gives (4+4+2)+(4+4+4)=22 bytes and numParams 2.
            Iterator iter = map.entrySet().iterator();
            int totalLength = 0;
            int numParams = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                Object value = entry.getValue();
                int valueLength = 0;
                if (value instanceof String) {
                    // getBytes() uses the platform default charset; the second pass must encode
                    // the same way or the written lengths would not match the sized buffer.
                    byte[] stringBytes = ((String)value).getBytes();
                    valueLength = stringBytes.length;
                } else if (value instanceof Integer) {
                    // for Integer, length fixed to 4.
                    valueLength = 4;
                } else {
                    SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "Unexpected class type:"
                            + value.getClass().getSimpleName());
                }

                // Other value types and empty strings give valueLength 0, so they take no space
                // and are not counted.
                if (valueLength > 0) {
                    totalLength += LENGTH_KEY + LENGTH_VALUE_LENGTH + valueLength;
                    numParams++;
                }
            }

            // The buffer is exactly totalLength. If the map changed between the two passes, the
            // puts could overflow it.
            ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
            // Keys, lengths and integer values are written low byte first.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // The second pass writes each record as key, length, value, and skips the same entries
            // the first pass skipped, so the buffer ends exactly full.
            iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                Object value = entry.getValue();
                if (value instanceof String) {
                    byte[] stringBytes = ((String)value).getBytes();
                    if (stringBytes.length > 0) {
                        byteBuffer.putInt((Integer)entry.getKey());
                        byteBuffer.putInt(stringBytes.length);
                        byteBuffer.put(stringBytes);
                    }
                } else if (value instanceof Integer) {
                    // An Integer value is written as a fixed length of 4 followed by its 4-byte
                    // value.
                    byteBuffer.putInt((Integer)entry.getKey());
                    byteBuffer.putInt(4);
                    byteBuffer.putInt((Integer)value);
                } else {
                    SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "Unexpected class type:" + value.getClass()
                            .getSimpleName());
                }
            }

            // The backing array holds exactly the written records because the buffer was allocated
            // to the exact size.
            byte[] items = byteBuffer.array();

            RilReqOmaDmConfigUpdate request = new RilReqOmaDmConfigUpdate(mSlotId, getLooper());
            request.setResponseConsumer(status ->
                    handleRilReqOmaDmConfigUpdate(request, status, listener));

            request.setAppSessionID(ISessionIdManager.getInstance(mSlotId).getSessionId());
            request.setAMF_Flag(RcsRilHelper.AmfFlag.SINGLE_FRAME);
            // Tells the receiver how many key-length-value records the items blob holds.
            request.setNumParams(numParams);
            request.setItems(items);
            mNetwork.sendRequest(request);

        } catch (RuntimeException e) {
            SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "Unexpected Exception is occurred", e);
        }
    }

    /**
     * Same routing as handleRilReqAutoConfigXmlData, but it calls onResponseReceived. The status
     * is only logged.
     */
    private void handleRilReqOmaDmConfigUpdate(RilReqOmaDmConfigUpdate message,
            OemRilConstants.Status status, IConfigNetworkListener listener) {
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "handleRilReqOmaDmConfigUpdate " + status);
        IConfigNetworkListener autoConfigNetworkListener =
                getAutoConfigNetworkListener();
        if (listener != null) {
            listener.onResponseReceived();
        } else if (autoConfigNetworkListener != null) {
            autoConfigNetworkListener.onResponseReceived();
        }
    }

    @Override
    public IConfigNetworkListener getAutoConfigNetworkListener() {
        return mAutoConfigNetworkListener;
    }

    @Override
    public void setAutoConfigNetworkListener(
            IConfigNetworkListener mAutoConfigNetworkListener) {
        // The parameter shadows the field, hence the this qualifier below. Passing null turns off
        // the fallback.
        SLogger.dbg("[NETW]", Integer.valueOf(mSlotId), "setAutoConfigNetworkListener, listener: " +
                mAutoConfigNetworkListener);
        this.mAutoConfigNetworkListener = mAutoConfigNetworkListener;
    }
}
