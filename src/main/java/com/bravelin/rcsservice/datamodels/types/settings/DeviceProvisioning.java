/*
 * Names the two settings keys of the "DeviceProvisioning" category; getCategoryPath returns that
 * same string from every constant, CATEGORY_PATH itself included.
 */
package com.bravelin.rcsservice.datamodels.types.settings;

public enum DeviceProvisioning implements ISettingsConstant {
    CATEGORY_PATH("DeviceProvisioning"),
    HTTP_SERVER_FQDN("ServerFqdn"),
    PCSCF_FQDN("PcscfFqdn");

    private final String mPath;

    DeviceProvisioning(String path) {
        mPath = path;
    }

    public String getCategoryPath() {
        return DeviceProvisioning.CATEGORY_PATH.getPath();
    }

    public String getPath() {
        return mPath;
    }
}
