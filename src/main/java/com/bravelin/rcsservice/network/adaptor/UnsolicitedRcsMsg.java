/*
 * Base for decoding unsolicited per-slot indications that arrive as byte arrays into typed fields.
 * A subclass builds a RilPayloadFormatSet: the four-field common frame from
 * generateRilCommonFrame, then optionally the MSRP or CMS fields from addMsrpIndFrame and
 * addCmsIndFrame. updateAll fills each entry from a DataRcsReader. The subclass then walks the
 * same set's iterator, first with rilCommonFrameUpdate, then with the handle*TypeUpdate helpers,
 * each consuming one entry. bitMaskCheck and getMsrpInfoPresentStatus read straight from the raw
 * bytes after the common frame, without a format set. onMessage hands a Status to the consumer
 * given to setResultConsumer.
 */
package com.bravelin.rcsservice.network.adaptor;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask.BitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.interfaces.network.adaptor.IAdaptorChannel;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataRcsWriter;
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Subclasses supply the field layout through getRilIndFormatSet and do the decoding in update;
 * toString also relies on getRilIndFormatSet.
 */
public abstract class UnsolicitedRcsMsg {

    protected int mSlotId;
    protected Context mContext;

    protected static final String TAG = "[NETW]";
    /**
     * Expected value of a guard byte checked by handleGuardUpdate; a mismatch is logged but
     * parsing is not stopped.
     */
    protected static final byte GUARD_VALUE = 0x44;

    private DataRcsWriter mUnsolDataWriter;
    /**
     * Stays null until setResultConsumer is called; while null, onMessage does nothing.
     */
    private Consumer<Status> mResultConsumer;
    protected IAdaptorChannel mUnsolNetChannel; // use to transmit data

    protected byte[] mUnsolData;

    protected RilMessageId mUnsolRilRcmId = RilMessageId.UNKNOWN;
    protected RilPayloadFormatSet mUnsolRilIndFormatSet;
    protected RcsIndRsmId mUnsolRcsIndRsmId;
    protected int mUnsolAppSessionID;
    /**
     * Defaults to SINGLE_FRAME until rilCommonFrameUpdate replaces it with the value decoded from
     * the data.
     */
    protected RcsRilHelper.AmfFlag mUnsolAMF_Flag = RcsRilHelper.AmfFlag.SINGLE_FRAME;
    protected int mUnsolPayloadLength;

    /**
     * Byte size of the common frame: the four 2-byte fields added by generateRilCommonFrame, 4 × 2
     * = 8, which bitMaskCheck and getMsrpInfoPresentStatus skip before reading.
     */
    protected final int COMMON_FRAME_LENGTH = 8;

    public UnsolicitedRcsMsg(Context context, int slotId) {
        mSlotId = slotId;
        mContext = context;
    }

    // set a consumer reference to notify when onMessage is executed.

    public final void setResultConsumer(Consumer<Status> consumer) {
        mResultConsumer = consumer;
    }

    /**
     * If no consumer has been set, the result is dropped without any log line.
     */
    public final void onMessage(Status result) {
        if (mResultConsumer != null) {
            SLogger.dbg(TAG, mSlotId, "onMessage: " + mUnsolRcsIndRsmId);
            mResultConsumer.accept(result);
        }
    }

    public void setContext(Context context){
        mContext = context;
    }

    public abstract RilPayloadFormatSet getRilIndFormatSet();

    public abstract void update(byte[] byteData, int len);

    /**
     * Returns UNKNOWN unless a subclass assigns mUnsolRilRcmId; nothing in this class changes it.
     */
    public RilMessageId getRilRcmId() {
        return mUnsolRilRcmId;
    }

    /**
     * Null until rilCommonFrameUpdate or a subclass assigns it.
     */
    public RcsIndRsmId getRSMId() {
        return mUnsolRcsIndRsmId;
    }

    /**
     * Adds payload length, RSM id, app session id and AMF flag, each 2 bytes, using the field
     * values current at call time. mUnsolRcsIndRsmId must already be non-null, because getValue is
     * called on it here.
     */
    protected void generateRilCommonFrame(RilPayloadFormatSet unsolRilIndFormatSet) {
        // Common Frame

        unsolRilIndFormatSet.addPayload("mPayloadLength", 2, PayloadMode.LENGTH_CONFIG,
                mUnsolPayloadLength, DataType.INTEGER);
        unsolRilIndFormatSet.addPayload("mRcsIndRsmId", 2, PayloadMode.FIXED, mUnsolRcsIndRsmId.getValue(),
                DataType.INTEGER);
        unsolRilIndFormatSet.addPayload("mAppSessionID", 2, PayloadMode.FIXED, mUnsolAppSessionID,
                DataType.INTEGER);
        unsolRilIndFormatSet.addPayload("mAMF_Flag", 2, PayloadMode.FIXED, mUnsolAMF_Flag.getValue(),
                DataType.INTEGER);
    }

    /**
     * Appends the MSRP fields with empty or zero defaults; updateAll later overwrites them from
     * the data. mIpAddress is fixed at 16 bytes, the size of an IPv6 address.
     */
    protected RilPayloadFormatSet addMsrpIndFrame(RilPayloadFormatSet payLoadSet) {
        SLogger.dbg(TAG, mSlotId, "addMsrpIndFrame");

        payLoadSet.addPayload("mMsrpPathUri", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mMsrpPort", 2, PayloadMode.FIXED, 0, DataType.INTEGER);
        payLoadSet.addPayload("mSetupValue", 1, PayloadMode.FIXED, 0, DataType.INTEGER);

        payLoadSet.addPayload("mTransportType", 1, PayloadMode.FIXED, 0, DataType.INTEGER);
        payLoadSet.addPayload("mMsrpIpType", 1, PayloadMode.FIXED, 0, DataType.INTEGER);

        payLoadSet.addPayload("mIpAddress", 16, PayloadMode.FIXED, new byte[0],
                DataType.BYTE_ARRAY);

        payLoadSet.addPayload("mCpimFromUri", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mCpimToUri", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        return payLoadSet;
    }

    /**
     * Appends six string fields with empty defaults, ready for updateAll to fill from the data.
     */
    protected RilPayloadFormatSet addCmsIndFrame(RilPayloadFormatSet payLoadSet) {
        SLogger.dbg(TAG, mSlotId, "addCmsIndFrame");

        payLoadSet.addPayload("mFromUri", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mToUri", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mP_AssertedService", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mMessageBodySdp", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mMessageBodyCpim", 2, PayloadMode.VARIABLE, "", DataType.STRING);
        payLoadSet.addPayload("mMessageBodyResource", 2, PayloadMode.VARIABLE, "",
                DataType.STRING);

        return payLoadSet;
    }

    /**
     * Consumes exactly four entries, in the same sequence as generateRilCommonFrame adds them, and
     * stores them in the common-frame fields. It returns the same iterator so the caller continues
     * with the first field after the frame. If fewer than four entries remain, Iterator.next
     * throws NoSuchElementException.
     */
    protected Iterator rilCommonFrameUpdate(Iterator iterator) {
        SLogger.dbg(TAG, mSlotId, "rilCommonFrameUpdate");
        mUnsolPayloadLength = handleIntegerTypeUpdate(iterator);
        mUnsolRcsIndRsmId = RcsIndRsmId.getEnum(handleIntegerTypeUpdate(iterator));
        mUnsolAppSessionID = handleIntegerTypeUpdate(iterator);
        mUnsolAMF_Flag = RcsRilHelper.AmfFlag.getEnum(handleIntegerTypeUpdate(iterator));
        return iterator;
    }

    /**
     * Each read advances dataReader, so the set's iteration order decides which bytes land in
     * which entry.
     */
    protected void updateAll(DataRcsReader dataReader, HashSet rilConvFormat) {
        // iterate though all of them
        SLogger.dbg(TAG, mSlotId, "updateAll");
        for (Iterator iterator = rilConvFormat.iterator(); iterator.hasNext();) {
            RilPayloadFormat type = (RilPayloadFormat) iterator.next();
            // FIXED and LENGTH_CONFIG use the fixed-length reader, and VARIABLE_NO_LENGTH has its
            // own reader. Every other mode, including VARIABLE, goes to the length-prefixed
            // reader.
            switch (type.getPayLoadModes()) {
                case FIXED:
                case LENGTH_CONFIG:
                    RilPayloadHelper.readFixedLengthPayload(dataReader, type);
                    break;
                case VARIABLE_NO_LENGTH:
                    RilPayloadHelper.readVariableNoLengthPayload(dataReader, type);
                    break;
                default:
                    RilPayloadHelper.readVariableLengthPayload(dataReader, type);
                    break;
            }
        }
    }

    /**
     * Reads the integer right after the 8-byte common frame and tests one chat flag against it,
     * without needing a format set.
     */
    protected boolean bitMaskCheck(byte[] byteData, int dataLength, ChatBitMaskFlag mask) {
        int bitmaskInt;
        DataReader dataReader = new DataRcsReader(mSlotId, byteData, 0, dataLength);
        try {
            dataReader.skipBytes(COMMON_FRAME_LENGTH); // Skip common frame
            bitmaskInt = dataReader.getInt();

        } catch (IOException e) {
            // On a failed read, such as data too short, the value becomes 0x80000000, in which
            // only the top bit is set. The result then depends only on whether the mask maps to
            // that bit.
            bitmaskInt = Integer.MIN_VALUE;
            e.printStackTrace();
        }
        ChatBitMask chatBitMask = new ChatBitMask(mSlotId);
        chatBitMask.setChatBitMasks(bitmaskInt);
        boolean bitMaskflag = chatBitMask.contains(mask);

        SLogger.vrb(TAG, mSlotId,
                "bitMaskFlag: " + bitMaskflag + ", bitMaskInt: 0x" + Integer.toHexString(bitmaskInt));
        return bitMaskflag;
    }

    /**
     * Same read as the chat overload, but the integer goes straight to the FtBitMask constructor
     * and a file-transfer flag is tested.
     */
    protected boolean bitMaskCheck(byte[] byteData, int dataLength, BitMaskFlag mask) {
        SLogger.dbg(TAG, mSlotId, "BitmaskCheck");
        int bitmaskInt;
        DataReader dataReader = new DataRcsReader(mSlotId, byteData, 0, dataLength);
        try {
            dataReader.skipBytes(COMMON_FRAME_LENGTH); // Skip common frame
            bitmaskInt = dataReader.getInt();

        } catch (IOException e) {
            bitmaskInt = Integer.MIN_VALUE;
            e.printStackTrace();
        }
        FtBitMask ftBitMask = new FtBitMask(mSlotId, bitmaskInt);
        boolean bitMaskflag = ftBitMask.contains(mask);

        SLogger.vrb(TAG, mSlotId,
                "bitMaskFlag: " + bitMaskflag + ", bitMask: 0x" + Integer.toHexString(bitmaskInt));
        return bitMaskflag;
    }

    /**
     * Reads the single byte right after the common frame. If dataLength is under 9 the read fails and
     * Byte.MIN_VALUE (-128) is returned, which callers can tell apart from a real status.
     */
    protected byte getMsrpInfoPresentStatus(byte[] byteData, int dataLength) {
        byte msrpInfoStatus = Byte.MIN_VALUE;
        DataReader dataReader = new DataRcsReader(mSlotId, byteData, 0, dataLength);
        try {
            dataReader.skipBytes(COMMON_FRAME_LENGTH); // Skip common frame
            msrpInfoStatus = dataReader.getByte();

        } catch (IOException e) {
            e.printStackTrace();
        }
        SLogger.vrb(TAG, mSlotId, "msrpInfoStatus: " + msrpInfoStatus);
        return msrpInfoStatus;
    }

    /**
     * Each handle*TypeUpdate advances the iterator by one entry and returns its decoded value
     * through the getter for one type. Calls must follow the iterator's order and match each
     * entry's DataType.
     */
    protected String handleStringTypeUpdate(Iterator iterator) {
        RilPayloadFormat type = (RilPayloadFormat) iterator.next();
        String data = type.getStringData();
        String byteStreamPrint = type.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                type.getPayLoadName() + ": " + data + "  [" + byteStreamPrint + "]");
        return data;
    }

    protected byte[] handleByteArrayTypeUpdate(Iterator iterator) {
        RilPayloadFormat type = (RilPayloadFormat) iterator.next();
        byte[] data = type.getByteArrayData();
        String byteStreamPrint = type.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                type.getPayLoadName() + ": " + Arrays.toString(data) + "  [" + byteStreamPrint + "]");
        return data;
    }

    protected byte handleByteTypeUpdate(Iterator iterator) {
        RilPayloadFormat type = (RilPayloadFormat) iterator.next();
        byte data = type.getByteData();
        String byteStreamPrint = type.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                type.getPayLoadName() + ": " + data + "  [" + byteStreamPrint + "]");
        return data;
    }

    protected short handleShortTypeUpdate(Iterator iterator) {
        RilPayloadFormat type = (RilPayloadFormat) iterator.next();
        short data = type.getShortData();
        String byteStreamPrint = type.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                type.getPayLoadName() + ": " + data + "  [" + byteStreamPrint + "]");
        return data;
    }

    protected int handleIntegerTypeUpdate(Iterator iterator) {
        RilPayloadFormat type = (RilPayloadFormat) iterator.next();
        int data = type.getIntData();
        String byteStreamPrint = type.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                type.getPayLoadName() + ": " + data + "  [" + byteStreamPrint + "]");
        return data;
    }

    protected long handleLongTypeUpdate(Iterator iterator) {
        RilPayloadFormat type = (RilPayloadFormat) iterator.next();
        long data = type.getLongData();
        String byteStreamPrint = type.getByteStreamPrint();
        SLogger.vrb(TAG, mSlotId,
                type.getPayLoadName() + ": " + data + "  [" + byteStreamPrint + "]");
        return data;
    }

    /**
     * Consumes one byte entry; the caller's iterator moves past the guard whether or not it
     * matches.
     */
    protected void handleGuardUpdate(Iterator iterator) {
        byte guard = handleByteTypeUpdate(iterator);
        if (GUARD_VALUE != guard) {
            SLogger.err(TAG, mSlotId,
                    "guard does not indicate GUARD_VALUE 0x44," + " data corruption detected,"
                            + " corrupted data: " + guard);
        }
    }

    /**
     * Each entry is written as "name: value , ", including a trailing separator after the last
     * one. Data types not listed in the switch add nothing. If the subclass returns no format set,
     * the result is an empty string.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        RilPayloadFormatSet rilPayloadFormatSet = getRilIndFormatSet();
        if (rilPayloadFormatSet == null) {
            SLogger.err(TAG, mSlotId, "rilPayloadFormatSet is null, unable to continue.");
            return "";
        }
        HashSet<RilPayloadFormat> hashSet = rilPayloadFormatSet.getRilConvFormat();

        for (Iterator<RilPayloadFormat> iterator = hashSet.iterator(); iterator.hasNext();) {
            RilPayloadFormat rilPayloadFormat = iterator.next();
            switch (rilPayloadFormat.getDataType()) {
                case INTEGER:
                    stringBuilder.append(rilPayloadFormat.getPayLoadName());
                    stringBuilder.append(": ");
                    stringBuilder.append(rilPayloadFormat.getIntData());
                    stringBuilder.append(" , ");
                    break;
                case STRING:
                    stringBuilder.append(rilPayloadFormat.getPayLoadName());
                    stringBuilder.append(": ");
                    stringBuilder.append(rilPayloadFormat.getStringData());
                    stringBuilder.append(" , ");
                    break;
                case LONG:
                    stringBuilder.append(rilPayloadFormat.getPayLoadName());
                    stringBuilder.append(": ");
                    stringBuilder.append(rilPayloadFormat.getLongData());
                    stringBuilder.append(" , ");
                    break;
                case BYTE_ARRAY:
                    stringBuilder.append(rilPayloadFormat.getPayLoadName());
                    stringBuilder.append(": ");

                    // Byte arrays are printed as hex rather than as the signed decimal list that
                    // handleByteArrayTypeUpdate logs.
                    stringBuilder.append(StringUtil.bytesToHexString(rilPayloadFormat.getByteArrayData()));
                    stringBuilder.append(" , ");
                    break;
                case BYTE:
                    stringBuilder.append(rilPayloadFormat.getPayLoadName());
                    stringBuilder.append(": ");
                    stringBuilder.append(rilPayloadFormat.getByteData());
                    stringBuilder.append(" , ");
                    break;
                case SHORT:
                    stringBuilder.append(rilPayloadFormat.getPayLoadName());
                    stringBuilder.append(": ");
                    stringBuilder.append(rilPayloadFormat.getShortData());
                    stringBuilder.append(" , ");
                    break;
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Uses the low 64 bits of a random UUID. The standard variant bits "10" sit at the top of
     * those bits, so the long is negative and toHexString always gives 16 hex digits starting with
     * 8, 9, a or b. slotId is used only for the log line.
     */
    protected String generateId(int slotId) {
        String dbId = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + dbId);
        return dbId;
    }

    /**
     * Holds the value decoded by the last rilCommonFrameUpdate, or 0 if none has run.
     */
    public int getAppSessionId() {
        return mUnsolAppSessionID;
    }
}
