/*
 * Relays the outcome of a capability publish. Command errors and the SIP response code and reason
 * go to the framework's PublishResponseCallback, skipped when no callback is held. The parsed
 * publication result is passed to the publisher and then to the capability rule.
 */
package com.bravelin.rcsservice.uce;

import android.telephony.ims.ImsException;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;

public class UcePublishCallback extends UceCallbackBase {
    private final PublisherPayloadBypass mPublisher;
    private final IUserCapabilityRule mRule;

    public UcePublishCallback(PublisherPayloadBypass publisher, IUserCapabilityRule rule, RcsCapabilityExchangeImplBase.PublishResponseCallback publishResponseCallback) {
        super(publishResponseCallback);
        this.mPublisher = publisher;
        this.mRule = rule;
    }

    public void onCommandError(int reason) {
        try {
            // The callback may be absent; in that case the error is dropped without a report.
            if (this.mListener != null) {
                ((RcsCapabilityExchangeImplBase.PublishResponseCallback) this.mListener).onCommandError(reason);
            }
        } catch (ImsException e) {
            e.printStackTrace();
        }
    }

    public void onSipResponseReceived(long listenerValidator, CmdStatus cmdStatus, SipResponse sipResponse) {
        try {
            if (this.mListener != null) {
                ((RcsCapabilityExchangeImplBase.PublishResponseCallback) this.mListener).onNetworkResponse(sipResponse.mCode, sipResponse.mReasonCode);
            }
        } catch (ImsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The publisher takes the publication info before the rule runs, and the rule is given that
     * same publisher together with the connection id and status.
     */
    public void onPublishResultReceived(int connectionId, long listenerValidator, CmdStatus cmdStatus, PublicationInfo publicationInfo) {
        this.mPublisher.onResponseReceived(publicationInfo);
        this.mRule.handlePublishResponse(connectionId, cmdStatus, this.mPublisher, publicationInfo);
    }
}
