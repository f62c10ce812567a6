package com.bravelin.rcsservice.datamodels.types.chat.participant;

import com.bravelin.rcsservice.datamodels.types.chat.DisconnectionType;
import com.bravelin.rcsservice.datamodels.types.chat.EndpointStatusType;
import com.bravelin.rcsservice.datamodels.types.chat.JoinType;
import com.bravelin.rcsservice.datamodels.types.chat.ParticipantStatusType;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat$ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.ext.GroupEvent$ParticipantEventType;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the ParticipantStatus whose mappings agree with every field that has been set. A field
 * left null, or reset to null, does not constrain the result.
 */
public class ParticipantStatus$Matcher {
  private static final String TAG = "[CHAT][PART]";

  private GroupChat$ParticipantStatus mGsmaStatus;
  private ParticipantStatusType mParticipantStatus;
  private EndpointStatusType mEndpointStatus;
  private DisconnectionType mDisconnectionType;
  private JoinType mJoinType;
  private GroupEvent$ParticipantEventType mParticipantEvent;

  public ParticipantStatus$Matcher setGsmaStatus(GroupChat$ParticipantStatus gsmaStatus) {
    mGsmaStatus = gsmaStatus;
    return this;
  }

  public ParticipantStatus$Matcher setParticipantStatus(ParticipantStatusType participantType) {
    mParticipantStatus = participantType;
    return this;
  }

  public ParticipantStatus$Matcher setEndpointStatus(EndpointStatusType endpointStatus) {
    mEndpointStatus = endpointStatus;
    return this;
  }

  public ParticipantStatus$Matcher setDisconnectionType(DisconnectionType disconnectionInfo) {
    mDisconnectionType = disconnectionInfo;
    return this;
  }

  public ParticipantStatus$Matcher setParticipantEvent(
      GroupEvent$ParticipantEventType participantEvent) {
    mParticipantEvent = participantEvent;
    return this;
  }

  /**
   * Each filter removes candidates and the filters combine, so the order of the filters never
   * changes the result. Only declaration order decides ties.
   */
  public ParticipantStatus match() {
    Integer slotId = -1;
    List<ParticipantStatus> possibleParList =
        new ArrayList<>(Arrays.asList(ParticipantStatus.values()));

    if (mGsmaStatus != null) {
      possibleParList.removeIf(ele -> !ele.getGSMAStatus().equals(mGsmaStatus));
    }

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
    // No constant satisfies every set field, so the result falls back to UNDEFINED.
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
      parStatus = possibleParList.get(0);
      SLogger.dbg(TAG, slotId, "Returning first matching from " + possibleParList);
    } else {
      parStatus = possibleParList.get(0);
    }

    return parStatus;
  }
}
