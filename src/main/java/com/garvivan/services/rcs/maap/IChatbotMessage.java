package com.garvivan.services.rcs.maap;

import android.os.IInterface;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Read-only view of one chatbot message. Every getter is its own blocking call, so reading all
 * fields costs fifteen round trips.
 */
public interface IChatbotMessage extends IInterface {
    String getChatId();

    String getContent();

    String getId();

    int getIntDirection();

    int getIntReasonCode();

    String getMimeType();

    int getReasonCodeExt();

    ContactId getRemoteContact();

    int getStatus();

    long getTimestamp();

    long getTimestampDelivered();

    long getTimestampDisplayed();

    long getTimestampSent();

    boolean isExpiredDelivery();

    boolean isRead();
}
