/*
 * Shows the preset titles from PresetParser in a list dialog. Tapping one makes it the active
 * preset in SettingsManager and tells the config-state fragment to show it. The titles are
 * reloaded on each onCreateDialog and kept in a static field that the click handler indexes, so
 * the tapped position maps to the title shown.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.PresetParser;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;

import java.util.Objects;

public class DialogPresetSelection extends DialogFragment {

  private static String[] mPresets;
  private ISettingsManager mSettingsManager;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retain dialog fragment on screen rotation.
    setRetainInstance(true);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    mSettingsManager = SettingsManager.getInstance(getContext());

    AlertDialog.Builder dialogSelectPresetBuilder = new AlertDialog.Builder(getContext());
    dialogSelectPresetBuilder.setTitle(R.string.dialog_title_select_preset);

    mPresets = PresetParser.getPresetTitles(getContext());

    dialogSelectPresetBuilder.setItems(
        mPresets,
        (dialog, i) -> {
          // The preset is saved before the lookup. If no fragment tagged "ConfigStateFragment" is
          // in the activity's fragment manager, requireNonNull throws with the new preset already
          // stored.
          mSettingsManager.setActivePreset(mPresets[i]);
          FragmentConfigState fragmentConfigState =
              Objects.requireNonNull(
                  (FragmentConfigState)
                      requireActivity()
                          .getSupportFragmentManager()
                          .findFragmentByTag("ConfigStateFragment"));
          fragmentConfigState.updatePresetUi(mPresets[i]);
        });

    return dialogSelectPresetBuilder.create();
  }
}
