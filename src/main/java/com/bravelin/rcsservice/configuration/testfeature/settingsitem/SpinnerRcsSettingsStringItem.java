/*
 * Binds a Spinner to a string setting kept in IConfPersistAccessible under the test-feature path
 * that SettingsUtil builds for the settings constant. setValue stores the text of the selected
 * item. refreshUi selects the entry that matches the stored string and then re-evaluates the
 * dependent items. comparePresetValueToDb checks the stored string against a preset XML element.
 * Items registered through addDependentItems are enabled only while the spinner shows one chosen
 * value, and both setValue and toggleDependentItems read the selected item, so they need a
 * populated spinner.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is used for persisting and writing string value from a spinner item to
 * {@link IConfPersistAccessible}.
 */
public class SpinnerRcsSettingsStringItem implements IRcsSettingsItem {
        private final Spinner mView;
        /**
         * refreshUi hands these to SettingsUtil to turn the stored string into a spinner position.
         */
        private final List mSpinnerKeys;
        private final ISettingsConstant mSettingsConstant;
        /**
         * Fallback string when nothing is stored, and the preset default in
         * comparePresetValueToDb.
         */
        private final String mDefaultSpinnerItemValue;
        /**
         * Default index that refreshUi hands to SettingsUtil along with the keys.
         */
        private final int mDefaultSpinnerItemIndex;

        /**
         * Null until addDependentItems first runs; toggleDependentItems checks for this.
         */
        private List mDependentItems;

        /**
         * The spinner text that enables the dependent items; one value serves the whole list.
         */
        private String mDependentItemToggleConditionSpinnerValue;

        public SpinnerRcsSettingsStringItem(SpinnerViewData spinnerUiData,
                                            ISettingsConstant settingsConstant,
                                            String spinnerDefaultItem, int spinnerDefaultItemIndex) {
            this.mView = spinnerUiData.getView();
            this.mSpinnerKeys = spinnerUiData.getSpinnerKeys();
            this.mSettingsConstant = settingsConstant;
            this.mDefaultSpinnerItemValue = spinnerDefaultItem;
            this.mDefaultSpinnerItemIndex = spinnerDefaultItemIndex;
        }

        /**
         * Add an item to the list mDependentItems that disables the view for those items.
         */
        public void addDependentItems(String spinnerValue, IRcsSettingsItem... dependentItems) {
            // Each call replaces the condition value, so after two calls with different values all
            // items, earlier ones included, follow the last value.
            mDependentItemToggleConditionSpinnerValue = spinnerValue;

            // The list is created on the first call and later calls append to it, so an item added
            // twice is stored twice.
            if (mDependentItems == null) {
                mDependentItems = new ArrayList<>();
            }

            mDependentItems.addAll(Arrays.asList(dependentItems));
        }

        @Override
        public ISettingsConstant getSettingsConstant() {
            return mSettingsConstant;
        }

        private List getSpinnerKeys() {
            return mSpinnerKeys;
        }

        @Override
        public void setValue(Context context, IConfPersistAccessible confPersist) {
            // Stores the toString text of the selected item, which refreshUi later matches against
            // mSpinnerKeys.
            String selectedValue = mView.getSelectedItem().toString();
            confPersist.setValue(SettingsUtil.buildTestFeatureConfPath(confPersist, mSettingsConstant),
                    selectedValue);
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void refreshUi(Context context, IConfPersistAccessible confPersist) {
            // When nothing is stored, mDefaultSpinnerItemValue is used before matching.
            String configValue = SettingsUtil.getStringFromTestFeature(confPersist, getSettingsConstant(),
                    mDefaultSpinnerItemValue);

            int index = SettingsUtil.getSelectedItemOrReturnDefault(mSpinnerKeys, configValue,
                    mDefaultSpinnerItemIndex);

            mView.setSelection(index);

            // Runs after the selection changes so the dependent views match the value just shown.
            toggleDependentItems();
        }

        @Override
        public void toggleDependentItems() {
            // Does nothing when there are no dependents or when the condition value is null or
            // empty.
            if (mDependentItems != null && !mDependentItems.isEmpty()) {
                if (mDependentItemToggleConditionSpinnerValue != null
                        && (!mDependentItemToggleConditionSpinnerValue.isEmpty())) {
                    for (IRcsSettingsItem dependentItem : (List<IRcsSettingsItem>) mDependentItems) {
                        // Focus, clickability and enabled state are set together from one test;
                        // with condition "Manual", the dependents are active only while "Manual"
                        // is selected and disabled otherwise.
                        dependentItem.getView().setFocusableInTouchMode(mView.getSelectedItem().toString()
                                .equals(mDependentItemToggleConditionSpinnerValue));
                        dependentItem.getView().setClickable(mView.getSelectedItem().toString()
                                .equals(mDependentItemToggleConditionSpinnerValue));
                        dependentItem.getView().setEnabled(mView.getSelectedItem().toString()
                                .equals(mDependentItemToggleConditionSpinnerValue));
                    }
                }
            }
        }

        @Override
        public ComparisonResult comparePresetValueToDb(Context context, Element data,
                                                       IConfPersistAccessible confPersist,
                                                       StringBuilder builder) {
            // The preset defaults to mDefaultSpinnerItemValue but the stored value defaults to an
            // empty string, so with no attribute and nothing stored the result is NOT_EQUAL unless
            // that default is empty.
            String presetValue = PresetParser.getAttributeFromElement(context, data, getSettingsConstant(),
                    mDefaultSpinnerItemValue);
            // dbValue holds the stored string, which is the text of the selected item.
            String dbValue = SettingsUtil.getStringFromTestFeature(confPersist, getSettingsConstant(), "");
            // The report shows the preset string first, with the stored string in brackets.

            builder.append(getSettingsConstant())
                    .append(": ")
                    .append(presetValue)
                    .append(" (")
                    .append(dbValue)
                    .append("), ");

            // Exact, case-sensitive string comparison.
            return dbValue.equals(presetValue) ? ComparisonResult.EQUAL : ComparisonResult.NOT_EQUAL;
        }
    }
