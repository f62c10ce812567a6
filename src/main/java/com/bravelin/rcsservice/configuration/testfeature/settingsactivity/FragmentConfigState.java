/*
 * Shows the active slot ID, preset and configuration file, and writes each change through to the
 * ISettingsManager singleton. onCreate gets the manager, onActivityCreated binds the three
 * TextViews and onResume fills them in. The update methods touch the views, so they can run only
 * after onActivityCreated. The preset line also reports whether the stored settings still match
 * the preset XML, using FragmentSettingsBase.compareItems.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;

import org.w3c.dom.Element;

public class FragmentConfigState extends Fragment {

    private static final String TAG = "[CONF][TEST]";
    private static final int INVALID_SLOT_ID = -1;

    private TextView mSlotIdTv;
    private TextView mPresetTv;
    private TextView mConfigFileTv;
    private ISettingsManager mSettingsManager;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLogger.dbg(TAG, INVALID_SLOT_ID, "onCreate");
        super.onCreate(savedInstanceState);

        // The application context is kept instead of the activity, so later preset lookups do not
        // hold onto the activity.
        if (mContext == null)
            mContext = requireActivity().getApplicationContext();
        mSettingsManager = SettingsManager.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_config_state, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here rather than in onCreate because requireView() throws until
        // onCreateView has returned a view.
        initViews();
    }

    @Override
    public void onResume() {
        SLogger.dbg(TAG, INVALID_SLOT_ID, "onResume");
        super.onResume();

        // updateSlotIdUi also stores the slot back and redraws the preset status, so the preset
        // comparison runs once here and again a few lines below.
        updateSlotIdUi(mSettingsManager.getActiveSlot());

        // This plain label is only temporary; updatePresetXmlDbUi right after replaces it with the
        // status form.
        mPresetTv.setText(getResources().getString(R.string.settings_main_preset_default, String.valueOf(mSettingsManager.getActivePreset())));
        mPresetTv.setTypeface(null, Typeface.NORMAL);
        updatePresetXmlDbUi(mSettingsManager.getActivePreset());

        updateConfigFileUi(mSettingsManager.getActiveConfigFile());
    }

    private void initViews() {
        mSlotIdTv = requireView().findViewById(R.id.config_state_slot_id);
        mPresetTv = requireView().findViewById(R.id.config_state_preset);
        mConfigFileTv = requireView().findViewById(R.id.config_state_config_file);
    }

    /**
     * Besides showing the slot, this saves it as the active slot and then redraws the preset
     * status from the manager's active preset.
     */
    void updateSlotIdUi(int newSlotId) {
        mSlotIdTv.setText(getResources().getString(R.string.settings_main_slot_id_default, String.valueOf(newSlotId)));

        mSettingsManager.setActiveSlotId(newSlotId);
        updatePresetXmlDbUi(mSettingsManager.getActivePreset());
    }

    /**
     * Saves the name as the active preset, copies that preset's XML values into the database and
     * then compares the two again. If no element is found for the name, nothing is saved, but the
     * label is still redrawn.
     */
    void updatePresetUi(String newPreset) {
        mPresetTv.setText(getResources().getString(R.string.settings_main_preset_default, String.valueOf(newPreset)));
        mPresetTv.setTypeface(null, Typeface.NORMAL);
        mSettingsManager.setActivePreset(newPreset);

        // Load the preset values from preset XML
        Element presetElement = PresetParser.getElementByPresetName(mContext, newPreset);
        if (presetElement != null) {
            mSettingsManager.savePresetSettings(mContext, presetElement);
        }

        //Update UI with preset values after updating DB
        updatePresetXmlDbUi(mSettingsManager.getActivePreset());
    }

    /**
     * This also saves the shown file as the active configuration file, so calling it on resume
     * writes back the value it just read.
     */
    private void updateConfigFileUi(String newConfigFile) {
        mConfigFileTv.setText(getResources().getString(R.string.settings_main_config_file_default, String.valueOf(newConfigFile)));
        mSettingsManager.setConfigFile(newConfigFile);
    }

    void updatePresetXmlDbUi(String newPreset) {
        Element presetElement = PresetParser.getElementByPresetName(mContext, newPreset);

        // If the newPreset is not in the preset list then treat it as no preset chosen
        if (newPreset == null || !Arrays.asList(PresetParser.getPresetTitles(mContext)).contains(newPreset)) {
            mPresetTv.setText(getResources().getString(R.string.settings_main_preset_with_status, "Preset not chosen"));
            mPresetTv.setTypeface(null, Typeface.ITALIC);
        } else if (presetElement == null) {
            SLogger.warn(TAG, INVALID_SLOT_ID, "Preset element is null");
        } else {
            setPresetUi(newPreset, FragmentSettingsBase.compareItems(mContext, presetElement));
        }
    }

    /**
     * Updates the preset status in UI based on {@code comparisonResult}.
     * If {@code comparisonResult} is {@code ERROR} or {@code NOT_EQUAL}, an italic note is
     * appended to the preset name. Otherwise only the preset name is shown in UI.
     *
     * @param newPreset the preset to update the UI.
     * @param comparisonResult whether the values of DB and preset XML are same or not.
     */
    private void setPresetUi(String newPreset, ComparisonResult comparisonResult) {
        // The typeface is reset to normal on every call, so italics from an earlier error or
        // mismatch do not carry over to an EQUAL result.
        mPresetTv.setText(getResources().getString(R.string.settings_main_preset_with_status, newPreset));
        mPresetTv.setTypeface(null, Typeface.NORMAL);

        if (comparisonResult == ComparisonResult.ERROR) {
            mPresetTv.append(" (unexpected error while comparing preset values)");
            mPresetTv.setTypeface(null, Typeface.ITALIC);
        } else if (comparisonResult == ComparisonResult.NOT_EQUAL) {
            mPresetTv.append(" (setting values have been modified from preset)");
            mPresetTv.setTypeface(null, Typeface.ITALIC);
        }
    }
}
