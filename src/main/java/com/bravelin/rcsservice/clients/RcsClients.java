/*
 * Tracks which known RCS client apps are installed, in one static map shared by every caller, with
 * one ClientInfo per ClientType. checkAppInstallation asks the package manager about each enum
 * package name and passes every hit to add, which drops empty, unknown and already-present
 * packages before storing. isShannonTestApp and isMotorolaApp scan the stored entries, so both
 * report false until checkAppInstallation, add or putClientInfo has filled the map. putClientInfo,
 * removeClientInfo and clearClientInfoAll change the map directly, without add's checks or
 * logging.
 */
package com.bravelin.rcsservice.clients;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;

public class RcsClients {
    private static final String TAG = "[CLIE]";

    /**
     * Raw map from ClientType to ClientInfo; through add it holds at most one entry per type, the
     * first one registered.
     */
    private static final HashMap ClientsList = new HashMap();

    public static void checkAppInstallation(Context context) {
        if (context == null || context.getPackageManager() == null) {
            SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        for (ClientType clientType : ClientType.values()) {
            if (clientType != null) {
                try {
                    // Throws NameNotFoundException for a package that is not installed; the empty
                    // catch skips that type, so one missing app does not stop the loop.
                    PackageInfo packageInfo = packageManager.getPackageInfo(clientType.mPackageName, PackageManager.GET_ACTIVITIES);
                    add(packageInfo.packageName, packageInfo.versionName, packageInfo.applicationInfo.className);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
    }

    public static void add(String packageName, String packageVersion, String packageClassName) {
        if (packageName == null || packageName.length() < 1) {
            SLogger.dbg(TAG, -1, "add, packageName: " + packageName, LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        ClientType type = ClientType.getEnumByString(packageName);
        if (type == ClientType.UNKNOWN) {
            SLogger.dbg(TAG, -1, "add, type: " + type, LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        // The first registration of a type wins; a later add for the same package, even with a
        // different version, is ignored and not logged.
        if (ClientsList.containsKey(type)) {
            return;
        }

        SLogger.dbg(TAG, -1,
                "add, packageName: " + packageName + ", packageVersion: " + packageVersion + ", packageClassName: " + packageClassName,
                LoggerTopic.MODULE);

        ClientsList.put(type, new ClientInfo(packageName, packageVersion, packageClassName));
        printClientsList();
    }

    /**
     * An unrecognized name maps to UNKNOWN, so this removes only an entry stored under UNKNOWN,
     * which add never creates.
     */
    public void remove(String packageName) {
        SLogger.dbg(TAG, -1, "remove, packageName: " + packageName);
        remove(ClientType.getEnumByString(packageName));
    }

    public void remove(ClientType type) {
        SLogger.dbg(TAG, -1, "remove: " + type, LoggerTopic.MODULE);
        ClientsList.remove(type);
        printClientsList();
    }

    private static void printClientsList() {
        for (java.util.Iterator iterator = ClientsList.values().iterator(); iterator.hasNext();) {
            ClientInfo info = (ClientInfo) iterator.next();
            SLogger.dbg(TAG, -1, "RCS " + info.toString(), LoggerTopic.MODULE);
        }
    }

    public static boolean isShannonTestApp() {
        for (java.util.Iterator iterator = ClientsList.values().iterator(); iterator.hasNext();) {
            ClientInfo info = (ClientInfo) iterator.next();
            // The type is derived again from the stored package name, not taken from the map key,
            // so an entry stored with putClientInfo matches by its package name.
            ClientType type = ClientType.getEnumByString(info.getPackageName());
            if (ClientType.SHANNON.equals(type)) {
                SLogger.dbg(TAG, -1, "ShannonTestApp Installed.", LoggerTopic.MODULE);
                return true;
            }
        }
        return false;
    }

    public static boolean isMotorolaApp() {
        for (java.util.Iterator iterator = ClientsList.values().iterator(); iterator.hasNext();) {
            ClientInfo info = (ClientInfo) iterator.next();
            ClientType type = ClientType.getEnumByString(info.getPackageName());
            if (ClientType.MOTOROLA.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Overwrites any existing entry for the type and skips add's checks on the package name and
     * type.
     */
    public static void putClientInfo(ClientType type, ClientInfo clientInfo) {
        ClientsList.put(type, clientInfo);
    }

    public static void removeClientInfo(ClientType type) {
        ClientsList.remove(type);
    }

    public static void clearClientInfoAll() {
        ClientsList.clear();
    }

    public enum ClientType {
        UNKNOWN("Unknown"),
        SHANNON("com.bravelin.rcs.client"),
        MOTOROLA("com.motorola.messaging"),
        DIALER("com.android.dialer");

        String mPackageName = "";

        private ClientType(String packageName) {
            mPackageName = packageName;
        }

        /**
         * Exact, case-sensitive match against every constant in declaration order; a null or
         * unmatched name yields UNKNOWN, since equals with a null argument is false.
         */
        public static ClientType getEnumByString(String packageName) {
            for (ClientType e : ClientType.values()) {
                if (e.mPackageName.equals(packageName)) {
                    return e;
                }
            }
            return UNKNOWN;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }
}
