package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.deviceprovisioning.DeviceProvisioningService;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;
import com.bravelin.rcsservice.uce.ShannonUceService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;

import stubs.ims.ImsSimDatabaseProvider;
import stubs.keystore.AndroidKeyStoreProvider;

/**
 * Stands for the Android system around the RCS service, on Robolectric: the IMS app's provider
 * and the keystore are in place, the services of the app that the code binds (and the IMS app
 * binds) answer with the binders they give, slot 0 holds a loaded SIM card (telephony's part of
 * which ShadowSimCard stands for), telephony binds the ImsService, and each service that is
 * started is created and started, as Android does.
 */
public final class RcsHost {
    public static final int SUBSCRIPTION_ID = 1;
    public static final String MCC = "001";
    public static final String MNC = "01";
    public static final String IMSI = MCC + MNC + "0123456789";
    private final Application mApp;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

    public RcsHost(Application app) {
        mApp = app;
    }

    /** Binds the ImsService as telephony does and runs what that starts; returns the RCS service. */
    public ShannonRcsService start() {
        AndroidKeyStoreProvider.install();
        // the device's SIM, in slot 0, carries the data subscription
        ShadowSubscriptionManager.setActiveDataSubscriptionId(SUBSCRIPTION_ID);
        insertSim();
        Robolectric.setupContentProvider(ImsSimDatabaseProvider.class,
                ImsSimDatabaseProvider.AUTHORITY);
        answerBind(DeviceProvisioningService.class, new Intent(mApp, DeviceProvisioningService.class));
        answerBind(ShannonUceService.class, new Intent(ShannonUceService.class.getName())
                .setComponent(new ComponentName(mApp, ShannonUceService.class)));

        Robolectric.buildService(ShannonRcsServiceProxy.class).create();
        for (Intent started = shadowOf(mApp).getNextStartedService(); started != null;
                started = shadowOf(mApp).getNextStartedService()) {
            controller(started).startCommand(0, 1);
            idle();
        }
        ShannonRcsService service =
                (ShannonRcsService) mServices.get(ShannonRcsService.class.getName()).get();
        // the IMS app binds each slot's registration
        for (int slot = 0; slot < 2; slot++) {
            Intent intent = new Intent(ShannonRcsService.class.getName() + slot)
                    .setPackage(mApp.getPackageName());
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(mApp, ShannonRcsService.class), service.onBind(intent));
        }
        return service;
    }

    /**
     * The loaded SIM card in slot 0, as telephony presents it to a privileged system app: the
     * active subscription, the slot's SIM state and the card's IMSI.
     */
    private void insertSim() {
        shadowOf(mApp).grantPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(SUBSCRIPTION_ID).setSimSlotIndex(0).setMcc(MCC).setMnc(MNC)
                        .buildSubscriptionInfo());
        TelephonyManager telephony = mApp.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_LOADED);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SUBSCRIPTION_ID, telephony);
    }

    /** Lets every looper of the process run what it has been given, as the device would. */
    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private void answerBind(Class<? extends Service> service, Intent intent) {
        Service created = controller(new Intent(mApp, service)).get();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(mApp, service), created.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> controller(Intent intent) {
        String name = intent.getComponent().getClassName();
        return mServices.computeIfAbsent(name, key -> {
            try {
                return Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(key), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
