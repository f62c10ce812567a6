/*
 * Forwards publish results from a presence connection to three parties in a fixed order. First the
 * ShannonRcsCapabilityExchange parent is told the publish state changed, then the
 * PublisherPayloadBypass publisher gets the response, and last the current user capability rule
 * handles it along with the command id and status. Subscribe results, notifications, status
 * changes and SIP responses are all ignored.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnectionListener;

import java.util.List;

public class PublishStatusChangeListener implements IPresenceConnectionListener {
    private final ShannonRcsCapabilityExchange mParent;
    private final PublisherPayloadBypass mPublisher;
    /**
     * Not final and set only by onRuleLoaded; it has no value before that call, so onRuleLoaded
     * has to run before the first publish result arrives.
     */
    private IUserCapabilityRule mRule;

    public PublishStatusChangeListener(ShannonRcsCapabilityExchange parent,
                                       PublisherPayloadBypass publisher) {
        mParent = parent;
        mPublisher = publisher;
    }

    @Override
    public void onPublishResultReceived(int cmdId, long cmdSeq, CmdStatus cmdStatus,
            PublicationInfo publicationInfo) {
        mParent.notifyPublishStateChanged(publicationInfo);
        mPublisher.onResponseReceived(publicationInfo);
        // The rule runs last, after the parent and the publisher have both seen the response, and
        // it gets the same publisher instance and publication info.
        mRule.handlePublishResponse(cmdId, cmdStatus, mPublisher, publicationInfo);

    }

    @Override
    public void onSubscribeResultReceived(int cmdId,
            long taskId,
            CmdStatus cmdStatus,
            SipResponse sipResponse,
            String uri) {
    }

    @Override
    public void onCmdStatusChanged(long taskId, CmdStatus cmdStatus) {

    }

    @Override
    public void onNotifyCapInfo(long taskId, CmdStatus cmdStatus, PresenceInfo presenceInfo) {

    }

    @Override
    public void onNotifyListCapInfo(long taskId, CmdStatus cmdStatus, ResourceListInfo listInfo) {

    }

    @Override
    public void onSipResponseReceived(long taskId, CmdStatus cmdStatus, SipResponse sipResponse) {

    }

    @Override
    public void onNotifyListCapInfo(
            long taskId,
            CmdStatus cmdStatus,
            ResourceListInfo listInfo,
            List pidfInfoList) {
    }

    @Override
    public void onNotifyCapInfo(
            long taskId,
            CmdStatus cmdStatus,
            PresenceInfo presenceInfo,
            String uri,
            Subscriber.State state, String reason, int retryAfter) {
    }

    /**
     * Each call replaces the rule, and every later publish result uses the newest one.
     */
    public void onRuleLoaded(IUserCapabilityRule rule) {
        mRule = rule;
    }
}
