/*
 * Groups plain mutable holders for group-chat conference data: user counts, endpoints, a group id
 * method, join/disconnect and referral details, group list and conference versions, user info,
 * URIs, conference state and description. Each nested class is static, takes a RilGroupChatUtil in
 * its constructor and offers only setters and getters that assign and return values without
 * checks, so a caller fills an instance field by field and reads it back later. The
 * join/disconnect and referral holders follow one pattern: each owns a RCSM_MiscTimeInfo_t created
 * in its constructor and forwards its when-time accessors to it.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;

/**
 * Has no state or methods of its own; its instances serve as the constructor argument of the
 * nested holders.
 */
public class RilGroupChatUtil {

    /**
     * Holds a single user count that starts at 0 and accepts any int, including negatives, because
     * the setter does not check it.
     */
    public static class RCSSH_IMC_ConfUserData_t {

        int mConfUserCount;

        public RCSSH_IMC_ConfUserData_t(RilGroupChatUtil util) {

        }

        public void setConfUserCount(int count) {
            mConfUserCount = count;
        }

        public int getConfUserCount() {
            return mConfUserCount;
        }

    }

    /**
     * Describes one conference endpoint; entity, state and display text all start null and stay
     * null until their setters run.
     */
    public static class RCSSH_IMC_ConfEndPoint_t {

        String mEntity;
        ConfEntityState mEndpointState;
        String mDisplayText;

        public RCSSH_IMC_ConfEndPoint_t(RilGroupChatUtil util) {
            mEntity = null;
        }

        public void setEntity(String value) {
            mEntity = value;
        }

        public void setEndpointState(ConfEntityState state) {
            mEndpointState = state;
        }

        public void setDisplayText(String text) {
            mDisplayText = text;
        }

        public String getEntity() {
            return mEntity;
        }

        public ConfEntityState getEndpointState() {
            return mEndpointState;
        }

        public String getDisplayText() {
            return mDisplayText;
        }

    }

    /**
     * Keeps the method as a raw byte that is stored and returned unchanged, so its meaning is left
     * to whatever code reads it.
     */
    public static class RCSSH_IMC_GroupId_t {

        byte mMethod;

        public RCSSH_IMC_GroupId_t(RilGroupChatUtil util) {
        }

        public byte getMethod() {
            return mMethod;
        }

        public void setMethod(byte method) {
            mMethod = method;
        }

    }

    /**
     * Records when, why and by whom a join or disconnect happened. The time lives in a separate
     * RCSM_MiscTimeInfo_t, so setWhenTime and getWhenTime forward to it.
     */
    public static class RCSSH_IMC_JoinDisConnInfo_t {
        final RilGroupChatUtil mOwner;
        RilGroupChatUtil.RCSM_MiscTimeInfo_t mJoinDisConnWhenTime;
        String mJoinDisConnReason;
        String mJoinDisConnBy;

        public RCSSH_IMC_JoinDisConnInfo_t(RilGroupChatUtil util) {
            mOwner = util;
            // Created here so the time accessors below never meet a null holder; a fresh instance
            // reports a time of 0 until setWhenTime runs.
            mJoinDisConnWhenTime = new RilGroupChatUtil.RCSM_MiscTimeInfo_t(util);
            mJoinDisConnReason = null;
            mJoinDisConnBy = null;
        }

        public void setWhenTime(long time) {
            mJoinDisConnWhenTime.setWhenTime(time);
        }

        public void setReason(String reason) {
            mJoinDisConnReason = reason;
        }

        public void setBy(String by) {
            mJoinDisConnBy = by;
        }

        public long getWhenTime() {
            return mJoinDisConnWhenTime.getWhenTime();
        }

        public String getReason() {
            return mJoinDisConnReason;
        }

        public String getBy() {
            return mJoinDisConnBy;
        }
    }

    /**
     * Same layout and forwarding as RCSSH_IMC_JoinDisConnInfo_t, for referral details; reason and
     * by start null and the time starts at 0.
     */
    public static class RCSSH_IMC_ReferredInfo_t {
        final RilGroupChatUtil mOwner;
        RilGroupChatUtil.RCSM_MiscTimeInfo_t mReferredInfoWhenTime;
        String mReferredInfoReason;
        String mReferredInfoBy;

        public RCSSH_IMC_ReferredInfo_t(RilGroupChatUtil util) {
            mOwner = util;
            mReferredInfoWhenTime = new RilGroupChatUtil.RCSM_MiscTimeInfo_t(util);
            mReferredInfoReason = null;
            mReferredInfoBy = null;
        }

        public void setWhenTime(long time) {
            mReferredInfoWhenTime.setWhenTime(time);
        }

        public void setReason(String reason) {
            mReferredInfoReason = reason;
        }

        public void setBy(String by) {
            mReferredInfoBy = by;
        }

        public long getWhenTime() {
            return mReferredInfoWhenTime.getWhenTime();
        }

        public String getReason() {
            return mReferredInfoReason;
        }

        public String getBy() {
            return mReferredInfoBy;
        }
    }

    /**
     * Carries only a version number, which is 0 until set.
     */
    public static class RCSSH_IMC_GroupList_t {
        int mVersion;

        public RCSSH_IMC_GroupList_t(RilGroupChatUtil util) {
        }

        public int getVersion() {
            return mVersion;
        }

        public void setVersion(int version) {
            mVersion = version;
        }
    }

    /**
     * Describes one conference user. The admin and GpMange flags are ints, not booleans, so any
     * value passes through unchanged; mUserState stays null and the int fields stay 0 until set.
     */
    public static class RCSSH_IMC_ConfUserInfo_t {
        String mUserEntityUri;
        ConfEntityState mUserState;
        String mDisplayText;
        int mIsAdmin;
        int mGpMange;
        int mEndPointCount;

        public RCSSH_IMC_ConfUserInfo_t(RilGroupChatUtil util) {
            mUserEntityUri = null;
            mDisplayText = null;
        }

        public void setUserEntityUri(String uri) {
            mUserEntityUri = uri;
        }

        public void setUserState(ConfEntityState state) {
            mUserState = state;
        }

        public void setDisplayText(String text) {
            mDisplayText = text;
        }

        public void setIsAdmin(int value) {
            mIsAdmin = value;
        }

        public void setGpMange(int value) {
            mGpMange = value;
        }

        public void setEndPointCount(int count) {
            mEndPointCount = count;
        }


        public String getUserEntityUri() {
            return mUserEntityUri;
        }

        public ConfEntityState getUserState() {
            return mUserState;
        }

        public String getDisplayText() {
            return mDisplayText;
        }

        public int getIsAdmin() {
            return mIsAdmin;
        }

        public int getGpMange() {
            return mGpMange;
        }

        public int getEndPointCount() {
            return mEndPointCount;
        }
    }

    /**
     * Its accessors have package access, so code outside this package reaches the time only
     * through the public setWhenTime and getWhenTime of the classes that wrap it.
     */
    public static class RCSM_MiscTimeInfo_t {
        long mWhenTime;

        public RCSM_MiscTimeInfo_t(RilGroupChatUtil util) {

        }

        void setWhenTime(long time) {
            mWhenTime = time;
        }

        long getWhenTime() {
            return mWhenTime;
        }
    }

    public static class RCSSH_IMC_Uri_t {

        String mUri;

        public RCSSH_IMC_Uri_t(RilGroupChatUtil util) {
        }

        public String getUri() {
            return mUri;
        }

        public void setUri(String uri) {
            mUri = uri;
        }
    }

    /**
     * Holds the conference entity, its state and a version; entity and state start null and the
     * version starts at 0.
     */
    public static class RCSSH_IMC_ConfInfo_t {
        String mConfigEntity;
        ConfEntityState mConfState;
        int mVersion;

        public RCSSH_IMC_ConfInfo_t(RilGroupChatUtil util) {
            mConfigEntity = null;
        }

        public void setConfigEntity(String value) {
            mConfigEntity = value;
        }

        public void setConfState(ConfEntityState state) {
            mConfState = state;
        }

        public void setVersion(int version) {
            mVersion = version;
        }

        public String getConfigEntity() {
            return mConfigEntity;
        }

        public ConfEntityState getConfState() {
            return mConfState;
        }

        public int getVersion() {
            return mVersion;
        }
    }

    /**
     * Active and locked are stored as ints rather than booleans, and this user count is kept apart
     * from the one in RCSSH_IMC_ConfUserData_t; nothing here keeps the two in step.
     */
    public static class RCSSH_IMC_ConferenceState_t {
        int mConfState_Active;
        int mConfState_Locked;
        int mConfState_ConfUserCount;

        public RCSSH_IMC_ConferenceState_t(RilGroupChatUtil util) {

        }

        public void setConfState_ConfUserCount(int count) {
            mConfState_ConfUserCount = count;
        }

        public void setConfState_Active(int active) {
            mConfState_Active = active;
        }

        public void setConfState_Locked(int locked) {
            mConfState_Locked = locked;
        }


        public int getConfState_ConfUserCount() {
            return mConfState_ConfUserCount;
        }

        public int getConfState_Active() {
            return mConfState_Active;
        }

        public int getConfState_Locked() {
            return mConfState_Locked;
        }
    }

    /**
     * The text fields start null and mMaxNoOfUsersSupported starts at 0, so a reader cannot tell
     * an unset limit from an explicit 0.
     */
    public static class RCSSH_IMC_ConfDescription_t {
        String mDisplayText;
        String mSubject;
        String mFreeText;
        int mMaxNoOfUsersSupported;

        public RCSSH_IMC_ConfDescription_t(RilGroupChatUtil util) {
            mDisplayText = null;
            mSubject = null;
            mFreeText = null;
        }

        public void setDisplayText(String displayText) {
            mDisplayText = displayText;
        }

        public void setSubject(String subject) {
            mSubject = subject;
        }

        public void setFreeText(String freeText) {
            mFreeText = freeText;
        }

        public void setMaxNoOfUsersSupported(int maxNoOfUsersSupported) {
            mMaxNoOfUsersSupported = maxNoOfUsersSupported;
        }


        public String getDisplayText() {
            return mDisplayText;
        }

        public String getFreeText() {
            return mFreeText;
        }

        public String getSubject() {
            return mSubject;
        }

        public int getMaxNoOfUsersSupported() {
            return mMaxNoOfUsersSupported;
        }
    }
}
