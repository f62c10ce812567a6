/*
 * Extends the publish callback so that, once the parent has handled a publish result, the
 * unpublish reply goes to the proxy listener. It passes null as the parent's third constructor
 * argument and keeps the proxy and replier it was built with.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxy;
import com.bravelin.rcsservice.interfaces.proxy.IRcsServiceProxyListener;

public class UceUnpublishCallback extends UcePublishCallback {
  private final IRcsServiceProxyListener mProxyReplier;
  private final IRcsServiceProxy mServiceProxy;

  public
  UceUnpublishCallback(PublisherPayloadBypass publisher, IUserCapabilityRule rule, IRcsServiceProxy serviceProxy, IRcsServiceProxyListener proxyReplier) {
    super(publisher,rule, null);
    mServiceProxy = serviceProxy;
    mProxyReplier = proxyReplier;
  }

  @Override
  public void onPublishResultReceived(int requestId, long version, CmdStatus cmdStatus, PublicationInfo results) {
    // The parent's handling runs first. A pending reply for this replier is then cancelled before
    // replyUnpreparing is called with it.
    super.onPublishResultReceived(requestId, version, cmdStatus, results);
    mServiceProxy.cancelReplyUnpreparing(mProxyReplier);
    mServiceProxy.replyUnpreparing(mProxyReplier);
  }
}
