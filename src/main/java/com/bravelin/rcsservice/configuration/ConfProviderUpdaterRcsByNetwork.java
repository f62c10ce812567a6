/*
 * Network-provisioned variant of the RCS configuration writer, which tags every row with the
 * PROVISIONED_RCS ordinal as conf type and binds it to the subscription currently on the slot.
 * Updates walk the document's top-level components and recurse into characteristics through the
 * parent class. Invalidation is inherited unchanged, and both export methods return null.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * ConfProviderUpdaterRcsByNetwork stores the components of a configuration document
 * under the PROVISIONED_RCS conf type for the current subscription.
 */
public class ConfProviderUpdaterRcsByNetwork extends ConfProviderUpdaterRcs {

    public ConfProviderUpdaterRcsByNetwork(Context context, int slotId, Uri uri) {
        super(context, slotId, uri);
    }

    @Override
    protected int getConfType() {
        // The stored value is the enum's ordinal, so reordering ConfPath.Root changes the
        // conf_type written and stops matching rows already stored.
        return ConfPath.Root.PROVISIONED_RCS.ordinal();
    }

    @Override
    protected List buildUpdateOpsList(ConfDocument conf, List opsList) {
        TelephonyInfo tInfo = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
        if (tInfo == null) {
            SLogger.dbg(TAG, mSlotId,"buildUpdateOpsList, TelephonyInfo is null");
            // Returning the untouched empty list makes update skip applyBatch.
            return opsList;
        }
        int subId = tInfo.getSubId();
        SLogger.dbg(TAG, mSlotId,"buildUpdateOpsList, target subId:" + subId, LoggerTopic.MODULE);

        for (ConfComponent item : conf.getComponents()) {
            if (item.isCharacteristic()) {
                opsList = buildOpsListInternal(subId, item, opsList);
            } else {
                // Top-level leaves are not checked against the private data set; ciphertext is
                // generated only for leaves reached through buildOpsListInternal.
                opsList.add(buildOps(subId, item));
            }
        }
        return opsList;
    }

    @Override
    protected void buildInvalidateOpsList(ArrayList opsList) {
        super.buildInvalidateOpsList(opsList);
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public Document exportProvisionedAsDocument() {
        // This updater produces no export, so callers receive null here and from
        // exportProvisionedAsString.
        return null;
    }

    @Override
    public String exportProvisionedAsString() {
        return null;
    }

}
