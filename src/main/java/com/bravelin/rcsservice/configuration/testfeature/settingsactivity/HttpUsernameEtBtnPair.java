package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.widget.Button;
import android.widget.EditText;


/**
 * The FT HTTP content server user name of the chat rule.
 */
class HttpUsernameEtBtnPair extends AcsEtBtnPair {
    private final FragmentSettingsAttAcs mFragment;

    HttpUsernameEtBtnPair(FragmentSettingsAttAcs fragment, EditText et, Button btn) {
        super(et, btn);
        mFragment = fragment;
    }

    @Override
    String getLatestVal() {
        return mFragment.mChatRule.getFtHttpCSUser();
    }
}
