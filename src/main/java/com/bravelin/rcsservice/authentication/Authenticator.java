/*
 * Picks an authenticator subclass for an HTTP authentication challenge and then drives it. The
 * one-argument get reads the scheme and, for Digest, the realm and algorithm. It passes the chosen
 * class to the two-argument get, which builds it reflectively through a constructor taking the
 * Authenticate. The caller then calls challenge, which merges session data, keeps the listener,
 * runs onChallenge and turns runtime exceptions into a failure report.
 */
package com.bravelin.rcsservice.authentication;

import com.bravelin.rcsservice.authentication.gba.SingleRegiGbaAuthenticator;
import com.bravelin.rcsservice.datamodels.gba.RealmParameterFirstPart;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.IAuthenticateResponseListener;
import com.bravelin.rcsservice.log.SLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class Authenticator {
    protected static final String TAG = "[AUTH]";

    /**
     * Scheme names match ignoring case, and any other scheme throws, including a missing one.
     * Example: scheme "digest" with algorithm "AKAv1-MD5" and a realm holding neither GBA part
     * gives a DigestAkaAuthenticator.
     */
    public static Authenticator get(Authenticate authenticate) throws IllegalArgumentException {
        Authenticator authenticator = null;
        Integer slotId = -1;
        String scheme = authenticate.getChallengeValue("scheme");
        if ("Basic".equalsIgnoreCase(scheme)) {
            authenticator = get(BasicAuthenticator.class, authenticate);
        } else if ("Digest".equalsIgnoreCase(scheme)) {
            String realm = authenticate.getChallengeValue("realm");
            String algorithm = authenticate.getChallengeValue("algorithm");
            // The GBA realm test runs first, so a realm holding either application part selects
            // the GBA authenticator even when the algorithm is an AKA one.
            if (realm.contains(RealmParameterFirstPart.ME_BASED_APPLICATION.getString()) ||
                    realm.contains(
                            RealmParameterFirstPart.UICC_BASED_APPLICATION.getString())) {
                authenticator = get(SingleRegiGbaAuthenticator.class, authenticate);
                SLogger.dbg(TAG, slotId, "get, GbaAuthenticator is selected");
            } else if (algorithm != null && algorithm.matches("AKAv[\\d]+-(MD5|MD5-sess|[\\x00-\\x7F][^\\x00-\\x1F\\x7F()<>@,;:\\\"/\\[\\]?={} \\t]+)")) {
                // AlgorithmDirective: AKAv[\d]+-(MD5|MD5-sess|token)
                authenticator = get(DigestAkaAuthenticator.class, authenticate);
                SLogger.dbg(TAG, slotId, "get, DigestAkaAuthenticator is selected");
            } else {
                // Any other Digest challenge lands here, including one with no algorithm or with
                // plain MD5.
                authenticator = get(DigestAuthenticator.class, authenticate);
                SLogger.dbg(TAG, slotId, "get, DigestAuthenticator is selected");
            }
        } else {
            throw new IllegalArgumentException("Cannot detect authenticator type");
        }
        return authenticator;
    }

    /**
     * Null arguments and reflection failures all surface as IllegalArgumentException, with the
     * cause kept for the latter. An exception thrown inside the constructor arrives wrapped in
     * InvocationTargetException. A class that is not an Authenticator fails the cast with
     * ClassCastException instead.
     */
    public static Authenticator get(Class targetAuthenticator, Authenticate authenticate) throws IllegalArgumentException {
        Authenticator authenticator = null;
        if (targetAuthenticator != null) {
            if (authenticate != null) {
                try {
                    Constructor constructor = targetAuthenticator.getDeclaredConstructor(Authenticate.class);
                    authenticator = (Authenticator) constructor.newInstance(authenticate);
                } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalArgumentException("Cannot get new instance", e);
                }
            } else {
                throw new IllegalArgumentException("authenticate is null");
            }
        } else {
            throw new IllegalArgumentException("target authenticator is null");
        }
        return authenticator;
    }

    public Authenticate mAuthenticate;
    public IAuthenticateResponseListener mListener;

    public Authenticator(Authenticate authenticate) {
        this.mAuthenticate = authenticate;
    }

    /**
     * Session data is merged before onChallenge so the subclass sees it, and the listener is
     * stored first so failures inside onChallenge can be reported. Only onChallenge is guarded: an
     * exception from updateSessionData reaches the caller, while a RuntimeException from
     * onChallenge becomes onFailed with code 0.
     */
    public void challenge(IHttpSessionData newData, IAuthenticateResponseListener listener) {
        updateSessionData(newData);
        mListener = listener;
        try {
            onChallenge();
        } catch (RuntimeException e) {
            SLogger.dbg(TAG, Integer.valueOf(-1), "exception on challenge", e);
            mListener.onFailed(0, e.getMessage());
        }
    }

    public abstract void onChallenge();

    public abstract void updateSessionData(IHttpSessionData newData);

}
