package com.garvivan.services.rcs.chat;

import android.os.IInterface;

/**
 * Chat settings exposed to clients. setRespondToDisplayReports is the only setter, and the method
 * order matches the stub's codes.
 */
public interface IChatServiceConfiguration extends IInterface {
   boolean isChatWarnSf();

   int getGroupChatMaxParticipants();

   int getGroupChatMinParticipants();

   int getOneToOneChatMessageMaxLength();

   int getGroupChatMessageMaxLength();

   int getGroupChatSubjectMaxLength();

   boolean isSmsFallback();

   boolean isRespondToDisplayReportsEnabled();

   void setRespondToDisplayReports(boolean activated);

   long getIsComposingTimeout();

   int getGeolocLabelMaxLength();

   long getGeolocExpirationTime();

   boolean isGroupChatSupported();

   int getStandaloneChatMaxSize();

   int getExtGroupChatClosedMaxParticipants();

   int getIr94VideoAuth();

   int getGeolocPushAuth();
}
