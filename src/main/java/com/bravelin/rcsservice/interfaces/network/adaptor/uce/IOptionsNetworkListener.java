/*
 * Callbacks for the OPTIONS capability exchange, each keyed by remote URI: command status changes,
 * responses to sent queries, and queries arriving from peers.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.uce;

import com.bravelin.rcsservice.datamodels.types.uce.OptionsMessageType;
import com.bravelin.rcsservice.uce.CmdStatus;

public interface IOptionsNetworkListener {
    void onCmdStatusChanged(CmdStatus status, String remoteUri);
    /**
     * Unlike the incoming query callback, this one also carries the SIP response code and reason
     * phrase.
     */
    void onOptionsResponseReceived(CmdStatus status, String remoteUri, String myUri, OptionsMessageType type, long capability, String sdpBody, int responseCode, String responseReason);
    void onOptionsIncomingCapabilityQueryReceived(CmdStatus status, String remoteUri, String myUri, OptionsMessageType type, long capability, String sdpBody);
}
