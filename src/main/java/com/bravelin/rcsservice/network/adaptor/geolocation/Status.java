/*
 * Maps the four-byte status codes read by RilIndGlGeoPullAuthMt to constants; getEnum scans
 * linearly, so getEnum(3) yields FAIL_ACK_FOR_200OK and an unknown code yields null.
 */
package com.bravelin.rcsservice.network.adaptor.geolocation;

public enum Status {
    USER_ACCEPT_PULL_REQ(0x00000000),
    USER_REJECT_PULL_REQ(0x00000001),
    SUCCESS_ACK_FOR_200OK(0x00000002),
    FAIL_ACK_FOR_200OK(0x00000003);

    private final int mCode;
    Status(int code){
        mCode = code;
    }

    public int getCode(){
        return mCode;
    }

    public static Status getEnum(int code){
        for (Status e : Status.values()) {
            if (e.getCode() == code){
                return e;
            }
        }
        return null;
    }
}
