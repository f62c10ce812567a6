package com.bravelin.rcsservice.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.ims.aidl.IImsRcsFeature;
import android.telephony.ims.feature.CapabilityChangeRequest;
import android.telephony.ims.feature.RcsFeature.RcsImsCapabilities;
import android.telephony.ims.stub.ImsRegistrationImplBase;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceRegistrationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.RcsHost;
import stubs.ims.ImsServiceApp;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * The IMS app binds the slot's registration action, opens it, reports its APN and registers when
 * asked; the service's registration state and the GSMA registration listeners follow.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    public static final String PUBLIC_USER_IDENTITY = RcsHost.IMPU;

    private Application mApp;
    private StandInModem mModem;
    private RcsHost mHost;
    private ShannonRcsService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install(new SipDelegateAnswers(PUBLIC_USER_IDENTITY));
        RcsHost.reset();
        mHost = new RcsHost(mApp);
        mService = mHost.start();
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    /**
     * Starts the service in its host, as Android does (RcsHost.start), from the state of a
     * process that has just started, whatever ran before.
     */
    public static ShannonRcsService startService(Application app) {
        RcsHost.reset();
        return new RcsHost(app).start();
    }

    /**
     * Runs the main looper and the service's inner handler until the condition holds; the proxy
     * notifications run on their own executor thread, the modem's answers on the modem's, which
     * a loaded machine may keep waiting for seconds.
     */
    public static void runUntil(BooleanSupplier condition) {
        runUntil(condition, 20000);
    }

    /** Runs the loopers as above until the condition holds, for at most that many ms. */
    public static void runUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShannonRcsService.getInnerHandler().getLooper()).idle();
            Thread.yield();
        }
    }

    /** The IMS app comes up on the IMS APN and registers what the service asks for. */
    public static ImsServiceApp registerImsApp(Application app) {
        ImsServiceApp ims = new ImsServiceApp(app, 0, PUBLIC_USER_IDENTITY);
        assertTrue(ims.start(ApnInfo.TYPE_IMS_WELL_KNOWN, false));
        IRcsRegistration registration = IRcsRegistration.getInstance(app, 0);
        runUntil(() -> registration.isRegistered() && ims.isFinalReady());
        return ims;
    }

    /** A client's GSMA registration listener: what it heard, in order. */
    private List<String> listenToRegistration(IRcsService gsma) throws RemoteException {
        List<String> events = new ArrayList<>();
        gsma.addEventListener(new IRcsServiceRegistrationListener.Stub() {
            @Override
            public void onServiceRegistered() {
                events.add("registered");
            }

            @Override
            public void onServiceUnregistered(int reasonCode) {
                events.add("unregistered");
            }
        });
        return events;
    }

    @Test
    public void imsAppRegistersAndDeregisters() throws RemoteException {
        IRcsService gsma = IRcsService.Stub.asInterface(
                mService.onBind(new Intent(IRcsService.class.getName())));
        List<String> events = listenToRegistration(gsma);
        // Android's telephony takes the ImsService's SIP transport, whose registration listener
        // is one of those that let the service end the registration.
        RcsHost.telephony(() -> mHost.getImsService().getSipTransport(0));

        ImsServiceApp ims = registerImsApp(mApp);

        IRcsRegistration registration = IRcsRegistration.getInstance(mApp, 0);
        assertEquals(RegistrationState.REGISTERED, registration.getRegistrationState());
        assertTrue(gsma.isServiceRegistered());
        // Every state reported is told: unregistered while registering, then registered.
        assertEquals(List.of("unregistered", "registered"), events);
        assertEquals(PUBLIC_USER_IDENTITY, IRegistrarConnection.get(0).getAssociatedUris().get(0));

        ims.deregister();
        runUntil(() -> registration.getRegistrationState() == RegistrationState.DEREGISTERED);
        assertFalse(gsma.isServiceRegistered());
        assertEquals("unregistered", events.get(events.size() - 1));
    }

    @Test
    public void imsApnLossResetsTheRegistration() throws RemoteException {
        IRcsService gsma = IRcsService.Stub.asInterface(
                mService.onBind(new Intent(IRcsService.class.getName())));
        ImsServiceApp ims = registerImsApp(mApp);
        IRcsRegistration registration = IRcsRegistration.getInstance(mApp, 0);
        List<String> events = listenToRegistration(gsma);

        ims.stop();
        // the client is told last, after the reset, on the service's inner handler
        runUntil(() -> !registration.isConnectivityPrepared() && events.contains("unregistered"));

        assertEquals(RegistrationState.UNSPECIFIED, registration.getRegistrationState());
        assertFalse(gsma.isServiceRegistered());
        // the client is told
        assertEquals(List.of("unregistered"), events);
        assertNull(registration.getListener());
        assertFalse(IRegistrarConnection.get(0).isRegistrationInfoExist());
    }

    /**
     * Telephony asks for other RCS capabilities while the service's inner thread is busy, and the
     * IMS PDN goes down before the service comes to the request: the closed registration has no
     * one to tell, and the PDN's loss is still handled.
     */
    @Test
    public void capabilityChangeQueuedBeforeTheImsAppClosesIsDropped() throws Exception {
        ImsServiceApp ims = registerImsApp(mApp);
        IRcsRegistration registration = IRcsRegistration.getInstance(mApp, 0);
        IImsRcsFeature feature = RcsHost.telephony(
                () -> mHost.getImsService().createRcsFeature(0, RcsHost.SUBSCRIPTION_ID));
        RcsHost.idle();
        CapabilityChangeRequest request = new CapabilityChangeRequest();
        request.addCapabilitiesToEnableForTech(RcsImsCapabilities.CAPABILITY_TYPE_OPTIONS_UCE
                        | RcsImsCapabilities.CAPABILITY_TYPE_PRESENCE_UCE,
                ImsRegistrationImplBase.REGISTRATION_TECH_LTE);
        ShadowLooper inner = shadowOf(ShannonRcsService.getInnerLooper());
        inner.pause();

        RcsHost.telephony(() -> {
            feature.changeCapabilitiesConfiguration(request, null);
            return null;
        });
        ims.stop();
        inner.unPause();
        // reset() clears the connectivity before the state, so the state is waited for.
        runUntil(() -> registration.getRegistrationState() == RegistrationState.UNSPECIFIED);

        assertFalse(registration.isConnectivityPrepared());
    }

    /** The IMS app is another process: what it registered must come through the parcel. */
    @Test
    public void registeredCapabilitiesCrossTheProcessBoundary() {
        RegistrationInfo info = new RegistrationInfo(0);
        info.setCapabilities(0x0000000300000005L);
        info.addCapability(0x8L);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        assertEquals(0x000000030000000DL,
                RegistrationInfo.CREATOR.createFromParcel(parcel).getCapabilities());
        parcel.recycle();
    }
}
