/*
 * Runs GBA_ME bootstrapping for one SIM slot over HTTP and derives the NAF key on the device.
 * onChallenge starts the initial bootstrap request through the GbaOps base class. A 401 with a
 * Digest challenge and a nonce goes to the fallback authenticator; its AKA result is stored in
 * mAkaResp, and its RES becomes the digest password for authorizeBootstrapInfo. A later 200
 * carries the bootstrap XML, and on200Ok combines that XML, the stored nonce and the AKA Ks into
 * an HMAC-SHA256 key, which it passes on Base64-encoded. on200Ok reads mAkaResp, so it relies on
 * the 401 path having run first, and each failure branch ends in the listener's onFailed.
 */
package com.bravelin.rcsservice.filetransfer.authentication.ops.gba;

import android.content.Context;
import android.util.Base64;

import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.authentication.OverHttpUtil.Scheme;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;
import com.bravelin.rcsservice.interfaces.authentication.IAuthenticatorListener;
import com.bravelin.rcsservice.interfaces.filetransfer.authentication.IAuthenticator;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;

public class GbaOpsMe extends GbaOps {
    /**
     * Width in bytes of each length field written into the key derivation input S, and the size of
     * the buffer that newKeyDerivationLengthBuffer returns.
     */
    private static final int KEY_DERIVATION_LENGTH = 2;
    private static final String MAC_ALGORITHM_HMACSHA256 = "HmacSHA256";

    /**
     * AKA result from the fallback authenticator, set in the 401 handler; on200Ok reads its aka_ks
     * entry as the HMAC key.
     */
    AuthResponseInfo mAkaResp;
    /**
     * Given at construction and asked to run the AKA challenge for every Digest challenge this
     * operation receives.
     */
    private final IAuthenticator mFallbackAuthenticator;

    public GbaOpsMe(final Context context, final int slotId, final IAuthenticator fallbackAuthenticator) {
        super(context, slotId);
        mFallbackAuthenticator = fallbackAuthenticator;
    }

    @Override
    public void onChallenge() {
        SLogger.dbg("[AUTH]", mSlotId, "onChallenge");
        // The base class runs its challenge setup before the initial bootstrap request is sent.
        super.onChallenge();

        sendInitialBootstrap();
    }


    @Override
    protected void on401Unauthorized(final Map headers, final InputStream entity) {
        SLogger.dbg("[AUTH]", mSlotId, "on401Unauthorized");
        final String auth = HeaderUtil.toHeaderString(headers, "WWW-Authenticate");
        // The body is copied line by line with a newline after each line, so a body without a
        // final newline gains one; if reading fails, whatever was read so far is still stored.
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
            // The parsers are given a full header line, name included, rebuilt from the bare
            // header value.
            final String authHeader = "WWW-Authenticate:" + auth;
            final Scheme scheme = OverHttpUtil.schemeFromAuthHeader(authHeader);
            final String nonce = OverHttpUtil.paramFromAuthHeader(authHeader, "nonce");
            // Only a Digest scheme with a non-empty nonce goes on; any other scheme, or a missing
            // nonce, fails the operation at once.
            if (scheme == Scheme.DIGEST && nonce != null && !nonce.isEmpty()) {
                createDigestAuthentication(authHeader);
                // The fallback's AKA result is kept for on200Ok, and its RES answers the digest
                // challenge in the authorize request; a failure is passed to this operation's
                // listener unchanged.
                mFallbackAuthenticator.challenge(getInfo(), new IAuthenticatorListener() {

                    @Override
                    public void onResponse(AuthResponseInfo info) {
                        mAkaResp = info;
                        // The AKA RES bytes act as the digest password, so the digest response can
                        // only be built after the password is set.
                        getInfo().setPassword((byte[]) info.getData("aka_res"));
                        getInfo().setResponse(mDigestBuilder.build(getInfo()));
                        authorizeBootstrapInfo();
                    }

                    @Override
                    public void onFailed() {
                        getListener().onFailed();
                    }
                });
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
     * Renders each byte as two lowercase hex digits, negative bytes included, for the S log line;
     * for example {0x0A, (byte) 0xFF} gives "0aff".
     */
    private String toHexString(final byte[] bytes) {
        SLogger.dbg("[AUTH]", mSlotId, "toHexString, input: " + Arrays.toString(bytes));
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    @Override
    protected void on200Ok(Map headers, InputStream entity) {
        SLogger.dbg("[AUTH]", mSlotId, "on200Ok");
        // A missing body or unparsable XML ends in onFailed without a response.
        if (entity != null) {
            final Document xml = XmlUtil.parse(mSlotId, entity);

            if (xml != null) {
                try {
                    // The BTID and lifetime from the parsed XML go straight into the response sent
                    // on success.
                    final GbaBootstrapParameters params = GbaBootstrapParameters.fromBsfResponse(mSlotId, getInfo().getNonce(), xml);
                    final AuthResponseInfo authResponseInfo = new AuthResponseInfo(0);
                    authResponseInfo.setBtid(params.getBootstrappingTransactionId());
                    authResponseInfo.setLifeTime(params.getLifetime());
                    SLogger.dbg("[AUTH]", mSlotId, "LifeTime: " + params.getLifetime());

                    // RAND is the first LENGTH_RAND bytes of the Base64-decoded nonce; any later
                    // bytes are ignored, and a shorter nonce fails the operation.
                    final byte[] rand = new byte[GbaBootstrapParameters.LENGTH_RAND];
                    final String nonce = getInfo().getNonce();
                    SLogger.dbg("[AUTH]", mSlotId, "Nonce: " + nonce);
                    // Malformed Base64 throws IllegalArgumentException, which the catch below
                    // turns into onFailed.
                    final byte[] nonceBytes = Base64.decode(nonce, Base64.DEFAULT);
                    if (nonceBytes.length < rand.length) {
                        SLogger.dbg("[AUTH]", mSlotId, "Nonce too short: " + nonceBytes.length);
                        getListener().onFailed();
                        return;
                    }
                    System.arraycopy(nonceBytes, 0, rand, 0, rand.length);

                    // Ks is the HMAC key and is not part of S itself.
                    final byte[] ks = (byte[]) mAkaResp.getData("aka_ks");
                    SLogger.dbg("[AUTH]", mSlotId, "KS obtained");
                    final byte[] labelForGbaMe = new byte[]{0x67, 0x62, 0x61, 0x2D, 0x6D, 0x65};
                    // Length field for the label; its value 6 equals the label's byte count.
                    final byte[] keyDerivationLength = new byte[]{0x00, 0x06}; // 2 bytes
                    // Size of the protocol bytes appended after the NAF id further down.
                    final int protocolLength = 5;
                    // Each variable field adds its own size plus a 2-byte length; for a
                    // 3-character username and a 10-character NAF id this is 9 + (RAND length + 2)
                    // + 5 + 12 + 5, that is RAND length + 33.
                    final int s_length = (1 + labelForGbaMe.length + keyDerivationLength.length) +
                            (rand.length + KEY_DERIVATION_LENGTH) +
                            (getInfo().getUsername().length() + KEY_DERIVATION_LENGTH) +
                            (getInfo().getNafId().length() + KEY_DERIVATION_LENGTH) +
                            protocolLength;
                    final byte[] S = new byte[s_length];
                    int index = 0;
                    // S starts with the single byte 0x01, then the label and its length, then each
                    // field followed by its own big-endian 2-byte length.
                    S[index++] = 0x01;
                    System.arraycopy(labelForGbaMe, 0, S, index, labelForGbaMe.length);
                    index += labelForGbaMe.length;
                    System.arraycopy(keyDerivationLength, 0, S, index, keyDerivationLength.length);
                    index += keyDerivationLength.length;
                    System.arraycopy(rand, 0, S, index, rand.length);
                    index += rand.length;
                    ByteBuffer lenBuffer = newKeyDerivationLengthBuffer();
                    lenBuffer.putShort((short) rand.length);
                    System.arraycopy(lenBuffer.array(), 0, S, index, KEY_DERIVATION_LENGTH);
                    index += KEY_DERIVATION_LENGTH;


                    SLogger.dbg("[AUTH]", mSlotId, "Impi: " + getInfo().getUsername());
                    final byte[] impiBytes = getInfo().getUsername().getBytes(StandardCharsets.UTF_8);
                    // The username bytes form the IMPI field, followed by their length.
                    System.arraycopy(impiBytes, 0, S, index, impiBytes.length);
                    index += impiBytes.length;
                    lenBuffer = newKeyDerivationLengthBuffer();
                    lenBuffer.putShort((short) impiBytes.length);
                    System.arraycopy(lenBuffer.array(), 0, S, index, KEY_DERIVATION_LENGTH);
                    index += KEY_DERIVATION_LENGTH;

                    SLogger.dbg("[AUTH]", mSlotId, "Naf: " + getInfo().getNafId());
                    final byte[] nafIdBytes = getInfo().getNafId().getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(nafIdBytes, 0, S, index, nafIdBytes.length);
                    index += nafIdBytes.length;
                    // The protocol bytes are appended directly to the NAF id and have no length of
                    // their own, so the two form one field.
                    final byte[] protocol = new byte[] {0x01, 0x00, 0x01, 0x00, 0x2F};
                    System.arraycopy(protocol, 0, S, index, protocol.length);
                    index += protocol.length;
                    lenBuffer = newKeyDerivationLengthBuffer();
                    // The one length covers the NAF id plus the protocol bytes; a 10-byte NAF id
                    // gives 15, written as 0x00 0x0F. Index is not advanced afterwards because
                    // this is the last field.
                    lenBuffer.putShort((short)(nafIdBytes.length + protocol.length));
                    System.arraycopy(lenBuffer.array(), 0, S, index, KEY_DERIVATION_LENGTH);

                    SLogger.dbg("[AUTH]", mSlotId, "S: " + toHexString(S));
                    // Ks_NAF is HMAC-SHA256 over S keyed with Ks, which gives 32 bytes, sent as
                    // Base64 without line breaks (44 characters).
                    final Mac mac = Mac.getInstance(MAC_ALGORITHM_HMACSHA256);
                    mac.init(new SecretKeySpec(ks, MAC_ALGORITHM_HMACSHA256));
                    byte[] ksNaf = mac.doFinal(S);
                    String ksNafBase64 = Base64.encodeToString(ksNaf, Base64.NO_WRAP);
                    SLogger.dbg("[AUTH]", mSlotId, "ksNaf derived");
                    authResponseInfo.setResponse(ksNafBase64);
                    getListener().onResponse(authResponseInfo);
                } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalArgumentException e) {
                    SLogger.err("[AUTH]", mSlotId, e);
                    getListener().onFailed();
                }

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
     * Returns a fresh 2-byte big-endian buffer for one length field; each field needs a new buffer
     * because putShort fills it, and a second put would overflow. For example, 300 is written as
     * 0x01 0x2C.
     */
    private ByteBuffer newKeyDerivationLengthBuffer() {
        SLogger.dbg("[AUTH]", mSlotId, "newKeyDerivationLengthBuffer");
        final ByteBuffer byteBuffer = ByteBuffer.allocate(KEY_DERIVATION_LENGTH);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer;
    }
}
