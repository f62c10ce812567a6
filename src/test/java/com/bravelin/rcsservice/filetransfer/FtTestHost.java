package com.bravelin.rcsservice.filetransfer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.ShannonRcsService;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.connection.ApnInfo;
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.compatibility.ConfPathHelper;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;


import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.ftserver.FtContentServer;
import stubs.host.RcsHost;
import stubs.ims.ImsServiceApp;

/**
 * What the file transfer tests share: the slot's SIM and registration, the loopback network, the
 * content server setting, a client's file and the client's side of a binder.
 */
public final class FtTestHost {
    public static final String ME = "sip:+15550100@ims.example.org";

    private FtTestHost() {
    }

    /** The SIM of slot 0 (subscription 1) is loaded: the slot's RCS profile follows from it. */
    public static void loadSim() {
        for (String state : new String[]{"READY", "LOADED"}) {
            TelephonyProxy.get().getNotifiable().notifySimEvent(() -> {
                TelephonyEvent event = new TelephonyEvent(TelephonyEvent.Sim.EVENT_SIM_STATE_CHANGED);
                TelephonyEventData data = new TelephonyEventData();
                data.putInteger("shannon.rcsservice.userequipment.ed_slotId", 0);
                data.putInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId", 1);
                data.putString("shannon.rcsservice.userequipment.sim.ed_simState", state);
                data.putString("shannon.rcsservice.userequipment.sim.ed_mcc", "001");
                data.putString("shannon.rcsservice.userequipment.sim.ed_mnc", "01");
                data.putString("shannon.rcsservice.userequipment.sim.ed_imsi", "001010123456789");
                data.putString("shannon.rcsservice.userequipment.sim.ed_impi",
                        "001010123456789@ims.example.org");
                data.putStringArray("shannon.rcsservice.userequipment.sim.ed_impus",
                        new String[]{ME});
                data.putString("shannon.rcsservice.userequipment.sim.ed_imei", "490154203237518");
                data.putString("shannon.rcsservice.userequipment.sim.ed_msisdn", "+15550100");
                data.putString("shannon.rcsservice.userequipment.sim.ed_domain", "ims.example.org");
                event.setData(data);
                return event;
            });
        }
        runUntil(() -> true);
    }

    /** The IMS app registers on the non-EPC Wi-Fi APN (RCS over Wi-Fi). */
    public static ImsServiceApp registerOverWifi(Application app) {
        shadowOf(app).grantPermissions("android.permission.READ_PRIVILEGED_PHONE_STATE");
        ImsServiceApp ims = new ImsServiceApp(app, 0, ME);
        assertTrue(ims.start(ApnInfo.TYPE_NON_EPC_INTEGRATED_WIFI, false));
        IRcsRegistration registration = IRcsRegistration.getInstance(app, 0);
        runUntil(() -> registration.isRegistered() && ims.isFinalReady());
        return ims;
    }

    /**
     * The Wi-Fi network the device is on, whose address is loopback: each network callback
     * registered for it is told it is available, as ConnectivityManager does for a network up.
     */
    public static Thread announceWifiOnLoopback(Application app) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.clearAllNetworks();
        Network network = ShadowNetwork.newInstance(100);
        shadow.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadow.setNetworkCapabilities(network, capabilities);
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        shadow.setLinkProperties(network, linkProperties);

        Thread announcer = new Thread(() -> {
            Set<ConnectivityManager.NetworkCallback> told = new HashSet<>();
            while (!Thread.currentThread().isInterrupted()) {
                for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
                    if (told.add(callback)) {
                        callback.onAvailable(network);
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "network-announcer");
        announcer.setDaemon(true);
        announcer.start();
        return announcer;
    }

    /** The content server, as the settings screen's test feature stores it. */
    public static void pointAtContentServer(Application app, FtContentServer server) {
        IConfPersistAccessible settings = IConfPersistManager.getInstance(app, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings,
                FtHttp.CONTENT_SERVER_FQDN), server.getUrl());
    }

    /**
     * The content server account, as provisioning stores it (IM/ftHTTPCSURI, ftHTTPCSUser,
     * ftHTTPCSPwd): with it the slot is authorized for file transfer over HTTP.
     */
    public static void provisionContentServer(Application app, FtContentServer server,
            String user, String password) throws Exception {
        IChatRule rule = IRcsProfileManager.getInstance(app, 0).getProfile().getChatServiceRule();
        IConfPersistAccessible config = IConfPersistManager.getInstance(app, 0)
                .getAccessInterface();
        config.setValue(ConfPathHelper.buildPath(rule, "IM", "ftHTTPCSURI"), server.getUrl());
        config.setValue(ConfPathHelper.buildPath(rule, "IM", "ftHTTPCSUser"), user);
        config.setValue(ConfPathHelper.buildPath(rule, "IM", "ftHTTPCSPwd"), password);
    }

    /** A test-feature setting, as the settings screen stores it. */
    public static void setTestFeature(Application app, ISettingsConstant key, String value) {
        IConfPersistAccessible settings = IConfPersistManager.getInstance(app, 0)
                .getAccessInterface();
        settings.setValue(SettingsUtil.buildTestFeatureConfPath(settings, key), value);
    }

    /** A file of the client app's, with random content. */
    public static Uri clientFile(Application app, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File dir = new File(app.getDataDir(), "client");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    public static byte[] bytesOf(Uri file) throws Exception {
        return Files.readAllBytes(new File(file.getPath()).toPath());
    }

    /** The service's binder as a client in another process holds it. */
    public static IBinder fromClient(IBinder service) {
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

    /** The service's singletons outlive a test's Application: the next test starts anew. */
    public static void clearSingletons() {
        RcsHost.reset();
    }

    /**
     * Runs the main looper and the service's inner handler until the condition holds; a transfer
     * takes several exchanges with the modem, the MSRP peer and the content server.
     */
    public static void runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShannonRcsService.getInnerHandler().getLooper()).idle();
            Thread.yield();
        }
    }
}
