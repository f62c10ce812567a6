package com.android.ims;

import java.util.List;

/**
 * The platform's presence requests of an RCS app (android-all 15 no longer has them): served by
 * the platform's presence service, each returns the request id that the listener's answer
 * carries.
 */
public abstract class RcsPresence {
    public abstract int requestCapability(List<String> contacts, IRcsPresenceListener listener)
            throws RcsException;

    public abstract int requestAvailability(String contact, IRcsPresenceListener listener)
            throws RcsException;
}
