/*
 * Holds one call composer payload: subject, location, composer id, picture url, importance flag,
 * and whether an importance value was received. The decoder fills it field by field, the encoder
 * reads it, and setData fills every field except the validity flag.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import android.location.Location;

public class CallComposerData {
    private String mSubject;
    private Location mLocation;
    /* By default Importance is set to non-important */
    private boolean mIsImportant = false;
    /**
     * True only when decoded XML carried an importance element. setData leaves it unchanged, so
     * callers building outgoing data never set it.
     */
    private boolean mIsImportanceValid;
    private String mComposerId;
    /**
     * Holds the picture url. The decoder reads it from the picture element's url attribute, and
     * the encoder writes it back there.
     */
    private String mImageFqdn;

    public CallComposerData() { }

    public boolean isImportanceValid() {
        return mIsImportanceValid;
    }

    public void setIsImportanceValid(boolean isImportanceValid) {
        this.mIsImportanceValid = isImportanceValid;
    }

    public String getComposerId() {
        return mComposerId;
    }

    public void setComposerId(String composerId) {
        this.mComposerId = composerId;
    }

    public void setData(String subject, Location location, String composerId, String imageFqdn,
            boolean isImportant) {
        this.mSubject = subject;
        this.mLocation = location;
        this.mComposerId = composerId;
        this.mImageFqdn = imageFqdn;
        this.mIsImportant = isImportant;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public boolean isImportant() {
        return mIsImportant;
    }

    public void setIsImportant(boolean isImportant) {
        this.mIsImportant = isImportant;
    }

    public String getImageFqdn() {
        return mImageFqdn;
    }

    public void setImageFqdn(String imageFqdn) {
        this.mImageFqdn = imageFqdn;
    }


}
