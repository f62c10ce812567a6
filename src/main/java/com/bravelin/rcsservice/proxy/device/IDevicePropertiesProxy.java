package com.bravelin.rcsservice.proxy.device;

/**
 * Source of the device and OS identity strings used by DeviceProxy. Every value is returned as a
 * String except the build time, and the SDK version is a String too.
 */
public interface IDevicePropertiesProxy {

    /**
     * Operating system name, like Android
     */
    String getOperatingSystemName();

    /**
     * Operating system version
     */
    String getOperatingSystemVersion();

    /**
     * Operating system release version
     */
    String getReleaseVersion();

    /**
     * Operating system incremental version
     */
    String getIncrementalVersion();

    /**
     * SDK version
     */
    String getSdkVersion();

    /**
     * The overall end product's name.
     */
    String getProductName();

    /**
     * The brand (e.g., carrier) the software is customized for, if any
     */
    String getBrandName();

    /**
     * The name of the industrial design.
     */
    String getDeviceName();

    /**
     * The name of the underlying board.
     */
    String getBoardName();

    /**
     * Manufacturer of the product/hardware.
     */
    String getManufacturer();

    /**
     * The end-user-visible name of the end product.
     */
    String getModelName();

    /**
     * Build time
     */
    long getBuildTime();

}
