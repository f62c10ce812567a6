package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.interfaces.network.adaptor.IRcsNetworkAdaptor;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ims.ImsServiceApp;
import stubs.modem.StandInModem;

/**
 * The start command: runs the RCS service in its host, as Android starts it, with the stand-ins
 * in place (the modem, the IMS app), and prints what came up.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        StandInModem modem = StandInModem.install();
        new RcsHost(app).start();
        print("SERVICE_UP broadcast: " + shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> "com.garvivan.services.rcs.action.SERVICE_UP".equals(intent.getAction())));

        ImsServiceApp ims = new ImsServiceApp(app, 0, RcsHost.IMPU);
        ims.start(ApnInfo.TYPE_IMS_WELL_KNOWN, false);
        IRcsRegistration registration = IRcsRegistration.getInstance(app, 0);
        for (long deadline = System.currentTimeMillis() + 5000;
                !registration.isRegistered() && System.currentTimeMillis() < deadline; ) {
            RcsHost.idle();
        }
        for (int slot = 0; slot < TelephonyProxy.getMaxPhoneCount(app); slot++) {
            TelephonyInfo sim = TelephonyProxy.get().getReceivable()
                    .getTelephonySubscriptionProfile(slot);
            print("slot " + slot + " SIM: " + (sim == null ? "none" : sim.getState())
                    + ", modem link:" + IRcsNetworkAdaptor.getInstance(app, slot)
                    + ", registration: " + IRcsRegistration.getInstance(app, slot)
                    .getRegistrationState());
        }
        modem.close();
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
