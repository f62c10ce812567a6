/*
 * Holds one chatbot's profile as plain string fields and four lists of web resources, media, URI
 * addresses and telephone addresses, filled in through package setters and list getters. Each
 * lists getter has a matching method that flattens the list into one semicolon-joined string.
 * Setting the contact normalizes it to a number and records it in the contact list shared by all
 * chatbots in ChatBotList. When the profile download finishes, botInfoDownloadComplete hands over
 * to the BotSyncData built for this object.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatBotInfo {
    private static final String TAG = "[MAAP]";
    private final Context mContext;
    private final int mSlotId;

    /**
     * Built in the constructor with a reference back to this object and used only when the
     * download completes.
     */
    private final BotSyncData mBotSyncData;

    private String mColor;
    private String mIcon;

    private String mId;
    private String mName;
    private String mDisplayName;
    private String mPCCType;
    private String mVerified;

    private String mEtag;
    private String mCacheControl;
    private String mBotType;
    private String mOrganisationDescription;
    private String mIconUri;
    private String mBotIconUri;
    private String mBotBackgroundImageUri;
    private String mContact;
    private String mVerificationExpiry;
    private String mVerifiedBy;

    /**
     * The lists are final and start empty; the getters hand out the live list, so adding to the
     * returned list changes this object.
     */
    private final List mWebResources;
    private final List mMediaList;
    private final List mCommAddrUri;
    private final List mCommAddrTel;

    ChatBotInfo(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "ChatBotInfo constructor");

        mContext = context;
        mSlotId = slotId;
        mWebResources = new ArrayList<WebResources>();
        mMediaList = new ArrayList<MedialList>();
        mCommAddrTel = new ArrayList<CommunicationAddressTel>();
        mCommAddrUri = new ArrayList<CommunicationAddressUri>();
        // Created last, so context, slot and all four lists are already assigned when BotSyncData
        // receives this; the string fields are still null at that point.
        mBotSyncData = new BotSyncData(context, slotId, this);
    }

    /* Getter and Setter methods */
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    String getPCCType() {
        return mPCCType;
    }

    void setPCCType(String PCCType) {
        mPCCType = PCCType;
    }

    List getWebResources() {
        return mWebResources;
    }

    String getStringWebResources() {
        // Joins each item's toString with ";": items A and B give "A;B", and an empty list gives
        // an empty string.
        List<String> listStr = new ArrayList<>();
        for (WebResources item:(List<WebResources>)mWebResources) {
            listStr.add(item.toString());
        }
        return String.join(";", listStr);
    }

    List getMediaList() {
        return mMediaList;
    }

    /**
     * Same joining as the web resources string, applied to the media list.
     */
    String getStringMediaList() {
        List<String> listStr = new ArrayList<>();
        for (MedialList item:(List<MedialList>)mMediaList) {
            listStr.add(item.toString());
        }
        return String.join(";", listStr);
    }

    List getCommAddrUri() {
        return mCommAddrUri;
    }

    /**
     * Same semicolon joining, applied to the URI communication addresses.
     */
    String getStringCommAddrUri() {
        List<String> listStr = new ArrayList<>();
        for (CommunicationAddressUri item:(List<CommunicationAddressUri>)mCommAddrUri) {
            listStr.add(item.toString());
        }
        return String.join(";", listStr);
    }

    List getCommAddrTel() {
        return mCommAddrTel;
    }

    /**
     * Same semicolon joining, applied to the telephone communication addresses.
     */
    String getStringCommAddrTel() {
        List<String> listStr = new ArrayList<>();
        for (CommunicationAddressTel item:(List<CommunicationAddressTel>)mCommAddrTel) {
            listStr.add(item.toString());
        }
        return String.join(";", listStr);
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    String getOrganisationDescription() {
        return mOrganisationDescription;
    }

    String getIconUri() {
        return mIconUri;
    }

    void setIconUri(String iconUri) {
        mIconUri = iconUri;
    }

    void setOrganisationDescription(String organisationDescription) {
        mOrganisationDescription = organisationDescription;
    }

    public String getBotIconUri() {
        return mBotIconUri;
    }

    void setBotIconUri(String botIconUri) {
        mBotIconUri = botIconUri;
    }

    String getBotBackgroundImageUri() {
        return mBotBackgroundImageUri;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    void setBotBackgroundImageUri(String botBackgroundImageUri) {
        mBotBackgroundImageUri = botBackgroundImageUri;
    }

    void botInfoDownloadComplete() {
        // Logs the bot id, so setId should have run before this is called.
        SLogger.dbg(TAG, mSlotId, "botInfoDownloadComplete, id: "
                + mId, LoggerTopic.MODULE);
        // Passes control to BotSyncData, which was given this object and can read the fields set
        // so far.
        mBotSyncData.syncBotInfoRetrievalResult();
    }

    public String getContact() {
        SLogger.dbg(TAG, mSlotId, "retrieving contact");
        return mContact;
    }

    public void setContact(String contact) {
        // Stores the converted number, not the raw argument, so getContact returns the normalized
        // form.
        SLogger.dbg(TAG, mSlotId, "setContact: " + contact);
        PhoneNumberUtil phoneNumberUtil =
                getPhoneNumberUtil(mContext, mSlotId, contact);

        // Converts a URI-style contact into a plain number through a new PhoneNumberUtil.
        String contactValue = phoneNumberUtil.convertUriToNumber();
        SLogger.dbg(TAG, mSlotId, "contact value: " + contactValue);
        mContact = contactValue;

        // The contact list is static and shared by all chatbots; the contains check keeps one
        // entry per number even when several bots or repeated calls set the same contact.
        if (!ChatBotList.mContactList.contains(contactValue)) {
            SLogger.dbg(TAG, mSlotId, "adding to mContactList: "
                    + contactValue, LoggerTopic.MODULE);
            ChatBotList.mContactList.add(contactValue);
        }
    }

    /**
     * Each call builds a new PhoneNumberUtil for the given contact.
     */
    public PhoneNumberUtil getPhoneNumberUtil(Context context, int slotId, String contact) {
        return new PhoneNumberUtil(context, slotId, contact);
    }

    String getEtag() {
        return mEtag;
    }

    void setEtag(String eTag) {
        mEtag = eTag;
    }

    String getCacheControl() {
        return mCacheControl;
    }

    String getBotType() {
        return mBotType;
    }

    void setBotType(String botType) {
        mBotType = botType;
    }

    void setCacheControl(String cacheControl) {
        mCacheControl = cacheControl;
    }

    void setVerified(String verified) {
        mVerified = verified;
    }

    public String getVerificationExpiry() {
        return mVerificationExpiry;
    }

    public void setVerificationExpiry(String verificationExpiry) {
        mVerificationExpiry = verificationExpiry;
    }

    public String getVerifiedBy() {
        return mVerifiedBy;
    }

    public void setVerifiedBy(String verifiedBy) {
        mVerifiedBy = verifiedBy;
    }

    String getVerified() {
        return mVerified;
    }

}
