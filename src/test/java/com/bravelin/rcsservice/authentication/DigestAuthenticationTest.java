/*
 * Checks the HTTP Digest answer built from a parsed WWW-Authenticate challenge. DigestInfo.from
 * gathers the challenge, the credentials, the URI, the method and an optional body. A fixed cnonce
 * makes the result repeatable, and Credentials.getDigestScheme or buildDigest computes the
 * response, which is compared with hashes rebuilt by the local md5 helper. Two tests go through
 * Authenticator.get(...).challenge with session data and a listener instead. One of them answers
 * an AKAv1-MD5 challenge through the StandInModem and RcsHost; its answer arrives asynchronously
 * and is awaited with RegistrationTest.runUntil.
 */
package com.bravelin.rcsservice.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.http.IHttpSessionData;
import com.bravelin.rcsservice.datamodels.http.authentication.Authenticate;
import com.bravelin.rcsservice.datamodels.http.authentication.Authorization;
import com.bravelin.rcsservice.datamodels.http.authentication.Credentials;
import com.bravelin.rcsservice.datamodels.http.authentication.DigestInfo;
import com.bravelin.rcsservice.datamodels.http.authentication.IAuthenticateResponseListener;
import com.bravelin.rcsservice.registration.RegistrationTest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.bsf.BsfServer;
import stubs.host.RcsHost;
import stubs.modem.SimAuthAnswers;
import stubs.modem.StandInModem;
import stubs.modem.TestUsim;

/**
 * The HTTP Digest answer that provisioning, file transfer and MaaP send: computed from the
 * server's challenge as RFC 2617 defines it.
 */
@RunWith(RobolectricTestRunner.class)
public class DigestAuthenticationTest {

    /**
     * Challenge shared by the first and third tests; it offers only qop auth, carries an opaque
     * value that must be echoed back, and has no algorithm parameter.
     */
    private static final String CHALLENGE = "Digest realm=\"testrealm@host.com\", qop=\"auth\","
            + " nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\","
            + " opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"";

    @Test
    public void digestResponseIsTheOneOfRfc2617() {
        // The last argument is the entity body; it is null here because qop auth leaves the body
        // out of HA2.
        DigestInfo info = DigestInfo.from(Authenticate.valueOf(CHALLENGE), "Mufasa",
                "Circle Of Life".getBytes(StandardCharsets.UTF_8), "/dir/index.html", "GET", null);
        // Replacing the client-chosen cnonce with a fixed one makes the response hash
        // deterministic, so it can match the worked example exactly.
        info.setCnonce("0a4f113b");

        // getDigestScheme computes the response into info and also returns the Authorization
        // header built from it, so both are checked below.
        Authorization authorization = Credentials.getDigestScheme(info);

        // RFC 2617, 3.5: the answer to this challenge
        assertEquals("6629fae49393a05397450978507c4ef1", info.getResponse());
        // The header is checked by substrings, not by parameter order: the response, the nonce
        // count of a first use, and the opaque copied from the challenge.
        String header = authorization.getPropertyValue();
        assertTrue(header, header.startsWith("Digest"));
        assertTrue(header, header.contains("6629fae49393a05397450978507c4ef1"));
        assertTrue(header, header.contains("00000001"));
        assertTrue(header, header.contains("5ccc069c403ebaf9f0171e9517f40e41"));
    }

    @Test
    public void authIntIsChosenWhenOfferedAndCoversTheBody() throws Exception {
        // Both qop values are offered; auth-int is expected to be chosen, which brings a hash of
        // the body into HA2.
        String challenge = "Digest realm=\"r\", qop=\"auth,auth-int\", nonce=\"n1\"";
        DigestInfo info = DigestInfo.from(Authenticate.valueOf(challenge), "u",
                "p".getBytes(StandardCharsets.UTF_8), "/x", "POST", "body");
        info.setCnonce("c");

        // Two builds on the same DigestInfo: the nonce count lives in info and goes up on each
        // build, so the second build uses 00000002.
        Credentials.buildDigest(info);
        Credentials.buildDigest(info);

        assertEquals("auth-int", info.getQop());
        // HA1 = MD5(user:realm:password); with auth-int, HA2 = MD5(method:uri:MD5(body)), here
        // MD5("POST:/x:" + MD5("body")).
        String ha1 = md5("u:r:p");
        String ha2 = md5("POST:/x:" + md5("body"));
        // the second answer to the same nonce counts up
        assertEquals(md5(ha1 + ":n1:00000002:c:auth-int:" + ha2), info.getResponse());
    }

    @Test
    public void challengeWithoutAlgorithmIsAnswered() {
        // Session data is the input of the Authenticator path: the NAF URI and method become the
        // digest URI and method, in place of the explicit arguments used above.
        DigestSessionData data = new DigestSessionData();
        data.setUsername("Mufasa");
        data.setPassword("Circle Of Life".getBytes(StandardCharsets.UTF_8));
        data.setNafUri(Uri.parse("/dir/index.html"));
        data.setNafMethod(Method.GET);
        // A one-element array lets the anonymous listener hand back the Authorization it receives.
        Authorization[] answer = new Authorization[1];

        // The assertion comes right after challenge returns, with no waiting, so this path is
        // expected to call the listener synchronously.
        Authenticator.get(Authenticate.valueOf(CHALLENGE)).challenge(data,
                new IAuthenticateResponseListener() {
                    // A failure leaves answer[0] null, which the assertNotNull below then reports.
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onResponse(Authorization authorization, IHttpSessionData session) {
                        answer[0] = authorization;
                    }
                });

        assertNotNull(answer[0]);
        // Only the username is looked for in the header; the hash itself is covered by the first
        // test.
        assertTrue(answer[0].getPropertyValue(), answer[0].getPropertyValue().contains("Mufasa"));
    }

    /** An AKA challenge is answered with the USIM's RES, got from the modem, as the password. */
    @Test
    public void akaChallengeIsAnsweredWithTheSimsRes() throws Exception {
        // The StandInModem answers the SIM authentication requests; it is closed in finally so no
        // later test sees it.
        StandInModem modem = StandInModem.install(new SimAuthAnswers());
        try {
            // The host is reset before start so no state from an earlier test carries over, and
            // loadSim then makes the SIM available to the host.
            RcsHost.reset();
            new RcsHost(RuntimeEnvironment.getApplication()).start();
            MsrpSessionTest.loadSim();
            // Bytes 0 to 15 and 16 to 31 of this challenge are passed below as the two inputs of
            // TestUsim.authenticate.
            byte[] challenge = TestUsim.challenge(1);
            DigestAkaSessionData data = new DigestAkaSessionData();
            // Slot 0 selects which SIM the modem is asked, and the username is the host's IMPI.
            data.setSlotId(0);
            data.setUsername(RcsHost.IMPI);
            data.setNafUri(Uri.parse("/"));
            data.setNafMethod(Method.GET);
            Authorization[] answer = new Authorization[1];

            // The nonce carries the challenge bytes Base64-encoded, next to algorithm=AKAv1-MD5
            // and qop auth.
            Authenticator.get(Authenticate.valueOf("Digest realm=\"ims\", nonce=\""
                    + Base64.getEncoder().encodeToString(challenge)
                    + "\", algorithm=AKAv1-MD5, qop=\"auth\"")).challenge(data,
                    new IAuthenticateResponseListener() {
                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                        }

                        @Override
                        public void onResponse(Authorization authorization,
                                IHttpSessionData session) {
                            answer[0] = authorization;
                        }
                    });

            // The SIM round trip is asynchronous, so the host is pumped until the listener has
            // stored an answer.
            RegistrationTest.runUntil(() -> answer[0] != null);
            // The expected response is rebuilt on its own: RES is recomputed by TestUsim from the
            // same two halves of the challenge, then BsfServer.digest uses the parsed header
            // fields and method GET.
            Map<String, String> auth = BsfServer.parseDigest(answer[0].getPropertyValue());
            byte[] res = TestUsim.authenticate(Arrays.copyOfRange(challenge, 0, 16),
                    Arrays.copyOfRange(challenge, 16, 32)).res;
            assertEquals(BsfServer.digest(auth, res, "GET"), auth.get("response"));
        } finally {
            // The modem is closed and the host reset even when an assertion fails, so neither
            // leaks into other tests.
            modem.close();
            RcsHost.reset();
        }
    }

    @Test
    public void md5SessUsesTheSessionKey() throws Exception {
        // MD5-sess with qop auth and no body.
        String challenge = "Digest realm=\"r\", qop=\"auth\", nonce=\"n1\", algorithm=MD5-sess";
        DigestInfo info = DigestInfo.from(Authenticate.valueOf(challenge), "u",
                "p".getBytes(StandardCharsets.UTF_8), "/x", "GET", null);
        info.setCnonce("c");

        Credentials.buildDigest(info);

        // For MD5-sess, HA1 is MD5 of MD5("u:r:p") followed by ":n1:c", so HA1 depends on the
        // nonce and the cnonce.
        String ha1 = md5(md5("u:r:p") + ":n1:c");
        assertEquals(md5(ha1 + ":n1:00000001:c:auth:" + md5("GET:/x")), info.getResponse());
    }

    /**
     * Returns the lower-case hex MD5 of the UTF-8 bytes, two digits per byte so leading zeros
     * stay. This is the form the digest response takes.
     */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
