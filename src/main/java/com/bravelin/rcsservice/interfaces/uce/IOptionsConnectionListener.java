/*
 * Receives events from an options connection: status changes with the remote URI, incoming
 * capability requests with their request id, and responses with capability info, a SIP code and a
 * reason phrase.
 */
package com.bravelin.rcsservice.interfaces.uce;

import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.UserOptionsCapabilityInfo;

public interface IOptionsConnectionListener {
     /**
      * The only status callback here that also carries the remote URI.
      */
     void onCmdStatusChanged(long requestId, CmdStatus status, String remoteUri);
     void onOptionsIncomingRequestReceived(long reqId, CmdStatus status, String remoteUri, UserOptionsCapabilityInfo capInfo);
     void onOptionsResponse(CmdStatus status, UserOptionsCapabilityInfo capInfo, int sipResCode, String reasonPhrase);
}
