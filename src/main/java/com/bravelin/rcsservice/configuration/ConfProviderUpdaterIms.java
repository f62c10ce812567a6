/*
 * Copies values from the slot's RCS profile into the platform's IMS provisioning store for the
 * slot's current subscription, instead of building database operations. buildUpdateOpsList
 * resolves the subscription and creates a ProvisioningManager for its subscription id. It then
 * runs the presence, capability-discovery, service-authority and LBO P-CSCF helpers in that order,
 * and each helper writes integer or string provisioning keys. The P-CSCF helper does its work on a
 * new thread, so its write can land after buildUpdateOpsList has returned. The ops list passes
 * through untouched, and the invalidation, export and private-path overrides only log, return null
 * or do nothing.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.net.Uri;
import android.telephony.ims.ProvisioningManager;

import com.bravelin.rcsservice.datamodels.types.provisioning.ProvisionedDataType;
import com.bravelin.rcsservice.interfaces.compatibility.uce.IUserCapabilityRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;

import org.w3c.dom.Document;

public class ConfProviderUpdaterIms extends ConfProviderUpdater {

    public ConfProviderUpdaterIms(Context context, int slotId, Uri tableUri){
        super(context, slotId, tableUri);
    }

    /**
     * The confDoc argument is not read, and opsList is returned exactly as passed in on every
     * path. Values already written to the provisioning store stay written even if a later helper
     * fails.
     */
    @Override
    protected List buildUpdateOpsList(ConfDocument confDoc, List opsList) {

        //get subscription info
        try {
            TelephonyInfo telephonyInfo =
                    TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
            // Without subscription info there is no subscription id to bind a ProvisioningManager
            // to, so nothing is provisioned.
            if (telephonyInfo == null) {
                SLogger.dbg("[CONF]", mSlotId, "buildUpdateOpsList, TelephonyInfo is Null", LoggerTopic.ABNORMAL_EVENT);
                return opsList;
            }
            ProvisioningManager provisioningManager =
                    ProvisioningManager.createForSubscriptionId(telephonyInfo.getSubId());

            //Update presence config
            IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
            IRcsProfile profile = profileManager.getProfile();

            // The helpers run in sequence inside one try block, so an exception in one skips all
            // the helpers after it. For example, a failure in updatePresenceConfig leaves
            // capability discovery, service authority and the LBO address unwritten.
            updatePresenceConfig(profile, provisioningManager);
            updateCapDiscoveryConfig(profile, provisioningManager);

            //Update RCS service availability
            updateServiceAuthorities(profile, provisioningManager);
            //Update LBO PCSCF Addrese
            updateLboPcscfAddress(profile, provisioningManager);
        } catch (RuntimeException | RcsProfileIllegalStateException e) {
            // The exception is logged and swallowed, so the caller cannot tell that provisioning
            // was incomplete.
            SLogger.dbg("[CONF]", mSlotId, "buildUpdateOpsList, Failed to update related IMS Configuration: "
                    + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
        }
        return opsList;
    }

    /**
     * The three UCE rule values are logged and then written without conversion. The rule must
     * therefore already supply them in the units the target keys expect.
     */
    private void updatePresenceConfig(IRcsProfile profile, ProvisioningManager provisioningManager) {
        IUserCapabilityRule uceRule = profile.getUserCapabilityServiceRule();
        int publishTimer = uceRule.getPublishTimer();
        int sourceThrottle = uceRule.getSourceThrottlePublish();
        int numEntriesInRcl = uceRule.getMaxNumberOfSubscriptionsInPresenceList();

        StringJoiner provisionedInfo = new StringJoiner(",");
        provisionedInfo.add("publishTimer:"+publishTimer);
        provisionedInfo.add("sourceThrottle:"+sourceThrottle);
        provisionedInfo.add("maxNumEntriesInRcl:"+numEntriesInRcl);
        SLogger.dbg("[CONF]", mSlotId, "updatePresenceConfig, provisioned: "+provisionedInfo.toString(), LoggerTopic.MODULE);

        provisioningManager.setProvisioningIntValue(ProvisionedDataType.RCS_PUBLISH_TIMER_SEC.getKey(), publishTimer);
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.RCS_PUBLISH_SOURCE_THROTTLE_MS.getKey(), sourceThrottle);
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.RCS_MAX_NUM_ENTRIES_IN_RCL.getKey(), numEntriesInRcl);
    }

    private void updateCapDiscoveryConfig(IRcsProfile profile, ProvisioningManager provisioningManager) {
        IUserCapabilityRule rule = profile.getUserCapabilityServiceRule();
        int valueDefaultDisc = rule.getDefaultDiscValue();
        int valuePollingPeriod = rule.getProvisionedPollingPeriod();
        int valueCapInfoExpiry = rule.getProvisionedCapabilityInfoExpiry();
        boolean valueInitialBookScan = rule.isInitialBookScanDisabled();

        StringJoiner provisionedInfo = new StringJoiner(",");
        provisionedInfo.add("defaultDisc:"+valueDefaultDisc);
        provisionedInfo.add("capPollingPeriodSec:"+valuePollingPeriod);
        provisionedInfo.add("capInfoExpirySec:"+valueCapInfoExpiry);
        provisionedInfo.add("disableInitialBookScan:"+valueInitialBookScan);
        SLogger.dbg("[CONF]", mSlotId, "updateCapDiscoveryConfig, result: "+provisionedInfo.toString(), LoggerTopic.MODULE);

        // The rule value is mapped to an enabled flag: 2 gives 0, and any other value gives 1. For
        // example, 0 or 1 both give 1.
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.RCS_CAPABILITY_DISCOVERY_ENABLED.getKey(),
                valueDefaultDisc == 2 ? 0 : 1);
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.RCS_CAPABILITIES_POLL_INTERVAL_SEC.getKey(),
                valuePollingPeriod);
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.RCS_CAPABILITIES_CACHE_EXPIRATION_SEC.getKey(),
                valueCapInfoExpiry);
        // The boolean is stored as an integer key, true as 1 and false as 0.
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.DISABLE_INITIAL_ADDRESS_BOOK_SCAN.getKey(),
                valueInitialBookScan ? 1 : 0);
    }

    private void updateServiceAuthorities(IRcsProfile profile, ProvisioningManager provisioningManager) {
        // The LVC key is set to 1 only when the MmTel rule authorizes IR94 video; otherwise it is
        // set to 0.
        int valueLogicalVirtualCall = profile.getMmTelRule().isIR94VideoAuthorized() ? 1 : 0;
        provisioningManager.setProvisioningIntValue(ProvisionedDataType.LVC_SETTING_ENABLED.getKey(), valueLogicalVirtualCall);
    }

    /**
     * The thread is started and never joined. Exceptions thrown inside it are not caught by
     * buildUpdateOpsList's catch block, and the profile is read on that thread rather than on the
     * caller's.
     */
    private void updateLboPcscfAddress(IRcsProfile profile, ProvisioningManager provisioningManager) {
        Thread thread = new Thread(() -> {
            String[] lboPcscfAdds = profile.getGeneralRule().getLboPcscfAddress();
            String[] lboPcscfAddsType = profile.getGeneralRule().getLboPcscfAddressType();
           // Both arrays must be non-null and non-empty. Otherwise the method returns without
           // writing, and the previously provisioned LBO address stays as it was.
           if (lboPcscfAdds == null || lboPcscfAdds.length <=0 ||
                   lboPcscfAddsType == null || lboPcscfAddsType.length <= 0)
           {
                return;
           } else {
                StringJoiner parsedPcscfs = new StringJoiner(";");
                // Addresses and types are paired by index up to the shorter array. For example, 3
                // addresses with 2 types only considers the first 2 addresses.
                int len = Math.min(lboPcscfAdds.length, lboPcscfAddsType.length);
                for (int i = 0; i < len; i++) {
                    String pcscfAddr = lboPcscfAdds[i];
                    String pcscfAddrType = lboPcscfAddsType[i];
                    // A pair with a null or empty address or type is skipped, while the other
                    // pairs are still processed.
                    if (pcscfAddr == null || pcscfAddr.isEmpty() ||
                            pcscfAddrType == null || pcscfAddrType.isEmpty())
                        continue;

                    // Entries typed "FQDN" add one numeric address from the lookup; other entries
                    // are already addresses and add as given.
                    if (pcscfAddrType.equals("FQDN")) {
                        try {
                            // getByName returns a single address even when the name resolves to
                            // several.
                            InetAddress inetAddr = getAddressByName(pcscfAddr);
                            parsedPcscfs.add(inetAddr.getHostAddress());
                        } catch (UnknownHostException e) {
                            // A name that does not resolve is logged and left out, and the
                            // remaining entries are still joined.
                            SLogger.dbg("[CONF]", mSlotId, "UnknownHostException for:" + pcscfAddr, LoggerTopic.ABNORMAL_EVENT);
                            continue;
                        }
                    } else {
                        parsedPcscfs.add(pcscfAddr);
                    }
                }
                SLogger.dbg("[CONF]", mSlotId, "updateLboPcscfAddress result: LBO_PCSCFs:["
                        + Arrays.toString(lboPcscfAdds) + "] Type[" + Arrays.toString(lboPcscfAddsType) + "]");
                SLogger.vrb("[CONF]", mSlotId, "parsed:" + parsedPcscfs.toString());
                provisioningManager.setProvisioningStringValue(ProvisionedDataType.LBO_PCSCF_ADDRESS.getKey(), parsedPcscfs.toString());
           }
        });

        thread.start();
    }

    /**
     * The lookup lives in an instance method, so a subclass can replace it without changing the
     * parsing loop.
     */
    InetAddress getAddressByName(String pcscfAddr) throws UnknownHostException {
        return InetAddress.getByName(pcscfAddr);
    }

    /**
     * Only logs; the invalidate list is left unchanged.
     */
    @Override
    protected void buildInvalidateOpsList(ArrayList invalidateList) {
        SLogger.dbg("[CONF]", mSlotId, "buildInvalidateOpsList");

    }

    /**
     * Both export methods return null, so callers must handle a null result from this updater.
     */
    @Override
    public Document exportProvisionedAsDocument() {
        SLogger.dbg("[CONF]", mSlotId, "exportProvisionedAsDocument");
        return null;
    }

    @Override
    public String exportProvisionedAsString() {
        SLogger.dbg("[CONF]", mSlotId, "exportProvisionedAsString");
        return null;
    }


    /**
     * The private-path methods do nothing, so this updater never holds any private data paths.
     */
    @Override
    public void addAllPrivateDataPaths(Collection pathSet) {}
    @Override
    public void addPrivateDataPath(ConfPath path) {}
    @Override
    public void resetPrivateDataPathSet() {}


    }
