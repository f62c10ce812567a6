/*
 * Supplies the settings that drive user capability exchange, presence publishing and capability
 * discovery. Most are read from configuration nodes under this rule's root, with a hard-coded
 * fallback passed to each read. The presence profile flag and the default discovery value first
 * read a device operator profile node and use that result as the fallback for the rule's own
 * SERVICES node, so the rule's node wins when present. The two framework values come from the IMS
 * ProvisioningManager of the active data subscription instead of configuration. The remaining
 * methods return fixed values or do nothing, and as an abstract base its subclasses can override
 * any of them.
 */
package com.bravelin.rcsservice.compatibility.uce;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.compatibility.ServiceRuleBase;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.uce.CmdStatus;
import com.bravelin.rcsservice.uce.PublicationInfo;
import com.bravelin.rcsservice.uce.Publisher;

public abstract class UserCapabilityRule extends ServiceRuleBase implements IUserCapabilityRule {
    /**
     * Configuration path segments: CAPDISCOVERY and PRESENCE name section nodes under the rule's
     * root, and each other constant is a leaf key read inside such a section or under SERVICES and
     * the device operator profile.
     */
    protected final static String ASSOCIATED_NAME_CAPDISCCOVERY = "CAPDISCOVERY";
    protected final static String ASSOCIATED_NAME_PRESENCE = "PRESENCE";
    protected final static String ASSOCIATED_NAME_SERVICE_AVAILABILITY_INFO_EXPIRY
            = "serviceAvailabilityInfoExpiry";
    protected final static String ASSOCIATED_NAME_CAP_DISC_COMMON_STACK = "capDiscCommonStack";
    protected final static String ASSOCIATED_NAME_NON_RCS_CAP_INFO_EXPIRY = "nonRCScapInfoExpiry";
    protected final static String ASSOCIATED_NAME_DISABLE_INITIAL_ADDRESS_BOOK_SCAN
            = "disableInitialAddressBookScan";
    protected final static String ASSOCIATED_NAME_MAX_NUMBER_OF_SUBSCRIPTIONS_IN_PRESENCE_LIST
            = "max-number-ofsubscriptions-inpresence-list";
    protected final static String ASSOCIATED_NAME_POLLING_PERIOD = "pollingPeriod";
    protected final static String ASSOCIATED_NAME_CAP_INFO_EXPIRY = "capInfoExpiry";
    protected final static String ASSOCIATED_NAME_DEFAULT_DISC = "defaultDisc";
    protected final static String ASSOCIATED_NAME_PUBLISH_TIMER = "PublishTimer";
    protected final static String ASSOCIATED_NAME_SOURCE_THROTTLE_PUBLISH = "source-throttlepublish";

    /**
     * Constructor of UserCapabilityRule.
     *
     * @param context of RCS application.
     * @param slotId of SIM.
     */
    public UserCapabilityRule(Context context, int slotId) {
        super(context, slotId);
    }

    /**
     * Constructor of UserCapabilityRule.
     *
     * @param context of RCS application.
     * @param slotId of SIM.
     * @param rootType is associated root.
     */
    public UserCapabilityRule(Context context, int slotId,
            ConfPath.Root rootType) {
        super(context, slotId, rootType);
    }

    /**
     * Always true, whatever connection is passed.
     */
    @Override
    public boolean isIr94AvailableWithConnectivity(
            IRegistrarConnection registrarConnection) {
        return true;
    }

    @Override
    public String formatOptionsRemoteUri(String contactUri) {
        // Returns the URI as given; both URI formatters are identity functions in this base.
        return contactUri;
    }

    @Override
    public String formatPresenceSubscribingUri(String contactUri) {
        return contactUri;
    }

    @Override
    public boolean isPresenceProfile() {

        // Fallback chain: device operator profile presencePrfl, which is false if absent or if the
        // lookup throws, becomes the default for SERVICES/presencePrfl under this rule's root.
        // E.g. device node true and SERVICES node unset gives true, while SERVICES false overrides
        // it to false.
        boolean defValue = false;

        try {
            // Search mandatory node and get default value.
            ConfPath confPath = mConfig
                    .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append("presencePrfl").build();
            defValue = mConfig.getBooleanObjectValue(confPath, false);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml");
        }

        ConfPath confPath = getConfPathBuilder().append("SERVICES")
                .append("presencePrfl").build();
        boolean res = getConfInterface().getBooleanObjectValue(confPath, defValue);

        SLogger.dbg("[COMP]", mSlotId, "isPresenceProfile: " + res);
        return res;
    }

    @Override
    public String getPresencePublishingUri() {
        String uri = null;

        try {
            // Default contact URI from the current profile's general rule; null is returned when
            // RcsProfileIllegalStateException is thrown, and other exceptions reach the caller.
            uri = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getGeneralRule().getContactUriHolder().getDefaultUri();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[COMP]", mSlotId, "RcsProfile is not ready");
        }

        return uri;
    }

    @Override
    public int getDefaultDiscValue() {
        // Same two-step lookup as isPresenceProfile with 1 as the base default: device operator
        // profile defaultDisc, else 1, and SERVICES/defaultDisc overrides it when set.
        int defValue = 1;

        try {
            // Search mandatory node and get default value.
            ConfPath confPath = mConfig
                    .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                    .append(ASSOCIATED_NAME_DEFAULT_DISC).build();

            defValue = mConfig.getIntegerObjectValue(confPath, 1);
        } catch (Exception e) {
            SLogger.dbg("[COMP]", mSlotId, "Please check configuration xml");
        }

        ConfPath confPath = getConfPathBuilder().append("SERVICES")
                .append(ASSOCIATED_NAME_DEFAULT_DISC).build();

        int res = getConfInterface().getIntegerObjectValue(confPath, defValue);

        SLogger.dbg("[COMP]", mSlotId, "getDefaultDiscValue: " + res);

        return res;
    }

    @Override
    public int getPublishTimer() {
        ConfPath confPath = getConfPathBuilder().append(
                ASSOCIATED_NAME_PRESENCE).append(ASSOCIATED_NAME_PUBLISH_TIMER).build();

        // PRESENCE/PublishTimer, 600000 (10 * 60 * 1000) when unset.
        return getConfInterface().getIntegerObjectValue(confPath, 10 * 60 * 1000);
    }

    @Override
    public int getServiceAvailabilityInfoExpiry() {
        ConfPath confPath = getConfPathBuilder()
                .append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_SERVICE_AVAILABILITY_INFO_EXPIRY).build();
        // CAPDISCOVERY/serviceAvailabilityInfoExpiry, 625000 when unset.
        return getConfInterface().getIntegerObjectValue(confPath, 625 * 1000);
    }

    @Override
    public int getSourceThrottlePublish() {
        ConfPath confPath = getConfPathBuilder()
                .append(ASSOCIATED_NAME_PRESENCE).append(ASSOCIATED_NAME_SOURCE_THROTTLE_PUBLISH)
                .build();
        // PRESENCE/source-throttlepublish, 60 when unset.
        return getConfInterface().getIntegerObjectValue(confPath, 60);
    }

    @Override
    public int init(int subId) {
        // Ignores subId and reports 0.
        return 0;
    }

    @Override
    public int getFrameworkPollingPeriod() {
        // Reads from the active data subscription rather than from this rule's slot, so rules for
        // different slots query the same subscription.
        ProvisioningManager imsPm =
                ProvisioningManager.createForSubscriptionId(
                        SubscriptionManager.getActiveDataSubscriptionId());

        return imsPm.getProvisioningIntValue(
                ProvisionedDataType.RCS_CAPABILITIES_POLL_INTERVAL_SEC.getKey());
    }

    @Override
    public int getFrameworkCapabilityInfoExpiry() {
        ProvisioningManager imsPm =
                ProvisioningManager.createForSubscriptionId(
                        SubscriptionManager.getActiveDataSubscriptionId());

        // Same source as getFrameworkPollingPeriod but with the cache expiration key; no range
        // check is applied here.
        return imsPm.getProvisioningIntValue(
                ProvisionedDataType.RCS_CAPABILITIES_CACHE_EXPIRATION_SEC.getKey());
    }

    @Override
    public int getMaxNumberOfSubscriptionsInPresenceList() {
        ConfPath confPath = getConfPathBuilder().append(
                ASSOCIATED_NAME_PRESENCE).append(
                        ASSOCIATED_NAME_MAX_NUMBER_OF_SUBSCRIPTIONS_IN_PRESENCE_LIST).build();
        // PRESENCE/max-number-ofsubscriptions-inpresence-list, 100 when unset.
        return getConfInterface().getIntegerObjectValue(confPath, 100);
    }

    @Override
    public boolean isNetworkInfoDependentOnPublish() {
        // Fixed false answers: this base never makes network info depend on publish, supports
        // multiple devices or requires PIDF compression.
        return false;
    }

    @Override
    public boolean isMultiDeviceSupport() {
        return false;
    }

    @Override
    public boolean isPidfCompressingRequired() {
        return false;
    }

    @Override
    public void setNonRcsCapabilityInfoExpiry(int value) {
        // Writes the same CAPDISCOVERY/nonRCScapInfoExpiry node that getNonRcsCapabilityInfoExpiry
        // reads, and that getter falls back to 0 when the node holds nothing.
        ConfPath confPath = getConfPathBuilder().append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_NON_RCS_CAP_INFO_EXPIRY).build();
        mConfig.setValue(confPath, value);
    }

    @Override
    public int getNonRcsCapabilityInfoExpiry() {
        ConfPath confPath = getConfPathBuilder().append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_NON_RCS_CAP_INFO_EXPIRY).build();
        return mConfig.getIntegerObjectValue(confPath, 0);
    }

    @Override
    public boolean isCapDiscCommonStackEnabled() {
        ConfPath confPath = getConfPathBuilder().append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_CAP_DISC_COMMON_STACK).build();
        // False when unset.
        return mConfig.getBooleanObjectValue(confPath, false);
    }

    @Override
    public boolean isPublisherDisabled() {
        // The publisher is never disabled in this base.
        return false;
    }

    @Override
    public boolean isInitialBookScanDisabled() {
        ConfPath confPath = getConfPathBuilder().append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_DISABLE_INITIAL_ADDRESS_BOOK_SCAN).build();
        // False when unset.
        return getConfInterface().getBooleanObjectValue(confPath, false);
    }

    @Override
    public int getProvisionedCapabilityInfoExpiry() {
        ConfPath confPath = getConfPathBuilder().append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_CAP_INFO_EXPIRY).build();
        // 30 * 24 * 60 * 60 = 2592000 when unset.
        return getConfInterface().getIntegerObjectValue(confPath, 30 * 24 * 60 * 60);
    }

    @Override
    public int getProvisionedPollingPeriod() {
        ConfPath confPath = getConfPathBuilder().append(ASSOCIATED_NAME_CAPDISCCOVERY)
                .append(ASSOCIATED_NAME_POLLING_PERIOD).build();
        // Same 2592000 default as the capability info expiry above, but read from its own
        // pollingPeriod node.
        return getConfInterface().getIntegerObjectValue(confPath, 30 * 24 * 60 * 60);
    }

    @Override
    public void resetPublisher() {
        // Do nothing
    }

    /**
     * Every argument, including the publish command status, is ignored.
     */
    @Override
    public void handlePublishResponse(int handle, CmdStatus cmdStatus, Publisher publisher,
            PublicationInfo info) {
        // Do nothing
    }

    /**
     * The error text is not recorded into the capability table here.
     */
    @Override
    public void handleErrorText(String capId, ICapabilityTable table, String errorText) {
        // Do nothing
    }
}
