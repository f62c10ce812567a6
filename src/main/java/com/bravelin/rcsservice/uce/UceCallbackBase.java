/*
 * Base callback for presence and options connection events that turns each command status report
 * into one error code for subclasses. Both onCmdStatusChanged overloads map the status to an
 * internal code and treat 0, 2 and -1 as success, and any other code goes to the abstract
 * onCommandError. Every other listener method is an empty default that subclasses may override.
 * mListener holds the object passed to the constructor, and this class never reads it itself.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.uce.IOptionsConnectionListener;
import com.bravelin.rcsservice.interfaces.uce.IPresenceConnectionListener;

import java.util.List;

public abstract class UceCallbackBase<T> implements IPresenceConnectionListener, IOptionsConnectionListener {

    T mListener;

    public UceCallbackBase(T listener) {
        mListener = listener;
    }

    private void onCmdStatusChangedInternal(CmdStatus status) {
        // If the internal code passes isReturnConditionMet, nothing is reported for this status.
        int code = matchStatusCode(status);
        if (!isReturnConditionMet(code)) {
            // Code 7 becomes error 4, code 10 becomes 7, and any other failing code becomes 1. For
            // example, TIMEOUT maps to 7 in matchStatusCode and reaches onCommandError as 4.
            onCommandError(code == 7 ? 4 : (code == 10 ? 7 : 1));
        }
    }

    private int matchStatusCode(CmdStatus status) {
        int code;
        // Named statuses get fixed codes. Any other status passes through its own getValue, so it
        // counts as success only if that value is 0, 2 or -1.
        switch(status.getStatus()) {
            case SUCCESS:
                code = 0;
                break;
            case FAILED:
            case UNSPECIFIED:
                code = 1;
                break;
            case TIMEOUT:
                code = 7;
                break;
            case NOT_ALLOWED:
                code = 10;
                break;
            // -1 is accepted by isReturnConditionMet, so RETRY_INIT_PUBLISH never reaches
            // onCommandError.
            case RETRY_INIT_PUBLISH:
                code = -1;
                break;
            default:
                code = status.getStatus().getValue();
        }
        return code;
    }

    @Override
    public void onCmdStatusChanged(long appSessionId, CmdStatus status) {
        onCmdStatusChangedInternal(status);
    }

    @Override
    public void onCmdStatusChanged(long appSessionId, CmdStatus status, String probationTime) {
        // probationTime and appSessionId are ignored, so this overload behaves the same as the
        // two-argument one.
        onCmdStatusChangedInternal(status);
    }

    @Override
    public void onSipResponseReceived(long appSessionId, CmdStatus status, SipResponse sip) {

    }

    @Override
    public void onPublishResultReceived(int publishTrigger, long appSessionId, CmdStatus status, PublicationInfo publication) {

    }

    @Override
    public void onNotifyCapInfo(long appSessionId, CmdStatus status, PresenceInfo presenceInfo) {

    }

    @Override
    public void onNotifyCapInfo(long appSessionId, CmdStatus status, PresenceInfo presenceInfo, String subscriptionState, Subscriber.State state, String reason, int retryAfter) {

    }

    @Override
    public void onNotifyListCapInfo(long appSessionId, CmdStatus status, ResourceListInfo presenceInfoList) {

    }

    @Override
    public void onNotifyListCapInfo(long appSessionId, CmdStatus status, ResourceListInfo presenceInfoList, List<String> unknownResourceUriList) {

    }

    @Override
    public void onSubscribeResultReceived(int subscribeTrigger, long appSessionId, CmdStatus status, SipResponse sip, String thirdPartyNumber) {

    }

    @Override
    public void onOptionsResponse(CmdStatus status, UserOptionsCapabilityInfo optionsInfo, int statusCode, String reasonPhrase) {

    }

    @Override
    public void onOptionsIncomingRequestReceived(long requestId, CmdStatus status, String ownVersionContactCapInfo, UserOptionsCapabilityInfo remoteCapabilityInfo) {

    }

    private boolean isReturnConditionMet(int status) {
        return status == 0 ||
                status == 2 ||
                status == -1 ;
    }
    /**
     * Gets a translated code of 1, 4 or 7, and only for statuses that failed isReturnConditionMet.
     */
    public abstract void onCommandError(int status);
}
