/*
 * Shows the top-level menu of the test settings screen and wires each button. Two buttons open the
 * slot and preset dialogs. Every other button is paired with one settings fragment that, on click,
 * replaces the main_options_fragment container and goes on the back stack. onActivityCreated must
 * find the views, then build the button-fragment pairs, then attach listeners, since each step
 * reads what the previous one filled in.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentMainOptions extends Fragment {
  private static final String TAG = "[CONF][TEST]";

  /**
   * Holds the application context. It is set once in onCreate and kept across retained-instance
   * recreation by the null check there.
   */
  private Context mContext;
  private Button mSetSlotIdBtn,
      mSetPresetBtn,
      mUceBtn,
      mFakeCapabilityBtn,
      mUserPreferredModeBtn,
      mGeneralBtn,
      mDeviceProvisioningBtn,
      mFtHttpBtn,
      mMaapBtn,
      mEnrichedCallBtn,
      mAttAcsTestModeBtn,
      mSecurityBtn,
      mLoggingBtn;
  /**
   * Binds each button to the single fragment instance that its clicks show; the list is rebuilt
   * whenever the view is recreated.
   */
  private final List<Pair<Button, FragmentSettingsBase>> mBtnFragmentPairs = new ArrayList<>();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    SLogger.dbg(TAG, -1, "onCreate");
    super.onCreate(savedInstanceState);

    // Retain fragment on screen rotation.
    setRetainInstance(true);

    if (mContext == null) {
      mContext = requireActivity().getApplicationContext();
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_main_options, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after every view creation, including after rotation for this retained fragment, so
    // views, pairs and listeners are bound again to the new buttons.
    initViews();
    createBtnFragmentPairs();
    setOnClickListeners();
  }

  private void initViews() {
    // requireView() works here because onCreateView has already returned the inflated layout. An
    // id missing from fragment_main_options leaves its field null, and a later setOnClickListener
    // then throws.
    mSetSlotIdBtn = requireView().findViewById(R.id.btn_set_slot_id);
    mSetPresetBtn = requireView().findViewById(R.id.btn_set_preset);
    mUceBtn = requireView().findViewById(R.id.btn_uce);
    mFakeCapabilityBtn = requireView().findViewById(R.id.btn_fake_capability);
    mUserPreferredModeBtn = requireView().findViewById(R.id.btn_user_preferred_mode);
    mGeneralBtn = requireView().findViewById(R.id.btn_general);
    mDeviceProvisioningBtn = requireView().findViewById(R.id.btn_device_provisioning);
    mFtHttpBtn = requireView().findViewById(R.id.btn_ft_http);
    mMaapBtn = requireView().findViewById(R.id.btn_maap);
    mEnrichedCallBtn = requireView().findViewById(R.id.btn_enriched_call);
    mAttAcsTestModeBtn = requireView().findViewById(R.id.btn_att_acs_test_mode);
    mSecurityBtn = requireView().findViewById(R.id.btn_security);
    mLoggingBtn = requireView().findViewById(R.id.btn_logging);
  }

  private void createBtnFragmentPairs() {
    // Clearing first stops pairs from piling up when onActivityCreated runs again; fresh fragment
    // instances are created each time.
    mBtnFragmentPairs.clear();
    mBtnFragmentPairs.add(new Pair<>(mUceBtn, new FragmentSettingsUce()));
    mBtnFragmentPairs.add(new Pair<>(mFakeCapabilityBtn, new FragmentSettingsFakeCapability()));
    mBtnFragmentPairs.add(
        new Pair<>(mUserPreferredModeBtn, new FragmentSettingsUserPreferredMode()));
    mBtnFragmentPairs.add(new Pair<>(mGeneralBtn, new FragmentSettingsGeneral()));
    mBtnFragmentPairs.add(
        new Pair<>(mDeviceProvisioningBtn, new FragmentSettingsDeviceProvisioning()));
    mBtnFragmentPairs.add(new Pair<>(mFtHttpBtn, new FragmentSettingsFtHttp()));
    mBtnFragmentPairs.add(new Pair<>(mMaapBtn, new FragmentSettingsMaap()));
    mBtnFragmentPairs.add(new Pair<>(mEnrichedCallBtn, new FragmentSettingsEnrichedCall()));
    mBtnFragmentPairs.add(new Pair<>(mAttAcsTestModeBtn, new FragmentSettingsAttAcs()));
    mBtnFragmentPairs.add(new Pair<>(mSecurityBtn, new FragmentSettingsSecurity()));
    mBtnFragmentPairs.add(new Pair<>(mLoggingBtn, new FragmentSettingsLogging()));
  }

  private void setOnClickListeners() {
    // Set onClickListener for dialog selection buttons.
    mSetSlotIdBtn.setOnClickListener(
        view -> {
          DialogFragment dialogSelectSlot = new DialogSlotSelection();
          // Each click creates a new dialog shown under a fixed tag. requireNonNull throws if the
          // fragment has no fragment manager, for example when it is detached.
          dialogSelectSlot.show(
              Objects.requireNonNull(getFragmentManager()), "DialogSlotSelection");
        });
    mSetPresetBtn.setOnClickListener(
        view -> {
          DialogFragment dialogSelectPreset = new DialogPresetSelection();
          dialogSelectPreset.show(
              Objects.requireNonNull(getFragmentManager()), "DialogPresetSelection");
        });

    // Set onClickListener for fragment transaction buttons.
    for (Pair<Button, FragmentSettingsBase> btnFragmentPair : mBtnFragmentPairs) {
      // Pair fields are nullable in the androidx type, so requireNonNull makes a missing button or
      // fragment fail here at setup rather than on click.
      setOnClickListenerForFragmentTransaction(
          Objects.requireNonNull(btnFragmentPair.first),
          Objects.requireNonNull(btnFragmentPair.second));
    }
  }

  private void setOnClickListenerForFragmentTransaction(
      @NonNull Button btn, @NonNull FragmentSettingsBase fragment) {
    btn.setOnClickListener(
        view -> {
          FragmentTransaction fragmentTransaction =
              Objects.requireNonNull(getFragmentManager()).beginTransaction();
          // The fragment's simple class name becomes its tag, and addToBackStack lets the back
          // button return to this menu. The same fragment instance is reused on repeated clicks.
          fragmentTransaction.replace(
              R.id.main_options_fragment, fragment, fragment.getClass().getSimpleName());
          fragmentTransaction.addToBackStack(null);
          fragmentTransaction.commit();
        });
  }
}
