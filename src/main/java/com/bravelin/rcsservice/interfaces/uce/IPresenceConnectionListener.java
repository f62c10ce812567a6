/*
 * Receives the asynchronous outcomes of presence operations: SIP responses, command status
 * changes, PUBLISH and SUBSCRIBE results and capability NOTIFY data. Each callback is tagged with
 * the long request id that started it, and publish and subscribe results also carry the int
 * connection id.
 */
package com.bravelin.rcsservice.interfaces.uce;

import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PresenceInfo;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.ResourceListInfo;
import com.bravelin.rcsservice.uce.SipResponse;
import com.bravelin.rcsservice.uce.Subscriber;

import java.util.List;

public interface IPresenceConnectionListener {
    void onSipResponseReceived(long requestId, CmdStatus status, SipResponse response);

    void onCmdStatusChanged(long requestId, CmdStatus cmdStatus);

    void onPublishResultReceived(int connectionId, long requestId, CmdStatus cmdStatus, PublicationInfo publicationInfo);

    void onSubscribeResultReceived(int connectionId, long requestId, CmdStatus status, SipResponse response, String errorText);

    void onNotifyCapInfo(long requestId, CmdStatus cmdStatus,
                         PresenceInfo presenceInfo);

    void onNotifyListCapInfo(long requestId, CmdStatus cmdStatus, ResourceListInfo resourceListInfo, List<String> presenceInfoList);

    /**
     * This overload of the single-contact notify also carries the contact's uri, the subscriber
     * state, a reason text and a retry-after value.
     */
    void onNotifyCapInfo(long requestId, CmdStatus cmdStatus,
                         PresenceInfo presenceInfo,
                         String uri,
                         Subscriber.State state,
                         String reason,
                         int retryAfter);

    void onNotifyListCapInfo(long requestId, CmdStatus cmdStatus, ResourceListInfo resourceListInfo);
}
