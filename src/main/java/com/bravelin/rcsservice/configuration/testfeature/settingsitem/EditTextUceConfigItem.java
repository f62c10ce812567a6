/*
 * Binds one EditText to a UCE value held in the RCS profile of the active slot, reached through
 * IRcsProfileManager for the slot that SettingsManager reports. Only Uce.BAD_EVENT_EXIT_TIMER is
 * handled, mapped onto the non-RCS capability info expiry of the profile's user capability service
 * rule; any other constant is logged and left alone. setValue and refreshUi use the context stored
 * in UceConfigData, whereas comparePresetValueToDb and getValueFromUceServiceRule use the context
 * they are given. When the profile throws RcsProfileIllegalStateException, each method logs it and
 * goes on without a value.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.settings.Uce;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import org.w3c.dom.Element;

/**
 * This class is used for persisting and writing value to IRcsProfile.
 */
public class EditTextUceConfigItem implements IRcsSettingsItem {
    private final EditText mView;
    /**
     * Holds both the Uce constant that selects the profile field and the Context that setValue and
     * refreshUi use for the lookup.
     */
    private final UceConfigData mUceConfigData;

    public EditTextUceConfigItem(EditText view, UceConfigData config) {
        this.mView = view;
        this.mUceConfigData = config;
    }

    @Override
    public UceConfigData getSettingsConstant() {
        return mUceConfigData;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setValue(Context context, IConfPersistAccessible confPersist) {
        try {
            // The active slot and its profile are looked up afresh on every call, so a change of
            // slot takes effect on the next call.
            IRcsProfile profile = IRcsProfileManager.getInstance(mUceConfigData.getContext(),
                            SettingsManager.getInstance(mUceConfigData.getContext())
                                    .getActiveSlot())
                    .getProfile();

            // Only this constant has a profile field to write, so other constants leave the
            // profile unchanged.
            if (mUceConfigData.getRcsSettingsConstant() == Uce.BAD_EVENT_EXIT_TIMER) {
                profile.getUserCapabilityServiceRule().setNonRcsCapabilityInfoExpiry(
                        SettingsUtil.getIntValueFromView(mView));
            } else {
                SLogger.dbg("[CONF][TEST]", -1, "Undefined RcsSettingConstants");
            }
        } catch (RcsProfileIllegalStateException e) {
            // A profile that is not ready drops the write, and the field keeps whatever the user
            // typed.
            SLogger.dbg("[CONF][TEST]", -1, "RcsProfile is not ready");
        }
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible confPersist) {
        try {
            IRcsProfile profile = IRcsProfileManager.getInstance(mUceConfigData.getContext(),
                            SettingsManager.getInstance(mUceConfigData.getContext())
                                    .getActiveSlot())
                    .getProfile();

            // For other constants the field text is left as it was.
            if (mUceConfigData.getRcsSettingsConstant() == Uce.BAD_EVENT_EXIT_TIMER) {
                mView.setText(String.valueOf(
                        profile.getUserCapabilityServiceRule().getNonRcsCapabilityInfoExpiry()));
            } else {
                SLogger.dbg("[CONF][TEST]", -1, "Undefined RcsSettingConstants");
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[CONF][TEST]", -1, "RcsProfile is not ready");
            // An unavailable profile empties the field so that its not-available hint shows.
            mView.setText("");
            mView.setHint(R.string.settings_value_not_available);
        }
    }

    @Override
    public void toggleDependentItems() {
        // Do nothing
    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element data,
                                                   IConfPersistAccessible confPersist,
                                                   StringBuilder builder) {
        // The preset attribute defaults to "0" and stays a string, so the values are compared as
        // text rather than as numbers.
        String presetValue = PresetParser.getAttributeFromElement(context, data,
                getSettingsConstant().getRcsSettingsConstant(), "0");
        // Yields "-1" when the profile is not ready or the constant is not handled.
        String dbValue = getValueFromUceServiceRule(context);

        // The report entry is labelled with the constant's path, e.g. "<path>: 60 (60), ".
        builder.append(getSettingsConstant().getRcsSettingsConstant().getPath())
                .append(": ")
                .append(presetValue)
                .append(" (")
                .append(dbValue)
                .append("), ");

        // Text equality: preset "60" matches a stored 60, but "060" does not, and a stored "-1"
        // matches only a preset of "-1".
        return presetValue.equals(dbValue) ? ComparisonResult.EQUAL : ComparisonResult.NOT_EQUAL;
    }

    /**
     * Reads the stored value as text for comparePresetValueToDb, returning "-1" when no value can
     * be read.
     */
    private String getValueFromUceServiceRule(Context context) {
        try {
            IRcsProfile profile = IRcsProfileManager.getInstance(context,
                            SettingsManager.getInstance(context).getActiveSlot())
                    .getProfile();
            if (getSettingsConstant().getRcsSettingsConstant() == Uce.BAD_EVENT_EXIT_TIMER) {
                return String.valueOf(
                        profile.getUserCapabilityServiceRule().getNonRcsCapabilityInfoExpiry());
            } else {
                SLogger.err("[CONF][TEST]", -1, "Unexpected UCE config item");
                return "-1";
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg("[CONF][TEST]", -1, "RcsProfile is not ready");
            return "-1";
        }
    }

    /**
     * The UCE settings constant of an item, with the context that reaches the active slot's
     * profile.
     */
    public static class UceConfigData {
        private final Uce mRcsSettingsConstant;
        private final Context mContext;

        public UceConfigData(Uce rcsSettingsConstant, Context context) {
            mRcsSettingsConstant = rcsSettingsConstant;
            mContext = context;
        }

        public Uce getRcsSettingsConstant() {
            return mRcsSettingsConstant;
        }

        public Context getContext() {
            return mContext;
        }
    }
}
