/*
 * Abstract base for one solicited request and its reply over an OEM RIL channel, built on an
 * Android Handler. A subclass fills a RilPayloadFormatSet in generateRilReqFrame, and getBytes
 * serializes that set through getByteAll, replacing the LENGTH_CONFIG entry's value with the set's
 * actual length. Replies arrive as Messages whose AsyncResult carries an OemRilResult;
 * handleMessage passes the bytes to the subclass's update only on success, then hands the status
 * to the registered consumer. Protected helpers decode a reply into a set with updateAll, then
 * read the decoded entries one by one off an iterator in set order, starting with the four common
 * header fields.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataRcsWriter;
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.function.Consumer;

public abstract class SolicitedRcsMsg extends Handler {
    /**
     * Number of bytes skipped at the start of a SIM response before its length field is read in
     * simResponseLengthCheck.
     */
    private static final int SIM_SW_LEN = 2;
    /**
     * Number of bytes skipped in a GBA context response before the two-character decimal length
     * text.
     */
    private static final int GBA_OFFSET_TO_DATA_LEN = 8;
    /**
     * The -1 sentinels are for subclasses; INVALID_INTEGER_VALUE is also what
     * simResponseLengthCheck returns when the length cannot be read.
     */
    protected static final short INVALID_SHORT_VALUE = -1;
    protected static final byte INVALID_BYTE_VALUE = -1;
    protected static final int INVALID_INTEGER_VALUE = -1;
    protected static final long INVALID_LONG_VALUE = -1L;
    protected static final byte GUARD_VALUE = 0x44;
    protected static final String TAG = "[NETW]";
    /**
     * Slot index that tags every log line and is passed to each reader, writer and payload set
     * created here.
     */
    protected int mSlotId;
    protected int mSolAppSessionID;
    /**
     * Written into the outgoing header by generateRilCommonFrame, and overwritten from the reply
     * by rilCommonFrameUpdate.
     */
    public RcsRsmId mSolRcsRsmId;
    protected RilMessageId mSolRilRcmId;
    /**
     * Replaced with a new set on every getBytes call, so it holds only the most recently generated
     * request.
     */
    protected RilPayloadFormatSet mSolRilReqFormatSet;
    /**
     * When no consumer has been set, a reply is logged and handled but nobody is notified.
     */
    private Consumer<OemRilConstants.Status> mResponseConsumer;
    /**
     * Must be set through setAMF_Flag before the common frame is generated, because
     * generateRilCommonFrame calls getValue on it.
     */
    private RcsRilHelper.AmfFlag mSolAmfFlag;
    /**
     * Set only from a reply by rilCommonFrameUpdate; the value it contributes to an outgoing frame
     * is replaced in getByteAll by the set's actual length.
     */
    private int mSolPayloadLength;

    /**
     * The Handler is bound to the given looper, so handleMessage runs on that looper's thread.
     */
    public SolicitedRcsMsg(final int slotId, final Looper looper) {
        super(looper);
        mSlotId = slotId;
    }

    /**
     * Builds a fresh payload set, lets the subclass populate it, and serializes every entry into
     * one byte array.
     */
    public byte[] getBytes() {
        DataRcsWriter writer = new DataRcsWriter();
        SLogger.dbg(TAG, mSlotId, "SolRcsRsmId: " + mSolRcsRsmId);

        mSolRilReqFormatSet = new RilPayloadFormatSet(mSlotId);

        generateRilReqFrame(mSolRilReqFormatSet);
        // The set's actual length is passed so the LENGTH_CONFIG entry is written with the real
        // size rather than its stored value.
        writer = getByteAll(writer, mSolRilReqFormatSet.getRilConvFormat(),
                mSolRilReqFormatSet.getActualLength());

        return writer.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" RilRcmID : ").append(mSolRilRcmId);
        RilPayloadFormat rilMsgPayloadFormat;

        for (final Iterator iterator
                             = getRilReqFormatSet().getRilConvFormat().iterator(); iterator.hasNext();
                ) {
            rilMsgPayloadFormat = (RilPayloadFormat) iterator.next();
            // Append each payload by its data type
            switch (rilMsgPayloadFormat.getDataType()) {
                case STRING:
                    builder.append(rilMsgPayloadFormat.getPayLoadName())
                            .append(": ")
                            .append(rilMsgPayloadFormat.getStringData())
                            .append(" , ");
                    break;
                case BYTE:
                    builder.append(rilMsgPayloadFormat.getPayLoadName())
                            .append(": ")
                            .append(rilMsgPayloadFormat.getByteData())
                            .append(" , ");
                    break;
                case SHORT:
                    builder.append(rilMsgPayloadFormat.getPayLoadName())
                            .append(": ")
                            .append(rilMsgPayloadFormat.getShortData())
                            .append(" , ");
                    break;
                case INTEGER:
                    builder.append(rilMsgPayloadFormat.getPayLoadName())
                            .append(": ")
                            .append(rilMsgPayloadFormat.getIntData())
                            .append(" , ");
                    break;
                case LONG:
                    builder.append(rilMsgPayloadFormat.getPayLoadName())
                            .append(": ")
                            .append(rilMsgPayloadFormat.getLongData())
                            .append(" , ");
                    break;
                // Byte arrays are shown as hex text, not as the array's default toString.
                case BYTE_ARRAY:
                    builder.append(rilMsgPayloadFormat.getPayLoadName())
                            .append(": ")
                            .append(StringUtil.bytesToHexString(
                                    rilMsgPayloadFormat.getByteArrayData()))
                            .append(" , ");
                    break;
                default:
                    break;
            }
        }

        return builder.toString();
    }

    @Override
    public void handleMessage(final Message msg) {
        final AsyncResult ar = (AsyncResult) msg.obj;
        final OemRilResult rilResult = (OemRilResult) ar.result;
        if (rilResult == null) {
            SLogger.err(TAG, mSlotId, "ERROR : rilResult(NULL) msg: " + msg.toString(),
                    LoggerTopic.MODULE);
            return;
        }

        final RilMessageId messageId = RilMessageId.getEnum(rilResult.getId());
        final byte[] data = rilResult.getData();
        final int length = rilResult.getDataLength();
        final OemRilConstants.Status status =
                OemRilConstants.Status.getEnum(rilResult.getStatus());

        SLogger.dbg(TAG, mSlotId,
                "SOL RX{" + messageId + ":" + mSolRcsRsmId + "} [" + length + "]",
                LoggerTopic.MODULE);
        SLogger.vrb(TAG, mSlotId, "{ " + StringUtil.bytesToHexString(data, length) + " }");
        // On any status other than STATUS_SUCCESS, update is skipped, so subclass fields keep
        // their earlier values, yet the consumer below still receives the status.
        if (status == OemRilConstants.Status.STATUS_SUCCESS) {
            update(data, length);
        } else {
            SLogger.err(TAG, mSlotId, "Error: " + mSolRcsRsmId + " is " + status,
                    LoggerTopic.MODULE);
        }
        onMessage(status);
    }

    public final void setResponseConsumer(final Consumer<OemRilConstants.Status> responseConsumer) {
        mResponseConsumer = responseConsumer;
    }

    /**
     * Notifies the registered consumer of the reply status after update has run.
     */
    private void onMessage(final OemRilConstants.Status status) {
        if (mResponseConsumer != null) {
            SLogger.dbg(TAG, mSlotId, "onMessage: " + mSolRcsRsmId);
            mResponseConsumer.accept(status);
        }
    }

    public RilMessageId getRilRcmID() {
        return mSolRilRcmId;
    }
    public RcsRsmId getRcsRsmID() {
        return mSolRcsRsmId;
    }

    public void setAppSessionID(final int sessionID) {
        mSolAppSessionID = sessionID;
    }

    public int getAppSessionId() {
        return mSolAppSessionID;
    }

    /**
     * Supplies the flag written as the fourth header field.
     */
    public void setAMF_Flag(final RcsRilHelper.AmfFlag solAmfFlag) {
        mSolAmfFlag = solAmfFlag;
    }

    /**
     * Clears earlier entries first so that generating the frame again does not add a second copy
     * of the header.
     */
    protected void resetAndGenerateRilCommonFrame(final RilPayloadFormatSet set) {
        set.reset();
        generateRilCommonFrame(set);
    }

    /**
     * Adds the four 2-byte header entries in the order rilCommonFrameUpdate reads them back; only
     * the first is LENGTH_CONFIG, so getByteAll rewrites only its value.
     */
    protected void generateRilCommonFrame(final RilPayloadFormatSet set) {
        set.addPayload("mPayloadLength", 2, RilPayloadFormat.PayloadMode.LENGTH_CONFIG,
                mSolPayloadLength, DataType.INTEGER);
        set.addPayload("mRcsRsmId", 2, RilPayloadFormat.PayloadMode.FIXED,
                mSolRcsRsmId.getValue(), DataType.INTEGER);
        set.addPayload("mAppSessionID", 2, RilPayloadFormat.PayloadMode.FIXED,
                mSolAppSessionID, DataType.INTEGER);
        set.addPayload("mAMF_Flag", 2, RilPayloadFormat.PayloadMode.FIXED,
                mSolAmfFlag.getValue(), DataType.INTEGER);
    }

    /**
     * Expects an iterator positioned at the first decoded entry and consumes exactly four, in
     * header order; it returns the same iterator so the subclass can go on with its own fields.
     */
    protected Iterator rilCommonFrameUpdate(final Iterator iterator) {
        mSolPayloadLength = handleIntegerTypeUpdate(iterator);
        mSolRcsRsmId = RcsRsmId.getEnum(handleIntegerTypeUpdate(iterator));
        mSolAppSessionID = handleIntegerTypeUpdate(iterator);
        mSolAmfFlag = RcsRilHelper.AmfFlag.getEnum(handleIntegerTypeUpdate(iterator));

        return iterator;
    }

    /**
     * Writes each entry in the order the set's iterator yields it, choosing the write routine by
     * payload mode. For example, with length 20 a LENGTH_CONFIG entry is set to 20 and then
     * written like a FIXED entry.
     */
    protected DataRcsWriter getByteAll(DataRcsWriter writer, final HashSet set, final int length) {
        RilPayloadFormat.PayloadMode payLoadModes;

        for (final Iterator iterator = set.iterator(); iterator.hasNext();
                
        ) {
            final RilPayloadFormat rilMsgPayloadFormat
                    = (RilPayloadFormat) iterator.next();
            payLoadModes = rilMsgPayloadFormat.getPayLoadModes();
            switch (payLoadModes) {
                case FIXED:
                    writer = RilPayloadHelper.writeFixedLengthPayload(mSlotId, writer,
                            rilMsgPayloadFormat);
                    break;
                case VARIABLE:
                    writer = RilPayloadHelper.writeVariableLengthPayload(mSlotId, writer,
                            rilMsgPayloadFormat);
                    break;
                case VARIABLE_NO_LENGTH:
                    writer = RilPayloadHelper.writeVariableNoLengthPayload(mSlotId, writer,
                            rilMsgPayloadFormat);
                    break;
                case LENGTH_CONFIG:
                    rilMsgPayloadFormat.setData(length); // Override the length
                    writer = RilPayloadHelper.writeFixedLengthPayload(mSlotId, writer,
                            rilMsgPayloadFormat);
                    break;
                default:
                    SLogger.err(TAG, mSlotId, "payloadMode: " + payLoadModes, LoggerTopic.MODULE);
                    // An unrecognized mode ends serialization with null instead of returning a
                    // partly filled writer.
                    return null;
            }
        }

        return writer;
    }

    /**
     * Decodes the reader into the set's entries; LENGTH_CONFIG is read exactly like FIXED, and any
     * mode other than FIXED, LENGTH_CONFIG and VARIABLE_NO_LENGTH is read as a length-prefixed
     * variable payload.
     */
    protected DataRcsReader updateAll(DataRcsReader reader, final HashSet set) {
        for (final Iterator iterator = set.iterator(); iterator.hasNext();
                
        ) {
            final RilPayloadFormat rilMsgPayloadFormat
                    = (RilPayloadFormat) iterator.next();
            switch (rilMsgPayloadFormat.getPayLoadModes()) {
                case FIXED:
                case LENGTH_CONFIG:
                    RilPayloadHelper.readFixedLengthPayload(reader, rilMsgPayloadFormat);
                    break;
                case VARIABLE_NO_LENGTH:
                    RilPayloadHelper.readVariableNoLengthPayload(reader,
                            rilMsgPayloadFormat);
                    break;
                default: // VARIABLE
                    RilPayloadHelper.readVariableLengthPayload(reader, rilMsgPayloadFormat);
                    break;
            }
        }

        return reader;
    }

    /**
     * Each handle*TypeUpdate method consumes exactly one entry, so subclasses must call them in
     * the same order the entries were added to the set.
     */
    protected String handleStringTypeUpdate(final Iterator iterator) {
        final RilPayloadFormat format = (RilPayloadFormat) iterator.next();
        final String data = format.getStringData();
        final String bytePrint = format.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                format.getPayLoadName() + ": " + data + "  [" + bytePrint.trim() + "]");

        return data;
    }

    protected byte handleByteTypeUpdate(final Iterator iterator) {
        final RilPayloadFormat format = (RilPayloadFormat) iterator.next();
        final byte data = format.getByteData();
        final String bytePrint = format.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                format.getPayLoadName() + ": " + data + "  [" + bytePrint.trim() + "]");

        return data;
    }

    protected short handleShortTypeUpdate(final Iterator iterator) {
        final RilPayloadFormat format = (RilPayloadFormat) iterator.next();
        final short data = format.getShortData();
        final String bytePrint = format.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                format.getPayLoadName() + ": " + data + "  [" + bytePrint.trim() + "]");

        return data;
    }

    protected int handleIntegerTypeUpdate(final Iterator iterator) {
        final RilPayloadFormat format = (RilPayloadFormat) iterator.next();
        final int data = format.getIntData();
        final String bytePrint = format.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                format.getPayLoadName() + ": " + data + "  [" + bytePrint.trim() + "]");

        return data;
    }

    protected long handleLongTypeUpdate(final Iterator iterator) {
        final RilPayloadFormat format = (RilPayloadFormat) iterator.next();
        final long data = format.getLongData();
        final String bytePrint = format.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                format.getPayLoadName() + ": " + data + "  [" + bytePrint.trim() + "]");

        return data;
    }

    protected byte[] handleByteArrayTypeUpdate(final Iterator iterator) {
        final RilPayloadFormat format = (RilPayloadFormat) iterator.next();
        final byte[] data = format.getByteArrayData();
        final String bytePrint = format.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                format.getPayLoadName() + ": " + Arrays.toString(data) + "  ["
                        + bytePrint.trim() + "]");

        return data;
    }

    /**
     * Skips the leading SIM bytes and reads the next two bytes as the length; if reading throws
     * IOException, the stack trace is printed and -1 is returned.
     */
    protected int simResponseLengthCheck(final byte[] data, final int length) {
        SLogger.dbg(TAG, mSlotId, "simResponseLengthCheck");

        int responseLength = INVALID_INTEGER_VALUE;
        final DataReader reader = new DataRcsReader(mSlotId, data, 0, length);
        try {
            reader.skipBytes(SIM_SW_LEN);
            responseLength = reader.getShortAsInt();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        SLogger.dbg(TAG, mSlotId, "response length: " + responseLength);
        return responseLength;
    }

    /**
     * Skips GBA_OFFSET_TO_DATA_LEN bytes, then reads two bytes as text and parses them as decimal,
     * so text "12" yields 12. Integer.parseInt throws NumberFormatException when those characters
     * are not digits.
     */
    protected int gbaContextResponseLengthCheck(final byte[] data, final int length) {
        SLogger.dbg(TAG, mSlotId, "gbaContextResponseLengthCheck");

        final DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length);

        try {
            reader.skipBytes(GBA_OFFSET_TO_DATA_LEN);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        final int responseLength = Integer.parseInt(reader.getStringWithLength(2));
        SLogger.dbg(TAG, mSlotId, "response length: " + responseLength);

        return responseLength;
    }

    /**
     * The reader is limited to length - 1 bytes, while the whole array, not just length bytes, is
     * turned into a String with the platform default charset and passed to the reader's
     * toByteArray.
     */
    protected byte[] convertShortArrayToByteArray(final byte[] data, final int length) {
        final DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length - 1);
        final String aid = new String(data);

        return reader.toByteArray(aid);
    }

    /**
     * Called by getBytes on a newly created set, which the subclass fills with its request
     * entries, usually starting with the common frame.
     */
    protected abstract void generateRilReqFrame(final RilPayloadFormatSet set);

    /**
     * Supplies the set that toString walks.
     */
    protected abstract RilPayloadFormatSet getRilReqFormatSet();

    /**
     * Called by handleMessage only on STATUS_SUCCESS, with the raw reply bytes and their valid
     * length.
     */
    protected abstract void update(final byte[] data, final int length);
}
