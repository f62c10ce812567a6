package stubs.bsf;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import stubs.acs.LoopbackHttpServer;
import stubs.modem.TestUsim;

/**
 * Stands for the GBA bootstrapping server function (BSF, 3GPP TS 24.109) on loopback: a request
 * without an answer gets a Digest AKA challenge (RAND and AUTN made with the test subscriber's
 * key, stubs.modem.TestUsim); a request whose digest response, with RES as the password, is right
 * gets a B-TID and the key lifetime, with its own answer in Authentication-Info. For the NAF (the ACS stand-in) it derives Ks_NAF of a B-TID,
 * as the Zn interface would give it.
 */
public class BsfServer extends LoopbackHttpServer {

    private static final class Bootstrap {
        final String impi;
        final byte[] rand;
        final byte[] ks;

        Bootstrap(String impi, byte[] rand, byte[] ks) {
            this.impi = impi;
            this.rand = rand;
            this.ks = ks;
        }
    }

    private final Map<String, byte[]> mChallenges = new HashMap<>();
    private final Map<String, Bootstrap> mBootstraps = new HashMap<>();
    private long mSqn = 1;

    public BsfServer(SSLContext sslContext) throws IOException {
        super(sslContext);
    }

    @Override
    protected synchronized Response answer(Request request) {
        Map<String, String> auth = parseDigest(request.header("Authorization"));
        String nonce = auth.get("nonce");
        String impi = auth.get("username");
        if (impi == null) {
            return new Response(400, "Bad Request");
        }
        if (nonce == null || nonce.isEmpty() || !mChallenges.containsKey(nonce)) {
            byte[] challenge = TestUsim.challenge(mSqn++);
            String newNonce = Base64.getEncoder().encodeToString(challenge);
            mChallenges.put(newNonce, challenge);
            return new Response(401, "Unauthorized").header("WWW-Authenticate",
                    "Digest realm=\"" + auth.getOrDefault("realm", "bsf") + "\", nonce=\""
                            + newNonce + "\", algorithm=AKAv1-MD5, qop=\"auth\"");
        }
        byte[] challenge = mChallenges.remove(nonce);
        byte[] rand = Arrays.copyOfRange(challenge, 0, 16);
        TestUsim.Answer xres = TestUsim.authenticate(rand, Arrays.copyOfRange(challenge, 16, 32));
        String expected = digest(auth, xres.res, request.method);
        if (!expected.equals(auth.get("response"))) {
            return new Response(403, "Forbidden");
        }
        String btid = Base64.getEncoder().encodeToString(rand) + "@" + auth.get("realm");
        byte[] ks = new byte[32];
        System.arraycopy(xres.ck, 0, ks, 0, 16);
        System.arraycopy(xres.ik, 0, ks, 16, 16);
        mBootstraps.put(btid, new Bootstrap(impi, rand, ks));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String lifetime = format.format(new Date(System.currentTimeMillis() + 86400000L));
        // rspauth: the server's own digest over the request, with no method (RFC 2617, 3.2.3)
        String rspauth = digest(auth, xres.res, "");
        return new Response(200, "OK").header("Authentication-Info", "qop=auth, rspauth=\""
                + rspauth + "\", cnonce=\"" + auth.get("cnonce") + "\", nc=" + auth.get("nc"))
                .body("application/vnd.3gpp.bsf+xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<BootstrappingInfo xmlns=\"uri:3gpp-gba\"><btid>" + btid + "</btid>"
                        + "<lifetime>" + lifetime + "</lifetime></BootstrappingInfo>");
    }

    /**
     * Ks_NAF of the B-TID for the NAF id (NAF FQDN and Ua security protocol id), GBA_ME key
     * derivation of 3GPP TS 33.220 Annex B; null for an unknown B-TID.
     */
    public synchronized byte[] getKsNaf(String btid, byte[] nafId) {
        Bootstrap bootstrap = mBootstraps.get(btid);
        if (bootstrap == null) {
            return null;
        }
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(0x01);
        for (byte[] p : new byte[][]{"gba-me".getBytes(StandardCharsets.US_ASCII), bootstrap.rand,
                bootstrap.impi.getBytes(StandardCharsets.UTF_8), nafId}) {
            s.write(p, 0, p.length);
            s.write(p.length >> 8);
            s.write(p.length);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(bootstrap.ks, "HmacSHA256"));
            return mac.doFinal(s.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameters of a Digest Authorization or WWW-Authenticate header. */
    public static Map<String, String> parseDigest(String header) {
        Map<String, String> map = new HashMap<>();
        if (header == null) {
            return map;
        }
        String rest = header.trim();
        if (rest.regionMatches(true, 0, "Digest", 0, 6)) {
            rest = rest.substring(6);
        }
        int i = 0;
        while (i < rest.length()) {
            int eq = rest.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = rest.substring(i, eq).replace(",", "").trim().toLowerCase(Locale.ROOT);
            String value;
            if (eq + 1 < rest.length() && rest.charAt(eq + 1) == '"') {
                int end = rest.indexOf('"', eq + 2);
                value = rest.substring(eq + 2, end);
                i = end + 1;
            } else {
                int end = rest.indexOf(',', eq + 1);
                if (end < 0) {
                    end = rest.length();
                }
                value = rest.substring(eq + 1, end).trim();
                i = end;
            }
            map.put(name, value);
        }
        return map;
    }

    /**
     * The Digest response (RFC 2617, qop auth or none) for the parameters of an Authorization
     * header, with the password as bytes.
     */
    public static String digest(Map<String, String> auth, byte[] password, String method) {
        ByteArrayOutputStream a1 = new ByteArrayOutputStream();
        byte[] prefix = (auth.get("username") + ":" + auth.get("realm") + ":")
                .getBytes(StandardCharsets.UTF_8);
        a1.write(prefix, 0, prefix.length);
        a1.write(password, 0, password.length);
        String ha1 = md5(a1.toByteArray());
        String ha2 = md5((method + ":" + auth.get("uri")).getBytes(StandardCharsets.UTF_8));
        String qop = auth.get("qop");
        String data = qop == null || qop.isEmpty()
                ? ha1 + ":" + auth.get("nonce") + ":" + ha2
                : ha1 + ":" + auth.get("nonce") + ":" + auth.get("nc") + ":" + auth.get("cnonce")
                        + ":" + qop + ":" + ha2;
        return md5(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
