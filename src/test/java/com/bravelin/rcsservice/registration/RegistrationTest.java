package com.bravelin.rcsservice.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceRegistrationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.RcsHost;
import stubs.ims.ImsServiceApp;
import stubs.ims.ImsSimDatabaseProvider;
import stubs.keystore.AndroidKeyStoreProvider;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * The IMS app binds the slot's registration action, opens it, reports its APN and registers when
 * asked; the service's registration state and the GSMA registration listeners follow.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    public static final String PUBLIC_USER_IDENTITY = "sip:+15550100@ims.example.org";

    private Application mApp;
    private StandInModem mModem;
    private ShannonRcsService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install(new SipDelegateAnswers(PUBLIC_USER_IDENTITY));
        mService = startService(mApp);
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    /**
     * Starts the service as Launcher does, with the IMS app's provider and the device provisioning
     * service that it binds; the IMS app's bind of the slot 0 registration action gets what the
     * service's onBind hands out.
     */
    public static ShannonRcsService startService(Application app) {
        // from the state of a process that has just started, whatever ran before
        RcsHost.reset();
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(ImsSimDatabaseProvider.class,
                ImsSimDatabaseProvider.AUTHORITY);
        DeviceProvisioningService provisioning =
                Robolectric.buildService(DeviceProvisioningService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DeviceProvisioningService.class),
                provisioning.onBind(new Intent(app, DeviceProvisioningService.class)));
        ShannonRcsService service = Robolectric.buildService(ShannonRcsService.class).create().get();
        // the configuration store loads its defaults on its own thread
        RcsHost.idle();
        Intent intent = new Intent(ShannonRcsService.class.getName() + 0)
                .setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ShannonRcsService.class), service.onBind(intent));
        return service;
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

    @Test
    public void imsAppRegistersAndDeregisters() throws RemoteException {
        IRcsService gsma = IRcsService.Stub.asInterface(
                mService.onBind(new Intent(IRcsService.class.getName())));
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
        // Android's telephony takes the ImsService's SIP transport, whose registration listener
        // is one of those that let the service end the registration.
        Robolectric.buildService(ShannonRcsServiceProxy.class).create().get().getSipTransport(0);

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

        ims.stop();
        runUntil(() -> !registration.isConnectivityPrepared());

        assertEquals(RegistrationState.UNSPECIFIED, registration.getRegistrationState());
        assertFalse(gsma.isServiceRegistered());
        assertNull(registration.getListener());
        assertFalse(IRegistrarConnection.get(0).isRegistrationInfoExist());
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
