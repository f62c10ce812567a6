/*
 * Binds a spinner to one test-feature setting and stores its selected position as a decimal
 * string. setValue writes the current selection to the path built from the settings constant, and
 * refreshUi reads that stored integer back into the spinner. comparePresetValueToDb turns a
 * preset's key into its position in the key list and compares that with the stored text.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;

import java.util.List;

import org.w3c.dom.Element;

public class SpinnerRcsSettingsItem implements IRcsSettingsItem {

    private final Spinner mView;
    private final ISettingsConstant mSettingsConstant;
    /**
     * Ordered keys for the spinner entries; the code treats a key's index here as the spinner
     * position that gets stored.
     */
    private final List mSpinnerKeys;

    public SpinnerRcsSettingsItem(SpinnerViewData data, ISettingsConstant settingsConstant) {
        mView = data.getView();
        mSpinnerKeys = data.getSpinnerKeys();
        mSettingsConstant = settingsConstant;
    }


    @Override
    public ISettingsConstant getSettingsConstant() {
        return mSettingsConstant;
    }

    private List getSpinnerKeys() {
        return mSpinnerKeys;
    }


    /***
     * Stores the index of the selected spinner item in the test feature configuration
     */
    @Override
    public void setValue(Context context, IConfPersistAccessible db) {
        // The helper receives the key list, the spinner and 0 as the default, and the int it
        // returns is saved as text, so 2 becomes "2".
        int value = SettingsUtil.getSelectedItemOrReturnDefault(mSpinnerKeys, mView, 0);
        db.setValue(SettingsUtil.buildTestFeatureConfPath(db, mSettingsConstant), String.valueOf(value));
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible accessible) {
        // A missing stored value falls back to 0, which selects the first entry.
        int valueFromTestFeatures = SettingsUtil.getIntegerFromTestFeature(accessible, mSettingsConstant, 0);
        mView.setSelection(valueFromTestFeatures);
    }

    @Override
    public void toggleDependentItems() {

    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element element, IConfPersistAccessible db, StringBuilder resultMessageBuilder) {
        String presetSettingKey = PresetParser.getAttributeFromElement(context, element, getSettingsConstant(), "0");
        // Maps a preset key to its position: keys [a, b, c] with preset "b" give "1", and a key
        // not in the list gives "-1". The "0" default above is also looked up as a key.
        String presetSettingValue = String.valueOf(getSpinnerKeys().indexOf(presetSettingKey));
        String dbSettingValue = SettingsUtil.getStringFromTestFeature(db, getSettingsConstant(), "");
        // Appends, for example, "NAME: 1 (1), " with the preset value first and the stored value
        // in parentheses; only equal strings give EQUAL.
        resultMessageBuilder.append(getSettingsConstant()).append(": ").append(presetSettingValue).append(" (").append(dbSettingValue).append("), ");
        if (presetSettingValue.equals(dbSettingValue)) {
            return ComparisonResult.EQUAL;
        } else {
            return ComparisonResult.NOT_EQUAL;
        }
    }

}
