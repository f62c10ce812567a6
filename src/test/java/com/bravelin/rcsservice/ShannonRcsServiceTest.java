package com.bravelin.rcsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.bravelin.rcsservice.gsma.GsmaServiceIntentReceiver;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceControl;
import com.garvivan.services.rcs.chat.IChatService;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.history.IHistoryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.RcsHost;
import stubs.modem.StandInModem;

@RunWith(RobolectricTestRunner.class)
public class ShannonRcsServiceTest {
    private static final String GET_ACTIVATION_MODE =
            "com.garvivan.services.rcs.action.GET_ACTIVATION_MODE";
    private StandInModem mModem;
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install();
    }

    @After
    public void tearDown() {
        mModem.close();
        RegistrationTest.clearSingletons();
    }

    /** As Android does: telephony binds the ImsService, which starts the RCS service. */
    private ShannonRcsService startFromImsServiceBind() {
        return new RcsHost(mApp).start();
    }

    @Test
    public void startsFromTheImsServiceBindAndAnswersEachAction() {
        ShannonRcsService service = startFromImsServiceBind();

        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(intent ->
                "com.garvivan.services.rcs.action.SERVICE_UP".equals(intent.getAction())));
        for (String action : new String[] {IRcsServiceControl.class.getName(),
                IRcsService.class.getName(), ICommonServiceConfiguration.class.getName(),
                IContactService.class.getName(), IChatService.class.getName(),
                IHistoryService.class.getName(), ShannonRcsService.class.getName() + "0"}) {
            assertNotNull(action, service.onBind(new Intent(action)));
        }
        assertNull(service.onBind(new Intent("com.example.UNKNOWN")));
    }

    /**
     * The receiver that the service registers answers the client app; its answer, which keeps the
     * request's action, is for the client's package alone (the host here would hand it back to
     * the receiver), so the requests go to the registered receiver directly.
     */
    @Test
    public void activationModeIsReadAndSetByBroadcast() {
        startFromImsServiceBind();
        BroadcastReceiver receiver = shadowOf(mApp).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver)
                .filter(GsmaServiceIntentReceiver.class::isInstance).findFirst().get();

        receiver.onReceive(mApp, new Intent(GET_ACTIVATION_MODE));
        boolean activated = lastBroadcast(GET_ACTIVATION_MODE)
                .getBooleanExtra("get_activation_mode", false);
        receiver.onReceive(mApp, new Intent("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE")
                .putExtra("set_activation_mode", !activated));
        receiver.onReceive(mApp, new Intent(GET_ACTIVATION_MODE));

        Intent answer = lastBroadcast(GET_ACTIVATION_MODE);
        assertEquals("com.bravelin.rcs.client", answer.getPackage());
        assertEquals(!activated, answer.getBooleanExtra("get_activation_mode", activated));
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && intent.getPackage() != null) {
                last = intent;
            }
        }
        assertNotNull(action + " was not answered", last);
        return last;
    }
}
