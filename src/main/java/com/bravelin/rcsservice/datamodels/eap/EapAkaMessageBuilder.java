package com.bravelin.rcsservice.datamodels.eap;


class EapAkaMessageBuilder extends EapPacketBuilderBase {
    private int mSubType;

    EapAkaMessageBuilder() {
        // EAP-AKA method type
        mType = EapAkaContracts.TRANSMIT_TYPE_EAP_AKA;
    }

    /**
     * Set EAP data based on type.
     *
     * @param type Type ID of data.
     * @param data EAP data
     * @return Current Builder instance used to construct {@link EapPacket}
     */
    @Override
    public EapPacketBuilder appendTypeData(int type, byte[] data) {
        // Each call appends a new attribute, so call order is attribute order and repeated types
        // are all kept. The data array is stored, not copied.
        EapData eapData = new EapAkaAttribute();
        eapData.mType = type;
        eapData.mData = data;
        mData.add(eapData);
        return this;
    }

    /**
     * Set an extended field defined by subclasses for customized usage.
     *
     * @param key   An unique name of an extended field.
     * @param value Value of an extended field.
     * @return Current Builder instance used to construct an {@link EapPacket}
     */
    @Override
    public EapPacketBuilder appendExtendedField(String key, Object value) {
        try {
            // Only this key is recognised. Any other key is ignored and the builder is still
            // returned.
            if ("eap.aka.subtype".equals(key)) {
                // Unboxing cast: a non-Integer value throws ClassCastException, handled below. A
                // null value throws NullPointerException, which is not caught.
                mSubType = (int) value;
            }
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Invalid data type for " + key);
        }
        return this;
    }

    /**
     * Construct an EAP packet {@link EapPacket} from input parameters.
     *
     * @return EAP packet {@link EapPacket}
     */
    @Override
    public EapPacket build() {
        EapAkaMessage eapAkaMessage = new EapAkaMessage();
        prepareDefaultEapHeaderAndData(eapAkaMessage);
        // The sub-type is 0 unless it was set through appendExtendedField.
        eapAkaMessage.setSubType(mSubType);
        return eapAkaMessage;
    }
}
