package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.widget.Button;
import android.widget.EditText;

/**
 * ACS EditText and Button pair.
 * A data type to hold an {@link EditText} view and a corresponding refresh button.
 * <p>
 * Abstract method:
 *     getLatestVal() - supplies the latest value shown in the EditText.
 */
abstract class AcsEtBtnPair {
    /**
     * Pairs a read-only value field with the button that reloads it.
     */
    EditText mEt;
    Button mBtn;

    AcsEtBtnPair(EditText et, Button btn) {
        this.mEt = et;
        this.mBtn = btn;
        // The value is looked up on each click, so it reflects the rules current at that moment.
        this.mBtn.setOnClickListener(view -> {
            this.mEt.setText(getLatestVal());
        });
    }

    EditText getEt() {
        return mEt;
    }

    abstract String getLatestVal();
}
