/*
 * Exposes chat service settings to binder clients, with one cached IChatServiceConfiguration stub
 * per SIM slot. getInstance creates the stub for a slot the first time that slot is asked for and
 * keeps it in a static SparseArray, so later calls for the same slot return that same object. Each
 * getter reads one value from the slot's IChatConfiguration, logs it with the slot id and returns
 * it. setRespondToDisplayReports is the only method that writes, and it forwards to the same
 * configuration. Two authorization getters turn booleans into 1 or 0 because the binder interface
 * returns ints.
 */
package com.bravelin.rcsservice.gsma.chat;

import android.content.Context;
import android.util.SparseArray;

import com.garvivan.services.rcs.chat.IChatServiceConfiguration;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.log.SLogger;

public class ChatServiceConfigurationImpl extends IChatServiceConfiguration.Stub {
    private static final String TAG = "[GSMA][CHAT]";
    /**
     * This cache is a raw SparseArray keyed by slot id. The shown code never removes entries, so
     * each slot keeps the first instance created for it.
     */
    public static final SparseArray sMe = new SparseArray();
    private final IChatConfiguration mChatConfiguration;
    private final int mSlotId;

    /**
     * The constructor is private, so instances come only from getInstance. Each one binds to the
     * configuration object for its own slot.
     */
    private ChatServiceConfigurationImpl(Context ctx, int slotId) {
        this.mSlotId = slotId;
        this.mChatConfiguration = IChatConfiguration.getInstance(ctx, slotId);
    }

    /**
     * The static synchronized modifier and the inner block both lock the class object. Java
     * monitors are reentrant, so the nested lock does not deadlock. For example, the first call
     * for slot 0 creates and caches an instance. A later call for slot 0 with another Context
     * returns that same instance, and the new Context is ignored.
     */
    public static synchronized ChatServiceConfigurationImpl getInstance(Context ctx, int slotId) {
        ChatServiceConfigurationImpl chatServiceConfigurationImpl;
        synchronized (ChatServiceConfigurationImpl.class) {
            SparseArray sparseArray = sMe;
            // indexOfKey returns a negative value when the slot has no entry yet.
            if (sparseArray.indexOfKey(slotId) < 0) {
                sparseArray.put(slotId, new ChatServiceConfigurationImpl(ctx, slotId));
            }
            // The cast is needed because the raw SparseArray returns Object.
            chatServiceConfigurationImpl = (ChatServiceConfigurationImpl) sparseArray.get(slotId);
        }
        return chatServiceConfigurationImpl;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public boolean isChatWarnSf() {
        // The value is read fresh from the configuration on every call, not cached here, so
        // changes there show up at once.
        boolean result = this.mChatConfiguration.isChatWarnSf();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "isChatWarnSf: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getGroupChatMaxParticipants() {
        int result = this.mChatConfiguration.getGroupChatMaxParticipants();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGroupChatMaxParticipants: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getGroupChatMinParticipants() {
        int result = this.mChatConfiguration.getGroupChatMinParticipants();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGroupChatMinParticipants: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getOneToOneChatMessageMaxLength() {
        int result = this.mChatConfiguration.getOneToOneChatMessageMaxLength();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getOneToOneChatMessageMaxLength: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getGroupChatMessageMaxLength() {
        int result = this.mChatConfiguration.getGroupChatMessageMaxLength();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGroupChatMessageMaxLength: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getGroupChatSubjectMaxLength() {
        int result = this.mChatConfiguration.getGroupChatSubjectMaxLength();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGroupChatSubjectMaxLength: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public boolean isSmsFallback() {
        boolean result = this.mChatConfiguration.isSmsFallback();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "isSmsFallback: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public boolean isRespondToDisplayReportsEnabled() {
        boolean result = this.mChatConfiguration.isRespondToDisplayReportsEnabled();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "isRespondToDisplayReportsEnabled: " + result);
        return result;
    }

    /**
     * This is the only setter. The change is logged before it is forwarded, and it affects the
     * shared configuration for this slot.
     */
    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public void setRespondToDisplayReports(boolean enabled) {
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "setRespondToDisplayReports: " + enabled);
        this.mChatConfiguration.setRespondToDisplayReports(enabled);
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public long getIsComposingTimeout() {
        long result = this.mChatConfiguration.getIsComposingTimeout();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getIsComposingTimeout: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getGeolocLabelMaxLength() {
        int result = this.mChatConfiguration.getGeolocLabelMaxLength();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGeolocLabelMaxLength: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public long getGeolocExpirationTime() {
        long result = this.mChatConfiguration.getGeolocExpirationTime();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGeolocExpirationTime: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public boolean isGroupChatSupported() {
        boolean result = this.mChatConfiguration.isGroupChatSupported();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "isGroupChatSupported: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getStandaloneChatMaxSize() {
        int result = this.mChatConfiguration.getStandaloneChatMaxSize();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getStandaloneChatMaxSize: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getExtGroupChatClosedMaxParticipants() {
        int result = this.mChatConfiguration.getExtGroupChatClosedMaxParticipants();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getExtGroupChatClosedMaxParticipants: " + result);
        return result;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getIr94VideoAuth() {
        // The configuration gives a boolean, but the interface returns int: true becomes 1 and
        // false becomes 0.
        boolean result = this.mChatConfiguration.getIr94VideoAuth();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getIr94VideoAuth: " + result);
        return result ? 1 : 0;
    }

    @Override // com.garvivan.services.rcs.chat.IChatServiceConfiguration
    public int getGeolocPushAuth() {
        boolean result = this.mChatConfiguration.getGeolocPushAuth();
        SLogger.dbg(TAG, Integer.valueOf(this.mSlotId), "getGeolocPushAuth: " + result);
        // This uses the same boolean-to-int mapping as getIr94VideoAuth: true gives 1 and false
        // gives 0.
        return result ? 1 : 0;
    }
}
