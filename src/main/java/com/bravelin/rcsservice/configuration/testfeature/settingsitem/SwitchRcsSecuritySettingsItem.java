/*
 * Ties a switch to whether private configuration data is encrypted for the active slot.
 * SettingsManager supplies the slot, and ConfEncryptionHelper reads or changes the state. The item
 * has no settings constant, ignores the database argument, and reports preset comparison as not
 * applicable.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsitem;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.configuration.ConfEncryptionHelper;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.TextType;
import com.bravelin.rcsservice.configuration.testfeature.ComparisonResult;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.log.SLogger;

import org.w3c.dom.Element;

public class SwitchRcsSecuritySettingsItem implements IRcsSettingsItem {

    private final SwitchCompat mView;

    public SwitchRcsSecuritySettingsItem(SwitchCompat view) {
        mView = view;
    }

    @Override
    public ISettingsConstant getSettingsConstant() {
        return null;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setValue(Context context, IConfPersistAccessible db) {

        SLogger.dbg("[CONF][TEST]", -1, "setValue");
        ISettingsManager sManager = SettingsManager.getInstance(context);
        // When the switch is checked, the slot's private data is converted to ciphertext, and when
        // unchecked, to plaintext; this conversion runs on every save, even when the switch is
        // unchanged.
        ConfEncryptionHelper.convertPrivateDataTextType(context, mView.isChecked() ? TextType.CIPHERTEXT : TextType.PLAINTEXT, sManager.getActiveSlot());
    }

    @Override
    public void refreshUi(Context context, IConfPersistAccessible db) {

        ISettingsManager sManager = SettingsManager.getInstance(context);
        // Reads the encryption state of the active slot, so the switch shows the stored data and
        // not its last UI state.
        mView.setChecked(ConfEncryptionHelper.isEncryptionEnabled(context, sManager.getActiveSlot()));
    }

    @Override
    public void toggleDependentItems() {

    }

    @Override
    public ComparisonResult comparePresetValueToDb(Context context, Element element, IConfPersistAccessible db, StringBuilder resultMessageBuilder) {
        // Encryption is not compared against presets.
        return ComparisonResult.NOT_APPLICABLE;
    }

}
