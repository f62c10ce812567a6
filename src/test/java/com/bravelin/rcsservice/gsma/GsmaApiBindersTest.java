package com.bravelin.rcsservice.gsma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.datamodels.types.gsma.MinimumBatteryLevel;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.filetransfer.FtTestHost;
import com.bravelin.rcsservice.gsma.contact.ContactServiceImpl;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceControl;
import com.garvivan.services.rcs.IRcsServiceRegistrationListener;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.contact.IContactUtil;
import com.garvivan.services.rcs.contact.IRcsContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.RcsHost;
import stubs.ims.ImsServiceApp;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;

/**
 * The GSMA binders that the started service hands out by action, each called by a client through
 * its interface's Stub.asInterface proxy, so that every call and answer goes through Parcels on
 * both sides; and the receiver of the clients' GSMA broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class GsmaApiBindersTest {
    /**
     * The single SIM slot used for the SIP transport and for the registration lookups in these
     * tests.
     */
    private static final int SLOT = 0;

    private Application mApp;
    private StandInModem mModem;
    private RcsHost mHost;
    private ShannonRcsService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install(new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY));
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
     * The binder that the service hands out for the API's action, as a client in another process
     * holds it: asInterface finds no local object behind it and returns the interface's Proxy.
     */
    private IBinder bind(Class<?> api) {
        // The intent's action is the interface's fully qualified name, and the service picks the
        // binder to return from that action.
        IBinder service = mService.onBind(new Intent(api.getName()));
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null means asInterface cannot cast to the local Stub and builds a
                // Proxy instead, so no call reaches the implementation directly as an object.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Each proxied call has already been written into data. The service's binder
                // unmarshals it and writes its answer into reply, as it would across processes.
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void activationModeAndGroupChatToggleAreSetAndReadBack() {
        IRcsServiceControl control = IRcsServiceControl.Stub.asInterface(
                bind(IRcsServiceControl.class));

        // Each toggle is set both ways, so a default value alone cannot pass the assertions.
        control.setActivationMode(false);
        assertFalse(control.isActivated());
        control.setActivationMode(true);
        assertTrue(control.isActivated());

        control.setGroupChatSupportMode(false);
        assertFalse(control.isGroupChatSupported());
        control.setGroupChatSupportMode(true);
        assertTrue(control.isGroupChatSupported());
    }

    @Test
    public void registrationListenerIsToldOfRegistrationUntilRemoved() throws RemoteException {
        IRcsService service = IRcsService.Stub.asInterface(bind(IRcsService.class));
        List<String> events = new ArrayList<>();
        IRcsServiceRegistrationListener.Stub listener = recorder(events);
        // The listener is added before the SIP transport is taken and the app registers, so it can
        // hear the registration.
        service.addEventListener(listener);
        // Android's telephony takes the ImsService's SIP transport, whose registration listener
        // lets the service end the registration.
        RcsHost.telephony(() -> mHost.getImsService().getSipTransport(SLOT));

        ImsServiceApp ims = RegistrationTest.registerImsApp(mApp);

        assertTrue(service.isServiceRegistered());
        // Only the last event is checked, because other events may come before the final
        // registration.
        assertEquals("registered", events.get(events.size() - 1));

        service.removeEventListener(listener);
        // The events seen so far. After removal, deregistering must add none, so an unchanged
        // count shows no unregistered event reached the listener.
        int told = events.size();
        ims.deregister();
        IRcsRegistration registration = IRcsRegistration.getInstance(mApp, SLOT);
        // Deregistration completes only as the loopers run. The test waits on the registration
        // state because the removed listener gives no event to wait for.
        RegistrationTest.runUntil(
                () -> registration.getRegistrationState() == RegistrationState.DEREGISTERED);
        assertFalse(service.isServiceRegistered());
        assertEquals(told, events.size());
    }

    @Test
    public void registrationListenerOfAnotherProcessIsNotToldOnceRemoved() throws RemoteException {
        IRcsService service = IRcsService.Stub.asInterface(bind(IRcsService.class));
        List<String> events = new ArrayList<>();
        // the listener as the client's process hands it over: each call brings it in a new proxy
        IRcsServiceRegistrationListener listener = IRcsServiceRegistrationListener.Stub.asInterface(
                FtTestHost.fromClient(recorder(events)));
        // Adding and removing each unmarshal a different proxy around the same client binder. The
        // service must still treat them as one listener, or the registration below would be
        // reported to it.
        service.addEventListener(listener);
        service.removeEventListener(listener);
        RcsHost.telephony(() -> mHost.getImsService().getSipTransport(SLOT));

        RegistrationTest.registerImsApp(mApp);

        assertTrue(service.isServiceRegistered());
        // An empty list means no event at all arrived, not even registered.
        assertEquals(new ArrayList<String>(), events);
    }

    @Test
    public void configurationAnswersWithTheProvisionedValues() {
        // The provisioning rule that reads the values follows from the SIM's profile.
        MsrpSessionTest.loadSim();
        ICommonServiceConfiguration config = ICommonServiceConfiguration.Stub.asInterface(
                bind(ICommonServiceConfiguration.class));
        // Nothing has been provisioned yet, so the configuration reports invalid until the version
        // and validity values are set.
        assertFalse(config.isConfigValid());

        config.setProvisionedValue("/VERS/version", "3");
        config.setProvisionedValue("/VERS/validity", "86400");

        assertTrue(config.isConfigValid());
        assertEquals("3", config.getProvisionedValue("/VERS/version"));

        config.setMyDisplayName("Alice");
        assertEquals("Alice", config.getMyDisplayName());
        // The battery level crosses the binder as the enum's int value and comes back as the same
        // int.
        config.setMinimumBatteryLevel(MinimumBatteryLevel.PERCENT_10.getValue());
        assertEquals(MinimumBatteryLevel.PERCENT_10.getValue(), config.getMinimumBatteryLevel());
    }

    @Test
    public void numberIsBlockedListedAsBlockedAndUnblocked() {
        IContactService contacts = IContactService.Stub.asInterface(bind(IContactService.class));
        ContactId bob = new ContactId("+15551234567");

        contacts.blockContact(bob);
        IRcsContact blocked = contacts.getRcsContact(bob);
        assertEquals(bob, blocked.getContactId());
        assertTrue(blocked.isBlocked());
        // Blocking records a positive timestamp. After unblocking, the timestamp reads -1.
        assertTrue(blocked.getBlockingTimestamp() > 0);

        contacts.unblockContact(bob);
        IRcsContact unblocked = contacts.getRcsContact(bob);
        assertFalse(unblocked.isBlocked());
        assertEquals(-1, unblocked.getBlockingTimestamp());
    }

    @Test
    public void numbersAreFormattedToE164AndInvalidOnesRefused() {
        IContactUtil util = IContactUtil.Stub.asInterface(bind(IContactUtil.class));

        // The 0044 prefix becomes +44 and the spaces and hyphen are dropped, giving +442079460018.
        assertEquals(new ContactId("+442079460018"), util.formatContact("0044 20-7946 0018"));
        assertTrue(util.isValidContact("+1 650-555-0100"));
        // "(650) 555" is refused as a contact, and text with no digits like "call me" formats to
        // null rather than to a ContactId.
        assertFalse(util.isValidContact("(650) 555"));
        assertNull(util.formatContact("call me"));
    }

    @Test
    public void clientBroadcastsAreAnsweredAndSetTheActivationMode() {
        // The receiver is called directly with each intent, and its answers show up among the
        // application's sent broadcasts.
        GsmaServiceIntentReceiver receiver = new GsmaServiceIntentReceiver();
        receiver.onReceive(mApp, compatibilityRequest(2));
        receiver.onReceive(mApp, compatibilityRequest(3));

        List<Intent> answers = new ArrayList<>();
        // Only GET_COMPATIBILITY broadcasts addressed to the client package count as answers, and
        // the other broadcasts the service sends are skipped.
        for (Intent sent : new ArrayList<>(shadowOf(mApp).getBroadcastIntents())) {
            if ("com.bravelin.rcs.client".equals(sent.getPackage())
                    && "com.garvivan.services.rcs.action.GET_COMPATIBILITY".equals(sent.getAction())) {
                answers.add(sent);
            }
        }
        assertEquals(2, answers.size());
        // The version 2 request is answered as compatible and the version 3 one as not. Each
        // default is the opposite of the expected value, so a missing extra fails the assertion.
        assertTrue(answers.get(0).getBooleanExtra("get_compatibility_response", false));
        assertFalse(answers.get(1).getBooleanExtra("get_compatibility_response", true));

        IRcsRegistration registration = IRcsRegistration.getInstance(mApp, SLOT);
        // The activation mode set by broadcast is read back through the registration's user
        // preferred mode, first off and then on.
        receiver.onReceive(mApp, new Intent("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE")
                .putExtra("set_activation_mode", false));
        assertFalse(registration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED));
        receiver.onReceive(mApp, new Intent("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE")
                .putExtra("set_activation_mode", true));
        assertTrue(registration.isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED));
    }

    /** A client's registration listener: what it is told, in order. */
    private static IRcsServiceRegistrationListener.Stub recorder(List<String> events) {
        // A local Stub that records each callback as a string, in the order received.
        return new IRcsServiceRegistrationListener.Stub() {
            @Override
            public void onServiceRegistered() {
                events.add("registered");
            }

            @Override
            public void onServiceUnregistered(int reasonCode) {
                // The reason code is kept in the string, so an unregistration with any code still
                // counts as an event.
                events.add("unregistered " + reasonCode);
            }
        };
    }

    /**
     * Builds a compatibility request that names ContactServiceImpl's simple class name with
     * codename GSMA and increment 0. Only the version differs between the two calls.
     */
    private static Intent compatibilityRequest(int version) {
        return new Intent("com.garvivan.services.rcs.action.GET_COMPATIBILITY")
                .putExtra("get_compatibility_service", ContactServiceImpl.class.getSimpleName())
                .putExtra("get_compatibility_codename", "GSMA")
                .putExtra("get_compatibility_version", version)
                .putExtra("get_compatibility_increment", 0);
    }
}
