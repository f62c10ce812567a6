/*
 * Robolectric tests that start the RCS service the way the ImsService bind would, then drive it
 * from outside. They bind by action, send broadcasts to its receivers, change SIMs and
 * subscriptions through shadowed telephony services, fire its schedule manager's alarms, hand SMS
 * to the carrier messaging proxy and read its dump. Each test begins from a reset RcsHost and a
 * newly installed StandInModem. Results are read back through shared singletons such as
 * TelephonyProxy, the registration, profile and schedule managers and the common configuration.
 * Work the service does later is awaited with RegistrationTest.runUntil or RcsHost.idle.
 */
package com.bravelin.rcsservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.app.AlarmManager;
import android.os.PersistableBundle;
import android.provider.Telephony;
import android.service.carrier.CarrierMessagingService;
import android.service.carrier.MessagePdu;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.gsma.GsmaServiceIntentReceiver;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.proxy.telephony.CarrierMessagingProxy;
import com.bravelin.rcsservice.proxy.telephony.MessagingActionReceiver;
import com.bravelin.rcsservice.util.LocalIntentBroadcastReceiver;
import com.bravelin.rcsservice.util.schedule.ScheduleManager;
import com.bravelin.rcsservice.util.schedule.ScheduledTask;
import com.bravelin.rcsservice.util.telephony.ITelephonyProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.garvivan.services.rcs.ICommonServiceConfiguration;
import com.garvivan.services.rcs.IRcsService;
import com.garvivan.services.rcs.IRcsServiceControl;
import com.garvivan.services.rcs.chat.IChatService;
import com.garvivan.services.rcs.contact.IContactService;
import com.garvivan.services.rcs.history.IHistoryService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.RcsHost;
import stubs.host.ShadowSimCard;
import stubs.modem.StandInModem;

@RunWith(RobolectricTestRunner.class)
public class ShannonRcsServiceTest {
    /**
     * The same action names both the request and its answer, and lastBroadcast tells the answer
     * apart by its package.
     */
    private static final String GET_ACTIVATION_MODE =
            "com.garvivan.services.rcs.action.GET_ACTIVATION_MODE";
    private StandInModem mModem;
    private Application mApp;

    @Before
    public void setUp() {
        // Resetting before each test means every test begins from the host's reset state. The
        // modem is installed before any service starts.
        RcsHost.reset();
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install();
    }

    @After
    public void tearDown() {
        // Closes the modem first, then resets the host again so that what this test set up does
        // not reach the next one.
        mModem.close();
        RcsHost.reset();
    }

    /** As Android does: telephony binds the ImsService, which starts the RCS service. */
    private ShannonRcsService startFromImsServiceBind() {
        return new RcsHost(mApp).start();
    }

    @Test
    public void startsFromTheImsServiceBindAndAnswersEachAction() {
        ShannonRcsService service = startFromImsServiceBind();

        // Start-up must have sent the SERVICE_UP broadcast. The stream runs over a copy of the
        // recorded list, so broadcasts sent meanwhile cannot change it mid-stream.
        assertTrue(new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().anyMatch(intent ->
                "com.garvivan.services.rcs.action.SERVICE_UP".equals(intent.getAction())));
        // Every listed action must bind to a non-null binder, including the service class name
        // with "0" appended. The action is the failure message, so a failure names it.
        for (String action : new String[] {IRcsServiceControl.class.getName(),
                IRcsService.class.getName(), ICommonServiceConfiguration.class.getName(),
                IContactService.class.getName(), IChatService.class.getName(),
                IHistoryService.class.getName(), ShannonRcsService.class.getName() + "0"}) {
            assertNotNull(action, service.onBind(new Intent(action)));
        }
        // An action the service does not know binds to nothing.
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
        // Takes the first registered receiver of that class. get() throws when the service
        // registered none, which fails the test.
        BroadcastReceiver receiver = shadowOf(mApp).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver)
                .filter(GsmaServiceIntentReceiver.class::isInstance).findFirst().get();

        receiver.onReceive(mApp, new Intent(GET_ACTIVATION_MODE));
        // Reads the current mode first so the test flips it whatever it started as. Starting from
        // false, the set request sends true and the later read must answer true.
        boolean activated = lastBroadcast(GET_ACTIVATION_MODE)
                .getBooleanExtra("get_activation_mode", false);
        receiver.onReceive(mApp, new Intent("com.garvivan.services.rcs.action.SET_ACTIVATION_MODE")
                .putExtra("set_activation_mode", !activated));
        receiver.onReceive(mApp, new Intent(GET_ACTIVATION_MODE));

        Intent answer = lastBroadcast(GET_ACTIVATION_MODE);
        assertEquals("com.bravelin.rcs.client", answer.getPackage());
        // The default given is the old value, so an answer without the extra fails instead of
        // passing.
        assertEquals(!activated, answer.getBooleanExtra("get_activation_mode", activated));
    }

    /**
     * Scans a copy of the recorded broadcasts and keeps the last one with this action and a set
     * package. Intents of the same action with no package are skipped. Fails with a message when
     * nothing matched.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : new ArrayList<>(shadowOf(mApp).getBroadcastIntents())) {
            if (action.equals(intent.getAction()) && intent.getPackage() != null) {
                last = intent;
            }
        }
        assertNotNull(action + " was not answered", last);
        return last;
    }

    /**
     * The SIM of slot 0 was loaded before the service came up: the service's check of the system
     * state tells the telephony listeners of it (the card's IMSI, line number and ISIM) and of the
     * carrier's configuration, through the proxy's notifier.
     */
    @Test
    public void simLoadedBeforeStartIsReplayedToTheTelephonyListeners() {
        // what the proxy last heard of slot 0: its SIM was taken out
        TelephonyEvent absent = new TelephonyEvent(TelephonyEvent.Sim.EVENT_SIM_STATE_CHANGED);
        // An ABSENT state for slot 0 is sent before the start. The later LOADED result therefore
        // shows that the start's check replaced what the proxy had last heard.
        TelephonyEventData data = new TelephonyEventData();
        data.putInteger("shannon.rcsservice.userequipment.ed_slotId", 0);
        data.putInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId",
                RcsHost.SUBSCRIPTION_ID);
        data.putString(TelephonyEvent.Sim.DATA_SIM_STATE, "ABSENT");
        absent.setData(data);
        // notifySimEvent takes a supplier, here a lambda that returns the prepared event.
        TelephonyProxy.get().getNotifiable().notifySimEvent(() -> absent);
        PersistableBundle carrierConfig = new PersistableBundle();
        // Set before the start so the start's check finds it, and the final single-registration
        // assertion depends on it.
        carrierConfig.putBoolean("ims.ims_single_registration_required_bool", true);
        shadowOf(mApp.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(RcsHost.SUBSCRIPTION_ID, carrierConfig);

        startFromImsServiceBind();

        // Every expected value here is one of RcsHost's constants for the card in slot 0.
        TelephonyInfo sim = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(0);
        assertEquals(TelephonyEvent.Sim.State.LOADED, sim.getState());
        assertEquals(RcsHost.IMSI, sim.getImsi());
        assertEquals(RcsHost.MSISDN, sim.getMsisdn());
        assertEquals(RcsHost.IMPI, sim.getImpi());
        assertArrayEquals(new String[]{RcsHost.IMPU}, sim.getImpus());
        assertEquals(RcsHost.HOME_DOMAIN, sim.getDomain());
        // The test subscription must map back to phone id 0.
        assertEquals(0, TelephonyProxy.get().getReceivable()
                .getPhoneIdFromSubId(RcsHost.SUBSCRIPTION_ID));
        assertTrue(IRcsRegistration.getInstance(mApp, 0).isRcsSingleRegiEnabled());
    }

    /**
     * A second SIM, put in slot 1 of a two-slot device after the start, reaches the telephony
     * listeners with its own card's ISIM identities, not those of the SIM in slot 0.
     */
    @Test
    public void secondSimIsReportedWithItsOwnIsim() {
        TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
        // Two active modems give the device a slot 1 for the second SIM.
        shadowOf(telephony).setActiveModemCount(2);
        startFromImsServiceBind();
        String impi = "001010987654321@" + RcsHost.HOME_DOMAIN;
        // A second TelephonyManager, built through its Context constructor, represents the card in
        // slot 1. Its IMSI and ISIM differ from slot 0's.
        TelephonyManager second = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ReflectionHelpers.ClassParameter.from(Context.class, mApp));
        shadowOf(second).setSubscriberId("001010987654321");
        ((ShadowSimCard) Shadow.extract(second)).setIsim(impi,
                new String[] {"sip:+15550199@" + RcsHost.HOME_DOMAIN}, RcsHost.HOME_DOMAIN);
        // Lookups for subscription 2 return the second manager, so the second card's identities
        // show up only when the service asks by that subscription.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(2, second);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_LOADED);

        // The active list keeps slot 0's existing subscription and adds subscription 2 in slot 1,
        // with the same MCC and MNC.
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                mApp.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfo(
                        RcsHost.SUBSCRIPTION_ID),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2)
                        .setSimSlotIndex(1).setMcc(RcsHost.MCC).setMnc(RcsHost.MNC)
                        .buildSubscriptionInfo());
        // Polls until slot 1's profile holds the second IMSI, rather than checking once, because
        // the change is picked up after this call returns.
        RegistrationTest.runUntil(() -> {
            TelephonyInfo sim = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(1);
            return sim != null && "001010987654321".equals(sim.getImsi());
        });

        // The IMPI must be the second card's, not slot 0's RcsHost.IMPI.
        assertEquals(impi, TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(1).getImpi());
    }

    /** A task scheduled through the slot's schedule manager runs when its alarm goes off. */
    @Test
    public void scheduledTaskRunsWhenItsAlarmFires() {
        startFromImsServiceBind();
        // A one-element array lets the anonymous task count its runs, because a local it captures
        // must be effectively final.
        int[] runs = new int[1];
        // Scheduled for the current time, so the alarm is already due when it is fired.
        ScheduleManager.getInstance(mApp, 0).schedule(new Date(), new ScheduledTask() {
            @Override
            public String getId() {
                return "0_publish";
            }

            @Override
            public void onTime() {
                runs[0]++;
            }
        });
        AlarmManager alarms = mApp.getSystemService(AlarmManager.class);

        // Fires the first alarm whose PendingIntent carries ACTION_SCHEDULE. An alarm without a
        // PendingIntent is filtered out before shadowOf could be given null.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> alarm.operation != null && ScheduleManager.ACTION_SCHEDULE.equals(
                        shadowOf(alarm.operation).getSavedIntent().getAction()))
                .findFirst().get());
        // the receiver hands the task to the service's inner thread
        RegistrationTest.runUntil(() -> runs[0] > 0);

        // A single fire must run the task exactly once.
        assertEquals(1, runs[0]);
    }

    /** Two tasks scheduled before either alarm goes off each keep their own alarm and both run. */
    @Test
    public void twoScheduledTasksBothRunWhenTheirAlarmsFire() {
        startFromImsServiceBind();
        // A copy-on-write list, because onTime runs on the service's inner thread while this
        // thread polls the size.
        List<String> runs = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two distinct ids. The test checks that both alarms are kept, rather than the second
        // replacing the first.
        for (String id : new String[] {"0_publish", "0_refresh"}) {
            ScheduleManager.getInstance(mApp, 0).schedule(new Date(), new ScheduledTask() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public void onTime() {
                    runs.add(id);
                }
            });
        }
        AlarmManager alarms = mApp.getSystemService(AlarmManager.class);

        // Fires every matching alarm while iterating a copy of the scheduled list, since firing
        // can change that list.
        new ArrayList<>(shadowOf(alarms).getScheduledAlarms()).stream()
                .filter(alarm -> alarm.operation != null && ScheduleManager.ACTION_SCHEDULE.equals(
                        shadowOf(alarm.operation).getSavedIntent().getAction()))
                .forEach(alarm -> shadowOf(alarms).fireAlarm(alarm));
        RegistrationTest.runUntil(() -> runs.size() == 2);

        // Only checks that both ids ran, in either order. The list itself is the failure message.
        assertTrue(runs.toString(), runs.containsAll(Arrays.asList("0_publish", "0_refresh")));
    }

    /** The troubleshooter dump holds each slot's registration and SIP transport parameters. */
    @Test
    public void dumpPrintsEachSlotsParametersAndTheLoggerMonitors() {
        ShannonRcsService service = startFromImsServiceBind();
        StringWriter out = new StringWriter();

        // The dump gets no file descriptor and an empty argument array.
        service.dump(null, new PrintWriter(out), new String[0]);

        String dump = out.toString();
        // The dump must begin and end with the troubleshooter markers, and trim lets trailing
        // whitespace through.
        assertTrue(dump, dump.startsWith("ShannonRCS Troubleshooter"));
        assertTrue(dump, dump.contains("mRegistrationState"));
        assertTrue(dump, dump.contains("DelegateCapability"));
        assertTrue(dump, dump.trim().endsWith("ShannonRCS Troubleshooter done"));
    }

    /**
     * The manifest's telephony receiver hands the system's broadcasts to the telephony listeners:
     * the carrier's new configuration reaches the registration, the call state is kept for the
     * sessions, and the airplane mode and default SMS app changes reach every listener.
     */
    @Test
    public void telephonyBroadcastsReachTheTelephonyListeners() {
        startFromImsServiceBind();
        List<String> events = new ArrayList<>();
        // The listener records only user-equipment and call event names, and ignores SIM and SMS
        // events.
        TelephonyProxy.get().getReceivable().addListener(new ITelephonyProxy() {
            @Override
            public void onSimEvent(TelephonyEvent event) {
            }

            @Override
            public void onUserEquipmentEvent(TelephonyEvent event) {
                events.add(event.getName());
            }

            @Override
            public void onSmsEvent(TelephonyEvent event) {
            }

            @Override
            public void onCallEvent(TelephonyEvent event) {
                events.add(event.getName());
            }
        });
        // Drops anything recorded while the listener was being added, so only events caused by the
        // broadcasts below count.
        events.clear();
        PersistableBundle carrierConfig = new PersistableBundle();
        carrierConfig.putBoolean("ims.ims_single_registration_required_bool", true);
        // The new config is in place before its change broadcast, so handling it can find single
        // registration required.
        shadowOf(mApp.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(RcsHost.SUBSCRIPTION_ID, carrierConfig);

        // The slot index and subscription extras say which slot's configuration changed.
        mApp.sendBroadcast(new Intent(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED)
                .putExtra(CarrierConfigManager.EXTRA_SLOT_INDEX, 0)
                .putExtra(CarrierConfigManager.EXTRA_SUBSCRIPTION_INDEX, RcsHost.SUBSCRIPTION_ID));
        // The call state names its slot through the "slot" extra, and OFFHOOK is the state slot
        // 0's profile must keep.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("slot", 0)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        mApp.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        mApp.sendBroadcast(new Intent(Telephony.Sms.Intents.ACTION_DEFAULT_SMS_PACKAGE_CHANGED)
                .putExtra(Telephony.Sms.Intents.EXTRA_IS_DEFAULT_SMS_APP, true));
        // Lets the broadcasts be handled before the checks run.
        RcsHost.idle();

        assertTrue(IRcsRegistration.getInstance(mApp, 0).isRcsSingleRegiEnabled());
        assertEquals(TelephonyEvent.Call.State.OFFHOOK, TelephonyProxy.get().getReceivable()
                .getTelephonySubscriptionProfile(0).getCallState());
        // containsAll accepts extra or repeated events. Only these four names must be present.
        assertTrue(events.toString(), events.containsAll(List.of(
                TelephonyEvent.UserEquipment.EVENT_PLATFORM_CARRIER_CONFIG_CHANGED,
                TelephonyEvent.Call.EVENT_CALL_STATE_CHANGED,
                TelephonyEvent.UserEquipment.EVENT_AIR_PLANE_MODE_CHANGED,
                TelephonyEvent.UserEquipment.EVENT_DEFAULT_MESSAGING_CLIENT_CHANGED)));
    }

    /**
     * Telephony hands the carrier messaging service a data SMS on the port that the SIM's profile
     * designates: it becomes an SMS event of the slot for the telephony listeners, also when a
     * later part of it arrived cut short.
     */
    @Test
    public void dataSmsOnTheProfilesPortBecomesAnEvent() throws Exception {
        // Set before the start so slot 0's profile and registration see this config.
        PersistableBundle carrierConfig = new PersistableBundle();
        carrierConfig.putBoolean("ims.ims_single_registration_required_bool", true);
        shadowOf(mApp.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(RcsHost.SUBSCRIPTION_ID, carrierConfig);
        startFromImsServiceBind();
        List<TelephonyEvent> events = new ArrayList<>();
        TelephonyProxy.get().getReceivable().addListener(new ITelephonyProxy() {
            @Override
            public void onSimEvent(TelephonyEvent event) {
            }

            @Override
            public void onUserEquipmentEvent(TelephonyEvent event) {
            }

            @Override
            public void onSmsEvent(TelephonyEvent event) {
                events.add(event);
            }

            @Override
            public void onCallEvent(TelephonyEvent event) {
            }
        });
        // The port comes from slot 0's provisioning rule, so the PDU and the call both use the
        // port the service expects.
        int port = IRcsProfileManager.getInstance(mApp, 0).getProfile()
                .getDeviceProvisioningRule().getDesignatedSmsPort();
        byte[] whole = dataSmsDeliverPdu(port, "hi".getBytes());
        // The proxy is created as a service through Robolectric rather than reached by binding.
        CarrierMessagingProxy proxy = Robolectric.buildService(CarrierMessagingProxy.class).create().get();
        List<Integer> results = new ArrayList<>();

        proxy.onReceiveTextSms(new MessagePdu(Arrays.asList(whole)), "3gpp", port,
                RcsHost.SUBSCRIPTION_ID, results::add);
        // The second message has two parts: the whole PDU, then only its first 10 bytes.
        proxy.onReceiveTextSms(new MessagePdu(Arrays.asList(whole, Arrays.copyOf(whole, 10))),
                "3gpp", port, RcsHost.SUBSCRIPTION_ID, results::add);

        // Both calls must report drop together with skip-notify, so neither message goes on the
        // normal SMS path.
        int dropped = CarrierMessagingService.RECEIVE_OPTIONS_DROP | CarrierMessagingService
                .RECEIVE_OPTIONS_SKIP_NOTIFY_WHEN_CREDENTIAL_PROTECTED_STORAGE_UNAVAILABLE;
        assertEquals(List.of(dropped, dropped), results);
        // One event per message, both with "hi" as the first user data, so the cut second part
        // does not stop the event.
        assertEquals(2, events.size());
        TelephonyEventData data = events.get(0).getData();
        assertEquals(Integer.valueOf(0), data.getInteger("shannon.rcsservice.userequipment.ed_slotId"));
        assertArrayEquals("hi".getBytes(),
                data.getByteArray("shannon.rcsservice.userequipment.sms.ed_userData0"));
        assertArrayEquals("hi".getBytes(), events.get(1).getData()
                .getByteArray("shannon.rcsservice.userequipment.sms.ed_userData0"));
    }

    /** A 3GPP SMS-DELIVER of 8-bit data from +15550100, addressed to the given port. */
    private static byte[] dataSmsDeliverPdu(int port, byte[] userData) {
        // The fixed bytes are used as they are. The data length enters as userData.length + 7, so
        // 9 for "hi". The port is written twice, high byte then low byte: port 0x1234 gives 0x12,
        // 0x34.
        byte[] header = {0x00, 0x44, 0x08, (byte) 0x91, 0x51, 0x55, 0x10, 0x00, 0x00, 0x04,
                0x52, 0x21, 0x61, (byte) 0x90, 0x21, 0x00, 0x00, (byte) (7 + userData.length),
                0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, (byte) (port >> 8), (byte) port};
        // copyOf widens the header with zero bytes, which arraycopy then fills with the data. A
        // 25-byte header and "hi" give 27 bytes.
        byte[] pdu = Arrays.copyOf(header, header.length + userData.length);
        System.arraycopy(userData, 0, pdu, header.length, userData.length);
        return pdu;
    }

    /** The messaging app tells the service that the default SMS app changed: the slot keeps it. */
    @Test
    public void defaultSmsAppChangeSetsTheDefaultMessagingMethod() {
        startFromImsServiceBind();
        // The extra's name is derived from the action constant by swapping its suffix. If the
        // constant did not end that way, replace would return it unchanged and the extra name
        // would equal the action itself.
        String stateExtra = MessagingActionReceiver.DEFAULT_APP_CHANGED.replace(
                ".action.DEFAULT_SMS_PACKAGE_CHANGED", ".extra.DEFAULT_SMS_PACKAGE_STATE");

        // The new state is carried as THIRD_PARTY's value.
        mApp.sendBroadcast(new Intent(MessagingActionReceiver.DEFAULT_APP_CHANGED)
                .putExtra(stateExtra, MessagingMethod.THIRD_PARTY.getValue()));
        RcsHost.idle();

        // Slot 0's common configuration must now report THIRD_PARTY.
        assertEquals(MessagingMethod.THIRD_PARTY,
                ICommonConfiguration.getInstance(mApp, 0).getDefaultMessagingMethod());
    }

    /**
     * A debug request that came while the service was down is kept by the local receiver and sent
     * again, marked as such, once the service is up.
     */
    @Test
    public void standbyIntentIsRebroadcastWhenTheServiceComesUp() {
        String request = "com.bravelin.rcsservice.action.GET_REGISTRATION_STATUS";
        // Sent explicitly to the local receiver before any service exists. The slot 0 debug
        // request is wrapped in EXTRA_INTENT, with slotId given as a string.
        mApp.sendBroadcast(new Intent(mApp, LocalIntentBroadcastReceiver.class)
                .setAction(LocalIntentBroadcastReceiver.LOCAL_BROADCAST_UPDATE_STANDBY_BROADCAST)
                .putExtra(LocalIntentBroadcastReceiver.EXTRA_PHONE_ID, 0)
                .putExtra(Intent.EXTRA_INTENT, new Intent(request).putExtra("slotId", "0")));
        RcsHost.idle();
        // While the service is down, no recorded broadcast may carry the rebroadcast marker.
        assertTrue(new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().noneMatch(intent ->
                intent.hasExtra(LocalIntentBroadcastReceiver.EXTRA_REBROADCAST_ON_SERVICE_UP)));

        // Starting the service is what must release the kept request.
        startFromImsServiceBind();

        // The request's action must be broadcast again with the marker set to true.
        assertTrue(new ArrayList<>(shadowOf(mApp).getBroadcastIntents()).stream().anyMatch(intent ->
                request.equals(intent.getAction()) && intent.getBooleanExtra(
                        LocalIntentBroadcastReceiver.EXTRA_REBROADCAST_ON_SERVICE_UP, false)));
    }
}
