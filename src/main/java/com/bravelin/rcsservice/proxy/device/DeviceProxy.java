/*
 * Gives one shared entry point for device details. Most getters delegate to an
 * AndroidBuildProperties instance created along with the singleton, and the current date is
 * formatted here. Only part of the properties interface is exposed.
 */
package com.bravelin.rcsservice.proxy.device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceProxy {

    /**
     * Created eagerly when the class is initialised, so getInstance needs no locking.
     */
    private static final DeviceProxy ourInstance = new DeviceProxy();

    public static DeviceProxy getInstance() {
        return ourInstance;
    }

    private final IDevicePropertiesProxy mProperties;

    private DeviceProxy() {
        mProperties = new AndroidBuildProperties();
    }

    public String getOperatingSystemName() {
        return mProperties.getOperatingSystemName();
    }

    public String getOperatingSystemVersion() {
        return mProperties.getOperatingSystemVersion();
    }

    public String getReleaseVersion() {
        return mProperties.getReleaseVersion();
    }

    public String getIncrementalVersion() {
        return mProperties.getIncrementalVersion();
    }

    public String getProductName() {
        return mProperties.getProductName();
    }

    public String getBrandName() {
        return mProperties.getBrandName();
    }

    public String getDeviceName() {
        return mProperties.getDeviceName();
    }

    public String getModelName() {
        return mProperties.getModelName();
    }

    public String getCurrentDate() {
        // A new formatter on each call avoids sharing a SimpleDateFormat between threads.
        // Locale.US keeps the digits ASCII, and the date comes out as year-month-day in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public String getManufacturer() {
        return mProperties.getManufacturer();
    }
}
