/*
 * Chat settings for one subscription: composing timers, group chat limits and support flags,
 * message and subject length limits, SMS fallback, IMDN aggregation, geolocation, revoke and idle
 * timers, and the user's contact URI. Only the display-report response and the group chat toggle
 * have setters. getInstance creates one ChatConfiguration per subId under a lock on sMe and
 * returns the cached one afterwards.
 */
package com.bravelin.rcsservice.interfaces.chat;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.chat.ChatConfiguration;

public interface IChatConfiguration {
   static IChatConfiguration getInstance(Context context, int subId) {
        synchronized (sMe) {
            if (sMe.indexOfKey(subId) < 0 ) {
                sMe.put(subId, new ChatConfiguration(context, subId));
            }
            return (IChatConfiguration)sMe.get(subId);
        }
    }
    long getIsComposingTimeout();

    long getIsComposingRefresh();

    long getOnComposingExceptionTimeout();

    boolean isFirstMessageInvite();

    boolean isGroupChatSupported();

    boolean isGsdmSupported();

    int getMaxConcurrentSessions();

    int getGroupChatMaxParticipants();

    boolean isGroupChatSmsMmsFallBackByService();

    boolean isSingleChatSmsMmsFallBackByService();

    int getChatMax1toManyRecipients();

    int getGroupChatMessageMaxLength();

    int getOneToOneChatMessageMaxLength();

    int getStandaloneChatMaxSize();

    int getGroupChatSubjectMaxLength();

    int getSessionIdleTimer();

    int getChatRevokeTimer();

    boolean isSmsFallback();

    boolean isStandAloneMsgAuth();

    boolean isGroupchatToggleActive();

    int getExtGroupChatClosedMaxParticipants();

    boolean isRespondToDisplayReportsEnabled();

    int getGroupChatMinParticipants();

    boolean isImdnAggregationSupported();

    boolean getGeolocPushAuth();

    boolean getIr94VideoAuth();

    boolean isChatAuthorized();

    int getGeolocLabelMaxLength();

    long getGeolocExpirationTime();

    boolean isChatWarnSf();

    int getMaxImdnAggregation();

    long getMaxSize();

    String getMyContactUri();

    void setRespondToDisplayReports(boolean respond);

    void setGroupchatToggle(boolean active);


    /**
     * Raw array shared by every getInstance call, so reads are cast; nothing here removes entries.
     */
    public static final SparseArray sMe = new SparseArray();
    /**
     * A fixed constant for geolocation data length, unlike getGeolocLabelMaxLength, which each
     * instance supplies.
     */
    public static final int maxGeoDataLen = 2000;
}
