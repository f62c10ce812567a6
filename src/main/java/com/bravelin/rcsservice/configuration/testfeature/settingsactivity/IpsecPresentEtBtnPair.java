/*
 * Supplies an AcsEtBtnPair with the IPsec-present value from the DEVICE_TEST configuration tree.
 * Each getLatestVal call looks the value up again through the SettingsManager's accessor.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.widget.Button;
import android.widget.EditText;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;

/**
 * Whether IPsec is present, as the ACS test mode stores it.
 */
class IpsecPresentEtBtnPair extends AcsEtBtnPair {
    private final FragmentSettingsAttAcs mFragment;

    IpsecPresentEtBtnPair(FragmentSettingsAttAcs fragment, EditText et, Button btn) {
        super(et, btn);
        mFragment = fragment;
    }

    @Override
    String getLatestVal() {
        // The path is AttAcsTestMode then IpsecPresent, under the builder for DEVICE_TEST. An
        // empty string is passed as the default value.
        IConfPersistAccessible ca = SettingsManager.getInstance(mFragment.mContext).getCa();
        return ca.getStringValue(ca.getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
                .append("AttAcsTestMode").append("IpsecPresent").build(), "");
    }
}
