/*
 * Runs GBA authentication toward a NAF and, once it succeeds, hands a digest Authorization (or
 * null) and the session data to the listener. onChallenge reads and validates the session's phone
 * id, private identity, security protocol id, user agent and NAF URI. It then builds the
 * bootstrapping parameters and NAF id, picks a GbaOperations through the helper, and asks it to
 * check the stored GBA context. From there the handler callbacks drive the flow: bootstrap with
 * the BSF (looping through requestBootstrapping), derive Ks_NAF, or reuse a stored key.
 * mGbaSessionData is the state every step reads and writes, and onChallenge must run first because
 * it sets mPhoneId, mHelper and mOperation for the callbacks.
 */
package com.bravelin.rcsservice.authentication.gba;

import android.net.Uri;

import com.bravelin.rcsservice.authentication.Authenticator;
import com.bravelin.rcsservice.datamodels.gba.GbaBootstrappingParameters;
import com.bravelin.rcsservice.datamodels.gba.GbaSessionData;
import com.bravelin.rcsservice.datamodels.gba.IGbaOperationsHandler;
import com.bravelin.rcsservice.datamodels.gba.RealmParameterFirstPart;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthenticationInfo;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.datamodels.http.authentication.AuthorizationDigestAka;
import com.bravelin.rcsservice.datamodels.http.authentication.Credentials;
import com.bravelin.rcsservice.datamodels.http.authentication.DigestInfo;
import com.bravelin.rcsservice.datamodels.useragent.UserAgent;
import com.bravelin.rcsservice.interfaces.authentication.gba.GbaOperations;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * GBA Authenticator
 */
public class SingleRegiGbaAuthenticator extends Authenticator {
    private static final String TAG = "[AUTH][GBA#]";

    /**
     * Chosen in onChallenge and used by every handler callback to send the next GBA request.
     */
    GbaOperations mOperation;
    /**
     * Created in onChallenge for the current phone id; it supplies the domain, NAF id, BSF URI and
     * operations selection.
     */
    SingleRegiGbaOperationsHelper mHelper;
    int mPhoneId;

    /**
     * Shared state for the whole exchange; callbacks merge results into it and it is cached once
     * Ks_NAF is known.
     */
    final GbaSessionData mGbaSessionData;

    /**
     * With no Authenticate challenge, operations are picked from this realm value, and
     * onNafDerivationAuthenticated passes a null Authorization to the listener.
     */
    public SingleRegiGbaAuthenticator(RealmParameterFirstPart realm) {
        super(null);
        mGbaSessionData = new GbaSessionData();
        mGbaSessionData.setRealmParameterFirstPart(realm);
    }

    /**
     * The NAF's challenge decides the GBA variant through its realm and is later answered with a
     * digest keyed by Ks_NAF.
     */
    public SingleRegiGbaAuthenticator(Authenticate authenticate) {
        super(authenticate);
        mGbaSessionData = new GbaSessionData();
    }

    @Override
    public void onChallenge() {
        SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "onChallenge, GBA Authenticate Start");
        try {
            mPhoneId = mGbaSessionData.getPhoneId();
            String pui = mGbaSessionData.getPrivateUserIdentity();
            byte[] uaSecurityProtocolId = mGbaSessionData.getSecurityProtocol().toByteArray();
            UserAgent userAgent = mGbaSessionData.getUserAgent();
            Uri nafUri = mGbaSessionData.getNafUri();

            // Throws IllegalArgumentException naming every invalid field at once, so nothing is
            // sent with incomplete data.
            checkForMissingRequiredInfo(mPhoneId, pui, uaSecurityProtocolId, userAgent, nafUri);
            // Must run before checkGbaContext, because isBootstrappingRequired unboxes the
            // forced-bootstrapping flag.
            checkForMissingOptionalInfo();

            // mHelper is assigned inside this expression, so every later mHelper use depends on
            // this line running first.
            GbaBootstrappingParameters gbaBp = GbaBootstrappingParameters.from(pui,
                    (mHelper = createNewSingleRegiGbaOperationsHelper(mPhoneId)).getDomain(mPhoneId));

            SLogger.dbg(TAG, -1, "FQDN of the NAF (P3 first part): " + nafUri.getHost() +
                    ", UA security protocol identifier (P3 second part): " +
                    Arrays.toString(uaSecurityProtocolId));

            // The NAF id is computed from the NFKC-normalised host as UTF-8 bytes plus the
            // security protocol id, and is also the key for the context cache.
            byte[] nafId = mHelper.getNafId(Normalizer.normalize(nafUri.getHost(), Normalizer.Form.NFKC)
                            .getBytes(StandardCharsets.UTF_8),
                    uaSecurityProtocolId);

            mGbaSessionData.setNafId(nafId);
            mGbaSessionData.setGbaBp(gbaBp);

            // Throws IllegalArgumentException when the realm names neither the ME nor the UICC
            // application.
            mOperation = mHelper.getOperations(mAuthenticate, userAgent, mGbaSessionData);
            mOperation.init(mOperationHandler);
            mOperation.checkGbaContext(mPhoneId, mGbaSessionData);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Invalid data type", e);
        }
    }

    @Override
    public void updateSessionData(IHttpSessionData sessionData) {
        mGbaSessionData.update(sessionData);
    }

    /**
     * Callbacks from mOperation that advance the GBA state machine; each step ends by issuing the
     * next request or by notifying mListener.
     */
    private final IGbaOperationsHandler mOperationHandler = new IGbaOperationsHandler() {
        @Override
        public void callbackCheckGbaContext(GbaSessionData gbaSessionData) {
            // Merges the context found by checkGbaContext before deciding, so a stored btid,
            // lifetime or Ks_NAF is taken into account.
            mGbaSessionData.update(gbaSessionData);

            // Bootstrapping is checked first, so a stored Ks_NAF is reused only when the btid
            // exists and the lifetime is still valid.
            if (isBootstrappingRequired()) {
                mOperation.requestBootstrapping(mPhoneId,
                        mHelper.getInitialBootstrappingAuthorization(mPhoneId, gbaSessionData));
            } else if (mGbaSessionData.getKsNaf() == null) {
                SLogger.dbg(TAG, mGbaSessionData.getPhoneId(),
                        "Stored Ks_(x)_Naf is not exist, need NAF derivation");
                mOperation.authenticateNafDerivationKey(mPhoneId, gbaSessionData);
            } else {
                onNafDerivationAuthenticated(mGbaSessionData.getKsNaf());
            }
        }

        @Override
        public void onBootstrappingUnauthorized(Authenticate authenticate) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "onBootstrappingUnauthorized");
            mGbaSessionData.setBsfAuthenticate(authenticate);
            mGbaSessionData.getGbaBp().setAkaNonce(authenticate.getChallengeValue("nonce"));

            mOperation.authenticateBootstrapping(mPhoneId, mGbaSessionData.getGbaBp());
        }

        @Override
        public void onBootstrappingAuthorized(String btid, String keyLifetime,
                AuthenticationInfo authenticationInfo) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "onBootstrappingAuthorized, Bootstrapping End");
            mGbaSessionData.getGbaBp().setBtid(btid);
            mGbaSessionData.getGbaBp().setKeyLifetime(keyLifetime);

            mOperation.authenticateNafDerivationKey(mPhoneId, mGbaSessionData);
        }

        @Override
        public void onBootstrappingAuthenticated(byte[] ks, GbaBootstrappingParameters gbaBp) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "onBootstrappingAuthenticated");
            mGbaSessionData.setGbaBp(gbaBp);

            DigestInfo params = DigestInfo.from(mGbaSessionData.getBsfAuthenticate(),
                    mGbaSessionData.getPrivateUserIdentity(), ks, mHelper.getBsfUri(mPhoneId), "GET",
                    "");

            Authorization auth = Credentials.getDigestScheme(params);

            mOperation.requestBootstrapping(mPhoneId, auth);
        }

        @Override
        public void onBootstrappingSynchronizationFailed(byte[] auts) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "onBootstrappingSynchronizationFailed");
            Authorization auth = Credentials.getDigestScheme(DigestInfo.from(
                    mGbaSessionData.getBsfAuthenticate(), mGbaSessionData.getPrivateUserIdentity(),
                    auts, mHelper.getBsfUri(mPhoneId), "GET", ""));
            if (auth instanceof AuthorizationDigestAka) {
                auth.putChallengeValue("auts", Base64.getEncoder().encodeToString(auts));
                mOperation.requestBootstrapping(mPhoneId, auth);
            } else {
                onFailed("Internal Error", 0);
            }
        }

        @Override
        public void onNafDerivationAuthenticated(byte[] ksNaf) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(),
                    "onNafDerivationAuthenticated, btid: " + mGbaSessionData.getGbaBp().getBtid() +
                            ", lifetime: " + mGbaSessionData.getGbaBp().getKeyLifetime());

            mGbaSessionData.setKsNaf(ksNaf);
            mGbaSessionData.setBtid(mGbaSessionData.getGbaBp().getBtid());
            mGbaSessionData.setGbaBp(mGbaSessionData.getGbaBp());

            GbaSessionDataCache.get().cacheGbaContext(mGbaSessionData.getNafId(), mGbaSessionData);

            Authorization authorization = null;
            // With a challenge, the response is a digest whose user is the btid and whose secret
            // is Ks_NAF, over the NAF path, method and entity; without one, null is passed on.
            if (mAuthenticate != null) {
                if (mGbaSessionData.getNafMethod() == null) {
                    onFailed("Internal Error", 0);
                    return;
                }
                authorization = Credentials.getDigestScheme(DigestInfo.from(mAuthenticate,
                        mGbaSessionData.getGbaBp().getBtid(), ksNaf,
                        mGbaSessionData.getNafUri().getPath(), mGbaSessionData.getNafMethod().toString(),
                        mGbaSessionData.getNafEntity()));
            }

            mListener.onResponse(authorization, mGbaSessionData);
        }

        @Override
        public void onFailed(String message, int type) {
            mListener.onFailed(type, message);
        }
    };

    /**
     * Collects every problem before throwing; for example, phoneId -1 with a 4-byte protocol id
     * yields a message listing both, the id shown in hex.
     */
    private void checkForMissingRequiredInfo(Integer phoneId, String pui,
            byte[] uaSecurityProtocolId, UserAgent userAgent, Uri nafUri) {
        String missingInfo = "";
        if (phoneId == null || phoneId < 0) {
            missingInfo += "phoneId: " + phoneId + " ";
        }
        if (StringUtil.isEmpty(pui)) {
            missingInfo += "privateUserIdentity: " + pui + " ";
        }
        if (uaSecurityProtocolId == null) {
            missingInfo += "uaSecurityProtocolIdentifier: null ";
        } else if (uaSecurityProtocolId.length != 5) {
            missingInfo += "uaSecurityProtocolIdentifier: " +
                    StringUtil.bytesToHexStringWithPrefix(uaSecurityProtocolId) + " ";
        }
        if (userAgent == null) {
            missingInfo += "userAgent: null ";
        }
        if (nafUri == null) {
            missingInfo += "nafUri: null ";
        }
        if (StringUtil.isEmpty(missingInfo)) return;

        throw new IllegalArgumentException("Required info is invalid: " + missingInfo);
    }

    /**
     * Fills in a false default for forced bootstrapping; a null NAF method is only logged here but
     * fails later once a challenge must be answered.
     */
    private void checkForMissingOptionalInfo() {
        if (mGbaSessionData.isForcedBootstrapping() == null) {
            mGbaSessionData.setForcedBootstrapping(false);
        }
        if (mGbaSessionData.getNafMethod() == null) {
            SLogger.vrb(TAG, mPhoneId, "NAF method is null");
        }
    }

    /**
     * Returns true when bootstrapping is forced, when there is no btid, or when the key lifetime
     * is missing, unparseable or already past; otherwise the stored bootstrap is reused.
     */
    private boolean isBootstrappingRequired() {
        if (mGbaSessionData.isForcedBootstrapping()) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "Forced bootstrapping");
            return true;
        } else if (StringUtil.isEmpty(mGbaSessionData.getGbaBp().getBtid())) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(),
                    "Stored Bootstrapping Transaction Id is not existed, need bootstrapping");
            return true;
        }

        Date lifetime = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US);
            // A null lifetime throws NullPointerException and a string not matching the pattern
            // throws ParseException; both are treated as needing bootstrapping.
            lifetime = dateFormat.parse(mGbaSessionData.getGbaBp().getKeyLifetime());
        } catch (ParseException | NullPointerException ignored) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "Stored lifetime is invalid, need bootstrapping");
            return true;
        }

        if (lifetime != null && lifetime.before(new Date())) {
            SLogger.dbg(TAG, mGbaSessionData.getPhoneId(), "Stored lifetime is expired, need bootstrapping");
            return true;
        }
        return false;
    }

    /**
     * The trailing X accepts a zone written as Z or as an hour offset such as +09.
     */
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";

    /**
     * Package-private factory so the helper can be replaced without changing onChallenge.
     */
    SingleRegiGbaOperationsHelper createNewSingleRegiGbaOperationsHelper(int phoneId) {
        return new SingleRegiGbaOperationsHelper(phoneId);
    }
}
