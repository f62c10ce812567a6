package com.bravelin.rcsservice.gsma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.imsservice.internal.IRcsRegistrationListener;
import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.datamodels.types.gsma.MinimumBatteryLevel;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationInfo;
import com.bravelin.rcsservice.datamodels.types.registration.RegistrationState;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.gsma.contact.ContactServiceImpl;
import com.bravelin.rcsservice.gsma.contact.ContactUtilImpl;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceControl;
import com.garvivan.services.rcs.IRcsServiceRegistrationListener;
import com.garvivan.services.rcs.contact.ContactId;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.contact.IContactUtil;
import com.garvivan.services.rcs.contact.IRcsContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ims.ImsSimDatabaseProvider;

/**
 * The GSMA binders as ShannonRcsService.onBind hands them out for slot 0, each called by a client
 * through its interface's Stub.asInterface proxy, so that every call and answer is written to and
 * read from Parcels on both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class GsmaApiBindersTest {
    private static final int SLOT = 0;

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The IMS app's sim_database, which the configuration store reads.
        Robolectric.setupContentProvider(ImsSimDatabaseProvider.class,
                ImsSimDatabaseProvider.AUTHORITY);
        // ShannonRcsService.onCreate sets up each slot's configuration store before binding.
        IConfPersistManager.getInstance(mContext, SLOT).init();
    }

    /**
     * The service's binder as a client in another process holds it: asInterface finds no local
     * object behind it and returns the interface's Proxy.
     */
    private static IBinder fromClient(IBinder service) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    private static void idleInnerHandler() {
        shadowOf(ShannonRcsService.getInnerHandler().getLooper()).idle();
    }

    @Test
    public void activationModeAndGroupChatToggleAreSetAndReadBack() {
        IRcsServiceControl control = IRcsServiceControl.Stub.asInterface(
                fromClient(new RcsServiceControlImpl(mContext, SLOT)));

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
    public void registrationListenerIsToldOfRegistrationChanges() throws RemoteException {
        IRcsService service = IRcsService.Stub.asInterface(
                fromClient(new RcsServiceImpl(mContext, SLOT)));
        List<String> events = new ArrayList<>();
        IRcsServiceRegistrationListener.Stub listener = new IRcsServiceRegistrationListener.Stub() {
            @Override
            public void onServiceRegistered() {
                events.add("registered");
            }

            @Override
            public void onServiceUnregistered(int reasonCode) {
                events.add("unregistered " + reasonCode);
            }
        };
        service.addEventListener(listener);

        // The IMS app opens the slot's registration and reports its registration state.
        com.bravelin.imsservice.internal.IRcsService ims =
                com.bravelin.imsservice.internal.IRcsService.Stub.asInterface(
                        IRcsRegistration.getInstance(mContext, SLOT).getBinder());
        ims.open(new ImsRegistrationListener());
        RegistrationInfo registered = new RegistrationInfo(SLOT);
        registered.setAssociatedUris(
                new ArrayList<>(Collections.singletonList("sip:+15551234567@ims.example.com")));
        ims.notifyRegistrationState(0 /* REGISTERED */, registered);
        idleInnerHandler();

        assertEquals(Collections.singletonList("registered"), events);
        assertTrue(service.isServiceRegistered());

        ims.notifyRegistrationState(3 /* DEREGISTERED */, new RegistrationInfo(SLOT));
        idleInnerHandler();

        assertEquals(RegistrationState.DEREGISTERED,
                IRcsRegistration.getInstance(mContext, SLOT).getRegistrationState());
        assertEquals(List.of("registered", "unregistered 0"), events);
        assertFalse(service.isServiceRegistered());

        // A removed listener hears of no further change.
        service.removeEventListener(listener);
        ims.notifyRegistrationState(0 /* REGISTERED */, registered);
        idleInnerHandler();
        assertEquals(2, events.size());
    }

    @Test
    public void configurationAnswersWithTheProvisionedValues() {
        ICommonServiceConfiguration config = ICommonServiceConfiguration.Stub.asInterface(
                fromClient(CommonServiceConfigurationImpl.getInstance(mContext, SLOT)));
        assertFalse(config.isConfigValid());

        config.setProvisionedValue("/VERS/version", "3");
        config.setProvisionedValue("/VERS/validity", "86400");

        assertTrue(config.isConfigValid());
        assertEquals("3", config.getProvisionedValue("/VERS/version"));
        assertEquals("86400", config.getProvisionedValue("/VERS/validity"));

        config.setMyDisplayName("Alice");
        assertEquals("Alice", config.getMyDisplayName());

        config.setMinimumBatteryLevel(MinimumBatteryLevel.PERCENT_10.getValue());
        assertEquals(MinimumBatteryLevel.PERCENT_10.getValue(), config.getMinimumBatteryLevel());
    }

    @Test
    public void numberIsBlockedListedAsBlockedAndUnblocked() {
        IContactService contacts = IContactService.Stub.asInterface(
                fromClient(new ContactServiceImpl(mContext, SLOT)));
        ContactId bob = new ContactId("+15551234567");

        contacts.blockContact(bob);
        IRcsContact blocked = contacts.getRcsContact(bob);
        assertEquals(bob, blocked.getContactId());
        assertTrue(blocked.isBlocked());
        assertTrue(blocked.getBlockingTimestamp() > 0);

        contacts.unblockContact(bob);
        IRcsContact unblocked = contacts.getRcsContact(bob);
        assertFalse(unblocked.isBlocked());
        assertEquals(-1, unblocked.getBlockingTimestamp());
    }

    @Test
    public void numbersAreFormattedToE164AndInvalidOnesRefused() {
        IContactUtil util = IContactUtil.Stub.asInterface(
                fromClient(new ContactUtilImpl(mContext, SLOT)));

        assertEquals(new ContactId("+442079460018"), util.formatContact("0044 20-7946 0018"));
        assertTrue(util.isValidContact("+1 650-555-0100"));
        assertFalse(util.isValidContact("(650) 555"));
        assertNull(util.formatContact("12-"));
    }

    @Test
    public void clientBroadcastsAreAnsweredAndSetTheActivationMode() {
        GsmaServiceIntentReceiver receiver = new GsmaServiceIntentReceiver();
        receiver.onReceive(mContext, compatibilityRequest(2));
        receiver.onReceive(mContext, compatibilityRequest(3));

        List<Intent> answers = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, answers.size());
        assertEquals("com.bravelin.rcs.client", answers.get(0).getPackage());
        assertTrue(answers.get(0).getBooleanExtra("get_compatibility_response", false));
        assertFalse(answers.get(1).getBooleanExtra("get_compatibility_response", true));

        receiver.onReceive(mContext, new Intent("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE")
                .putExtra("set_activation_mode", false));
        assertFalse(IRcsRegistration.getInstance(mContext, SLOT)
                .isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED));
        receiver.onReceive(mContext, new Intent("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE")
                .putExtra("set_activation_mode", true));
        assertTrue(IRcsRegistration.getInstance(mContext, SLOT)
                .isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED));
    }

    private static Intent compatibilityRequest(int version) {
        return new Intent("com.garvivan.services.rcs.action.GET_COMPATIBILITY")
                .putExtra("get_compatibility_service", ContactServiceImpl.class.getSimpleName())
                .putExtra("get_compatibility_codename", "GSMA")
                .putExtra("get_compatibility_version", version)
                .putExtra("get_compatibility_increment", 0);
    }

    /** The IMS app's side of the registration: it only takes the service's calls. */
    private static class ImsRegistrationListener extends IRcsRegistrationListener.Stub {
        @Override
        public void onEarlyReady(int capability) {
        }

        @Override
        public void onFinalReady() {
        }

        @Override
        public void onReadyToEnd() {
        }

        @Override
        public void onCapabilityChanged(int capability) {
        }

        @Override
        public boolean onDelegateExtendedEarlyReady(int capability, int extendedCapability,
                long delegateCapability) {
            return true;
        }

        @Override
        public boolean onDelegateExtendedCapabilityChanged(int capability, int extendedCapability,
                long delegateCapability) {
            return true;
        }
    }
}
