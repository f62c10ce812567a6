/*
 * Forwards presence subscription results from the stack to the framework's
 * SubscribeResponseCallback. Command errors and the SIP response code and phrase pass straight
 * through. A single-resource notification reports its URI as updated and, when the subscriber
 * state is TERMINATED, also reports termination. A list notification branches on the subscription
 * state in its meta info. Any ImsException the listener throws is printed and swallowed, so the
 * stack never sees it.
 */
package com.bravelin.rcsservice.uce;

import android.net.Uri;
import android.telephony.ims.ImsException;
import android.telephony.ims.stub.RcsCapabilityExchangeImplBase;
import android.util.Pair;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UceSubscribeCallback extends UceCallbackBase <RcsCapabilityExchangeImplBase.SubscribeResponseCallback> {
  private static final String TAG = "[UCE#][FRWK]";

  public UceSubscribeCallback(RcsCapabilityExchangeImplBase.SubscribeResponseCallback listener) {
    super(listener);
  }

  /**
   * The error code goes to the listener unchanged; an ImsException is printed, not rethrown.
   */
  @Override public void onCommandError(int cmdError) {
    try {
      mListener.onCommandError(cmdError);
    } catch (ImsException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the SIP code and reason phrase reach the listener; requestId, subscriptionHandle, status
   * and reason are ignored, and sipResp must not be null.
   */
  @Override public void onSubscribeResultReceived(int requestId, long subscriptionHandle, CmdStatus status,
      SipResponse sipResp, String reason) {
    try {
      mListener.onNetworkResponse(sipResp.getCode(), sipResp.getReasonPhrase());
    } catch (ImsException e) {
      e.printStackTrace();
    }
  }

  @Override public void onNotifyCapInfo(long opsHandle, CmdStatus status, PresenceInfo cap, String uri,
      Subscriber.State subscriberState, String reason, int retryAfter) {
    try {
      // The update is sent before any termination, so the framework learns of the URI first; cap,
      // status and opsHandle are not forwarded.
      mListener.onNotifyCapabilitiesUpdate(List.of(uri));
      if (subscriberState == Subscriber.State.TERMINATED) {
        SLogger.dbg(TAG, -1, "onNotifyCapInfo, notify terminated.", LoggerTopic.MODULE);
        // retryAfter is in seconds and the framework takes milliseconds, e.g. 30 becomes 30000.
        mListener.onTerminated(reason, TimeUnit.SECONDS.toMillis(retryAfter));
      }
    } catch (ImsException e) {
      e.printStackTrace();
    }
  }

  @Override public void onNotifyListCapInfo(long opsHandle, CmdStatus status, ResourceListInfo resListInfo,
      List<String> ChangedResUri) {
    // The meta info state picks the path: ACTIVE reports per-resource terminations and changed
    // URIs, TERMINATED ends the whole subscription, and any other state is only logged.
    if (resListInfo.getMetaInfo().getSubState() == Subscriber.State.ACTIVE) {
      SLogger.dbg(TAG, -1, "onNotifyListCapInfo, subscription-state is ACTIVE");
      try {
        List<Pair<Uri, String>> terminatedReasons = new ArrayList<Pair<Uri, String>>();
        List<ResourceInfo> resourceInfos = resListInfo.getResourceInfos();
        for (ResourceInfo resourceInfo : resourceInfos) {
          // collect every resource instance the server reports as terminated, with its reason
          if ((resourceInfo.getInstanceInfo().getState() == ResourceInstanceInfo.State.TERMINATED)) {
            terminatedReasons.add(
                new Pair<Uri, String>(Uri.parse(resourceInfo.getResUri()),resourceInfo.getInstanceInfo().getReason()));
          }
        }
        // Empty lists are never sent, so a NOTIFY with no terminated resources and no changed URIs
        // makes no listener call; terminations are reported before updates.
        if (!terminatedReasons.isEmpty()) {
          SLogger.dbg(TAG, -1, "onNotifyListCapInfo, notify resource terminated.");
          mListener.onResourceTerminated(terminatedReasons);
        }

        // ChangedResUri must not be null, or isEmpty throws.
        if (!ChangedResUri.isEmpty()) {
          SLogger.dbg(TAG, -1, "onNotifyListCapInfo, notify capabilities update.");
          mListener.onNotifyCapabilitiesUpdate(ChangedResUri);
        }
      } catch (ImsException e) {
        e.printStackTrace();
      }
    } else if (resListInfo.getMetaInfo().getSubState() == Subscriber.State.TERMINATED) {
      SLogger.dbg(TAG, -1, "onNotifyListCapInfo, Notify TERMINATED state.", LoggerTopic.MODULE);
      String reason = resListInfo.getMetaInfo().getSubTerminatedReason();
      long retryAfter = resListInfo.getMetaInfo().getResourceSubTerminatedRetryAfter();
      try {
        // retryAfter is converted from seconds to milliseconds, e.g. 60 becomes 60000.
        mListener.onTerminated(reason, TimeUnit.SECONDS.toMillis(retryAfter));
      } catch (ImsException e) {
        e.printStackTrace();
      }
    } else {
      SLogger.dbg(TAG, -1, "onNotifyListCapInfo, subscription-state : " + resListInfo.getMetaInfo().getSubState());
    }
  }
}
