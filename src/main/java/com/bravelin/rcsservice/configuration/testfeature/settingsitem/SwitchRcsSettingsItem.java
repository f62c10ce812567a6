/*
 * Binds a SwitchCompat to an on/off setting kept in IConfPersistAccessible under the test-feature
 * path that SettingsUtil builds for the constant. setValue writes the checked state as a Boolean,
 * and refreshUi reads the stored value back as a string where "1" means checked and anything else
 * means unchecked. Items added through addDependentItems are enabled only while the switch is
 * checked, and refreshUi updates them after setting the switch. comparePresetValueToDb compares
 * the preset attribute and the stored value as raw strings.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class SwitchRcsSettingsItem implements IRcsSettingsItem {
    private final SwitchCompat mView;
    /**
     * Its path names the stored value, and it labels the report entry.
     */
    private final ISettingsConstant mSettingsConstant;

    /**
     * Null until addDependentItems runs, and toggleDependentItems relies on it being set.
     */
    private List mDependentItems;

    public SwitchRcsSettingsItem(SwitchCompat view, ISettingsConstant settingsConstant) {
        this.mView = view;
        this.mSettingsConstant = settingsConstant;
    }

    /**
     * Add a subclass of {@link IRcsSettingsItem} to mDependentItems that toggles the view to clickable or not clickable based on
     * the switch status.
     */
    public void addDependentItems(IRcsSettingsItem... dependentItems) {
        if (mDependentItems == null) {
            mDependentItems = new ArrayList<>();
        }

        // Later calls append, so an item added twice is stored twice.
        mDependentItems.addAll(Arrays.asList(dependentItems));
    }

    @Override
    public ISettingsConstant getSettingsConstant() {
        return mSettingsConstant;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setValue(Context context, IConfPersistAccessible confPersist) {
        // The value goes in as a Boolean object, and IConfPersistAccessible decides how it is
        // stored.
        confPersist.setValue(
                SettingsUtil.buildTestFeatureConfPath(confPersist, mSettingsConstant),
                Boolean.valueOf(mView.isChecked()));
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible confPersist) {
        // Reads with a default of "0", so an absent value leaves the switch unchecked.
        String presetValue = confPersist.getStringValue(
                SettingsUtil.buildTestFeatureConfPath(confPersist, mSettingsConstant), "0");

        // An empty stored string also means unchecked, and the path is logged.
        if (presetValue.isEmpty()) {
            SLogger.dbg("[CONF][TEST]", -1, "No value in ConfPath: "
                    + mSettingsConstant.getPath()
                    + ". Setting switch status to unchecked.");

            mView.setChecked(false);
        } else {
            switch (presetValue) {
                case "0": mView.setChecked(false);
                    break;

                case "1": mView.setChecked(true);
                    break;

                // Any other text, such as "2", is logged and unchecks the switch.
                default:
                    SLogger.dbg("[CONF][TEST]", -1, "Unexpected value in ConfPath: "
                            + mSettingsConstant.getPath()
                            + ". Setting switch status to unchecked.");

                    mView.setChecked(false);
                    break;
            }
        }

        // The guard is needed here because toggleDependentItems has no null check of its own.
        if (mDependentItems != null && (!mDependentItems.isEmpty())) {
            toggleDependentItems();
        }
    }

    @Override
    public void toggleDependentItems() {
        // Requires an earlier addDependentItems call; with a null list the loop throws
        // NullPointerException.
        for (IRcsSettingsItem dependentItem : (List<IRcsSettingsItem>) mDependentItems) {
            // Focus, clickability and enabled state all follow the switch, so unchecking it
            // disables every dependent view.
            dependentItem.getView().setFocusableInTouchMode(mView.isChecked());
            dependentItem.getView().setClickable(mView.isChecked());
            dependentItem.getView().setEnabled(mView.isChecked());
        }
    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element data,
                                                   IConfPersistAccessible confPersist,
                                                   StringBuilder builder) {
        // Both sides default to an empty string, so an absent attribute with nothing stored counts
        // as EQUAL.
        String presetValue = PresetParser.getAttributeFromElement(context, data, getSettingsConstant(), "");
        String dbValue = SettingsUtil.getStringFromTestFeature(confPersist, getSettingsConstant(), "");

        builder.append(getSettingsConstant())
                .append(": ")
                .append(presetValue)
                .append(" (")
                .append(dbValue)
                .append("), ");

        // The strings are compared exactly: preset "1" against a stored "1" gives EQUAL.
        return presetValue.equals(dbValue) ? ComparisonResult.EQUAL : ComparisonResult.NOT_EQUAL;
    }
}
