package com.bravelin.rcsservice.network.adaptor.geolocation;

public enum GeolocAdaptor$Status {
    SUCCESS((byte) 1),
    FAILURE((byte) 2);

    private final byte mCode;
    private GeolocAdaptor$Status(byte code) {
        mCode = code;
    }

    public byte getCode() {
        return mCode;
    }

    /**
     * Decodes the one-byte response status. Codes start at 1, so 0 and any unlisted byte give
     * null.
     */
    public static GeolocAdaptor$Status getEnum(byte code) {
        for (GeolocAdaptor$Status e : GeolocAdaptor$Status.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }
}
