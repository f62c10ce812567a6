package com.bravelin.rcsservice.network.adaptor.geolocation;

public enum GeolocAdaptor$OperationType {
    GEOLOC_PUSH_TYPE((byte) 0),
    GEOLOC_PULL_TYPE((byte) 1);

    private final byte mCode;
    private GeolocAdaptor$OperationType(byte code) {
        mCode = code;
    }

    public byte getCode() {
        return mCode;
    }

    /**
     * Decodes the one-byte operation field. Anything other than 0 (push) or 1 (pull) gives null.
     */
    public static GeolocAdaptor$OperationType getEnum(byte code) {
        for (GeolocAdaptor$OperationType e : GeolocAdaptor$OperationType.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }
}
