package com.bravelin.rcsservice.network.adaptor.geolocation;

public enum GeolocAdaptor$Cause {

    NOT_SUPPORT_CAPABILITY((byte) 1),
    TIMEOUT((byte) 2),
    RECEIVE_REJECT_FROM_MT((byte) 3),
    BLOCK_BY_PULLBLOCK_TIMER((byte) 4);

    public byte mCode;
    private GeolocAdaptor$Cause(byte code) {
        mCode = code;
    }

    public byte getCode() {
        return mCode;
    }

    /**
     * Maps a response cause byte back to its constant. Codes start at 1, so 0 and any unlisted
     * byte give null.
     */
    public static GeolocAdaptor$Cause getEnum(byte code) {
        for (GeolocAdaptor$Cause e : GeolocAdaptor$Cause.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }

        return null;
    }
}
