/*
 * Offers a list dialog of SIM slot numbers; tapping one stores it as the active slot in
 * SettingsManager and refreshes the config-state fragment. The labels are built once in onCreate.
 * Because label i is the text of i, the tapped position is passed directly as the slot id.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Objects;

public class DialogSlotSelection extends DialogFragment {

  private static String[] mSlotIds;
  private ISettingsManager mSettingsManager;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retain dialog fragment on screen rotation.
    setRetainInstance(true);

    // Populate mSlotIds with ints (0 - max phone count).
    mSlotIds = new String[TelephonyProxy.getMaxPhoneCount(requireContext())];
    // The phone count is read again on each pass. For example, a count of 2 gives labels "0" and
    // "1", and tapping "1" passes i = 1.
    for (int i = 0; i < TelephonyProxy.getMaxPhoneCount(requireContext()); i++) {
      mSlotIds[i] = String.valueOf(i);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    mSettingsManager = SettingsManager.getInstance(getContext());

    AlertDialog.Builder dialogSelectSlotBuilder = new AlertDialog.Builder(getContext());
    dialogSelectSlotBuilder.setTitle(R.string.settings_activity_dialog_select_slot_id_title);
    dialogSelectSlotBuilder.setItems(
        mSlotIds,
        (dialog, i) -> {
          // The slot is saved before the UI lookup, so if "ConfigStateFragment" is missing,
          // requireNonNull throws with the new slot already stored.
          mSettingsManager.setActiveSlotId(i);
          FragmentConfigState fragmentConfigState =
              Objects.requireNonNull(
                  (FragmentConfigState)
                      requireActivity()
                          .getSupportFragmentManager()
                          .findFragmentByTag("ConfigStateFragment"));
          fragmentConfigState.updateSlotIdUi(i);
        });
    return dialogSelectSlotBuilder.create();
  }
}
