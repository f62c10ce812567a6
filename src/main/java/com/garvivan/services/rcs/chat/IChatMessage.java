package com.garvivan.services.rcs.chat;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Read-only view of one chat message. The method order matches the transaction codes 1 to 15 in
 * IChatMessage$Stub.
 */
public interface IChatMessage extends IInterface {
   ContactId getRemoteContact();

   String getId();

   String getContent();

   int getIntDirection();

   String getMimeType();

   long getTimestamp();

   long getTimestampDelivered();

   long getTimestampDisplayed();

   long getTimestampSent();

   boolean isExpiredDelivery();

   int getIntReasonCode();

   String getChatId();

   boolean isRead();

   int getStatus();

   int getReasonCodeExt();
}
