/*
 * Constants for the generic EAP header: a one-byte code, a one-byte identifier and a two-byte
 * length make up the 4-byte HEADER_LENGTH, followed by a one-byte method type.
 */
package com.bravelin.rcsservice.datamodels.eap;

public interface EapContracts {
    int TRANSMIT_TYPE_NOTIFICATION = 2;
    int TRANSMIT_TYPE_IDENTITY = 1;
    int TRANSMIT_TYPE_NAK = 3;
    int TRANSMIT_TYPE_MD5_CHALLENGE = 4;
    int TRANSMIT_TYPE_ONE_TIME_PASSWORD = 5;
    int TRANSMIT_TYPE_GENERIC_TOKEN_CARD = 6;

    int HEADER_LENGTH = 4;

    int CODE_REQUEST = 1;
    int CODE_RESPONSE = 2;
    int CODE_SUCCESS = 3;
    int CODE_FAILED = 4;
    /**
     * Start and end reuse codes 1 and 4, the first and last defined codes.
     */
    int CODE_START = 1;
    int CODE_END = 4;
    int TYPE_NONE = 0;

    int CODE_LENGTH_BYTE = 1;
    int IDENTIFIER_LENGTH_BYTE = 1;
    int PACKET_LENGTH_BYTE = 2;
    int TRANSMIT_TYPE_LENGTH_BYTE = 1;
}
