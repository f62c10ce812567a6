package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Seeds the test-purpose configuration under the DEVICE_TEST root, once per slot.
 */
public class ConfProviderUpdaterRcsTestFeature extends ConfProviderUpdaterRcs {


    public ConfProviderUpdaterRcsTestFeature(Context context, int slotId, Uri tableUri){
        super(context, slotId, tableUri);
    }

    // Type of test feature, which is read from the XML file and inserted to the DB
    @Override
    protected int getConfType() {
        return ConfPath.Root.DEVICE_TEST.ordinal();
    }


    // Build the list of operations to prepare the updated values into database for configuration
    // Some values will be encrypted
    // This method will be only called to init RCS Profile Configuration for Test Purpose
    @Override
    protected List buildUpdateOpsList(ConfDocument confDoc, List opsList) {
        // check valid confDoc
        if (confDoc == null){
            SLogger.dbg("[CONF]", mSlotId,"buildUpdateOpsList, confDoc is null");
            return opsList;
        }

        // check already there is valid test device configuration or not
        String selection = String.format("%s=? AND %s=?", "slot_id", "conf_type");
        // The check uses slot and type only, not subscription, so one test configuration serves a
        // slot whatever SIM is inserted.
        String[] selectionArgs = new String[] {String.valueOf(mSlotId), String.valueOf(getConfType())};
        if (isDataExist(selection, selectionArgs)) {
            SLogger.dbg("[CONF]", mSlotId,"buildUpdateOpsList, Test Feature is already prepared");
            return opsList;
        }

        // build new provisioned value if there is no valid test device configuration
        SLogger.dbg("[CONF]", mSlotId,"buildUpdateOpsList, Init Test Feature...");
        // the second component of the document is the one that gets stored
        ConfComponent cmp = confDoc.getComponents().get(1);
        if (this.getPrivateDataPathSet().contains(cmp.getConfPath())) {
            cmp.generateCiphertextAndIv();
        }

        // Stored under subscription ID 0, so the rows are not tied to a SIM.
        opsList = buildOpsListInternal(0, cmp, opsList);
        return opsList;
    }

    @Override
    public void resetPrivateDataPathSet() {
        // After the base reset, the three FQDN paths under the test root are re-added so their
        // values are stored encrypted.
        super.resetPrivateDataPathSet();
        addPrivateDataPath(new ConfPath.Builder()
                .append(ConfPath.Root.DEVICE_TEST.getAppId())
                .append(DeviceProvisioning.HTTP_SERVER_FQDN.getCategoryPath())
                .append(DeviceProvisioning.HTTP_SERVER_FQDN.getPath())
                .build());
        addPrivateDataPath(new ConfPath.Builder()
                .append(ConfPath.Root.DEVICE_TEST.getAppId())
                .append(DeviceProvisioning.PCSCF_FQDN.getCategoryPath())
                .append(DeviceProvisioning.PCSCF_FQDN.getPath())
                .build());
        addPrivateDataPath(new ConfPath.Builder()
                .append(ConfPath.Root.DEVICE_TEST.getAppId())
                .append(FtHttp.CONTENT_SERVER_FQDN.getCategoryPath())
                .append(FtHttp.CONTENT_SERVER_FQDN.getPath())
                .build());
    }

    @Override
    protected void buildInvalidateOpsList(ArrayList invalidateList) {
        // No need to implement for test purpose
    }

    @Override
    public void addPrivateDataPath(ConfPath path) { super.addPrivateDataPath(path); }
    /**
     * Bulk additions are ignored; only the paths added in resetPrivateDataPathSet count as
     * private.
     */
    @Override
    public void addAllPrivateDataPaths(Collection pathSet) {}
    @Override
    public Document exportProvisionedAsDocument() { return null; }
    @Override
    public String exportProvisionedAsString() { return null; }



    }
