/*
 * Pairs a spinner with the ordered keys of its entries, so one object can build the spinner items
 * above.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.widget.Spinner;

import java.util.List;

public class SpinnerViewData {
    private final Spinner mSpinner;
    private final List mSpinnerKeys;

    public SpinnerViewData(Spinner spinner, List keys) {
        mSpinner = spinner;
        mSpinnerKeys = keys;
    }
    public Spinner getView() {
        return mSpinner;
    }
    /**
     * Package-private, so only classes in this package read the keys.
     */
    List getSpinnerKeys() {
        return mSpinnerKeys;
    }
}
