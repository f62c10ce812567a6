/*
 * Computes HTTP Basic and Digest credentials and wraps them as Authorization headers. Basic joins
 * username and password with a colon and Base64-encodes the result. For Digest, buildDigest checks
 * the required DigestInfo fields, picks a hash algorithm, bumps the nonce count and then hashes in
 * three steps: H(A1) from the user secret, H(A2) from method and uri, and the final response from
 * both plus nonce data. One MessageDigest instance is shared by all three steps and reset before
 * each. The result is written back into the same DigestInfo, which getDigestScheme then turns into
 * a header.
 */
package com.bravelin.rcsservice.datamodels.http.authentication;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Credentials {
    private static final String TAG = "[AUTH]";
    private static final String ALGORITHM_MD5 = "MD5";
    private static final String ALGORITHM_MD5_SESS = "MD5-sess";
    private static final String QOP_AUTH = "auth";
    private static final String QOP_AUTH_INT = "auth-int";
    private static final String COLON = ":";
    private static final String MASKED = "***";

    public static Authorization getBasicScheme(String username, String password) {
        return Authorization.from(buildBasicCredentials(username, password));
    }

    public static String buildBasicCredentials(String username, String password) {
        String rawData = username + COLON + password;
        // Example: username 'a' and password 'b' join to 'a:b', which encodes as 'YTpi'. Bytes
        // come from the platform default charset here, while the Digest path uses UTF-8.
        return Base64.getEncoder().encodeToString(rawData.getBytes());
    }

    /**
     * buildDigest mutates and returns the same DigestInfo. A null info passes through as null, so
     * Authorization.from logs and returns null.
     */
    public static Authorization getDigestScheme(DigestInfo info) throws IllegalArgumentException {
        return Authorization.from(buildDigest(info));
    }

    /**
     * Throws IllegalArgumentException when a required field is empty or the algorithm has no
     * MessageDigest. On success, info is changed in three ways: the nonce count goes up, qop is
     * rewritten and a new response is set.
     */
    public static DigestInfo buildDigest(DigestInfo info) throws IllegalArgumentException {
        if (info != null) {
            if (StringUtil.isEmpty(info.getUsername())
                || StringUtil.isEmpty(info.getRealm())
                || info.getPassword() == null || info.getPassword().length == 0
                || StringUtil.isEmpty(info.getNonce())
                || StringUtil.isEmpty(info.getCnonce())
                || StringUtil.isEmpty(info.getUri())
                || StringUtil.isEmpty(info.getMethod())) {
                // The message lists the values for diagnosis, but shows the password only as
                // 'empty' or masked.
                throw new IllegalArgumentException(
                    "mandatory values are not ready," +
                        " username: " + info.getUsername() +
                        ", realm: " + info.getRealm() +
                        ", password: " + (info.getPassword() == null || info.getPassword().length == 0
                            ? "empty" : MASKED) +
                        ", nonce: " + info.getNonce() +
                        ", cnonce: " + info.getCnonce() +
                        ", uri: " + info.getUri() +
                        ", method: " + info.getMethod());
            }

            // Initialize new algorithm
            String algorithm = info.getAlgorithm();
            String targetAlgorithm;
            if (StringUtil.isEmpty(algorithm)) {
                SLogger.dbg(TAG, -1, "buildDigest, algorithm parameter is not exist. MD5 is default");
                targetAlgorithm = ALGORITHM_MD5;
            } else {
                // MD5-sess is tested first, because any string containing it also contains MD5.
                // For example, 'AKAv1-MD5' maps to MD5, while 'SHA-256' is passed on unchanged.
                if (algorithm.contains(ALGORITHM_MD5_SESS)) {
                    targetAlgorithm = ALGORITHM_MD5_SESS;
                } else if (algorithm.contains(ALGORITHM_MD5)) {
                    targetAlgorithm = ALGORITHM_MD5;
                } else {
                    // Any other algorithm is used as it is
                    targetAlgorithm = algorithm;
                }
            }

            // Init new digest & check supportiveness
            MessageDigest digest;
            try {
                // MD5-sess hashes with MD5 and only changes how H(A1) is formed. A name
                // MessageDigest does not know, such as 'AKAv1-XYZ', becomes
                // IllegalArgumentException.
                digest = getMessageDigest(ALGORITHM_MD5_SESS.equals(targetAlgorithm) ? ALGORITHM_MD5 : targetAlgorithm);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(e);
            }

            // Compute H(A1)
            SLogger.dbg(TAG, -1, "buildDigest, target algorithm: " + algorithm +
                " selected algorithm: " + targetAlgorithm);
            SLogger.dbg(TAG, -1, String.format(
                "buildDigest, ha1SecretData input username:%s realm:%s password:%s nonce:%s cnonce:%s",
                info.getUsername(), info.getRealm(), MASKED,
                info.getNonce(), info.getCnonce())
            );
            SLogger.dbg(TAG, -1, String.format(
                "buildDigest, ha2MessageData input qop:%s method:%s uri:%s entityBody:%s",
                info.getQop(), info.getMethod(), info.getUri(), info.getEntityBody()));

            // Increase nonce count
            info.increaseNonceCount();

            // The count was bumped just before this, so a fresh DigestInfo signs its first request
            // with nc 00000001, and each later call on the same instance uses the next value.
            final String h1 =
                getHA1SecretData(
                    digest,
                    info.getUsername().getBytes(StandardCharsets.UTF_8),
                    info.getRealm().getBytes(StandardCharsets.UTF_8),
                    info.getPassword(),
                    info.getNonce().getBytes(StandardCharsets.UTF_8),
                    info.getCnonce().getBytes(StandardCharsets.US_ASCII),
                    ALGORITHM_MD5_SESS.equals(targetAlgorithm)
                    );
            // A qop containing auth-int, such as 'auth,auth-int', selects auth-int for H(A2).
            // Otherwise the raw qop is passed on, which H(A2) treats like plain auth because it
            // only checks for an exact auth-int.
            final String h2 =
                getHA2MessageData(
                    digest,
                    info.getQop() != null && info.getQop().contains(QOP_AUTH_INT) ? QOP_AUTH_INT : info.getQop(),
                    info.getMethod().getBytes(StandardCharsets.UTF_8),
                    info.getUri().getBytes(StandardCharsets.UTF_8),
                    info.getEntityBody() != null ? info.getEntityBody().getBytes(StandardCharsets.UTF_8) : null
                    );

            // Compute Digest
            String resp;
            // Without qop the response is H(HA1:nonce:HA2), and nc and cnonce are left out. With
            // any qop, it is first reduced to 'auth-int' or 'auth', so the header later carries
            // the same qop that was hashed.
            if (StringUtil.isEmpty(info.getQop())) {
                resp = getDigest(digest, h1, info.getNonce(), h2);
            } else {
                SLogger.dbg(TAG, -1, "buildDigest, build qop is exist: " + info.getQop());
                // Replace if qop is equals auth-int
                if (info.getQop().contains(QOP_AUTH_INT)) {
                    info.setQop(QOP_AUTH_INT);
                } else {
                    info.setQop(QOP_AUTH);
                }

                resp = getDigest(digest, h1, info.getNonce(), info.getNonceCount(), info.getCnonce(), info.getQop(), h2);
            }
            // The response is stored on info so that Authorization.from can copy it into the
            // header.
            info.setResponse(resp);

            return info;
        } else {
            SLogger.err(TAG, -1, "DigestInfo is null");
            return null;
        }
    }

    /**
     * Wraps MessageDigest.getInstance. An unknown name throws NoSuchAlgorithmException, which
     * buildDigest rewraps.
     */
    static MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    // A1 :=
    //   - username
    //   - realm
    //   - password
    //   - MD5-Sess additional data
    //     = nonce
    //     = cnonce
    private static String getHA1SecretData(MessageDigest digest, byte[] username, byte[] realm, byte[] password,
                                           byte[] nonce, byte[] cnonce, boolean session) {
        SLogger.dbg(TAG, -1, "getHA1SecretData\n" +
            "username: " + StringUtil.bytesToHexStringWithPrefix(username) + "\n" +
            "realm: " + StringUtil.bytesToHexStringWithPrefix(realm) + "\n" +
            "password: " + MASKED + "\n" +
            "nonce: " + StringUtil.bytesToHexStringWithPrefix(nonce) + "\n" +
            "cnonce: " + StringUtil.bytesToHexStringWithPrefix(cnonce));

        // Reset for clean
        digest.reset();

        // H(A1) = H(username:realm:password); the password bytes are fed in as given, with no
        // charset conversion.
        digest.update(username);
        digest.update(COLON.getBytes(StandardCharsets.UTF_8));
        digest.update(realm);
        digest.update(COLON.getBytes(StandardCharsets.UTF_8));
        digest.update(password);

        String hash = StringUtil.toHexString(digest.digest());
        // For MD5-sess, the hex text of that first hash is hashed again together with the nonce
        // and cnonce, as H(hex:nonce:cnonce).
        if (session) {
            SLogger.dbg(TAG, -1, "[Credentials]getHA1SecretData MD5-sess is detected");
            digest.reset();
            digest.update(hash.getBytes(StandardCharsets.UTF_8));
            digest.update(COLON.getBytes(StandardCharsets.UTF_8));
            digest.update(nonce);
            digest.update(COLON.getBytes(StandardCharsets.UTF_8));
            digest.update(cnonce);
            hash = StringUtil.toHexString(digest.digest());
        }

        SLogger.dbg(TAG, -1, "HA1SecretData: " + MASKED);
        return hash;
    }

    // A2 := (depending on qop)
    //   - method
    //   - uri
    //   - H(entity_body)
    private static String getHA2MessageData(MessageDigest digest, String qop, byte[] method, byte[] uri,
                                            byte[] entityBody) {
        SLogger.dbg(TAG, -1, "getHA2MessageData\n" +
            "qop: " + qop + "\n" +
            "method: " + StringUtil.bytesToHexStringWithPrefix(method) + "\n" +
            "uri: " + StringUtil.bytesToHexStringWithPrefix(uri) + "\n" +
            "entityBody: " + StringUtil.bytesToHexStringWithPrefix(entityBody));

        // entityBodyHash stays null unless qop is exactly auth-int, and that null is what drops
        // the third part of A2.
        String entityBodyHash = null;
        digest.reset();
        // Compute H(entity body)
        if (QOP_AUTH_INT.equals(qop)) {
            SLogger.dbg(TAG, -1, "getHA2MessageData, handle auth-int qop");
            if (entityBody == null || entityBody.length == 0) {
                SLogger.dbg(TAG, -1, "getHA2MessageData, entityBody is null. empty string is applied.");
                // A null or empty body is hashed as zero bytes, so auth-int still yields a
                // three-part A2.
                entityBody = "".getBytes(StandardCharsets.UTF_8);
            }

            entityBodyHash = StringUtil.toHexString(digest.digest(entityBody));
            digest.reset();
        }

        // The result is H(method:uri), or H(method:uri:H(body)) for auth-int. For example, method
        // 'GET' and uri '/x' hash the bytes 'GET:/x'.
        digest.update(method);
        digest.update(COLON.getBytes(StandardCharsets.UTF_8));
        digest.update(uri);
        if (entityBodyHash != null) {
            digest.update(COLON.getBytes(StandardCharsets.UTF_8));
            digest.update(entityBodyHash.getBytes(StandardCharsets.UTF_8));
        }

        String hash = StringUtil.toHexString(digest.digest());
        SLogger.dbg(TAG, -1, "HA2MessageData: " + hash);
        return hash;
    }

    // build none quality of protection mode..
    // KD (H(A1), nonce : H(A2))
    private static String getDigest(MessageDigest digest, String ha1SecretData, String nonce, String ha2MessageData) {
        SLogger.dbg(TAG, -1, "getDigest, none quality of protection mode, ha1: " + MASKED + ", nonce: "
            + nonce + ", ha2: " + ha2MessageData);
        // The reset drops any bytes left over from earlier use before the single joined string is
        // hashed.
        digest.reset();
        final String data = ha1SecretData + COLON + nonce + COLON + ha2MessageData;
        return StringUtil.toHexString(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    // build general digest for quality of protection
    // KD (H(A1), nonce : nc : cnonce : qop : H(A2))
    private static String getDigest(MessageDigest digest, String ha1, String nonce, String nc, String cnonce, String qop, String ha2) {
        SLogger.dbg(TAG, -1, "getDigest, quality of protection mode, ha1: " + MASKED + ", nonce: "
            + nonce + ", nc: " + nc + ", cnonce: " + cnonce + ", qop: " + qop + ", ha2: "
            + ha2);
        digest.reset();
        // nc is the eight-digit hex count, such as 00000001, and qop has already been reduced to
        // auth or auth-int by buildDigest.
        final String data = ha1 + COLON + nonce + COLON + nc + COLON + cnonce + COLON + qop +
            COLON + ha2;
        return StringUtil.toHexString(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
    }
}
