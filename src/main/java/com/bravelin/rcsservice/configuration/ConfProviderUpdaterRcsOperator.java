/*
 * Seeds the configuration database with the operator's default RCS profile for the SIM currently
 * in the slot. buildUpdateOpsList first checks the document and subscription. It then matches the
 * SIM's MCC and MNC against component names in the passed document to pick a profile asset file,
 * builds the profile from it and registers its private data paths. Only if no row exists yet for
 * this slot, subscription and conf type does it parse the asset and append one insert operation
 * per component, encrypting values at private paths. Any exception rolls the list back to its
 * length on entry.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileDescriptor;
import com.bravelin.rcsservice.util.XmlUtil;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class ConfProviderUpdaterRcsOperator extends ConfProviderUpdaterRcs {

    public ConfProviderUpdaterRcsOperator(Context context, int slotId, Uri tableUri){
        super(context, slotId, tableUri);
    }

    // Type of default profile, which is read from the XML file and inserted to the DB
    @Override
    protected int getConfType() {
        // The stored conf type is the enum ordinal. Reordering ConfPath.Root would therefore
        // change this number and stop existing rows from matching the selection below.
        return ConfPath.Root.DEVICE_OPERATOR_PROFILE.ordinal();
    }

    @Override
    protected List buildUpdateOpsList(ConfDocument confDoc, List opsList){
        final List originalOpsList = opsList;
        // The entry list and its size are kept for rollback; a null list counts as size 0.
        final int originalSize = (opsList == null) ? 0 : opsList.size();
        try{
            // This throws when the document is null, the SIM is not loaded, or the MCC, MNC or
            // subscription id is invalid. The catch block below handles all of these cases.
            this.checkPrerequisiteOrThrowException(confDoc);
            // Get the MCC and MNC of this device
            TelephonyInfo telephonyInfo =
                    TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
            String mcc = telephonyInfo.getMcc();
            String mnc = telephonyInfo.getMnc();
            int subId = telephonyInfo.getSubId();
            SLogger.dbg("[CONF]", mSlotId,"mcc: "+mcc+", mnc: "+mnc+", subId: "+subId);

            // Check if there is already configuration in DB for this slot, subscription and type
            String selection = String.format("%s=? AND %s=? AND %s=?", "slot_id", "subscription_id", "conf_type");
            // The three arguments must stay in the same order as the three placeholders: slot,
            // subscription, then type.
            String[] selectionArgs = new String[] {String.valueOf(mSlotId), String.valueOf(subId), String.valueOf(getConfType())};
            // Find the right default profile file from XML file with the MCC and MNC

            String pattern = ".*(" + mcc + "([*]\\d{3})*([*]" + mnc + ")([*]\\d{3})*;).*";
            // A name matches if it contains the MCC, optionally followed by "*" plus three-digit
            // groups, then "*" and the MNC, optionally more groups, and then ";". For example,
            // with MCC 310 and MNC 260, both "310*260;" and "310*120*260;" match.
            List<ConfComponent> result = confDoc.getComponentsByNamePattern(pattern);

            String fileName = "";
            // With no match, an empty file name goes to the descriptor and the run continues
            // instead of failing.
            if (result == null || result.isEmpty()) {
                SLogger.dbg("[CONF]", mSlotId,"buildUpdateOpsList, This PLMN is not exist in default_rcs_profiles.xml: mcc[" + mcc + "], mnc[" + mnc + "]. Using empty profile descriptor", LoggerTopic.ABNORMAL_EVENT);
            } else {
                // When several component names match, the first one returned wins.
                fileName = result.get(0).getValue();
            }
            RcsProfileDescriptor descriptor = RcsProfileDescriptor.from(mSlotId, fileName);

            //make sure private path Hash is complete
            IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
            // The profile is built and its private paths are registered before the existence
            // check. This therefore happens even when no operations are added.
            profileManager.buildProfile(descriptor);
            addAllPrivateDataPaths(profileManager.getProfile().getDeviceProvisioningRule().getTargetPrivateDataSet());

            // Existing rows block re-seeding, and the list is returned unchanged.
            if (isDataExist(selection, selectionArgs)){
                SLogger.dbg("[CONF]", mSlotId,"buildUpdateOpsList, exist configuration of operator mcc:"+mcc+" mnc:"+mnc, LoggerTopic.MODULE);
                return opsList;
            }

            // The asset is opened using the descriptor's file name, not the matched value
            // directly.
            String filename = descriptor.getFileName();
            SLogger.dbg("[CONF]", mSlotId, "buildUpdateOpsList, set configuration of operator mcc:" + mcc + " mnc:" + mnc + ", default profile file name:" + filename, LoggerTopic.MODULE);
            SLogger.silent("[SPCF]", mSlotId, "record default profile mcc:"+mcc+",mnc:"+mnc + ",default profile file name:"+filename, LoggerTopic.MODULE);

            // create ConfCharacteristic for setting component's parent
            ConfCharacteristic characteristic = new ConfCharacteristic(ConfPath.Root.DEVICE_OPERATOR_PROFILE.getAppId() + "/" + mcc + "/" + mnc);

            // Read the right default profile XML file from assets
            AssetManager assetManager = getContext().getAssets();
            final String ASSETS_PATH = "profiles";
            // The asset is opened from the "profiles" folder. A missing file throws an
            // IOException, which triggers the rollback.
            InputStream rawStream = assetManager.open(ASSETS_PATH + "/" + filename);

            // insert the default profile to the DB
            ConfDocument confDocument = ConfDocumentDecoder.get().run(XmlUtil.parse(mSlotId, rawStream));

            // Each top-level component is placed under "<appId>/<mcc>/<mnc>". Characteristic
            // components are expanded through buildOpsListInternal, and leaf parameters are
            // encrypted first when their path is private.
            for (ConfComponent component : confDocument.getComponents()) {
                component.setParent(characteristic);
                if (component.isCharacteristic()) {
                    opsList = buildOpsListInternal(subId, component, opsList);
                } else {
                    if (this.getPrivateDataPathSet().contains(component.getConfPath())) {
                        component.generateCiphertextAndIv();
                    }
                    opsList.add(buildOps(subId, component));
                }
            }
        } catch (Exception e) {
            // Ops added before a failure are discarded, and opsList is returned as it was passed in.
            SLogger.dbg("[CONF]", mSlotId,"Exception during buildUpdateOpsList, cause: ", e, LoggerTopic.ABNORMAL_EVENT);
            // Entries appended during this call are removed. For example, with 5 entries on entry
            // and 12 at failure, indices 5 to 11 are cleared and the list ends with 5.
            if (originalOpsList != null && originalOpsList.size() > originalSize) {
                originalOpsList.subList(originalSize, originalOpsList.size()).clear();
            }
            return originalOpsList;
        }
        return opsList;
    }

    /**
     * Any failure is rethrown as a plain Exception, so the caller's single catch handles every
     * prerequisite case alike.
     */
    private void checkPrerequisiteOrThrowException(ConfDocument confDoc) throws Exception {
        try {
            if (confDoc == null) {
                throw new IllegalArgumentException("confDoc is null");
            }

            TelephonyInfo tinfo =
                    TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
            // The SIM must be in the LOADED state; otherwise the MCC and MNC read next are not
            // used.
            if (tinfo == null || tinfo.getState() != TelephonyEvent.Sim.State.LOADED) {
                throw new IllegalStateException("TelephonyInfo is null or SIM is NOT loaded");
            }

            String mcc = tinfo.getMcc();
            String mnc = tinfo.getMnc();
            int subId = tinfo.getSubId();

            // A subscription id of 0 or below is rejected along with a null MCC or MNC.
            if (mcc == null || mnc == null || subId <= 0) {
                throw new IllegalStateException("Invalid subscription information, MCC: " + mcc + ", MNC: "
                        + mnc + ", subscription ID: " + subId);
            }
        } catch (Exception e) {
            // The original exception type is lost here, and only its text survives in the message.
            throw new Exception("Unhandled exception: " + e);
        }
    }

    /**
     * Invalidation is left entirely to the parent class.
     */
    @Override
    protected void buildInvalidateOpsList(ArrayList invalidateList) {
        super.buildInvalidateOpsList(invalidateList);
    }

    /**
     * Both exports return null for this updater.
     */
    @Override
    public Document exportProvisionedAsDocument() {
        return null;
    }

    @Override
    public String exportProvisionedAsString() {
        return null;
    }
}
