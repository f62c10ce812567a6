package com.bravelin.rcsservice.datamodels.useragent;

/**
 * An identifier (product or comment) of the User-Agent.
 *
 */
public abstract class UserAgentIdentifier {

    /**
     * Lets code tell products from comments without instanceof.
     */
    enum Type { PRODUCT, COMMENT }

    /**
     * Shared log tag; subclasses use it without declaring their own.
     */
    static final String TAG = "[DATM]";

    // ---Attributes--- //

    int mSlotId; //Identifies the SIM slot.

    // ---Constructor--- //
    public UserAgentIdentifier(int slotId) {
        // Used only as the slot for log calls.
        mSlotId = slotId;
    }

    // ---Abstract Methods--- //

    abstract Type getType();
} // End UserAgentIdentifier
