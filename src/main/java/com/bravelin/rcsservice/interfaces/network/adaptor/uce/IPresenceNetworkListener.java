/*
 * Callbacks for presence operations, each paired with a command status: publish results, subscribe
 * results with error text, notifications carrying subscription info, and plain SIP responses.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.uce;

import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.SipResponse;
import com.bravelin.rcsservice.uce.SubscriptionInfo;

public interface IPresenceNetworkListener {
    /**
     * Reports a status change alone, with no remote URI, unlike the OPTIONS listener.
     */
    void onCmdStatusChanged(CmdStatus status);
    void onPublishResultReceived(CmdStatus status, PublicationInfo publicationInfo);
    void onSubscribeResultReceived(CmdStatus status, SipResponse response, String errorText);
    void onNotifyReceived(CmdStatus status, SubscriptionInfo subscriptionInfo);
    void onSipResponseReceived(CmdStatus status, SipResponse response);
}
