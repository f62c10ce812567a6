/*
 * Mirrors a spinner onto a logger setting held by SLogger instead of the configuration store, so
 * the database argument is never used. The selected position goes to SLogger as an integer and is
 * read back the same way, and preset comparison is reported as not applicable.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

import org.w3c.dom.Element;

public class SpinnerSLoggerSettingItem implements IRcsSettingsItem {
    private final Spinner mView;
    private final List mSpinnerKeys;
    /**
     * Names the logger setting this spinner controls, and is passed unchanged to SLogger on every
     * read and write.
     */
    private final Enum mSLoggerSettingType;

    public SpinnerSLoggerSettingItem(Enum SLoggerSettingType, SpinnerViewData data) {
        mSLoggerSettingType = SLoggerSettingType;
        mView = data.getView();
        mSpinnerKeys = data.getSpinnerKeys();
    }

    @Override
    public Enum getSettingsConstant() {
        // Returns null because the value is keyed by the enum field, not by a settings constant.
        return null;
    }

    @Override
    public void setValue(Context context, IConfPersistAccessible db) {
        int value = SettingsUtil.getSelectedItemOrReturnDefault(mSpinnerKeys, mView, 0);
        try {
            // Any exception thrown here is only logged at verbose level and is not rethrown.
            SLogger.setSLoggerSetting(mSLoggerSettingType, value);
        } catch (Exception e) {
            SLogger.vrb("[CONF][TEST]", -1, "Doing nothing, exception: " + e.getMessage());
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible db) {
        try {
            int settingNumber = SLogger.getSLoggerSetting(mSLoggerSettingType);
            // If reading throws, setSelection is skipped and the spinner keeps its current
            // position.
            mView.setSelection(settingNumber);
        } catch (Exception e) {

            SLogger.vrb("[CONF][TEST]", -1, "Doing nothing, exception: " + e.getMessage());
        }
    }

    @Override
    public void toggleDependentItems() {

    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element element, IConfPersistAccessible db, StringBuilder resultMessageBuilder) {
        return ComparisonResult.NOT_APPLICABLE;
    }
}
