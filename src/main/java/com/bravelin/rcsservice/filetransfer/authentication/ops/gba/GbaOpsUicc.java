/*
 * Runs GBA_U bootstrapping for one SIM slot, where the SIM card computes the digest response and
 * the NAF key. onChallenge reads EF_IST from the ISIM and then EF_UST from the USIM, chaining SIM
 * callbacks so each step starts the next, and records in two flags which application reports GBA_U
 * support. That chain sends the bootstrap request only when at least one flag is set. A 401 Digest
 * challenge is answered by the SIM's bootstrapping security context, ISIM first and USIM as
 * fallback. A 200 writes the bootstrap transaction id and lifetime to the chosen application's
 * EF_GBABP and then asks that application for the NAF derivation, which is returned
 * Base64-encoded.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.authentication.OverHttpUtil.Scheme;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.sim.ISimApplication;
import com.bravelin.rcsservice.connection.sim.SimApplicationManager;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The GBA_U authentication check operation class.
 */
public class GbaOpsUicc extends GbaOps {
    /**
     * The flag of GBA_U identifier on the EF_IST.
     */
    private boolean mIsIsimServiceAvailable;

    /**
     * The flag of GBA_U identifier on the EF_UST.
     */
    private boolean mIsUsimServiceAvailable;

    public GbaOpsUicc(final Context context,
                      final int slotId) {
        super(context, slotId);
    }

    @Override
    public void onChallenge() {
        SLogger.dbg("[AUTH]", mSlotId, "onChallenge");
        final SimApplicationManager simAppManager = SimApplicationManager.getInstance(mContext, mSlotId);
        super.onChallenge();
        // The chain is built inside out: the EF_UST callback is created first and handed to the
        // EF_IST callback, which runs first, after the base class setup.
        SLogger.dbg("[AUTH]", mSlotId, "read EF_IST");
        // EF_IST read - file Id 0x6f07, offset 0, length 1
        simAppManager.readBinary(SimApplicationManager.SIMIO_APP_TYPE_ISIM, 0x6f07, 0, 0, 1, createReadBinaryCmdForEfUst(simAppManager, createInvokeInitialBootstrapCmd()));
    }


    /**
     * Callback to receive EF_IST from the SIM.
     *
     * @param simAppManager Instance of UICC application manager.
     * @param nextCallback  The callback for next step.
     * @return The read binary EF_IST callback.
     */
    private ISimApplication createReadBinaryCmdForEfUst(final SimApplicationManager simAppManager,
                                                        final ISimApplication nextCallback) {
        // Tests bit 0x02 of the first EF_IST byte, so a first byte of 0x03 sets the ISIM flag and
        // 0x01 leaves it unchanged. The EF_UST read is issued whether or not EF_IST was read, so
        // the USIM can still enable GBA_U.
        return efIstBytes -> {
            final int slotId = mSlotId;
            if (efIstBytes == null) {
                SLogger.dbg("[AUTH]", slotId, "EF_IST does not exist");
            } else {
                SLogger.dbg("[AUTH]", slotId, "EF_IST: " + Arrays.toString(efIstBytes));
                final int gbaUService = (efIstBytes[0] & 0x02) >> 1;
                if (gbaUService == 1) {
                    SLogger.dbg("[AUTH]", mSlotId, "GBA_U service is supported");
                    mIsIsimServiceAvailable = true;
                } else {
                    SLogger.dbg("[AUTH]", mSlotId, "GBA_U service is not supported");
                }
            }
            // USIM EF_UST read - file Id 0x6f38, offset 0, length 9
            simAppManager.readBinary(SimApplicationManager.SIMIO_APP_TYPE_USIM, 0x6f38, 0, 0, 9, nextCallback);
        };
    }


    /**
     * Constructs and invokes the initial bootstrap sequence command.
     * initial bootstrap handler callback to receive EF_UST from the SIM card .
     *
     * @return The EF_UST_SIM_APP callback.
     */
    private ISimApplication createInvokeInitialBootstrapCmd() {
        // Tests bit 0x08 of the ninth EF_UST byte (index 8), so a value of 0x0C there sets the
        // USIM flag. A null read only skips this check, and the decision below still uses whatever
        // the ISIM step set.
        return efUstBytes -> {
            final int slotId = mSlotId;
            if (efUstBytes == null) {
                SLogger.dbg("[AUTH]", slotId, "Failed to read EF_UST");
            } else {
                SLogger.dbg("[AUTH]", slotId, "EF_UST: " + Arrays.toString(efUstBytes));
                final int gbaUService = (efUstBytes[8] & 0x08) >> 3;
                if (gbaUService == 1) {
                    SLogger.dbg("[AUTH]", mSlotId, "GBA_U service is supported");
                    mIsUsimServiceAvailable = true;
                } else {
                    SLogger.dbg("[AUTH]", mSlotId, "GBA_U service is not supported");
                }
            }

            // With neither flag set, the operation fails here and no bootstrap request is sent.
            // These checks only ever set the flags to true, so a true left from an earlier
            // challenge on the same instance also counts.
            if (!mIsIsimServiceAvailable && !mIsUsimServiceAvailable) {
                SLogger.dbg("[AUTH]", mSlotId, "GBA_U is not supported");
                getListener().onFailed();
            } else {
                SLogger.dbg("[AUTH]", mSlotId,
                        "ISIMService: " + mIsIsimServiceAvailable + ", USIMService: " + mIsUsimServiceAvailable);
                invokeInitialBootstrap();
            }
        };
    }


    /**
     * Invokes the initial bootstrap sequence.
     * Reads EF_GBABP from the SIM, or forces the initial bootstrap.
     */
    void invokeInitialBootstrap() {
        SLogger.dbg("[AUTH]", mSlotId, "invokeInitialBootstrap");
        final SimApplicationManager simAppManager = SimApplicationManager.getInstance(mContext, mSlotId);
        // A forced bootstrap skips the EF_GBABP read; otherwise the request is sent from the
        // read's callback.
        if (getInfo().isForcedBootstrap()) {
            SLogger.dbg("[AUTH]", mSlotId, "Force bootstrap");
            sendInitialBootstrap();
        } else {
            SLogger.dbg("[AUTH]", mSlotId, "Read ISIM_EF_GBABP");
            simAppManager.readFile(createSendInitialBootstrapCmd());
        }
    }

    /**
     * Callback to receive EF_GBABP value from SIM.
     *
     * @return readFile result callback.
     */
    private ISimApplication createSendInitialBootstrapCmd() {
        // The value read is not used; reaching this callback is what triggers sending the request.
        return efGbabId -> {
            SLogger.dbg("[AUTH]", mSlotId, "Response ISIM_EF_GBABP");

            sendInitialBootstrap();
        };
    }

    @Override
    protected void on401Unauthorized(final Map headers, final InputStream entity) {
        SLogger.dbg("[AUTH]", mSlotId, "on401Unauthorized");
        final String auth = HeaderUtil.toHeaderString(headers, "WWW-Authenticate");
        final SimApplicationManager simAppManager = SimApplicationManager.getInstance(mContext, mSlotId);

        // The body is saved with a newline after each line; if an IOException occurs, whatever was
        // read so far is still stored.
        if (entity != null) {
            final StringBuilder builder = new StringBuilder();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(entity));

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }

            getInfo().setEntityBody(builder.toString());
        }

        if (auth != null && !auth.isEmpty()) {
            getInfo().setAuthenticate(auth);
            final String authHeader = "WWW-Authenticate:" + auth;
            final Scheme scheme = OverHttpUtil.schemeFromAuthHeader(authHeader);
            final String nonce = OverHttpUtil.paramFromAuthHeader(authHeader, "nonce");

            SLogger.dbg("[AUTH]", mSlotId, "Challenge for nonce: " + nonce);

            // A Digest challenge with a non-empty nonce goes to the SIM, which receives the nonce
            // string exactly as it appears in the header.
            if (scheme == Scheme.DIGEST && nonce != null && !nonce.isEmpty()) {
                createDigestAuthentication(authHeader);
                if (mIsIsimServiceAvailable) { // Prefer to use the ISIM
                    simAppManager.getGbaSecurityContextBootstrapping(SimApplicationManager.GBA_APP_TYPE_ISIM, nonce,
                            createGbaSecurityContextBootstrappingHandlerCmd(nonce));
                } else if (mIsUsimServiceAvailable) {
                    getUsimGbaSecurityContextBootstrapping(nonce);
                } else {
                    getListener().onFailed();
                }
            } else {
                SLogger.dbg("[AUTH]", mSlotId, "Invalid Authenticate: " + auth);
                getListener().onFailed();
            }
        } else {
            SLogger.dbg("[AUTH]", mSlotId, "Authenticate is null or empty");
            getListener().onFailed();
        }
    }


    /**
     * Get security context bootstrapping command with secondary error handling.
     *
     * @param nonce The challenge.
     * @return The bootstrapping result callback.
     */
    private ISimApplication createGbaSecurityContextBootstrappingHandlerCmd(final String nonce) {
        // A non-null result is the digest password, so the response is built after setting it and
        // then sent by authorizeBootstrapInfo. A null ISIM result retries the same nonce on the
        // USIM when its flag is set, and fails otherwise.
        return res -> {
            final int slotId = mSlotId;
            if (res != null) {
                SLogger.dbg("[AUTH]", slotId, "ISIM getGbaSecurityContextBootstrapping response validation");
                getInfo().setPassword(res);
                getInfo().setResponse(mDigestBuilder.build(getInfo()));
                authorizeBootstrapInfo();

            } else {
                SLogger.dbg("[AUTH]", slotId, "ISIM getGbaSecurityContextBootstrapping response is null");
                if (mIsUsimServiceAvailable) {
                    getUsimGbaSecurityContextBootstrapping(nonce);
                } else {
                    SLogger.dbg("[AUTH]", mSlotId, "USIM getGbaSecurityContextBootstrapping is not available");
                    getListener().onFailed();
                }
            }
        };
    }

    /**
     * Requests the GBA security context bootstrapping from the USIM.
     *
     * @param nonce The challenge.
     */
    private void getUsimGbaSecurityContextBootstrapping(final String nonce) {
        SLogger.dbg("[AUTH]", mSlotId, "getUsimGbaSecurityContextBootstrapping, nonce: " + nonce);
        SimApplicationManager.getInstance(mContext, mSlotId)
                .getGbaSecurityContextBootstrapping(SimApplicationManager.GBA_APP_TYPE_USIM, nonce, createUsimGbaSecurityContextBootstrappingHandlerCmd());
    }


    /**
     * Handles of the usim get gbaSecurityContextBootstrapping.
     *
     * @return The bootstrapping result callback.
     */
    private ISimApplication createUsimGbaSecurityContextBootstrappingHandlerCmd() {
        return res -> {
            if (res != null) {
                // Clearing the ISIM flag makes the selectors used in on200Ok pick the USIM, the
                // application that did the bootstrapping, for the EF_GBABP write and the NAF
                // derivation.
                mIsIsimServiceAvailable = false;
                SLogger.dbg("[AUTH]", mSlotId, "Response validation");
                getInfo().setPassword(res);
                getInfo().setResponse(mDigestBuilder.build(getInfo()));
                authorizeBootstrapInfo();
            } else {
                SLogger.dbg("[AUTH]", mSlotId, "Response is null");
                getListener().onFailed();
            }
        };
    }


    @Override
    protected void on200Ok(Map headers, InputStream entity) {
        SLogger.dbg("[AUTH]", mSlotId, "on200Ok");
        final SimApplicationManager simAppManager = SimApplicationManager.getInstance(mContext, mSlotId);

        if (entity != null) {
            final Document xml = XmlUtil.parse(mSlotId, entity);

            if (xml != null) {
                // The EF_GBABP record is laid out as BTID length byte, BTID, lifetime length byte,
                // lifetime; a 4-byte BTID and a 3-byte lifetime give 9 bytes, with the lengths at
                // index 0 and 5.
                final GbaBootstrapParameters params = GbaBootstrapParameters.fromBsfResponse(mSlotId, getInfo().getNonce(), xml);
                final byte[] btidBytesLocal = params.getBootstrappingTransactionId().getBytes();
                final byte[] lifetimeBytesLocal = params.getLifetime().getBytes();
                final byte[] updateBinaryBytes = new byte[btidBytesLocal.length + 2 + lifetimeBytesLocal.length];

                updateBinaryBytes[0] = (byte) btidBytesLocal.length;
                System.arraycopy(btidBytesLocal, 0, updateBinaryBytes, 1, btidBytesLocal.length);

                updateBinaryBytes[1 + btidBytesLocal.length] = (byte) lifetimeBytesLocal.length;
                System.arraycopy(lifetimeBytesLocal, 0, updateBinaryBytes, 2 + btidBytesLocal.length, lifetimeBytesLocal.length);

                // Only the BTID goes into the response; the lifetime is written to the card but
                // not added to the response.
                final AuthResponseInfo authResponseInfo = new AuthResponseInfo(0);
                authResponseInfo.setBtid(params.getBootstrappingTransactionId());
                // Application type, file id and GBA application are each chosen from the flags
                // with ISIM checked first, so they name the same application.
                final int uiccApplication = getUiccApplication();

                // The NAF derivation is requested only from the update's callback, after the write
                // completes, and its result goes to the response callback that fills
                // authResponseInfo.
                simAppManager.updateBinary(getAppTypeForSimIo(), getFileIdForGbaBp(), 0x11, updateBinaryBytes,
                        createGbaSecurityContextNafDerivationCmd(simAppManager, uiccApplication,
                                getGbaSecurityContextNafDerivationResponseCmd(authResponseInfo)));
            } else {
                SLogger.dbg("[AUTH]", mSlotId, "XML is null");
                getListener().onFailed();
            }
        } else {
            SLogger.dbg("[AUTH]", mSlotId, "Entity is null");
            getListener().onFailed();
        }
    }


    /**
     * Requests the NAF key derivation once EF_GBABP has been updated.
     *
     * @param simAppManager SimApplicationManager instance.
     * @param uiccApplication The uiccApplication type.
     * @param nextCallback The next callback function.
     * @return The GbaSecurityContextNafDerivation handler.
     */
    private ISimApplication createGbaSecurityContextNafDerivationCmd(final SimApplicationManager simAppManager,
                                                                     final int uiccApplication,
                                                                     final ISimApplication nextCallback) {
        // The callback's argument is ignored; the derivation uses the NAF id and username from the
        // shared info, and the application chosen when on200Ok ran.
        return efGbabId -> simAppManager.getGbaSecurityContextNafDerivation(uiccApplication, getInfo().getNafId(), getInfo().getUsername(), nextCallback);
    }



    /**
     * Handles the NAF derivation response and delivers the Ks_ext_NAF in the
     * {@link com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo} object.
     *
     * @param authResponseInfo The response to fill in.
     * @return The NAF derivation result callback.
     */
    private ISimApplication getGbaSecurityContextNafDerivationResponseCmd(final AuthResponseInfo authResponseInfo) {
        // A null result fails the operation; otherwise Ks_ext_NAF is sent as Base64 without line
        // breaks.
        return ksExtNaf -> {
            if (ksExtNaf == null) {
                getListener().onFailed();
            } else {
                final String ksExtNafBase64 = Base64.encodeToString(ksExtNaf, Base64.NO_WRAP);
                SLogger.dbg("[AUTH]", mSlotId, "ksExtNaf derived");
                authResponseInfo.setResponse(ksExtNafBase64);
                getListener().onResponse(authResponseInfo);
            }
        };
    }

    /**
     * Checks ISIM before USIM, matching the ISIM preference in on401Unauthorized; with neither
     * flag set it logs an error and returns 0.
     */
    private int getAppTypeForSimIo() {
        if (mIsIsimServiceAvailable) {
            return SimApplicationManager.SIMIO_APP_TYPE_ISIM;
        } else if (mIsUsimServiceAvailable) {
            return SimApplicationManager.SIMIO_APP_TYPE_USIM;
        } else {
            Log.e("[AUTH]", "No valid UICC application type");
        }
        return 0;
    }

    /**
     * Picks the EF_GBABP file of the same application as getAppTypeForSimIo, and returns 0 when
     * neither flag is set.
     */
    private int getFileIdForGbaBp() {
        if (mIsIsimServiceAvailable) {
            return 0x6FD5; // 0x6FD5: ISIM_EF_GBABP
        } else if (mIsUsimServiceAvailable) {
            return 0x6FD6; // 0x6FD6: USIM_EF_GBABP
        } else {
            Log.e("[AUTH]", "No valid UICC application type");
        }
        return 0;
    }

    /**
     * Returns a GBA application type for the NAF derivation request rather than a SIM file access
     * type, with the same ISIM-first order and 0 when neither flag is set.
     */
    private int getUiccApplication() {
        if (mIsIsimServiceAvailable) {
            return SimApplicationManager.GBA_APP_TYPE_ISIM; // ISIMService index
        }else if (mIsUsimServiceAvailable) {
            return SimApplicationManager.GBA_APP_TYPE_USIM; // USIMService index
        } else {
            Log.e("[AUTH]", "No valid UICC application type");
        }
        return 0;
    }
}
