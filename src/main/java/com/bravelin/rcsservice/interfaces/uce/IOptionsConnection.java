/*
 * Declares an OPTIONS capability exchange on a UCE connection. A caller can request a contact's
 * capabilities, optionally passing a callback for that request's response. It can answer incoming
 * requests with its own capability info or with an error. Listener events and the contact URI are
 * set on the connection.
 */
package com.bravelin.rcsservice.interfaces.uce;

import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.UceOptionsResponseCallback;
import com.bravelin.rcsservice.uce.UserOptionsCapabilityInfo;

public interface IOptionsConnection extends IUceConnection{
    void setListener(IOptionsConnectionListener listener);
    String getUri();
    void setUri(String contactUri);
    void requestContactCapability(CmdStatus cmdStatus, UserOptionsCapabilityInfo capInfo);
    void requestContactCapability(CmdStatus cmdStatus, UserOptionsCapabilityInfo capInfo, UceOptionsResponseCallback responseCallback);
    void respondWithUserCapability(CmdStatus cmdStatus, UserOptionsCapabilityInfo capInfo);
    /**
     * Error reply carries a SIP status code and a separate reason string.
     */
    void respondWithError(CmdStatus cmdStatus, String reqContactUri, int sipcode, String reason);
}
