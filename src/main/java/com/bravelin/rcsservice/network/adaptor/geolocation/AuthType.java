/*
 * Maps the one-byte geolocation pull authorisation codes 0 to 2 to constants; getEnum scans every
 * value and returns null for any other byte.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

public enum AuthType {
    GEOPULL_AUTH_IND((byte)0),
    GEOPULL_AUTH_CFM((byte)1),
    GEOPULL_AUTH_ACK((byte)2);

    private final byte mCode;
    AuthType(byte code){
        mCode = code;
    }

    public byte getCode(){
        return mCode;
    }

    public static AuthType getEnum(byte code){
        for (AuthType e : AuthType.values()) {
            if (e.getCode() == code){
                return e;
            }
        }
        return null;
    }
}
