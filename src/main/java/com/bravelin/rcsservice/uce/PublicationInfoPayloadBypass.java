/*
 * Holds a ready-made PIDF XML string and a UserCapInfo, both fixed in the constructor and returned
 * unchanged.
 */
package com.bravelin.rcsservice.uce;

public class PublicationInfoPayloadBypass extends PublicationInfo {
    private final String mPidfXml;
    private final UserCapInfo mDelegateCapInfo;

    public PublicationInfoPayloadBypass(String pidfXml, UserCapInfo delegateCapInfo) {
        this.mPidfXml = pidfXml;
        this.mDelegateCapInfo = delegateCapInfo;
    }

    public String getPidfXml() {
        return this.mPidfXml;
    }

    /**
     * Replaces the base-class result with the UserCapInfo given at construction.
     */
    @Override
    public UserCapInfo getDelegateCapInfo() {
        return this.mDelegateCapInfo;
    }
}
