/*
 * OPTIONS message kinds whose numeric codes overlap: 1 and 2 each stand for one outgoing and one
 * incoming kind. Two lookups resolve a code within one direction, falling back to UNKNOWN.
 */
package com.bravelin.rcsservice.datamodels.types.uce;

public enum OptionsMessageType {
    OUTGOING_REQUEST                (1),
    OUTGOING_RESPONSE               (2),
    INCOMING_RESPONSE               (1),
    INCOMING_REQUEST                (2),
    UNKNOWN                         (Integer.MAX_VALUE);

    public int mValue = 0;

    OptionsMessageType(int value) {
        mValue = value;
    }

    public int getValue() { return mValue; }

    /**
     * Checks only outgoing kinds: 1 gives OUTGOING_REQUEST, 2 gives OUTGOING_RESPONSE, any other
     * value gives UNKNOWN.
     */
    public static OptionsMessageType getOutGoingMessageEnum(int value){
        OptionsMessageType msgType = UNKNOWN;
        if (value == OUTGOING_REQUEST.getValue()) {
            msgType = OUTGOING_REQUEST;
        } else if (value == OUTGOING_RESPONSE.getValue()) {
            msgType = OUTGOING_RESPONSE;
        }
        return msgType;
    }

    /**
     * Incoming counterpart: 1 gives INCOMING_RESPONSE, 2 gives INCOMING_REQUEST, anything else
     * UNKNOWN.
     */
    public static OptionsMessageType getIncomingMessageEnum(int value){
        OptionsMessageType msgType = UNKNOWN;
        if (value == INCOMING_RESPONSE.getValue()) {
            msgType = INCOMING_RESPONSE;
        } else if (value == INCOMING_REQUEST.getValue()) {
            msgType = INCOMING_REQUEST;
        }
        return msgType;
    }
}
