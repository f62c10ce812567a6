/*
 * Plain mutable holder for one decoded resource of a resource list. Unlike PresResInfo, it is not
 * Parcelable, and it holds a ResourceInstanceInfo.
 */
package com.bravelin.rcsservice.uce;

/**
 * One resource of an RLMI document: its URI, display name and instance.
 */
public class ResourceInfo {
    private String mResUri;
    private String mDisplayName;
    private ResourceInstanceInfo mInstanceInfo;

    public String getResUri() {
        return mResUri;
    }

    public void setResUri(String resUri) {
        mResUri = resUri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public ResourceInstanceInfo getInstanceInfo() {
        return mInstanceInfo;
    }

    public void setInstanceInfo(ResourceInstanceInfo instanceInfo) {
        mInstanceInfo = instanceInfo;
    }

    @Override
    public String toString() {
        // Leaves out the display name. The instance part comes from ResourceInstanceInfo.toString,
        // or prints "null" when no instance is set.
        return "uri: " + mResUri + ", instance: " + mInstanceInfo;
    }
}
