/*
 * Carries out the ME-based variant of GBA. Bootstrapping runs an IMS AKA exchange through
 * ShannonAkaOperations and passes the resulting RES, cipher key and integrity key on. The
 * NAF-specific key is derived locally with KeyDerivationFunction. After each derivation, the NAF
 * id, BTID, key lifetime and Base64 key are persisted as one semicolon-joined configuration value,
 * and checkGbaContextBaseMechanism reads that value back when the in-memory cache misses. Every
 * outcome goes to the inherited mOperationHandler, so init must have been called first.
 */
package com.bravelin.rcsservice.authentication.gba;

import com.bravelin.rcsservice.authentication.InputParameter;
import com.bravelin.rcsservice.authentication.InputString;
import com.bravelin.rcsservice.authentication.KeyDerivationFunction;
import com.bravelin.rcsservice.authentication.ShannonAkaOperations;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.datamodels.gba.GbaBootstrappingParameters;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.interfaces.authentication.IAkaOperationsHandler;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.log.SensitiveDataUtil;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.StringJoiner;
import java.util.StringTokenizer;

public class ShannonGbaMeOperations extends ShannonGbaOperations {
    /**
     * Falls back to the persisted context. The stored string has the form
     * nafIdHex;btid;lifetime;base64Key, the same order in which
     * authenticateNafDerivationKeyInternal writes it.
     */
    @Override
    protected void checkGbaContextBaseMechanism(final int phoneId, final GbaSessionData gbaContext) {
        //Gba-me Approach
        String info = IConfPersistManager.getInstance(
                        DeviceProvisioningService.getContext(), phoneId)
                .getAccessInterface()
                .getStringValue(new ConfPath.Builder().append("xDevProvGbaContext").build(),
                        "");

        // When nothing has been stored, gbaContext is left untouched but is still handed to the
        // callback below.
        if (StringUtil.isEmpty(info)) {
            SLogger.dbg("[AUTH][GBA#]", phoneId,
                    "Stored GbaContext is not exist for " +
                            StringUtil.toHexString(gbaContext.getNafId()));
        } else {
            final StringTokenizer st = new StringTokenizer(info, ";");
            final String gbaContextNafId = st.nextToken();

            // Only a record whose first field equals this context's NAF id in hex is reused. A
            // record for another NAF is ignored, and because each derivation overwrites the single
            // stored value, only the last derived NAF can be restored.
            if (gbaContextNafId.equals(StringUtil.toHexString(gbaContext.getNafId()))) {
                gbaContext.getGbaBp().setBtid(st.nextToken());
                gbaContext.getGbaBp().setKeyLifetime(st.nextToken());
                final String ksNaf = st.nextToken();
                gbaContext.setKsNaf(Base64.getDecoder().decode(ksNaf));
                // Caching the restored context lets the next checkGbaContext call in the base
                // class find it without reading configuration again.
                GbaSessionDataCache.get().cacheGbaContext(gbaContext.getNafId(), gbaContext);
            }
        }
        // Reached on every path, so the caller is called back whether the context was restored,
        // belonged to another NAF or was absent.
        mOperationHandler.callbackCheckGbaContext(gbaContext);
    }

    @Override
    void authenticateBootstrappingInternal(final int phoneId,
            final GbaBootstrappingParameters gbaParams) {
        SLogger.dbg("[AUTH][GBA#]", phoneId, "authenticateBootstrappingInternal");
        // The AKA nonce from the bootstrapping parameters drives the IMS AKA run. Its result is
        // delivered to the handler below, which keeps the phone id and the same parameters object.
        ShannonAkaOperations.get().authenticateIms(phoneId, gbaParams.getAkaNonce(),
                new AkaAuthenticationHandler(phoneId, gbaParams));
    }

    // Receives the AKA result of the ME based bootstrapping
    class AkaAuthenticationHandler implements IAkaOperationsHandler {
        private final int mPhoneId;
        private final GbaBootstrappingParameters mGbabp;

        AkaAuthenticationHandler(final int phoneId, final GbaBootstrappingParameters gbaParams) {
            mPhoneId = phoneId;
            mGbabp = gbaParams;
        }

        @Override
        public void onAuthenticated(byte[] res, byte[] ck, byte[] ik) {
            SLogger.dbg("[AUTH][GBA#]", mPhoneId, "GbaMe: onAuthenticated");
            // RES, CK and IK are all required. CK and IK are stored on the shared parameters
            // object before RES is handed on, so the handler receives all three together.
            if (res != null && ck != null && ik != null) {
                mGbabp.setCipherKey(ck);
                mGbabp.setIntegrityKey(ik);
                // The RES hex string is registered with SensitiveDataUtil before the log call that
                // prints it, and that log uses phone id -1.
                SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(res));
                SLogger.dbg("[AUTH][GBA#]", -1, "RES: "+ StringUtil.bytesToHexStringWithPrefix(res));
                mOperationHandler.onBootstrappingAuthenticated(res, mGbabp);
            } else {
                // Names each missing value. For example, res and ik both null give "null: res  ik
                // " (a space on each side of every name), which is reported with code 0.
                String reason = "null:";
                reason += ((res == null) ? " res " : "") +
                        ((ck == null) ? " ck ": "") +
                        ((ik == null) ? " ik ": "");
                mOperationHandler.onFailed(reason, 0);
            }
        }

        /**
         * An AUTS-carrying result and a synchronisation failure both end the flow through onFailed
         * with code 1.
         */
        @Override
        public void onAuthenticated(byte[] res, byte[] auts) {
            SLogger.dbg("[AUTH][GBA#]", mPhoneId, "onAuthenticated");
            mOperationHandler.onFailed("Currently Not Supported", 1);
        }

        @Override
        public void onSynchronizationFailed(byte[] auts) {
            SLogger.dbg("[AUTH][GBA#]", mPhoneId, "onSynchronizationFailed");
            mOperationHandler.onFailed("Currently Not Supported", 1);
        }

        /**
         * AKA failures are forwarded with their own cause and code 0.
         */
        @Override
        public void onFailed(String cause) {
            mOperationHandler.onFailed(cause, 0);
        }
    }

    @Override
    void authenticateNafDerivationKeyInternal(final int phoneId, final GbaSessionData gbaContext) {
        // The detailed derivation logs below pass -1 rather than phoneId.
        Integer nullPhoneId = -1;
        SLogger.dbg("[AUTH][GBA#]", phoneId, "authenticateNafDerivationKeyInternal");
        try {
            // p0 to p3 are parsed only so their values can be registered and logged. The input
            // string is built further down from fresh parses of the same four values, in this
            // order: the literal "gba-me", the AKA RAND, the private user identity and the NAF id.
            InputParameter p0 = InputParameter.parse("gba-me", StandardCharsets.US_ASCII);
            InputParameter p1 = InputParameter.parse(gbaContext.getGbaBp().getAkaRandom());
            InputParameter p2 = InputParameter.parse(gbaContext.getPrivateUserIdentity());
            InputParameter p3 = InputParameter.parse(gbaContext.getNafId());

            SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(p0.getP()));
            SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(p1.getP()));
            SensitiveDataUtil.addSensitiveData(StringUtil.bytesToHexStringWithPrefix(p2.getP()));
            SLogger.dbg("[AUTH][GBA#]", nullPhoneId, "FC: " + (int) InputString.AlgorithmType.GBA.getFc());
            SLogger.dbg("[AUTH][GBA#]", nullPhoneId, "P0: " + StringUtil.bytesToHexStringWithPrefix(p0.getP()) + ", L0: " + Arrays.toString(p0.getL()));
            SLogger.dbg("[AUTH][GBA#]", nullPhoneId, "P1: " + StringUtil.bytesToHexStringWithPrefix(p1.getP()) + ", L1: " + Arrays.toString(p1.getL()));
            SLogger.dbg("[AUTH][GBA#]", nullPhoneId, "P2: " + StringUtil.bytesToHexStringWithPrefix(p2.getP()) + ", L2: " + Arrays.toString(p2.getL()));
            SLogger.dbg("[AUTH][GBA#]", nullPhoneId, "P3: " + StringUtil.bytesToHexStringWithPrefix(p3.getP()) + ", L3: " + Arrays.toString(p3.getL()));

            final InputString is = new InputString(InputString.AlgorithmType.GBA);

            is.add(InputParameter.parse("gba-me", StandardCharsets.US_ASCII));
            is.add(InputParameter.parse(gbaContext.getGbaBp().getAkaRandom()));
            is.add(InputParameter.parse(gbaContext.getPrivateUserIdentity()));
            is.add(InputParameter.parse(gbaContext.getNafId()));

            // The bootstrapping key material is the KDF key. The InputString built for
            // AlgorithmType.GBA, whose FC is logged above, supplies the four parameters.
            byte[] ks_naf = new KeyDerivationFunction().compute(gbaContext.getGbaBp().getKeyMaterial(), is);

            final String ksNaf = Base64.getEncoder().encodeToString(ks_naf);
            SLogger.dbg("[AUTH][GBA#]", nullPhoneId,
                    "length of ksNaf: "+ ks_naf.length);

            // The fields are joined in the order checkGbaContextBaseMechanism splits them. The key
            // is Base64, whose alphabet has no ';', so it cannot break the separator.
            final StringJoiner info = new StringJoiner(";");

            info.add(StringUtil.toHexString(gbaContext.getNafId()));
            info.add(gbaContext.getGbaBp().getBtid());
            info.add(gbaContext.getGbaBp().getKeyLifetime());
            info.add(ksNaf);
            IConfPersistManager.getInstance(
                            DeviceProvisioningService.getContext(), phoneId)
                    .getAccessInterface()
                    .setValue(new ConfPath.Builder().append("xDevProvGbaContext").build(),
                            info.toString());
            // The raw key, not its Base64 form, goes to the handler once the record has been
            // written.
            mOperationHandler.onNafDerivationAuthenticated(ks_naf);
        } catch (IllegalArgumentException e) {
            mOperationHandler.onFailed(e.getMessage(), 0);
        }
    }
}
