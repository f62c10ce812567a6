/*
 * Supplies an AcsEtBtnPair with the HTTP authentication type from the PROVISIONED_IMS
 * configuration tree. Each getLatestVal call looks the value up again through the
 * SettingsManager's accessor.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.widget.Button;
import android.widget.EditText;

import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;

/**
 * The IMS application's HTTP authentication type, as provisioned.
 */
class HttpAuthTypeEtBtnPair extends AcsEtBtnPair {
    private final FragmentSettingsAttAcs mFragment;

    HttpAuthTypeEtBtnPair(FragmentSettingsAttAcs fragment, EditText et, Button btn) {
        super(et, btn);
        mFragment = fragment;
    }

    @Override
    String getLatestVal() {
        // The path is APPAUTH then AuthType, under the builder for PROVISIONED_IMS. An empty
        // string is passed as the default value.
        IConfPersistAccessible ca = SettingsManager.getInstance(mFragment.mContext).getCa();
        return ca.getStringValue(ca.getConfPathBuilder(ConfPath.Root.PROVISIONED_IMS)
                .append("APPAUTH").append("AuthType").build(), "");
    }
}
