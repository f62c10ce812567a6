/*
 * Declares presence operations on a UCE connection: subscribing to events or list events,
 * publishing capability info, and unpublishing. Every operation takes a CmdStatus. Each one also
 * has an overload that adds a callback.
 */
package com.bravelin.rcsservice.interfaces.uce;

import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.PublicationInfoPayloadBypass;
import com.bravelin.rcsservice.uce.SubscriptionInfo;
import com.bravelin.rcsservice.uce.UcePublishCallback;
import com.bravelin.rcsservice.uce.UceSubscribeCallback;

public interface IPresenceConnection extends IUceConnection {
    void setListener(IPresenceConnectionListener listener);
    int getOrigin();
    void subscribeEvents(CmdStatus cmdStatus, SubscriptionInfo subInfo);
    void subscribeEvents(CmdStatus cmdStatus, SubscriptionInfo subInfo,UceSubscribeCallback cb);
    void subscribeListEvents(CmdStatus cmdStatus, SubscriptionInfo subInfo,UceSubscribeCallback cb);
    void subscribeListEvents(CmdStatus cmdStatus, SubscriptionInfo subInfo);
    void unpublish(CmdStatus cmdStatus, PublicationInfo pubInfo);
    void unpublish(CmdStatus cmdStatus, PublicationInfo pubInfo,UcePublishCallback cb);
    /**
     * The callback overload takes a PublicationInfoPayloadBypass instead of a PublicationInfo.
     * Both overloads take the lastPublish flag.
     */
    void publishCapInfo(CmdStatus cmdStatus, PublicationInfo pubInfo, boolean lastPublish);
    void publishCapInfo(CmdStatus cmdStatus, PublicationInfoPayloadBypass plInfo,UcePublishCallback cb,boolean lastPublish);
}
