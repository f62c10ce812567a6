/*
 * Supplies an AcsEtBtnPair with the file transfer HTTP content server password. Each getLatestVal
 * call reads it from the fragment's current chat rule rather than from the configuration accessor.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.widget.Button;
import android.widget.EditText;


/**
 * The FT HTTP content server password of the chat rule.
 */
class HttpPasswordEtBtnPair extends AcsEtBtnPair {
    private final FragmentSettingsAttAcs mFragment;

    HttpPasswordEtBtnPair(FragmentSettingsAttAcs fragment, EditText et, Button btn) {
        super(et, btn);
        mFragment = fragment;
    }

    @Override
    String getLatestVal() {
        return mFragment.mChatRule.getFtHttpCSPwd();
    }
}
