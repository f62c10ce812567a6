/*
 * Maps the IP version codes 1 and 2 to IPV4 and IPV6 with names, and treats any other code as
 * UNKNOWN.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

public enum IpConfigType {
    UNKNOWN(""    , -1),
    IPV4   ("IPV4", 1 ),
    IPV6   ("IPV6", 2 );

    private final String value;
    private final int index;

    IpConfigType(String val, int id) {
        value = val;
        index = id;
    }

    public String getString() {
        return value;
    }

    public int getValue() {
        return index;
    }

    /**
     * A linear scan over values(). An id with no match, such as 4, returns UNKNOWN.
     */
    public static IpConfigType getEnum(int id) {
        for (IpConfigType config : IpConfigType.values()) {
            if (config.getValue() == id) {
                return config;
            }
        }
        return UNKNOWN;
    }
}
