/*
 * Collects EAP header values and payload chunks through chained setters and lets subclasses copy
 * them into a packet with prepareDefaultEapHeaderAndData. The base build returns null, so a
 * concrete builder has to override build to produce a packet.
 */
package com.bravelin.rcsservice.datamodels.eap;

import com.bravelin.rcsservice.uce.TimeConverter;

import java.util.ArrayList;
import java.util.List;

abstract class EapPacketBuilderBase implements EapPacketBuilder {

    protected int mCode;
    protected int mType;
    protected int mIdentifier;
    protected List mData = new ArrayList();
    /**
     * Records that setIdentifier was called, so an explicit 0 is kept instead of being replaced by
     * a generated value.
     */
    protected boolean mHasUserIdentifier;

    @Override
    public EapPacketBuilder setCode(int code) {
        mCode = code;
        return this;
    }

    @Override
    public EapPacketBuilder setType(int type) {
        mType = type;
        return this;
    }

    @Override
    public EapPacketBuilder setIdentifier(int identifier) {
        mIdentifier = identifier;
        mHasUserIdentifier = true;
        return this;
    }

    @Override
    public EapPacketBuilder appendTypeData(EapData data) {
        mData.add(data);
        return this;
    }

    protected void prepareDefaultEapHeaderAndData(EapPacket eapPacket) {
        eapPacket.setCode(mCode);
        eapPacket.setType(mType);
        if (mHasUserIdentifier) {
            eapPacket.setIdentifier(mIdentifier);
        } else {
            // Only used when setIdentifier was never called; encoding keeps just the low 8 bits of
            // whatever value is set.
            eapPacket.setIdentifier(TimeConverter.getByteKey());
        }
        // Hands over the builder's own list, so chunks appended through this builder afterwards
        // also appear in that packet.
        eapPacket.setTypeData(mData);
    }

    @Override
    public EapPacket build() {
        return null;
    }
}
