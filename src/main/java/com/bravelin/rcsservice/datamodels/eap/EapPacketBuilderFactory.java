/*
 * Creates a new builder on each call, choosing the default or the EAP-AKA implementation by
 * selector. The selectors are 0 and 1, not the EAP method type codes.
 */
package com.bravelin.rcsservice.datamodels.eap;

public class EapPacketBuilderFactory {

    public static final int DEFAULT = 0;
    public static final int EAP_AKA = 1;

    public static EapPacketBuilder getBuilder(int type) {
        EapPacketBuilderBase builder;
        switch (type) {
            case DEFAULT -> {
                builder = new EapPacketDefaultBuilder();
            }
            case EAP_AKA -> {
                builder = new EapAkaMessageBuilder();
            }
            // Any other selector, including 23, throws IllegalStateException.
            default -> throw new IllegalStateException("Unexpected value: " + type);
        }
        return builder;
    }
}
