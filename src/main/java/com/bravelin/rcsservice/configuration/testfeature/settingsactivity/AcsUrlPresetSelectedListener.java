/*
 * Reacts to the ACS URL preset spinner in the fragment it was built with. Each selection, or loss
 * of selection, toggles the dependent settings items and parses the selected text into a preset.
 * The free-form preset enables the manual save button. Any fixed preset disables it, writes its
 * URL (empty for the default) into the fields, and clicks the fragment's save and then refresh
 * buttons.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.view.View;
import android.widget.AdapterView;

import com.bravelin.rcsservice.datamodels.configuration.testfeature.AttAcs;

import java.util.List;

/**
 * Manipulates UI views based on {@link AdapterView.OnItemSelectedListener} events.
 */
class AcsUrlPresetSelectedListener implements AdapterView.OnItemSelectedListener {
    final FragmentSettingsAttAcs fragment;

    AcsUrlPresetSelectedListener(FragmentSettingsAttAcs fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        updateSpinnerAndAcsUrl(adapterView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        updateSpinnerAndAcsUrl(adapterView);
    }

    private void updateSpinnerAndAcsUrl(AdapterView<?> adapterView) {
        fragment.mAcsUrlPresetSettingsItem.toggleDependentItems();

        AttAcs.AcsUrlPreset currentPreset = AttAcs.AcsUrlPreset.getEnumByString(
                adapterView.getSelectedItem().toString());

        // Text that maps to no preset falls back to DEFAULT_URL, so the switch below then clears
        // the URL field.
        if (currentPreset == null) {
            fragment.showAlertDialogAndLogError(fragment.mActiveSlotId, "Failed to parse ACS URL preset, defaulting to default URL.");
            currentPreset = AttAcs.AcsUrlPreset.DEFAULT_URL;
        }

        switch (currentPreset) {
            // Free-form leaves the URL field as typed, so the user can edit it and save it by
            // hand.
            case FREE_FORM_URL:
                fragment.mSaveAcsUrlBtn.setEnabled(true);
                break;
            case XDMAR:
            case XDMBR:
            case RCSCATT:
                fragment.mSaveAcsUrlBtn.setEnabled(false);
                updateAcsUrlAndAcsUrlPreset(currentPreset.getPresetValue());
                break;
            case DEFAULT_URL:
                fragment.mSaveAcsUrlBtn.setEnabled(false);
                updateAcsUrlAndAcsUrlPreset("");
                break;
            default:
                fragment.showAlertDialogAndLogError(
                        fragment.mActiveSlotId, "Unknown preset, preset update is cancelled.");
                break;
        }
    }

    /**
     * Steps run in order: set the URL text, reload every pair's EditText from getLatestVal, then
     * click save before refresh.
     */
    private void updateAcsUrlAndAcsUrlPreset(String newUrl) {
        // Update UI for all EditText fields.
        fragment.mAcsUrlEt.setText(newUrl);

        for(AcsEtBtnPair etBtn : (List<AcsEtBtnPair>) fragment.mEtRefreshBtnPairs) {
            etBtn.getEt().setText(etBtn.getLatestVal());
        }

        fragment.mSaveBtn.callOnClick();
        fragment.mRefreshBtn.callOnClick();
    }
}
