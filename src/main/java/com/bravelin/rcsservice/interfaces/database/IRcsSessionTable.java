/*
 * Declares session-table access keyed by conversation ID. It has per-field getters for subject,
 * URIs, contribution IDs, status, type, direction and icon data. Rows are inserted, updated,
 * synced or deleted from an IRcsSession.
 */
package com.bravelin.rcsservice.interfaces.database;

import android.content.ContentValues;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.IconSourceType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;

import java.util.List;

public interface IRcsSessionTable extends IImsDbTable {
  ChatMode getChatMode(String conversationId);

  /**
   * Builds ContentValues from a session, the form that insertMultiFields and
   * updateMultiFieldsWithPK in IImsDbTable accept.
   */
  ContentValues prepareSingleContentValue(IRcsSession session);

  /**
   * Finds the latest single conversation by participant URI; the next method finds a group one by
   * participant list string and subject.
   */
  String getLatestSingleConversation(String participantUri);

  String getLatestGroupConversation(String participantUriList, String subject);

  String getConversationId(String conversationId);

  String getSubject(String conversationId);

  String getSelfUri(String conversationId);

  String getFocusUri(String conversationId);

  String getContributionId(String conversationId);

  String getReplyToContributionId(String conversationId);

  String getPAssertedService(String conversationId);

  int getBitMask(String conversationId);

  void updateSingleRow(IRcsSession session);

  void insertNewSingleRow(IRcsSession session);

  String getParticipantList(String conversationId);

  SessionStatus getSessionStatus(String conversationId);

  GroupChatType getGroupChatType(String conversationId);

  long getTimeStamp(String conversationId);

  List queryParticipantList();

  boolean isSendDisplayedReport(String conversationId);

  SessionType getSessionType(String conversationId);

  Direction getDirection(String conversationId);

  void syncSessionData(IRcsSession session);

  /**
   * Same as syncSessionData but also takes a separate conversation ID for the file-transfer case.
   */
  void syncSessionDataForFt(IRcsSession session, String ftConversationId);

  Uri getIcon(String conversationId);

  IconSourceType getIconSourceType(String conversationId);

  long getIconTimestamp(String conversationId);

  String getIconParticipant(String conversationId);

  String getMaapSessionConversationId(String conversationId);

  void deleteByConversationId(String conversationId);

  /**
   * Overload that deletes several conversations, given as a list of IDs.
   */
  void deleteByConversationId(List conversationIdArray);
}
