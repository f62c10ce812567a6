/*
 * Builds one provider row per leaf configuration component, keyed by slot, subscription id, a conf
 * type chosen by the subclass and the component's path. buildOpsListInternal walks nested
 * characteristic components depth first. For leaves whose path is in the private data set, it
 * generates ciphertext and an IV before buildOps writes either the plaintext or the ciphertext
 * with its IV. Invalidation deletes the rows for the slot's current subscription and this conf
 * type.
 */
package com.bravelin.rcsservice.configuration;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * ConfProviderUpdaterRcs stores configuration components as rows of the configuration provider,
 * keyed by slot, subscription, conf type and configuration path.
 * Components whose path is marked as private data are stored encrypted.
 */
public abstract class ConfProviderUpdaterRcs extends ConfProviderUpdater {

    public ConfProviderUpdaterRcs(Context context, int slotId, Uri uri) {
        super(context, slotId, uri);
    }

    protected abstract int getConfType();

    protected ContentProviderOperation buildOps(int subId, ConfComponent component) {
        // An existing row with the same slot, subscription, conf type and path is updated, otherwise a row is inserted
        String where = String.format("%s=? AND %s=? AND %s=? AND %s=?", "slot_id", "subscription_id", "conf_type", "conf_path");
        // Arguments follow the placeholder order; for example, slot 0, subscription 3 and conf
        // type 2 give "0", "3", "2" followed by the path.
        String[] args = new String[] { String.valueOf(mSlotId), String.valueOf(subId), String.valueOf(getConfType()), component.getConfPath().getPath() };

        // The existence check runs against the provider while the batch is being built, so rows
        // queued earlier in the same batch are not seen, and two components with the same path
        // both become inserts.
        ContentProviderOperation.Builder builder = isDataExist(where, args)
                ? getUpdateOp().withSelection(where, args)
                : getInsertOp();

        // Every column is written on update too, and the unused value columns are set to empty
        // strings, so switching a path between plaintext and encrypted clears its old value.
        builder = builder
                .withValue("slot_id", mSlotId)
                .withValue("subscription_id", subId)
                .withValue("conf_type", getConfType())
                .withValue("conf_path", component.getConfPath().getPath())
                .withValue("conf_value_plaintext", component.isEncrypted() ? "" : component.getValue())
                .withValue("conf_value_ciphertext", component.isEncrypted() ? component.getCiphertext() : "")
                .withValue("conf_value_encryption_iv", component.isEncrypted() ? component.getIv() : "");

        return builder.build();
    }

    protected List buildOpsListInternal(int subId, ConfComponent component, List opsList) {
        // Children are cast unchecked to ConfComponent, and characteristics recurse with the same
        // list so that all leaves end up in one batch.
        for (ConfComponent item : (List<ConfComponent>) component.getChildComponents()) {
            if (item.isCharacteristic()) {
                opsList = buildOpsListInternal(subId, item, opsList);
            } else {
                // Ciphertext and IV are generated before buildOps reads isEncrypted, getCiphertext
                // and getIv.
                if (getPrivateDataPathSet().contains(item.getConfPath())) {
                    item.generateCiphertextAndIv();
                }
                opsList.add(buildOps(subId, item));
            }
        }
        return opsList;
    }

    @Override
    protected void buildInvalidateOpsList(ArrayList opsList) {
        TelephonyInfo tInfo = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mSlotId);
        // With no subscription profile, nothing is appended, so invalidate applies no batch.
        if (tInfo == null) {
            SLogger.dbg(TAG, mSlotId,"buildInvalidateOpsList, telephony info is null");
            return;
        }
        int subId = tInfo.getSubId();
        SLogger.dbg(TAG, mSlotId, "buildInvalidateOpsList, target subId: " + subId);

        // The selection leaves out slot_id, so matching rows are deleted for this subscription and
        // conf type whatever slot they were stored under.
        String where = String.format("%s=? AND %s=?", "subscription_id", "conf_type");
        String[] args = new String[] { String.valueOf(subId), String.valueOf(getConfType()) };
        ContentProviderOperation op = getDeleteOp()
                .withSelection(where, args)
                .build();

        opsList.add(op);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
