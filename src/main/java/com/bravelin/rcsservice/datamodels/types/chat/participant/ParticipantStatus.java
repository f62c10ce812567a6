/*
 * Defines participant states, each tied to a numeric code and to equivalents in five other
 * vocabularies: GSMA group chat status, participant status info, endpoint status, disconnection
 * type and group event type. fromInt and fromRILMessageStatus turn a code or a send result into a
 * state. The nested Matcher works the other way: callers set any subset of the equivalents, and
 * match() keeps the constants that agree on every one that is set. Unset Matcher fields are
 * ignored, so the filters combine as a logical AND.
 */
package com.bravelin.rcsservice.datamodels.types.chat.participant;

import com.bravelin.rcsservice.datamodels.types.chat.DisconnectionType;
import com.bravelin.rcsservice.datamodels.types.chat.EndpointStatusType;
import com.bravelin.rcsservice.datamodels.types.chat.ParticipantStatusType;
import com.bravelin.rcsservice.datamodels.types.gsma.ext.GroupEvent.ParticipantEventType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants.Status;
import com.bravelin.rcsservice.datamodels.types.chat.JoinType;
import com.bravelin.rcsservice.log.SLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.datamodels.types.gsma.ext.GroupEvent;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;

/**
 * Participant status, mapped to its GSMA status, participant status info, endpoint status,
 * disconnection type and group event equivalents
 */
public enum ParticipantStatus {

  /**
   * UNDEFINED is the fallback for both fromInt and a Matcher that finds nothing; its code -1 lies
   * outside every other code.
   */
  UNDEFINED(
      -1,
      GroupChat.ParticipantStatus.UNDEFINED,
      ParticipantStatusType.UNDEFINED,
      EndpointStatusType.UNDEFINED,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.UNKNOWN),
  PENDING(
      0,
      GroupChat.ParticipantStatus.INVITING,
      ParticipantStatusType.PENDING,
      EndpointStatusType.PENDING,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.PENDING),
  CONNECTING(
      1,
      GroupChat.ParticipantStatus.INVITED,
      ParticipantStatusType.CONNECTING,
      EndpointStatusType.UNDEFINED,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.INVITED),
  /**
   * ALERTING shares GSMA INVITED and event INVITED with CONNECTING and differs only in participant
   * status info and endpoint status, so a Matcher needs one of those to tell them apart.
   */
  ALERTING(
      2,
      GroupChat.ParticipantStatus.INVITED,
      ParticipantStatusType.UNDEFINED,
      EndpointStatusType.ALERTING,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.INVITED),
  CONNECTED(
      3,
      GroupChat.ParticipantStatus.CONNECTED,
      ParticipantStatusType.CONNECTED,
      EndpointStatusType.CONNECTED,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.JOINED),
  /**
   * ON_HOLD differs from CONNECTED only in endpoint status, so matching on GSMA CONNECTED alone
   * finds both and returns CONNECTED, the one declared first.
   */
  ON_HOLD(
      4,
      GroupChat.ParticipantStatus.CONNECTED,
      ParticipantStatusType.CONNECTED,
      EndpointStatusType.ON_HOLD,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.JOINED),
  DISCONNECTED(
      5,
      GroupChat.ParticipantStatus.DISCONNECTED,
      ParticipantStatusType.DISCONNECTED,
      EndpointStatusType.DISCONNECTED,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.LEFT),
  DISCONNECTING(
      6,
      GroupChat.ParticipantStatus.DISCONNECTED,
      ParticipantStatusType.DISCONNECTING,
      EndpointStatusType.DISCONNECTING,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.LEFT),
  DEPARTED(
      7,
      GroupChat.ParticipantStatus.DEPARTED,
      ParticipantStatusType.DISCONNECTED,
      EndpointStatusType.DISCONNECTED,
      DisconnectionType.DEPARTED,
      GroupEvent.ParticipantEventType.DEPARTED),
  FAILED(
      8,
      GroupChat.ParticipantStatus.FAILED,
      ParticipantStatusType.DISCONNECTED,
      EndpointStatusType.DISCONNECTED,
      DisconnectionType.FAILED,
      GroupEvent.ParticipantEventType.FAILED),
  DECLINED(
      9,
      GroupChat.ParticipantStatus.DECLINED,
      ParticipantStatusType.DISCONNECTED,
      EndpointStatusType.DISCONNECTED,
      DisconnectionType.BUSY,
      GroupEvent.ParticipantEventType.REJECTED),
  /**
   * BOOTED differs from DEPARTED only in disconnection type, so that is the one Matcher field that
   * can separate them.
   */
  BOOTED(
      10,
      GroupChat.ParticipantStatus.DEPARTED,
      ParticipantStatusType.DISCONNECTED,
      EndpointStatusType.DISCONNECTED,
      DisconnectionType.BOOTED,
      GroupEvent.ParticipantEventType.DEPARTED),
  /**
   * Codes 100 and 408 sit apart from the 0 to 10 range, and these two constants only have GSMA and
   * event equivalents, with the other three UNDEFINED.
   */
  AP_INVITE_QUEUED(
      100,
      GroupChat.ParticipantStatus.INVITE_QUEUED,
      ParticipantStatusType.UNDEFINED,
      EndpointStatusType.UNDEFINED,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.PENDING),
  AP_TIMEOUT(
      408,
      GroupChat.ParticipantStatus.TIMEOUT,
      ParticipantStatusType.UNDEFINED,
      EndpointStatusType.UNDEFINED,
      DisconnectionType.UNDEFINED,
      GroupEvent.ParticipantEventType.FAILED),
  ;

  private final int mValue; // a single int that provides this information
  private final GroupChat.ParticipantStatus mGsmaStatus; // the corresponding GSMA enum value
  private final ParticipantStatusType
      mParticipantStatus; // the corresponding Participant Status Info enum
  private final EndpointStatusType mEndpointStatus; // the corresponding Endpoint Status enum
  private final DisconnectionType
      mDisconnectionType; // the corresponding Disconnection Information enum
  private final GroupEvent.ParticipantEventType
      mParticipantEvent; // the corresponding ParticipantEvent enum

  ParticipantStatus(
      int value,
      GroupChat.ParticipantStatus gsmaStatus,
      ParticipantStatusType participantStatus,
      EndpointStatusType endpointStatus,
      DisconnectionType disconnectionType,
      GroupEvent.ParticipantEventType participantEvent) {
    mValue = value;
    mGsmaStatus = gsmaStatus;
    mParticipantStatus = participantStatus;
    mEndpointStatus = endpointStatus;
    mDisconnectionType = disconnectionType;
    mParticipantEvent = participantEvent;
  }

  public int getInt() {
    return mValue;
  }

  /**
   * Delegates to the GSMA enum's own getInt, so the result uses the GSMA numbering, not mValue.
   */
  public int getGSMAStatusValue() {
    return mGsmaStatus.getInt();
  }

  public ParticipantStatusType getParticipantStatus() {
    return mParticipantStatus;
  }

  public DisconnectionType getDisconnectionType() {
    return mDisconnectionType;
  }

  public EndpointStatusType getEndpointStatus() {
    return mEndpointStatus;
  }

  public GroupChat.ParticipantStatus getGSMAStatus() {
    return mGsmaStatus;
  }

  public GroupEvent.ParticipantEventType getEventType() {
    return mParticipantEvent;
  }

  /**
   * The comparison is by reference, so a null status also yields FAILED.
   */
  public static ParticipantStatus fromRILMessageStatus(OemRilConstants.Status status) {
    // If the message was successfully sent, infer that we are connected to the endpoint.
    // Otherwise, generically mark as 'failed'.
    return status == OemRilConstants.Status.STATUS_SUCCESS ? CONNECTED : FAILED;
  }

  /**
   * Linear search by code; codes are unique across constants, so at most one matches, and any
   * other value, such as 11, gives UNDEFINED.
   */
  public static ParticipantStatus fromInt(int value) {
    for (ParticipantStatus status : ParticipantStatus.values()) {
      if (status.getInt() == value) {
        return status;
      }
    }
    return UNDEFINED;
  }

    /**
     * Query object built by chaining setters that each store one criterion and return this, then
     * calling match(). Fields left null are skipped, and match() does not clear them, so a later
     * match() on the same instance reuses earlier criteria.
     */
    public static class Matcher {
      private static final String TAG = "[CHAT][PART]";

      private GroupChat.ParticipantStatus mGsmaStatus;
      private ParticipantStatusType mParticipantStatus;
      private EndpointStatusType mEndpointStatus;
      private DisconnectionType mDisconnectionType;
      private JoinType mJoinType;
      private GroupEvent.ParticipantEventType mParticipantEvent;

      public ParticipantStatus.Matcher setGsmaStatus(GroupChat.ParticipantStatus gsmaStatus) {
        mGsmaStatus = gsmaStatus;
        return this;
      }

      public ParticipantStatus.Matcher setParticipantStatus(ParticipantStatusType participantType) {
        mParticipantStatus = participantType;
        return this;
      }

      public ParticipantStatus.Matcher setEndpointStatus(EndpointStatusType endpointStatus) {
        mEndpointStatus = endpointStatus;
        return this;
      }

      public ParticipantStatus.Matcher setDisconnectionType(DisconnectionType disconnectionInfo) {
        mDisconnectionType = disconnectionInfo;
        return this;
      }

      public ParticipantStatus.Matcher setParticipantEvent(
          GroupEvent.ParticipantEventType participantEvent) {
        mParticipantEvent = participantEvent;
        return this;
      }

      /**
       * Starts from every constant and narrows the list with one filter per set criterion, then
       * picks by how many remain. Example: GSMA DISCONNECTED with event LEFT leaves DISCONNECTED
       * and DISCONNECTING; adding participant status DISCONNECTING leaves only DISCONNECTING.
       */
      public ParticipantStatus match() {
        Integer slotId = -1;
        // A new ArrayList is needed because Arrays.asList returns a fixed-size list, whose
        // removeIf throws once it has to remove an element.
        List<ParticipantStatus> possibleParList =
            new ArrayList<>(Arrays.asList(ParticipantStatus.values()));

        // Criteria are compared with equals, and UNDEFINED counts as a real value, not a wildcard:
        // participant status UNDEFINED keeps UNDEFINED, ALERTING, AP_INVITE_QUEUED and AP_TIMEOUT.
        if (mGsmaStatus != null) {
          possibleParList.removeIf(ele -> !ele.getGSMAStatus().equals(mGsmaStatus));
        }

        // Each pass only removes elements, so the order of these filters does not change the
        // outcome.
        if (mParticipantEvent != null) {
          possibleParList.removeIf(ele -> !ele.getEventType().equals(mParticipantEvent));
        }

        if (mParticipantStatus != null) {
          possibleParList.removeIf(ele -> !ele.getParticipantStatus().equals(mParticipantStatus));
        }

        if (mEndpointStatus != null) {
          possibleParList.removeIf(ele -> !ele.getEndpointStatus().equals(mEndpointStatus));
        }

        if (mDisconnectionType != null) {
          possibleParList.removeIf(ele -> !ele.getDisconnectionType().equals(mDisconnectionType));
        }

        ParticipantStatus parStatus;
        // An empty list means no constant agrees with all criteria, for example GSMA CONNECTED
        // with event LEFT; the result is then UNDEFINED, not null.
        if (possibleParList.size() == 0) {
          SLogger.dbg(
              TAG,
              slotId,
              "Undefined status: "
                  + mGsmaStatus
                  + ", "
                  + mParticipantStatus
                  + ", "
                  + mEndpointStatus
                  + ", "
                  + mDisconnectionType
                  + ", "
                  + mParticipantEvent);
          parStatus = ParticipantStatus.UNDEFINED;
        } else if (possibleParList.size() > 1) {
          SLogger.dbg(
              TAG,
              slotId,
              "Ambiguous participant status for "
                  + mGsmaStatus
                  + ", "
                  + mParticipantStatus
                  + ", "
                  + mEndpointStatus
                  + ", "
                  + mDisconnectionType
                  + ", "
                  + mParticipantEvent);
          // values() and removeIf keep declaration order, so the first declared candidate wins;
          // with no criteria set, all 14 constants remain and UNDEFINED is returned.
          parStatus = possibleParList.get(0);
          SLogger.dbg(TAG, slotId, "Returning first matching from " + possibleParList);
        } else {
          parStatus = possibleParList.get(0);
        }

        return parStatus;
      }
    }
}
