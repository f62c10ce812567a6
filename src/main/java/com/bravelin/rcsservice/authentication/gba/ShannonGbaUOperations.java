/*
 * Runs GBA operations against the UICC's USIM or ISIM application as chained SIM command
 * sequences, each run at once and closed by an ISimApplication callback that reports to the
 * inherited mOperationHandler. Checking a stored context reads the bootstrapping parameters and
 * NAF list files, then parses the NAF list record as two TLVs and copies the stored BTID into the
 * session only when the stored NAF id matches. Bootstrapping sends the AKA nonce and passes the
 * response on. NAF key derivation first writes the length-prefixed BTID and key lifetime to the
 * bootstrapping parameters file, then requests the derived key.
 */
package com.bravelin.rcsservice.authentication.gba;

import android.telephony.TelephonyManager;
import android.util.Base64;

import com.bravelin.rcsservice.connection.sim.ISimApplication;
import com.bravelin.rcsservice.connection.sim.OperationGetGbaSecurityContextBootstrapping;
import com.bravelin.rcsservice.connection.sim.OperationGetGbaSecurityContextNafDerivation;
import com.bravelin.rcsservice.connection.sim.OperationGetResponse;
import com.bravelin.rcsservice.connection.sim.OperationGetResponseForCheckGbaContext;
import com.bravelin.rcsservice.connection.sim.OperationReadBinaryForAuthenticateNafDerivationKey;
import com.bravelin.rcsservice.connection.sim.OperationReadBinaryForCheckGbaContext;
import com.bravelin.rcsservice.connection.sim.OperationReadRecordForGbaNl;
import com.bravelin.rcsservice.connection.sim.OperationSearchRecordForGbaNl;
import com.bravelin.rcsservice.connection.sim.OperationUpdateBinary;
import com.bravelin.rcsservice.connection.sim.SimApplicationManager;
import com.bravelin.rcsservice.connection.sim.SimApplicationSequence.Builder;
import com.bravelin.rcsservice.datamodels.gba.GbaBootstrappingParameters;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import com.bravelin.rcsservice.connection.sim.SimApplicationSequence;

// Shannon-specific implementation for G/U USIM GBA.
public class ShannonGbaUOperations extends ShannonGbaOperations {

    private static final String GBA_TAG = "[AUTH][GBA#]";

    // Elementary file ids of GBA bootstrapping parameters and NAF list
    private static final int USIM_GBA_BOOTSTRAPPING_PARAMETERS = 0x6FD6;
    /**
     * Picked by getFileIdForGbaBp and getFileIdForGbaNl from the 0 (USIM) or 1 (ISIM) application
     * index.
     */
    private static final int ISIM_GBA_BOOTSTRAPPING_PARAMETERS = 0x6FD5;
    private static final int USIM_GBA_NL = 0x6FDA;
    private static final int ISIM_GBA_NL = 0x6FD7;

    @Override
    public void checkGbaContextBaseMechanism(int phoneId, final GbaSessionData gbaSessionData) {
        // An application type other than USIM or ISIM makes getUiccApplication throw
        // IllegalArgumentException before any SIM command is issued.
        checkGbaContextFromUicc(phoneId, getUiccApplication(gbaSessionData.getGbaBp().getUiccApplicationType()), gbaSessionData);
    }

    /**
     * Check stored GBA context in UICC.
     * 1. read GBA_BP and GBA_NL
     * 2. callbackCheckGbaContext
     */
    private void checkGbaContextFromUicc(int phoneId, int uiccApplication, final GbaSessionData gbaSessionData) {
        // All three values come from the same index, so USIM file ids always pair with the USIM
        // app type and ISIM ids with ISIM.
        final int appType = getAppTypeForSimIo(uiccApplication);
        final int fileGbaBp = getFileIdForGbaBp(uiccApplication);
        final int fileIdGbaNl = getFileIdForGbaNl(uiccApplication);
        final SimApplicationManager simApplicationManager = SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId);

        // Commands are appended in the order they are issued; the callback given to build is the
        // closing step that parses the NAF list record.
        SimApplicationSequence.Builder builder = new SimApplicationSequence.Builder();
        builder.append(new OperationGetResponse(simApplicationManager, appType, fileGbaBp))
                .append(new OperationReadBinaryForCheckGbaContext(simApplicationManager, gbaSessionData, mOperationHandler, phoneId, appType, fileIdGbaNl))
                .append(new OperationGetResponseForCheckGbaContext(simApplicationManager, gbaSessionData, phoneId, appType, fileGbaBp))
                .append(new OperationSearchRecordForGbaNl(simApplicationManager, gbaSessionData, mOperationHandler, phoneId, appType, fileIdGbaNl))
                .append(new OperationReadRecordForGbaNl(simApplicationManager, gbaSessionData, mOperationHandler, phoneId, appType, fileIdGbaNl))
                .build(createCallbackGbaContextCmd(gbaSessionData, phoneId))
                .run();
    }

    /**
     * callbackCheckGbaContext is called once per response: directly for a null or empty record,
     * otherwise from the finally block. The BTID is written to the session only when both TLVs
     * parse and the NAF id matches, so a failed parse leaves whatever BTID the session already
     * held.
     */
    ISimApplication createCallbackGbaContextCmd(final GbaSessionData gbaSessionData, int phoneId) {
        return response -> {
            if(response == null || response.length == 0){
                SLogger.dbg(GBA_TAG, phoneId, "readRecord GBANL, null or empty");
                mOperationHandler.callbackCheckGbaContext(gbaSessionData);
                return;
            }

            try {
                SLogger.dbg(GBA_TAG, phoneId, "readRecord GBANL: " + StringUtil.toHexString(response));
                SLogger.dbg(GBA_TAG, phoneId, "response");
                // These three working values are reset and reused for the second TLV.
                boolean isSizeOneByte = false;
                int offset = 0;
                int totalLength = 0;

                // start to parse 1st TLV
                checkTlvBounds(response, offset, 1);
                // The first TLV must carry tag 0x80; its value is compared with the requested NAF
                // id below.
                if (!((response[offset] & 0xFF) == 0x80)) {
                    throw new IllegalArgumentException("Tag is not 0x80");
                }
                offset++;
                checkTlvBounds(response, offset, 1);
                // Length octet: with the top bit clear the low seven bits are the length itself
                // (0x10 gives 16); with it set they count the length bytes that follow.
                if (((response[offset] & 0x80) == 0)) {
                    isSizeOneByte = true;
                } else {
                    isSizeOneByte = false;
                }
                int count = response[offset] & 0x7F;
                offset++;
                if (isSizeOneByte) {
                    totalLength = count;
                } else {
                    // Octet 0x80 gives count 0 and length 0, which is rejected below as
                    // end-of-contents.
                    if (count == 0) {
                        SLogger.dbg(GBA_TAG, phoneId, "indefinite mode");
                        totalLength = 0;
                    } else {
                        // More than four length bytes cannot fit an int.
                        if (count > 4) {
                            throw new UnsupportedOperationException("over int size is not supported");
                        }
                        checkTlvBounds(response, offset, count);
                        ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
                        for (int index = 0; index < count; index++) {
                            // The length bytes are right-aligned in a big-endian four-byte buffer
                            // by absolute put, so getInt reads from position 0: octets 0x82 0x01
                            // 0x2C give count 2, buffer 00 00 01 2C and length 300. Four bytes
                            // with the high bit set give a negative length, which checkTlvBounds
                            // rejects.
                            lengthBuffer.put(4 - count + index, response[offset + index]);
                        }
                        totalLength = lengthBuffer.getInt();
                        offset += count;
                    }
                }

                if (totalLength == 0) {
                    throw new UnsupportedOperationException("end-of-contents is not supported");
                }
                // Ensures the declared value fits in the rest of the record before the copy.
                checkTlvBounds(response, offset, totalLength);
                // start to parse value of 1st TLV
                ByteBuffer responseBuffer = ByteBuffer.allocate(totalLength);
                for (int index = 0; index < totalLength; index++) {
                    responseBuffer.put(response[offset + index]);
                }

                byte[] stored = responseBuffer.array();
                // Arrays.equals compares contents, so a stored id differing in length or any byte
                // rejects the record and no BTID is set.
                if (!Arrays.equals(gbaSessionData.getNafId(), stored)) {
                    throw new IllegalArgumentException("NAF_ID is not matched. requested: "
                            + StringUtil.toHexString(gbaSessionData.getNafId()) + "stored:" + StringUtil.toHexString(stored));
                }

                // start to parse 2nd TLV
                offset += totalLength;
                isSizeOneByte = false;
                totalLength = 0;

                // offset now points just past the first value; the second TLV must carry tag 0x81
                // and follows the same length rules as the first.
                checkTlvBounds(response, offset, 1);
                if (!((response[offset] & 0xFF) == 0x81)) {
                    throw new IllegalArgumentException("Tag is not 0x81");
                }
                offset++;
                checkTlvBounds(response, offset, 1);
                if (((response[offset] & 0x80) == 0)) {
                    isSizeOneByte = true;
                } else {
                    isSizeOneByte = false;
                }
                count = response[offset] & 0x7F;
                offset++;
                if (isSizeOneByte) {
                    totalLength = count;
                } else {
                    if (count == 0) {
                        SLogger.dbg(GBA_TAG, phoneId, "indefinite mode");
                        totalLength = 0;
                    } else {
                        if (count > 4) {
                            throw new UnsupportedOperationException("over int size is not supported");
                        }
                        checkTlvBounds(response, offset, count);
                        ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
                        for (int index = 0; index < count; index++) {
                            lengthBuffer.put(4 - count + index, response[offset + index]);
                        }
                        totalLength = lengthBuffer.getInt();
                        offset += count;
                    }
                }
                if (totalLength == 0) {
                    throw new UnsupportedOperationException("end-of-contents is not supported");
                }
                checkTlvBounds(response, offset, totalLength);
                // start to parse value of 2nd TLV
                responseBuffer = ByteBuffer.allocate(totalLength);
                for (int index = 0; index < totalLength; index++) {
                    responseBuffer.put(response[offset + index]);
                }

                // The stored BTID bytes are decoded with the platform default charset.
                String storedBtid = new String(responseBuffer.array());
                SLogger.dbg(GBA_TAG, phoneId, "stored: " + storedBtid);
                gbaSessionData.getGbaBp().setBtid(storedBtid);
            } catch (UnsupportedOperationException | IllegalArgumentException e) {
                // Parse failures are only logged; any other runtime exception is not caught here,
                // but the finally block still runs the callback.
                SLogger.dbg(GBA_TAG, phoneId, "exception is occurred", e);
            }finally {
                mOperationHandler.callbackCheckGbaContext(gbaSessionData);
            }
        };
    }

    private static void checkTlvBounds(byte[] response, int offset, int length) {
        // Written as length > response.length - offset rather than offset + length >
        // response.length so a large length cannot overflow int and slip past; offset equal to
        // response.length passes only with length 0.
        if (offset < 0 || length < 0 || offset > response.length || length > response.length - offset) {
            throw new IllegalArgumentException("TLV exceeds record length");
        }
    }

    /**
     * Get GBA security context from UICC.
     * 1. GET GBA SECURITY CONTEXT BOOTSTRAPPING to UICC.
     * 2. createGbaSecurityContextBootstrappingResponseCmd
     * 3. onBootstrappingAuthenticated
     */
    @Override
    public void authenticateBootstrappingInternal(final int phoneId, final GbaBootstrappingParameters gbaBp) {
        SLogger.dbg(GBA_TAG, phoneId, "authenticateBootstrapping");

        // An application type other than USIM or ISIM throws here, before any SIM command.
        getGbaSecurityContextBootstrapping(phoneId, getUiccApplication(gbaBp.getUiccApplicationType()), gbaBp);
    }

    /**
     * @param gbaBp sent to the GBA application
     */
    private void getGbaSecurityContextBootstrapping(final int phoneId, int uiccApplication, final GbaBootstrappingParameters gbaBp) {
        SimApplicationManager simApplicationManager = SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId);

        SimApplicationSequence.Builder builder = new SimApplicationSequence.Builder();
        // One-command sequence: the AKA nonce from gbaBp goes to the chosen application, closed by
        // the callback built from the same gbaBp.
        builder.append(new OperationGetGbaSecurityContextBootstrapping(simApplicationManager, mOperationHandler, uiccApplication, gbaBp.getAkaNonce()))
                .build(createGbaSecurityContextBootstrappingResponseCmd(gbaBp))
                .run();
    }

    ISimApplication createGbaSecurityContextBootstrappingResponseCmd(final GbaBootstrappingParameters gbaBp) {
        return response -> {
            // A null response is reported as failure code 0. An empty array is not treated as null
            // and is passed on like any other.
            if (response == null) {
                SLogger.dbg(GBA_TAG, -1, "response is null");
                mOperationHandler.onFailed("Response is null", 0);
                return;
            }
            // RES is sensitive information, invisible on S-log
            SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(response));
            SLogger.dbg(GBA_TAG, -1, "RES: " + StringUtil.bytesToHexStringWithPrefix(response));
            // The raw response bytes and the unchanged gbaBp go to the handler together.
            mOperationHandler.onBootstrappingAuthenticated(response, gbaBp);
        };
    }

    /**
     * Get GBA security context(Ks_ext_NAF) from UICC.
     * 1. UPDATE BINARY to UICC
     * 2. GET RESPONSE to UICC
     * 3. READ BINARY to UICC
     * 4. GET GBA SECURITY CONTEXT NAF DERIVATION to UICC
     * 5. createNafDerivationResponseCmd
     * 6. onNafDerivationAuthenticated
     */
    @Override
    public void authenticateNafDerivationKeyInternal(final int phoneId, final GbaSessionData gbaSessionData) {
        SLogger.dbg(GBA_TAG, phoneId, "authenticateNafDerivationKey");

        // Both strings are turned into bytes with the platform default charset.
        byte[] btid = gbaSessionData.getGbaBp().getBtid().getBytes();
        byte[] impi = gbaSessionData.getGbaBp().getKeyLifetime().getBytes(); //write concatenation of (btid and keyLifetime)
        SLogger.dbg(GBA_TAG, phoneId, "btid: " + Arrays.toString(btid));
        SLogger.dbg(GBA_TAG, phoneId, "keyLifetime: " + Arrays.toString(impi));

        // Layout is [BTID length][BTID][lifetime length][lifetime]: a 2-byte BTID and a 3-byte
        // lifetime give capacity 1 + 2 + 1 + 3 = 7.
        int capacity = 1 + btid.length + 1 + impi.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
        byteBuffer.put((byte) (btid.length));
        byteBuffer.put(btid);
        byteBuffer.put((byte) impi.length);
        byteBuffer.put(impi);
        // array() returns the whole backing array, which the puts fill exactly because capacity
        // equals the bytes written.
        byte[] data = byteBuffer.array();

        getGbaSecurityContextNafDerivation(phoneId, getUiccApplication(gbaSessionData.getGbaBp().getUiccApplicationType()), data, gbaSessionData);
    }

    /**
     * Derive the NAF key
     */
    void getGbaSecurityContextNafDerivation(int phoneId, int uiccApplication, byte[] data, final GbaSessionData gbaSessionData) {
        // As in checkGbaContextFromUicc, app type and file id come from the same index, so the
        // data is written to the bootstrapping parameters file of the application that later
        // derives the key.
        final int appType = getAppTypeForSimIo(uiccApplication);
        final int fileGbaBp = getFileIdForGbaBp(uiccApplication);
        final SimApplicationManager simApplicationManager = SimApplicationManager.getInstance(DeviceProvisioningService.getContext(), phoneId);

        SimApplicationSequence.Builder builder = new SimApplicationSequence.Builder();
        // The update of the data built by authenticateNafDerivationKeyInternal comes first in the
        // sequence, ahead of the derivation command; the 17 is passed to OperationUpdateBinary as
        // is.
        builder.append(new OperationUpdateBinary(simApplicationManager, mOperationHandler, appType, fileGbaBp, 17, data))
                .append(new OperationGetResponse(simApplicationManager, appType, fileGbaBp))
                .append(new OperationReadBinaryForAuthenticateNafDerivationKey(simApplicationManager, gbaSessionData, mOperationHandler, phoneId, appType, fileGbaBp))
                .append(new OperationGetGbaSecurityContextNafDerivation(simApplicationManager, mOperationHandler, gbaSessionData, phoneId, uiccApplication))
                .build(createNafDerivationResponseCmd(phoneId))
                .run();
    }

    ISimApplication createNafDerivationResponseCmd(final int phoneId) {
        return response -> {
            // A null response fails with code 0; otherwise the raw key bytes go to the handler
            // unchanged.
            if(response == null){
                mOperationHandler.onFailed("Response is null", 0);
                return;
            }

            // NO_WRAP keeps the Base64 on one line, so the string registered as sensitive matches
            // the text in the log line exactly.
            String ksExtNaf = Base64.encodeToString(response, Base64.NO_WRAP);
            // Ks_ext_NAF is sensitive information, invisible on S-log
            SensitiveDataUtil.addSensitiveData(ksExtNaf);
            SLogger.dbg(GBA_TAG, phoneId, "KsExtNaf: " + ksExtNaf);

            mOperationHandler.onNafDerivationAuthenticated(response);
        };
    }

    /**
     * Maps TelephonyManager.APPTYPE_USIM to 0 and APPTYPE_ISIM to 1; any other type throws
     * IllegalArgumentException, which no caller in this class catches.
     */
    private int getUiccApplication(int type) {
        int application;
        switch (type) {
            case TelephonyManager.APPTYPE_USIM: {
                application = 0;
                break;
            }
            case TelephonyManager.APPTYPE_ISIM: {
                application = 1;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unexpected value");
            }
        }
        return application;
    }

    /**
     * Every index other than 0 is treated as ISIM here and in the two file-id helpers, so they
     * rely on getUiccApplication producing only 0 or 1.
     */
    private int getAppTypeForSimIo(int uiccApplication) {
        return (uiccApplication == 0) ? TelephonyManager.APPTYPE_USIM : TelephonyManager.APPTYPE_ISIM;
    }

    private int getFileIdForGbaBp(int uiccApplication) {
        return (uiccApplication == 0) ? USIM_GBA_BOOTSTRAPPING_PARAMETERS : ISIM_GBA_BOOTSTRAPPING_PARAMETERS;
    }

    private int getFileIdForGbaNl(int uiccApplication) {
        return (uiccApplication == 0) ? USIM_GBA_NL : ISIM_GBA_NL;
    }
}
