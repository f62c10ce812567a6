/*
 * Supplies device and OS properties by reading constants from android.os.Build and returning each
 * value unchanged. The OS name is the one exception: it is the fixed string Android.
 */
package com.bravelin.rcsservice.proxy.device;

import android.os.Build;

public class AndroidBuildProperties implements IDevicePropertiesProxy {
    private static final String ANDROID_OS = "Android";

    @Override
    public String getOperatingSystemName() {
        return ANDROID_OS;
    }

    @Override
    public String getOperatingSystemVersion() {
        return android.os.Build.VERSION.BASE_OS;
    }

    @Override
    public String getReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getIncrementalVersion() {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    @Override
    public String getSdkVersion() {
        // SDK_INT is an int, so it is converted to text: API level 30 becomes "30".
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    @Override
    public String getProductName() {
        return android.os.Build.PRODUCT;
    }

    @Override
    public String getBrandName() {
        return android.os.Build.BRAND;
    }

    @Override
    public String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    @Override
    public String getBoardName() {
        return android.os.Build.BOARD;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getModelName() {
        return android.os.Build.MODEL;
    }

    @Override
    public long getBuildTime() {
        // Build.TIME is the build timestamp in milliseconds since the epoch, so it is returned as
        // a long rather than as text.
        return android.os.Build.TIME;
    }
}
