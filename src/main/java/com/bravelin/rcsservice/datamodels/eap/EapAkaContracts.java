/*
 * Constants for building EAP-AKA packets: the method type 23, subtype codes, attribute type codes
 * and the byte width of each field. The generic EAP header constants come from EapContracts.
 */
package com.bravelin.rcsservice.datamodels.eap;

public interface EapAkaContracts extends EapContracts {
    int TRANSMIT_TYPE_EAP_AKA = 23;

    String FIELD_ID_SUBTYPE_INTEGER = "eap.aka.subtype";

    int SUBTYPE_LENGTH_BYTE = 1;
    int RESERVED_LENGTH_BYTE = 2;

    //RFC 4187
    int SUBTYPE_AKA_CHALLENGE = 1;
    int SUBTYPE_AKA_AUTHENTICATION_REJECT = 2;
    int SUBTYPE_AKA_SYNCHRONIZATION_FAILURE = 4;
    int SUBTYPE_AKA_IDENTITY = 5;
    int SUBTYPE_AKA_NOTIFICATION = 12;
    int SUBTYPE_AKA_RE_AUTHENTICATION = 13;
    int SUBTYPE_AKA_CLIENT_ERROR = 14;

    /**
     * Every attribute starts with a one-byte type and a one-byte length. The length counts 4-byte
     * units, which calculateAttributeLength converts to bytes.
     */
    int ATTRIBUTE_TYPE_LENGTH_BYTE = 1;
    int ATTRIBUTE_LENGTH_BYTE = 1;
    int ATTRIBUTE_RESERVED_LENGTH_BYTE = 2;

    int ATTRIBUTE_TYPE_END = 7;

    int ATTRIBUTE_TYPE_IDENTITY = 14;
    int ATTRIBUTE_TYPE_IDENTITY_LENGTH_BYTE = 2;

    int ATTRIBUTE_TYPE_RAND = 1;
    int ATTRIBUTE_TYPE_RAND_RESERVED = ATTRIBUTE_RESERVED_LENGTH_BYTE;

    int ATTRIBUTE_TYPE_AUTN = 2;
    int ATTRIBUTE_TYPE_AUTN_RESERVED = ATTRIBUTE_RESERVED_LENGTH_BYTE;

    int ATTRIBUTE_TYPE_MAC = 11;
    int ATTRIBUTE_TYPE_MAC_RESERVED = ATTRIBUTE_RESERVED_LENGTH_BYTE;

    int ATTRIBUTE_TYPE_PADDING = 6;

    int ATTRIBUTE_TYPE_RES = 3;
    int ATTRIBUTE_TYPE_RES_LENGTH_BYTE = 2;

    int ATTRIBUTE_TYPE_AUTS = 4;
    int ATTRIBUTE_TYPE_AUTS_LENGTH_BYTE = 2;
    /**
     * An AUTS length value of 4 becomes 16 bytes after conversion by calculateAttributeLength.
     */
    int ATTRIBUTE_TYPE_AUTS_LENGTH_VALUE_BYTE = 4;
}
