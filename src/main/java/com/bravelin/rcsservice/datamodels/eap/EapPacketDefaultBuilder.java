/*
 * Adds raw byte arrays as payload chunks without any per-type handling: appendTypeData does not
 * use its type argument, and appendExtendedField changes nothing.
 */
package com.bravelin.rcsservice.datamodels.eap;

class EapPacketDefaultBuilder extends EapPacketBuilderBase {
    @Override
    public EapPacketBuilder appendTypeData(int type, byte[] payload) {
        EapData eapData = new EapData();
        eapData.mData = payload;
        mData.add(eapData);
        return this;
    }

    @Override
    public EapPacketBuilder appendExtendedField(String key, Object value) {
        return this;
    }
}
