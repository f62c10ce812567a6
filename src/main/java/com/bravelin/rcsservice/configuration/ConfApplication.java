package com.bravelin.rcsservice.configuration;

/**
 * A class for storing Application Management Objects.
 */
public class ConfApplication extends ConfCharacteristic {
    // Application Management Object tag in Connectivity Configuration
    // Document.
    public static final String CHARACTERISTIC_NAME = "APPLICATION";

    // Parameter names in Application Management Object.
    public static final String PARM_NAME_APPID = "AppID";
    public static final String PARM_NAME_NAME = "Name";
    public static final String PARM_NAME_APPREF = "AppRef";

    private String mAppId;
    private String mName;
    private String mAppRef;

    /**
     * Creates ConfApplication with the given arguments.
     */
    public ConfApplication(String name) {
        super(name);
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public String getName() {
        // Falls back to the characteristic type given at construction when no Name parm was read,
        // so this returns null only if that type was null.
        if (mName == null) {
            return super.getName();
        } else {
            return mName;
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAppRef() {
        return mAppRef;
    }

    public void setAppRef(String appRef) {
        mAppRef = appRef;
    }

    /**
     * Checks if the application ID and application reference is not null.
     */
    public boolean isInitialized() {
        // Name is optional and does not count here; the factory stops reading parms once AppID and
        // AppRef are both set.
        return (mAppId != null) && (mAppRef != null);
    }

    @Override
    protected ConfPath.Builder getPathInternal(ConfPath.Builder builder) {
        // The path holds only the AppID, with no parent segments and no type, unlike
        // ConfCharacteristic.
        return builder.append(mAppId);
    }
}
