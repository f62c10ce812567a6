/*
 * Binds one EditText to an integer IMS provisioning value, read and written through the
 * ProvisioningManager that SettingsManager returns for the context. The int key given at
 * construction goes unchanged into provisioning reads and writes, while getSettingsConstant turns
 * it into a settings constant for preset lookup and report text. refreshUi fills the field from
 * the stored value, setValue writes the field back, and comparePresetValueToDb checks the stored
 * value against a preset XML element. Each of these three logs and stops when the
 * ProvisioningManager is null.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.telephony.ims.ProvisioningManager;
import android.view.View;
import android.widget.EditText;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.datamodels.types.settings.ImsConfig;
import com.bravelin.rcsservice.log.SLogger;

import org.w3c.dom.Element;

/**
 * This class is used for persisting and writing value to ImsConfig.
 */
public class EditTextImsConfigItem implements IRcsSettingsItem {
    private final EditText mView;
    /**
     * Raw provisioning key, passed unchanged to getProvisioningIntValue and
     * setProvisioningIntValue; only keys 20, 18, 22 and 24 have a settings constant.
     */
    private final Integer mSettingsConstant;

    public EditTextImsConfigItem(EditText view, Integer settingsConstant) {
        this.mView = view;
        this.mSettingsConstant = settingsConstant;
    }

    @Override
    public ISettingsConstant getSettingsConstant() {
        // Maps the ImsConfig provisioning key to its settings constant
        switch (mSettingsConstant) {
            case 20:
                return ImsConfig.CAPAB_POLL_INTERVAL;

            case 18:
                return ImsConfig.CAPAB_CACHE_EXPIRY;

            case 22:
                return ImsConfig.MAX_RCL_LIST_SIZE;

            case 24:
                return ImsConfig.GZIP_FLAG;
            // Any other key has no settings constant and yields null.
            default:
                return null;
        }
    }

    /**
     * Unboxes the key for provisioning calls, so an item built with a null key throws
     * NullPointerException here.
     */
    public int getSettingsConstantInt() {
        return mSettingsConstant;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setValue(Context context, IConfPersistAccessible confPersist) {
        // Without a ProvisioningManager nothing is written, and the failure is only logged.
        if (SettingsManager.getInstance(context).getImsConfig() == null) {
            SLogger.err("[CONF][TEST]", -1, "ImsConfig is null");
            return;
        }
        // SettingsUtil converts the field text to an int, which is written under the raw key.
        SettingsManager.getInstance(context).getImsConfig()
                .setProvisioningIntValue(mSettingsConstant,
                        SettingsUtil.getIntValueFromView(mView));
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible confPersist) {
        ProvisioningManager imsConfig = SettingsManager.getInstance(context).getImsConfig();
        if (imsConfig == null) {
            SLogger.err("[CONF][TEST]", -1, "ImsConfig is null");
            return;
        }
        int realValue = imsConfig.getProvisioningIntValue(mSettingsConstant);
        // -1 counts as no value: the field is emptied so its hint shows the setting as unavailable
        // instead of showing -1.
        if (realValue == -1) {
            SLogger.dbg("[CONF][TEST]", -1, "Config is -1");
            mView.setText("");
            mView.setHint(R.string.settings_value_not_available);
        } else {
            mView.setText(String.valueOf(realValue));
        }
    }

    @Override
    public void toggleDependentItems() {
        // Do nothing
    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element data,
                                                   IConfPersistAccessible confPersist,
                                                   StringBuilder builder) {
        // The preset attribute defaults to "0" when absent; a non-numeric attribute makes parseInt
        // throw NumberFormatException before any provisioning read.
        int presetValue =
                Integer.parseInt(PresetParser.getAttributeFromElement(context, data, getSettingsConstant(), "0"));
        ProvisioningManager imsConfig = SettingsManager.getInstance(context).getImsConfig();
        if (imsConfig == null) {
            SLogger.err("[CONF][TEST]", -1, "ImsConfig is null");
            // A missing ProvisioningManager counts as a mismatch, and nothing is appended to the
            // report.
            return ComparisonResult.NOT_EQUAL;
        }
        int dbValue = imsConfig.getProvisioningIntValue(getSettingsConstantInt());

        // Appends an entry such as "<constant>: 30 (30), ", with the preset first and the stored
        // value in brackets.
        builder.append(getSettingsConstant())
                .append(": ")
                .append(presetValue)
                .append(" (")
                .append(dbValue)
                .append("), ");

        // Plain int comparison: preset 30 and stored 30 give EQUAL, while a stored -1 against the
        // default preset 0 gives NOT_EQUAL.
        return presetValue == dbValue ? ComparisonResult.EQUAL : ComparisonResult.NOT_EQUAL;
    }
}
