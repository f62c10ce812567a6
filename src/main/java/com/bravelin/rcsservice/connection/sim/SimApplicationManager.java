/*
 * Builds SIM requests for one card slot and hands them to that slot's ISimAdaptor: AKA and GBA
 * authentication challenges, plus raw file commands (read binary, update binary, read record,
 * search record and get response). Each request method first takes a session id from
 * ISessionIdManager to use as the message id, and stores the caller's ISimApplication under it in
 * mSlotListeners (putAppListener). It then registers a SimResponse for the same id with the
 * adaptor (prepareAdaptor), and only then sends. The reply arrives later at that SimResponse,
 * which finds the listener by message id and passes it the data or null. When a nonce fails to
 * decode, the listener is told at once, before any id is taken.
 */
package com.bravelin.rcsservice.connection.sim;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;

import com.bravelin.rcsservice.interfaces.network.adaptor.simio.ISimAdaptor;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class SimApplicationManager {
    private static final String TAG = "[CONN][SIM#]";

    /**
     * Upper bound used both as a requested read length and as the size of the fixed GBA input
     * buffers; searchRecord also caps its expected length at this value.
     */
    private static final int READ_SIZE_MAX = 255;
    /**
     * Five bytes appended after the NAF URL in the URL-based NAF derivation request; the NAF
     * length that is sent includes them.
     */
    private static final byte[] UA_SECURITY_PROTOCOL = { 0x01, 0x00, 0x00, 0x00, 0x02 };
    /**
     * RAND and AUTN are each taken as 16 bytes from the start of a decoded nonce, so a nonce must
     * decode to at least 32 bytes.
     */
    public static final int AKA_RAND_LEN = 16;
    public static final int AKA_AUTN_LEN = 16;

    private static final char EF_GBANL_BTID_TAG = 0x81;
    public static final char EF_GBANL_NAF_TAG = 0x80;

    private static final int TAG_GBA_RESPONSE_SUCCESS = 0;
    private static final int TAG_GBA_RESPONSE_ERROR = 1;

    private static final int APP_TYPE_ISIM = 0x05;

    // Sim card application type
    public static final int SIMIO_APP_TYPE_USIM = 0x02;
    public static final int SIMIO_APP_TYPE_ISIM = 0x05;
    //GBA app type
    public static final int GBA_APP_TYPE_USIM = 0x00;
    public static final int GBA_APP_TYPE_ISIM = 0x01;
    // ICC Auth app type
    public static final int ICC_AKA_AUTH_IMS = 0x00;
    public static final int ICC_AKA_AUTH_GSM_2G = 0x01;
    public static final int ICC_AKA_AUTH_UMTS_3G = 0x02;

    // Bootstrapping mode
    private static final int GBA_MODE_BOOTSTRAPPING = 0x00;
    private static final int GBA_MODE_NAF_DERIVATION = 0x01;
    private static final int GBA_MODE_TAG_BOOTSTRAPPING = 0x02;
    private static final int GBA_MODE_TAG_NAF_DERIVATION = 0x03;

    // Response value
    private static final int RES_GBA_FAILURE = 0;
    private static final int RES_GBA_SUCCESS = 1;

    // Normal ending value
    private static final int SW1_NORMAL = 0x90;
    private static final int SW2_NORMAL = 0x00;

    // Command ordinal code
    private static final int CMD_READ_BINARY = 0xB0;
    private static final int CMD_READ_RECORD = 0xB2;
    private static final int CMD_SEARCH_RECORD = 0xA2;
    private static final int CMD_UPDATE_BINARY = 0xD6;
    private static final int CMD_UPDATE_RECORD = 0xDC;
    private static final int CMD_GET_RESPONSE = 0xC0;

    private static final int P2_RECORD_ABSOLUTE = 0x04;

    // EF file ID constants
    public static final int USIM_EF_UST = 0x6F38;
    public static final int ISIM_EF_IST = 0x6F07;

    public static final int USIM_EF_GBANL = 0x6FDA;
    public static final int ISIM_EF_GBANL = 0x6FD7;
    public static final int USIM_EF_GBABP = 0x6FD6;
    public static final int ISIM_EF_GBABP = 0x6FD5;

    // Sim card  read record mode
    public static final int SIMIO_READ_RECORD_MODE_ABSOLUTE = 0x04;

    //sim card  search record mode
    public static final int SIMIO_SEARCH_RECORD_MODE_SIMPLE_START_FORWARD = 0x04;
    public static final int SIMIO_SEARCH_RECORD_MODE_SIMPLE_START_BACKWARD = 0x05;
    public static final int SIMIO_SEARCH_RECORD_MODE_ENHANCED = 0x06;

    //sim search record enhanced mode search indicator
    public static final int SIMIO_SEARCH_RECORD_ENHANCED_SEARCHIND1_START_FROM_OFFSET = 0x00;
    public static final int SIMIO_SEARCH_RECORD_ENHANCED_SEARCHIND1_START_FORWARD_FROM_RECORDNUMBER = 0x04;
    public static final int SIMIO_SEARCH_RECORD_ENHANCED_SEARCHIND1_START_BACKWARD_FROM_RECORDNUMBER = 0x05;
    public static final int SIMIO_SEARCH_RECORD_ENHANCED_SEARCHIND1_START_FORWARD = 0x06;
    public static final int SIMIO_SEARCH_RECORD_ENHANCED_SEARCHIND1_START_BACKWARD = 0x07;
    public static final int SIMIO_SEARCH_RECORD_ENHANCED_SEARCHIND1_START_FROM_FIRST_OCCURENCE_VALUE = 0x08;

    /**
     * Read by SimResponse to reach the slot's adaptor when a reply arrives.
     */
    final Context mContext;
    /**
     * Maps a slot id to a table from message id to ISimApplication. The constructor creates tables
     * only for slots 0 and 1, so for any other slot id putAppListener stores nothing and
     * SimResponse finds no table.
     */
    final Map mSlotListeners;
    private final int mSlotId;

    /**
     * Instances per slot.
     */
    public final static SparseArray sMe = new SparseArray<SimApplicationManager>();

    /**
     * Gets SIM application instance
     *
     * @param context  ... context
     * @param slotId   ... slot id
     * @return SIM application manager instance for the slot
     */
    public synchronized static SimApplicationManager getInstance(
            Context context, int slotId) {
        // Created lazily, once per slot, under the class lock. Later calls for the same slot
        // return the existing instance and ignore the context they pass.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new SimApplicationManager(context, slotId));
        }

        return (SimApplicationManager) sMe.get(slotId);
    }

    /**
     * SIM appliction constructor
     *
     * @param context ... context
     * @param slotId  ... slot id
     */
    private SimApplicationManager(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // Every instance holds tables for both slots, but it only reads and writes the one at its
        // own mSlotId.
        mSlotListeners = new Hashtable<Integer, Object>();
        mSlotListeners.put(0, new Hashtable<Integer, ISimApplication>());
        mSlotListeners.put(1, new Hashtable<Integer, ISimApplication>());
    }

    /**
     * Checks if a byte array has an unassigned value (eg., FFFFFFFF...)
     *
     * @param data array consist of data
     * @return true if every byte of the data is 0xFF
     */
    public static boolean checkUnassignedOrCleared(byte[] data) {
        // Returns true for an empty array, since no byte breaks the rule; the loop stops at the
        // first byte that is not 0xFF.
        boolean unassigned = true;

        for (byte b : data) {
            if (b != (byte) 0xFF) {
                unassigned = false;
                break;
            }
        }
        return unassigned;
    }

    /**
     * Packs appType, RAND and AUTN into one ICC authentication challenge. rand and autn must each
     * hold at least 16 bytes, otherwise arraycopy throws after the listener and adaptor have
     * already been registered.
     */
    public void getIccAkaSecurityContext(int appType, byte[] rand, byte[] autn, ISimApplication listener) {
        SLogger.vrb(TAG, mSlotId, "getIccAkaSecurityContext, appType: " + appType);
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);

        // The layout is 1 + 16 + 16 = 33 bytes: byte 0 is appType, bytes 1 to 16 are RAND and
        // bytes 17 to 32 are AUTN. The 33 bytes Base64-encode without line breaks to 44
        // characters, which are sent as UTF-8 bytes.
        int dataLen = 2 * AKA_RAND_LEN + 1;
        byte[] data = new byte[dataLen];

        data[0] = (byte) appType;
        System.arraycopy(rand, 0, data, 1, AKA_RAND_LEN);
        System.arraycopy(autn, 0, data, 1 + AKA_RAND_LEN, AKA_AUTN_LEN);

        String challengeBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        simAdaptor.sendGetIccAuthentication(messageId, challengeBase64.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Splits a Base64 nonce into 16-byte RAND and AUTN and forwards them to the byte-array
     * overload. A null, malformed or short nonce yields onResponse(null) on the caller's thread,
     * with no message id taken.
     */
    public void getIccAkaSecurityContext(int appType, String challenge, final ISimApplication listener) {
        SLogger.vrb(TAG, mSlotId, "getAkaSecurityContext, nonce: " + challenge);
        Pair<byte[], byte[]> randAutnBytesPair = readRandAutnFromNonce(challenge, AKA_RAND_LEN);
        if (randAutnBytesPair == null) {
            listener.onResponse(null);
            return;
        }
        getIccAkaSecurityContext(appType, randAutnBytesPair.first, randAutnBytesPair.second, listener);
    }

    /**
     * Same nonce handling, but RAND and AUTN go as separate fields through
     * sendGetSimAuthentication, with 0 after the message id, instead of as the packed Base64
     * challenge.
     */
    public void getAkaSecurityContext(String nonce, final ISimApplication listener) {
        Pair<byte[], byte[]> randAutnBytesPair = readRandAutnFromNonce(nonce, AKA_RAND_LEN);
        if (randAutnBytesPair == null) {
            listener.onResponse(null);
            return;
        }
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        simAdaptor.sendGetSimAuthentication(
                messageId, 0, AKA_RAND_LEN,
                randAutnBytesPair.first, AKA_AUTN_LEN, randAutnBytesPair.second);
    }

    /**
     * Decodes the nonce, then copies its first 16 bytes into RAND and the next 16 into AUTN.
     * reqRespLen sets the size of both output arrays, so with 255 each holds 16 meaningful bytes
     * followed by 239 zero bytes. Any nonce bytes past the 32nd are dropped.
     */
    private Pair<byte[], byte[]> readRandAutnFromNonce(String nonce, int reqRespLen) {
        if (nonce == null) {
            SLogger.dbg(TAG, -1, "readRandAutnFromNonce, nonce is null");
            return null;
        }
        byte[] bNonce;
        try {
            bNonce = Base64.decode(nonce, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            SLogger.dbg(TAG, -1, "readRandAutnFromNonce, nonce is not valid Base64");
            return null;
        }
        // Example: a 44-character Base64 nonce that decodes to 33 bytes passes, while one that
        // decodes to 31 bytes is rejected here.
        if (bNonce == null || bNonce.length < AKA_RAND_LEN + AKA_AUTN_LEN) {
            SLogger.dbg(TAG, -1, "readRandAutnFromNonce, nonce too short");
            return null;
        }
        byte[] RAND = new byte[reqRespLen];
        byte[] AUTN = new byte[reqRespLen];
        System.arraycopy(bNonce, 0, RAND, 0, AKA_RAND_LEN);
        System.arraycopy(bNonce, AKA_RAND_LEN, AUTN, 0, AKA_AUTN_LEN);
        // The nonce and its hex forms are registered with SensitiveDataUtil before the debug lines
        // below print them.
        SensitiveDataUtil.addSensitiveData(nonce);
        SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(bNonce));
        SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(RAND));
        SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(AUTN));
        SLogger.dbg(TAG, -1, "sNonce: " + nonce + ", bNonce: " + StringUtil.bytesToHexStringWithPrefix(bNonce) +
                ", length of bNonce: " + bNonce.length);
        SLogger.dbg(TAG, -1, "RAND: " + StringUtil.bytesToHexStringWithPrefix(RAND) +
                ", length of RAND: " + RAND.length);
        SLogger.dbg(TAG, -1, "AUTN: " + StringUtil.bytesToHexStringWithPrefix(AUTN) +
                ", length of AUTN: " + AUTN.length);

        return Pair.create(RAND, AUTN);
    }

    /**
     * Uses 255-byte RAND and AUTN buffers but declares lengths of 16, so only the first 16 bytes
     * of each carry challenge data. A nonce that fails decoding gets onResponse(null) at once.
     */
    public void getGbaSecurityContextBootstrapping(int appType, String nonce, final ISimApplication listener) {
        Pair<byte[], byte[]> randAutnBytesPair = readRandAutnFromNonce(nonce, READ_SIZE_MAX);
        if (randAutnBytesPair == null) {
            listener.onResponse(null);
            return;
        }
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);

        simAdaptor.sendGetGbaContext(
                messageId, appType, GBA_MODE_BOOTSTRAPPING, GBA_MODE_TAG_BOOTSTRAPPING,
                AKA_RAND_LEN, randAutnBytesPair.first, AKA_AUTN_LEN, randAutnBytesPair.second);
    }

    /**
     * Builds the NAF input from the URL's UTF-8 bytes followed by UA_SECURITY_PROTOCOL in a
     * 255-byte buffer, and puts the IMPI's UTF-8 bytes in a second 255-byte buffer. Example: a
     * 20-byte URL gives a NAF length of 25, and a 30-byte IMPI gives an IMPI length of 30. A URL
     * over 250 bytes or an IMPI over 255 bytes makes arraycopy throw after the listener is
     * registered.
     */
    public void getGbaSecurityContextNafDerivation(int appType, String nafUrl, String impi,
            final ISimApplication listener) {
        SLogger.vrb(TAG, mSlotId, "getGbaSecurityContextNafDerivation, appType: " + appType + ", naf: " + nafUrl +
                ", impi: " + impi);
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);

        byte[] bNafUrl = nafUrl.getBytes(StandardCharsets.UTF_8);
        byte[] naf = new byte[READ_SIZE_MAX];
        int nafLength = bNafUrl.length;
        System.arraycopy(bNafUrl, 0, naf, 0, nafLength);
        System.arraycopy(UA_SECURITY_PROTOCOL, 0, naf, nafLength, UA_SECURITY_PROTOCOL.length);

        byte[] bImpi = impi.getBytes(StandardCharsets.UTF_8);
        byte[] rImpi = new byte[READ_SIZE_MAX];
        int impiLength = bImpi.length;
        System.arraycopy(bImpi, 0, rImpi, 0, impiLength);

        simAdaptor.sendGetGbaContext(
                messageId, appType, GBA_MODE_NAF_DERIVATION, GBA_MODE_TAG_NAF_DERIVATION,
                nafLength + UA_SECURITY_PROTOCOL.length, naf, impiLength, rImpi);
    }

    /**
     * Uses the given bytes as they are for the NAF field, with no UA_SECURITY_PROTOCOL appended.
     * The NAF length sent therefore equals btid.length, which must not exceed 255.
     */
    public void getGbaSecurityContextNafDerivation(int appType, byte[] btid, String impi,
            final ISimApplication listener) {
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);

        byte[] naf = new byte[READ_SIZE_MAX];
        int nafLength = btid.length;
        System.arraycopy(btid, 0, naf, 0, nafLength);

        byte[] bImpi = impi.getBytes(StandardCharsets.UTF_8);
        byte[] rImpi = new byte[READ_SIZE_MAX];
        int impiLength = bImpi.length;
        System.arraycopy(bImpi, 0, rImpi, 0, impiLength);

        simAdaptor.sendGetGbaContext(
                messageId, appType, GBA_MODE_NAF_DERIVATION, GBA_MODE_TAG_NAF_DERIVATION,
                nafLength, naf, impiLength, rImpi);
    }

    /**
     * Read file.
     **/
    public void readFile(final ISimApplication listener) {
        SLogger.dbg(TAG, mSlotId, "readFile");

        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        SimIoRequest request = new SimIoRequest(messageId);

        // Fixed read of ISIM_EF_GBABP from the ISIM application: READ BINARY at offset 0 (P1 = P2
        // = 0) asking for 255 bytes. Path, PIN and AID are zero-filled and the 256-byte data
        // buffer is empty.
        int appType = SIMIO_APP_TYPE_ISIM;
        int fileID = ISIM_EF_GBABP;
        int cmd = CMD_READ_BINARY;
        byte[] path = new byte[12];
        int p1, p2, p3;
        p1 = 0;
        p2 = 0;
        p3 = READ_SIZE_MAX;
        byte[] data = new byte[256];

        // init the parameters
        request.setCmd(cmd);
        request.setAppType(appType);
        request.setFileId(fileID);
        request.setPath(path);
        request.setP1(p1);
        request.setP2(p2);
        request.setP3(p3);
        request.setData(data);
        request.setPin(new byte[8]);
        request.setAID(new byte[16]);

        simAdaptor.sendSimIo(request);
    }

    /**
     * Read binary.
     **/
    public void readBinary(int appType, int fileId, int p1, int p2, int p3, final ISimApplication listener) {
        // Same READ BINARY request as readFile, but the caller chooses the application, file, P1,
        // P2 and P3. P1 and P2 pass through unchanged, so the caller encodes any offset in them.
        SLogger.dbg(TAG, mSlotId, "readFile, appType: " + appType + ", fileId: " + fileId);

        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        SimIoRequest request = new SimIoRequest(messageId);

        // Init the parameters
        request.setCmd(CMD_READ_BINARY);
        request.setAppType(appType);
        request.setFileId(fileId);
        request.setPath(new byte[12]);
        request.setP1(p1);
        request.setP2(p2);
        request.setP3(p3);
        request.setData(new byte[256]);
        request.setPin(new byte[8]);
        request.setAID(new byte[16]);

        simAdaptor.sendSimIo(request);
    }

    /**
     * Update binary.
     **/
    public void updateBinary(int appType, int fileId, int p2, byte[] data, final ISimApplication listener) {
        SLogger.dbg(TAG, mSlotId, "updateBinary, appType: " + appType + ", fileId: " + fileId);
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        // The payload is copied into a zeroed 256-byte buffer while setDataLength carries its real
        // length, so data longer than 256 bytes makes arraycopy throw. P1 and P3 are fixed at 0;
        // only P2 comes from the caller.
        byte[] paddingData = new byte[256];
        int dataLength = data.length;
        System.arraycopy(data, 0, paddingData, 0, dataLength);
        SimIoRequest request = new SimIoRequest(messageId);
        // Init the parameters
        request.setCmd(CMD_UPDATE_BINARY);
        request.setAppType(appType);
        request.setFileId(fileId);
        request.setPath(new byte[12]);
        request.setP1(0);
        request.setP2(p2);
        request.setP3(0);
        request.setDataLength(dataLength);
        request.setData(paddingData);
        request.setPin(new byte[8]);
        request.setAID(new byte[16]);
        simAdaptor.sendSimIo(request);
    }

    /**
     * Read record.
     **/
    public void readRecord(int appType, int fileId, int p1, int p2, int p3, final ISimApplication listener) {
        SLogger.dbg(TAG, mSlotId,
                "readRecord, appType: " + appType + ", fileId: " + fileId + ", recordNumber: " +
                        p1 + ", mode:" + p2 + ", length:" + p3);
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        // Read record sends no payload: the data length is 0 and the 256-byte buffer is all zero.
        // The log treats p1 as the record number, p2 as the mode and p3 as the length.
        ByteBuffer buffer = ByteBuffer.allocate(256);
        SimIoRequest request = new SimIoRequest(messageId);
        // init the parameters
        request.setCmd(CMD_READ_RECORD);
        request.setAppType(appType);
        request.setFileId(fileId);
        request.setPath(new byte[12]);
        request.setP1(p1);
        request.setP2(p2);
        request.setP3(p3);
        request.setDataLength(0);
        request.setData(buffer.array());
        request.setPin(new byte[8]);
        request.setAID(new byte[16]);

        simAdaptor.sendSimIo(request);
    }

    /**
     * Search record.
     **/
    public void searchRecord(int appType, int fileId, int recordNumber, int mode,
            byte searchHigh, byte searchLow, byte [] searchData, int length,
            final ISimApplication listener) {

        SLogger.dbg(TAG, mSlotId, "searchRecord");
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        ByteBuffer buffer = ByteBuffer.allocate(256);

        int searchLen = searchData.length;

        // In enhanced mode the two indicator bytes go ahead of the search data and count toward
        // the data length. Example: 4 search bytes give a data length of 6 in enhanced mode and 4
        // otherwise. The 256-byte buffer holds at most 254 search bytes in enhanced mode and 256
        // otherwise; more raises BufferOverflowException.
        if (mode == SIMIO_SEARCH_RECORD_MODE_ENHANCED) {
            // Enhanced Search
            SLogger.dbg(TAG, mSlotId, "search record in enhanced mode");

            buffer.put(searchHigh);
            buffer.put(searchLow);
            searchLen += 2;
        }
        buffer.put(searchData);

        // Truncate read length.
        if (length > READ_SIZE_MAX)
            length = READ_SIZE_MAX;

        // The expected length was capped at 255 above, so a request for 300 is sent as 255. P1
        // carries the record number and P2 the mode.
        SimIoRequest request = new SimIoRequest(messageId);

        request.setCmd(CMD_SEARCH_RECORD);
        request.setAppType(appType);
        request.setFileId(fileId);
        request.setPath(new byte[12]);
        request.setP1(recordNumber);
        request.setP2(mode);
        request.setP3(length);
        request.setDataLength(searchLen);
        request.setData(buffer.array());
        request.setPin(new byte[8]);
        request.setAID(new byte[16]);

        simAdaptor.sendSimIo(request);
    }

    /**
     * Get response data.
     **/
    public void getResponse(int appType, int fileId, final ISimApplication listener) {
        // GET RESPONSE is sent with P1, P2, P3 and data length all 0 and an empty 256-byte buffer;
        // only the application type and file id vary.
        SLogger.dbg(TAG, mSlotId, "getResponse");
        int messageId = putAppListener(listener);
        ISimAdaptor simAdaptor = prepareAdaptor(messageId);
        ByteBuffer buffer = ByteBuffer.allocate(256);
        SimIoRequest request = new SimIoRequest(messageId);
        //init the parameters
        request.setCmd(CMD_GET_RESPONSE);
        request.setAppType(appType);
        request.setFileId(fileId);
        request.setPath(new byte[12]);
        request.setP1(0);
        request.setP2(0);
        request.setP3(0);
        request.setDataLength(0);
        request.setData(buffer.array());
        request.setPin(new byte[8]);
        request.setAID(new byte[16]);

        simAdaptor.sendSimIo(request);
    }

    /**
     * Takes a new session id for this slot and uses it as the message id. The listener is stored
     * only when this slot has a table, but the id is returned and the request is sent either way.
     */
    private int putAppListener(ISimApplication listener) {
        ISessionIdManager idManager = ISessionIdManager.getInstance(mSlotId);
        int messageId = idManager.getSessionId();

        Map listenerMap = (Map) mSlotListeners.get(mSlotId);

        if (listenerMap != null) {
            listenerMap.put(messageId, listener);
            SLogger.dbg(TAG, mSlotId,
                    "putAppListener, messageId:" + messageId + ", listener from:" + listener);
        }
        return messageId;
    }

    /**
     * Registers a fresh SimResponse for the message id with the slot's adaptor. Callers do this
     * before sending so the reply can be routed to it, and the SimResponse unregisters itself when
     * any of its callbacks arrives.
     */
    private ISimAdaptor prepareAdaptor(int messageId) {
        SLogger.dbg(TAG, mSlotId, "prepareAdaptor, messageId: " + messageId);
        ISimAdaptor simAdaptor = ISimAdaptor.getInstance(mContext, mSlotId);
        SimResponse response = new SimResponse(this, messageId, mSlotId);
        simAdaptor.addSimListener(messageId, response);

        return simAdaptor;
    }
}
