/*
 * Binds one text field to a single test-feature setting: refreshUi fills the field from the stored
 * string, setValue writes the field's current text back to that setting's conf path, and
 * comparePresetValueToDb checks a preset XML element's attribute against the stored value. Both
 * reads pass an empty-string default, so the field, the preset and the stored value are always
 * compared as plain strings.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;

import org.w3c.dom.Element;

public class EditTextRcsSettingsItem implements IRcsSettingsItem {
    private final EditText mView;
    private final ISettingsConstant mSettingsConstant;

    public EditTextRcsSettingsItem(EditText view, ISettingsConstant settingsConstant) {
        mView = view;
        mSettingsConstant = settingsConstant;
    }

    @Override
    public ISettingsConstant getSettingsConstant() {
        return mSettingsConstant;
    }

    @Override
    public View getView() {
        return mView;
    }

    private String getValue(IConfPersistAccessible confPersistAccessor) {
        // Passes "" as the fallback, so refreshUi shows an empty field when nothing usable is
        // stored.
        return SettingsUtil.getStringFromTestFeature(confPersistAccessor, mSettingsConstant, "");
    }

    @Override
    public void setValue(Context context, IConfPersistAccessible confPersistAccessor) {
        // Stores the raw field text as-is, with no trimming or validation; the path comes from the
        // accessor plus this item's constant.
        confPersistAccessor.setValue(SettingsUtil.buildTestFeatureConfPath(confPersistAccessor, mSettingsConstant),
                mView.getText().toString());
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible confPersistAccessor) {
        mView.setText(getValue(confPersistAccessor));
    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element element,
                                                   IConfPersistAccessible confPersistAccessor,
                                                   StringBuilder comparedItems) {
        String presetValue = PresetParser.getAttributeFromElement(context, element,
                getSettingsConstant(), "");

        String dbValue = SettingsUtil.getStringFromTestFeature(confPersistAccessor,
                getSettingsConstant(), "");

        // Appends to the caller's running summary with a trailing separator, e.g. preset "a" and
        // stored "b" give "<constant>: a (b), ".
        comparedItems.append(getSettingsConstant()).append(": ").append(presetValue)
                .append(" (").append(dbValue).append("), ");

        // Exact, case-sensitive match: "1" against " 1" is NOT_EQUAL.
        if (presetValue.equals(dbValue)) {
            return ComparisonResult.EQUAL;
        } else {
            return ComparisonResult.NOT_EQUAL;
        }
    }

    /**
     * A free-text field controls no other items, so there is nothing to toggle.
     */
    @Override
    public void toggleDependentItems() {

    }
}
