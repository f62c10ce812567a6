/*
 * Writes device-solution configuration for one SIM slot through the inherited provider-update
 * logic, but only while none is stored yet. buildUpdateOpsList first checks for a row with this
 * slot, subscription id 0 and the DEVICE_SOLUTION type. Only when none is found does it append
 * operations built from the document's component at index 2. Private-data path tracking is turned
 * off, and both export methods return null.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.log.SLogger;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

public class ConfProviderUpdaterRcsSolution extends ConfProviderUpdaterRcs {

    public ConfProviderUpdaterRcsSolution(Context context, int slotId, Uri relativeUri) {
        super(context, slotId, relativeUri);
    }

    @Override
    protected int getConfType() {
        return ConfPath.Root.DEVICE_SOLUTION.ordinal();
    }

    @Override
    protected List buildUpdateOpsList(ConfDocument confDoc, List operationList) {
        // A null document hands the caller's list back unchanged and logs it, rather than failing.
        if (confDoc == null) {
            SLogger.dbg("[CONF]", mSlotId, "buildUpdateOpsList, confDoc is null");

            return operationList;
        }

        // condition for where clause
        final String selection = String.format("%s=? AND %s=? AND %s=?", "slot_id", "subscription_id", "conf_type");

        // The subscription id is fixed at 0, so for slot 1 the args are {"1", "0", the
        // DEVICE_SOLUTION ordinal}.
        final String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(mSlotId);
        selectionArgs[1] = String.valueOf(0);
        selectionArgs[2] = String.valueOf(getConfType());

        if (isDataExist(selection, selectionArgs)) {
            // returns the list unchanged
            return operationList;
        }

        SLogger.dbg("[CONF]", mSlotId, "buildUpdateOpsList, Shannon Solution...");

        ConfComponent component = confDoc.getComponents().get(2);

        return buildOpsListInternal(0, component, operationList);
    }

    @Override
    public void addPrivateDataPath(ConfPath path) {
        // do nothing
    }

    @Override
    public void addAllPrivateDataPaths(Collection dataPathCollection) {
        // do nothing
    }

    @Override
    public void resetPrivateDataPathSet() {
        // do nothing
    }

    @Override
    public String exportProvisionedAsString() {
        return null;
    }

    @Override
    public Document exportProvisionedAsDocument() {
        return null;
    }
}
