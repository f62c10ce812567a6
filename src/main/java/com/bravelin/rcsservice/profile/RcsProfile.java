/*
 * Holds the per-service rule objects for one phone's RCS profile, each chosen by a rule factory
 * from the phone id, the version and profile reflective names, the tag and the device code. The
 * creator must set mDeviceCode and then call init, which builds all nine rules and logs their
 * class names. Later, override replaces the version pair from provisioning strings and rebuilds
 * each rule, keeping the old rule for any service whose factory throws
 * UnsupportedOperationException. The getters return whatever rule object is current, so callers
 * see overridden rules on their next call.
 */
package com.bravelin.rcsservice.profile;

import android.content.Context;

import com.bravelin.rcsservice.compatibility.RuleFactoryBase;
import com.bravelin.rcsservice.compatibility.chat.ChatRuleFactory;
import com.bravelin.rcsservice.compatibility.chatbot.ChatbotRuleFactory;
import com.bravelin.rcsservice.compatibility.csh.CshRuleFactory;
import com.bravelin.rcsservice.compatibility.devprov.DeviceProvisioningRuleFactory;
import com.bravelin.rcsservice.compatibility.enrichedcalling.EnrichCallRuleFactory;
import com.bravelin.rcsservice.compatibility.general.GeneralRuleFactory;
import com.bravelin.rcsservice.compatibility.mmtel.MmTelRuleFactory;
import com.bravelin.rcsservice.compatibility.sipdelegate.SipDelegateRuleFactory;
import com.bravelin.rcsservice.compatibility.uce.UserCapabilityRuleFactory;
import com.bravelin.rcsservice.interfaces.compatibility.IServiceRuleBase;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.compatibility.csh.ICshRule;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.compatibility.mmtel.IMmTelRule;
import com.bravelin.rcsservice.interfaces.compatibility.sipdelegate.ISipDelegateRule;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.enrichedcalling.rules.IEnrichCallRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.util.StringJoiner;

public class RcsProfile implements IRcsProfile {
    private final Context mContext;
    private final TelephonyInfo mTelephonyInfo;
    private final String mTag;

    /**
     * Not final because override replaces them; their mReflectiveName values are what every rule
     * factory call receives.
     */
    private RcsVersion mVersion;
    private RcsProfileVersion mProfileVersion;
    /**
     * Set by RcsProfileFactory before init, since init and overrideInternal pass it to every
     * factory; changing it after init only affects later overrides.
     */
    String mDeviceCode;

    /**
     * All rule fields stay null until init runs, so the getters return null before that.
     */
    private IGeneralRule mGeneralServiceRule;
    private IMmTelRule mMmTelRule;
    private IDevProvRule mDeviceProvisioningServiceRule;
    private IUserCapabilityRule mUserCapabilityServiceRule;
    private IChatRule mChatServiceRule;
    private IChatbotRule mChatbotServiceRule;
    private ICshRule mContentSharingServiceRule;
    private IEnrichCallRule mEnrichCallServiceRule;
    private ISipDelegateRule mSipDelegateRule;

    public RcsProfile(Context context, RcsVersion version, RcsProfileVersion profileVersion, TelephonyInfo telephonyInfo) {
        // An empty tag makes getCanonicalName return just the profile's reflective name, and the
        // factories receive "" as the tag.
        this(context, version, profileVersion, telephonyInfo, /* tag= */ "");
    }

    public RcsProfile(Context context, RcsVersion version, RcsProfileVersion profileVersion, TelephonyInfo telephonyInfo, String tag) {
        mContext = context;
        mVersion = version;
        mProfileVersion = profileVersion;
        mTelephonyInfo = telephonyInfo;
        mTag = tag;
    }

    void init() {
        int phoneId = mTelephonyInfo.getPhoneId();
        // Each factory gets the same five arguments; unlike override, no exception is caught here,
        // so a factory that throws aborts init and the profile build. The cast fails with
        // ClassCastException if a factory returns another rule type.
        mGeneralServiceRule = (IGeneralRule) new GeneralRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mMmTelRule = (IMmTelRule) new MmTelRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mDeviceProvisioningServiceRule = (IDevProvRule) new DeviceProvisioningRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mUserCapabilityServiceRule = (IUserCapabilityRule) new UserCapabilityRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mChatServiceRule = (IChatRule) new ChatRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mChatbotServiceRule = (IChatbotRule) new ChatbotRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mContentSharingServiceRule = (ICshRule) new CshRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mEnrichCallServiceRule = (IEnrichCallRule) new EnrichCallRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);
        mSipDelegateRule = (ISipDelegateRule) new SipDelegateRuleFactory(mContext).build(phoneId, mVersion.mReflectiveName, mProfileVersion.mReflectiveName, mTag, mDeviceCode);

        // Produces a single debug line listing the nine chosen rule classes in field order,
        // separated by "/".
        StringJoiner joiner = new StringJoiner("/");
        joiner.add((mGeneralServiceRule.getClass().getSimpleName()))
                .add((mMmTelRule.getClass().getSimpleName()))
                .add((mDeviceProvisioningServiceRule.getClass().getSimpleName()))
                .add((mUserCapabilityServiceRule.getClass().getSimpleName()))
                .add((mChatServiceRule.getClass().getSimpleName()))
                .add((mChatbotServiceRule.getClass().getSimpleName()))
                .add((mContentSharingServiceRule.getClass().getSimpleName()))
                .add((mEnrichCallServiceRule.getClass().getSimpleName()))
                .add((mSipDelegateRule.getClass().getSimpleName()));
        SLogger.dbg("[COMP]", phoneId, "rule initiated:" + joiner.toString(), LoggerTopic.MODULE);
    }

    void override(String version, String profileVersion) {
        // Versions are replaced before the rebuilds because overrideInternal reads mVersion and
        // mProfileVersion; unmatched strings become RCS53 and UNSPECIFIED, and these stay set even
        // when every rebuild fails.
        mVersion = RcsVersion.fromProvisioningValue(version);
        mProfileVersion = RcsProfileVersion.fromProvisioningValue(profileVersion);

        // Each service is rebuilt on its own, so one failed build keeps that old rule while the
        // others switch, and the profile can hold rules from both version pairs.
        mGeneralServiceRule = (IGeneralRule) overrideInternal(IGeneralRule.class, mGeneralServiceRule, new GeneralRuleFactory(mContext));
        mMmTelRule = (IMmTelRule) overrideInternal(IMmTelRule.class, mMmTelRule, new MmTelRuleFactory(mContext));
        mDeviceProvisioningServiceRule = (IDevProvRule) overrideInternal(IDevProvRule.class, mDeviceProvisioningServiceRule, new DeviceProvisioningRuleFactory(mContext));
        mUserCapabilityServiceRule = (IUserCapabilityRule) overrideInternal(IUserCapabilityRule.class, mUserCapabilityServiceRule, new UserCapabilityRuleFactory(mContext));
        mChatServiceRule = (IChatRule) overrideInternal(IChatRule.class, mChatServiceRule, new ChatRuleFactory(mContext));
        mChatbotServiceRule = (IChatbotRule) overrideInternal(IChatbotRule.class, mChatbotServiceRule, new ChatbotRuleFactory(mContext));
        mContentSharingServiceRule = (ICshRule) overrideInternal(ICshRule.class, mContentSharingServiceRule, new CshRuleFactory(mContext));
        mEnrichCallServiceRule = (IEnrichCallRule) overrideInternal(IEnrichCallRule.class, mEnrichCallServiceRule, new EnrichCallRuleFactory(mContext));
        mSipDelegateRule = (ISipDelegateRule) overrideInternal(ISipDelegateRule.class, mSipDelegateRule, new SipDelegateRuleFactory(mContext));

        StringJoiner joiner = new StringJoiner("/");
        joiner.add((mGeneralServiceRule.getClass().getSimpleName()))
                .add((mMmTelRule.getClass().getSimpleName()))
                .add((mDeviceProvisioningServiceRule.getClass().getSimpleName()))
                .add((mUserCapabilityServiceRule.getClass().getSimpleName()))
                .add((mChatServiceRule.getClass().getSimpleName()))
                .add((mChatbotServiceRule.getClass().getSimpleName()))
                .add((mContentSharingServiceRule.getClass().getSimpleName()))
                .add((mEnrichCallServiceRule.getClass().getSimpleName()))
                .add((mSipDelegateRule.getClass().getSimpleName()));
        SLogger.dbg("[COMP]", mTelephonyInfo.getPhoneId(), "rule overridden:" + joiner.toString(), LoggerTopic.MODULE);

    }

    /**
     * Builds a rule for the current versions and checks it against ruleType with Class.cast; only
     * UnsupportedOperationException is handled (logged with phone id -1) and makes it return
     * currentRule, while any other exception propagates to override.
     */
    private IServiceRuleBase overrideInternal(Class ruleType, IServiceRuleBase currentRule,
            RuleFactoryBase factory) {
        try {
            return (IServiceRuleBase) ruleType.cast(factory.build(mTelephonyInfo.getPhoneId(), mVersion.mReflectiveName,
                    mProfileVersion.mReflectiveName, mTag, mDeviceCode));
        } catch (UnsupportedOperationException exception) {
            SLogger.dbg("[PROF]", -1, exception.getMessage(), LoggerTopic.ABNORMAL_EVENT);
        }
        return currentRule;
    }

    @Override
    public RcsProfileVersion getProfileVersion() {
        return mProfileVersion;
    }

    @Override
    public IGeneralRule getGeneralRule() {
        return mGeneralServiceRule;
    }

    @Override
    public IMmTelRule getMmTelRule() {
        return mMmTelRule;
    }

    @Override
    public IDevProvRule getDeviceProvisioningRule() {
        return mDeviceProvisioningServiceRule;
    }

    @Override
    public IUserCapabilityRule getUserCapabilityServiceRule() {
        return mUserCapabilityServiceRule;
    }

    @Override
    public IChatRule getChatServiceRule() {
        return mChatServiceRule;
    }

    @Override
    public IChatbotRule getChatbotServiceRule() {
        return mChatbotServiceRule;
    }

    @Override
    public ICshRule getContentSharingServiceRule() {
        return mContentSharingServiceRule;
    }

    @Override
    public String getCanonicalName() {
        // For example, UNIVERSAL_PROFILE_23 with tag "x" gives "Up23x"; it reflects the profile
        // version after any override.
        return mProfileVersion.mReflectiveName + mTag;
    }

    @Override
    public IEnrichCallRule getEnrichCallServiceRule() {
        return mEnrichCallServiceRule;
    }

    @Override
    public ISipDelegateRule getSipDelegateRule() {
        return mSipDelegateRule;
    }
}
