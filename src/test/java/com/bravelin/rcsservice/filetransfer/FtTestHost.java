package com.bravelin.rcsservice.filetransfer;

import android.app.Application;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.compatibility.ConfPathHelper;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.registration.RegistrationTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stubs.ftserver.FtContentServer;
import stubs.host.RcsHost;

/**
 * What the file transfer tests share beside MsrpSessionTest's SIM, registration and loopback
 * network: the content server setting, a client's file and the client's side of a binder.
 */
public final class FtTestHost {
    public static final String ME = "sip:+15550100@ims.example.org";

    private FtTestHost() {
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


    /**
     * Runs the main looper and the service's inner handler until the condition holds; a transfer
     * takes several exchanges with the modem, the MSRP peer and the content server.
     */
    public static void runUntil(BooleanSupplier condition) {
        RegistrationTest.runUntil(condition, 60000);
    }
}
