package com.bravelin.rcsservice.authentication.gba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.telephony.IBootstrapAuthenticationCallback;
import android.telephony.gba.GbaAuthRequest;
import android.telephony.gba.GbaService;
import android.telephony.gba.IGbaService;

import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.registration.RegistrationTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.acs.TestCertificate;
import stubs.bsf.BsfServer;
import stubs.host.RcsHost;
import stubs.modem.SimAuthAnswers;
import stubs.modem.StandInModem;

/**
 * Android's telephony asks the GBA service for the keys of two NAFs: with the host's SIM (its
 * ISIM's IMPI and home domain, which puts the BSF on loopback) the service bootstraps with the
 * BSF, answering its challenge with the USIM's answer from the modem, and gives each NAF its
 * Ks_NAF under the B-TID.
 */
@RunWith(RobolectricTestRunner.class)
public class ShannonGbaServiceTest {
    private static final byte[] UA_HTTP_DIGEST = {1, 0, 0, 0, 2};
    /** The client trusts, besides the platform's, the local certificate in the file "cert". */
    private final File mTrustedCertificate = new File("cert");
    private StandInModem mModem;

    @After
    public void tearDown() {
        mModem.close();
        mTrustedCertificate.delete();
        RcsHost.reset();
    }

    @Test
    public void bootstrapsWithTheBsfAndGivesEachNafItsKey() throws Exception {
        TestCertificate certificate = TestCertificate.create();
        certificate.exportCertificate(mTrustedCertificate);
        Application app = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install(new SimAuthAnswers());
        try (BsfServer bsf = new BsfServer(certificate.getServerContext())) {
            RcsHost.reset();
            // the BSF is at "bsf." + the home domain: here a domain that puts it on loopback
            new RcsHost(app).setHomeDomain("standin@" + bsf.getAuthority()).start();
            MsrpSessionTest.loadSim();
            Map<Integer, Object[]> keys = new ConcurrentHashMap<>();
            IBootstrapAuthenticationCallback callback =
                    new IBootstrapAuthenticationCallback.Stub() {
                        @Override
                        public void onKeysAvailable(int token, byte[] ksNaf, String btid) {
                            keys.put(token, new Object[]{ksNaf, btid});
                        }

                        @Override
                        public void onAuthenticationFailure(int token, int reason) {
                            keys.put(token, new Object[]{null, "failure " + reason});
                        }
                    };

            // as the platform's telephony binds the GBA service and asks it for NAF keys
            IGbaService gba = IGbaService.Stub.asInterface(Robolectric.buildService(
                    ShannonGbaService.class).create().get().onBind(
                    new Intent(GbaService.SERVICE_INTERFACE)));
            String[] nafs = {"naf.standin", "xcap.standin"};
            for (int token = 0; token < nafs.length; token++) {
                gba.authenticationRequest(new GbaAuthRequest(token, RcsHost.SUBSCRIPTION_ID, 2,
                        Uri.parse("https://3GPP-bootstrapping@" + nafs[token] + "/"),
                        UA_HTTP_DIGEST, false, callback));
            }
            RegistrationTest.runUntil(() -> keys.size() == nafs.length);

            for (int token = 0; token < nafs.length; token++) {
                String btid = (String) keys.get(token)[1];
                byte[] expected = bsf.getKsNaf(btid, nafId(nafs[token]));
                assertNotNull(btid, expected);
                assertArrayEquals(expected, (byte[]) keys.get(token)[0]);
            }
            // bootstrapped as the ISIM's private identity
            assertEquals(RcsHost.IMPI, BsfServer.parseDigest(
                    bsf.getRequests().get(0).header("Authorization")).get("username"));
        }
    }

    private static byte[] nafId(String host) {
        byte[] h = host.getBytes(StandardCharsets.UTF_8);
        byte[] id = new byte[h.length + UA_HTTP_DIGEST.length];
        System.arraycopy(h, 0, id, 0, h.length);
        System.arraycopy(UA_HTTP_DIGEST, 0, id, h.length, UA_HTTP_DIGEST.length);
        return id;
    }
}
