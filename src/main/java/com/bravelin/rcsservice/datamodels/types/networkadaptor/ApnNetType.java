/*
 * Describes each APN network type by name, capability number, category, registration type and a
 * registrable flag. It also resolves a type from an APN name.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum ApnNetType {
    APN_IMS("IMS", 4, 2, 3, true),
    APN_EMERGENCY("EMERGENCY", 10, 1, 1, true),
    APN_INTERNET("INTERNET", 12, 0, 255, true),
    APN_CBS("CBS", 5, 0, 255, true),
    APN_XCAP("SUPL", 1, 0, 255, true),
    APN_RCS_INTERNET("INTERNET", 12, 3, 2, true),
    APN_ALL("ALL",0, 255, 255, false),
    /**
     * UNKNOWN carries Integer.MAX_VALUE as capability and 256 as category, both outside the 0..255
     * range that the other entries use.
     */
    UNKNOWN("UNKNOWN",Integer.MAX_VALUE, 256, 255, false);

    private final String mApnName;
    private final int mCapability;
    private final int mApnCategory;
    private final int mRegType;
    private final boolean mRegistrable;

    private ApnNetType(
            String apnName, int capability, int apnCategory, int regType, boolean isReg){
        mApnName = apnName;
        mCapability = capability;
        mApnCategory = apnCategory;
        mRegType = regType;
        mRegistrable = isReg;
    }

    public String getApnName(){
        return mApnName;
    }

    public int getCapability(){
        return mCapability;
    }

    public int getApnCategory(){return mApnCategory;}

    public int getRegType(){return mRegType;}

    public boolean isRegistrable(){return mRegistrable;}

    /**
     * Matches names case-insensitively and returns the first constant in declaration order.
     * APN_INTERNET and APN_RCS_INTERNET both hold the name INTERNET, so "internet" resolves to
     * APN_INTERNET and this method never returns APN_RCS_INTERNET. A null or unmatched name gives
     * UNKNOWN.
     */
    public static ApnNetType getEnum(String apnName){
        for (ApnNetType netType: ApnNetType.values()){
            if (netType.mApnName.equalsIgnoreCase(apnName)){
                return netType;
            }
        }
        return UNKNOWN;
    }
}
