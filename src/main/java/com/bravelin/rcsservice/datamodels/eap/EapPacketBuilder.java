/*
 * Fluent contract for assembling an EAP packet: each setter and append returns the builder so
 * calls can be chained, and build produces the EapPacket.
 */
package com.bravelin.rcsservice.datamodels.eap;

import androidx.annotation.NonNull;

public interface EapPacketBuilder {
    EapPacketBuilder setCode(int code);
    EapPacketBuilder setType(int type);
    EapPacketBuilder setIdentifier(int identifier);
    EapPacketBuilder appendTypeData(int subType, byte[] data);
    EapPacketBuilder appendTypeData(EapData data);
    EapPacketBuilder appendExtendedField(@NonNull String fieldId, @NonNull Object fieldValue);
    EapPacket build();
}
