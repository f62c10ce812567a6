package com.garvivan.services.rcs.chat;

import android.net.Uri;
import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;

/**
 * Entry point of the chat service. Chats, messages and configuration come back as binder
 * interfaces. Per the stub, contacts lists hold ContactId and ids holds message id strings.
 */
public interface IChatService extends IInterface {
   IOneToOneChat getOneToOneChat(ContactId contact);

   IGroupChat getGroupChat(String chatId);

   IChatMessage getChatMessage(String msgId);

   boolean isAllowedToInitiateGroupChat();

   boolean isAllowedToInitiateGroupChatWithContact(ContactId contact);

   IGroupChat initiateGroupChat(List contacts, String subject);

   IGroupChat initiateGroupChatWithIcon(List contacts, String subject, Uri icon);

   void markMessageAsRead(String msgId);

   void deleteOneToOneChats();

   void deleteGroupChats();

   void deleteOneToOneChatWithContact(ContactId contact);

   void deleteGroupChat(String chatId);

   void deleteMessage(String msgId);

   void reportMessage(String msgId);

   void addOneToOneChatListener(IOneToOneChatListener listener);

   void removeOneToOneChatListener(IOneToOneChatListener listener);

   void addGroupChatListener(IGroupChatListener listener);

   void removeGroupChatListener(IGroupChatListener listener);

   void clearMessageDeliveryExpiration(List ids);

   IChatServiceConfiguration getConfigurationIntf();
}
