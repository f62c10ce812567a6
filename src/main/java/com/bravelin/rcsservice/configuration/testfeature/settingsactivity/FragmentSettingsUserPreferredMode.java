/*
 * Builds the user preferred mode page, which has switches, spinners and text fields bound to
 * UserPreferredMode keys. onActivityCreated finds the widgets in the stub's layout and loads each
 * spinner's key list from a string-array resource. It wraps each spinner and its keys in a
 * SpinnerViewData, gives the spinners adapters built from the same arrays, and registers all
 * twenty items with the base class under this class's name. Because each spinner's keys and
 * adapter entries come from one array, a spinner position and a key index point to the same entry.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.IRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SpinnerRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SpinnerViewData;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SwitchRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;

import java.util.Arrays;
import java.util.List;

public class FragmentSettingsUserPreferredMode extends FragmentSettingsBase {

    private static final int CUSTOM_LAYOUT_ID = R.layout.custom_layout_user_preferred_mode;

    /**
     * Kept as fields because setSpinnerAdapters reads them after onActivityCreated has found them;
     * they refer to the current view only once that callback has run.
     */
    private Spinner mSingleChatModeSpinner, mGroupChatModeSpinner, mFtTypeSpinner,
            mAutoAcceptModeSpinner, mEnableClosedGroupModeSpinner, mFtFallbackModeSpinner, mFtSMSFallbackConfirmationPreferenceSpinner;

    /**
     * Static, so every instance shares these lists, and each onActivityCreated replaces them with
     * lists freshly read from resources. The raw List type holds the String entries of the arrays.
     */
    private static List mSingleChatModeKeys;
    private static List mGroupChatModeKeys;
    private static List mFtTypeKeys;
    private static List mAutoAcceptModeKeys;
    private static List mEnableClosedGroupModeKeys;
    private static List mFtFallbackModeKeys;
    private static List mFtSMSFallbackConfirmationModeKeys;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the base class's; the widgets come from the custom layout placed
        // into its stub.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(CUSTOM_LAYOUT_ID, container, false);
        return view;
    }

    @Override
    public  void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Switches and spinners
        SwitchCompat isRcsActivatedSwitch = requireView().findViewById(R.id.is_rcs_activated_switch);
        mSingleChatModeSpinner = requireView().findViewById(R.id.single_chat_mode_spinner);
        mGroupChatModeSpinner = requireView().findViewById(R.id.group_chat_mode_spinner);
        mFtTypeSpinner = requireView().findViewById(R.id.ft_type_spinner);
        mAutoAcceptModeSpinner = requireView().findViewById(R.id.auto_accept_mode_spinner);
        mEnableClosedGroupModeSpinner = requireView().findViewById(R.id.enable_closed_group_mode_spinner);
        mFtFallbackModeSpinner = requireView().findViewById(R.id.ft_fallback_mode_spinner);
        mFtSMSFallbackConfirmationPreferenceSpinner = requireView().findViewById(R.id.ft_sms_fallback_confirmation_spinner);
        SwitchCompat displayedModeSwitch = requireView().findViewById(R.id.displayed_mode_switch);
        SwitchCompat singleChatFallbackSwitch = requireView().findViewById(R.id.single_chat_fallback_auth_switch);
        SwitchCompat groupChatFallbackSwitch = requireView().findViewById(R.id.group_chat_fallback_auth_switch);
        SwitchCompat ftFallbackSwitch = requireView().findViewById(R.id.ft_fallback_auth_switch);
        SwitchCompat ftSizeLimitSwitch = requireView().findViewById(R.id.ft_size_limit_auth_switch);
        SwitchCompat ftRetryCounterSwitch = requireView().findViewById(R.id.ft_retry_count_auth_switch);
        SwitchCompat gsdmSwitch = requireView().findViewById(R.id.gsdm_fallback_auth_switch);
        SwitchCompat ftFallbackOverPsSwitch = requireView().findViewById(R.id.ft_fallback_over_ps_auth_switch);

        //EditTexts
        EditText idleTimeoutEdit = requireView().findViewById(R.id.idle_timeout_edittext);
        EditText sessionIdleTimerEdit = requireView().findViewById(R.id.session_idle_timer_edittext);
        EditText aliasEdit = requireView().findViewById(R.id.alias_edittext);
        EditText minimumBatteryLevelEdit = requireView().findViewById(R.id.minimum_battery_level_edittext);

        // Must come before the SpinnerViewData lines, which take the current static list
        // references; on a first run they would otherwise receive null.
        initKeysAndStringArrays();
        // Pairs each spinner with a key list in the same order as its adapter. For example,
        // position 2 of the single chat spinner shows the third entry of singleChatModeKeys, and
        // index 2 of the paired list holds that same string.
        SpinnerViewData singleChatModeSpinnerViewData = new SpinnerViewData(mSingleChatModeSpinner, mSingleChatModeKeys);
        SpinnerViewData groupChatModeSpinnerViewData = new SpinnerViewData(mGroupChatModeSpinner, mGroupChatModeKeys);
        SpinnerViewData mFtTypeSpinnerViewData = new SpinnerViewData(mFtTypeSpinner, mFtTypeKeys);
        SpinnerViewData autoAcceptModeSpinnerViewData = new SpinnerViewData(mAutoAcceptModeSpinner, mAutoAcceptModeKeys);
        SpinnerViewData enableClosedGroupModeSpinnerViewData = new SpinnerViewData(mEnableClosedGroupModeSpinner, mEnableClosedGroupModeKeys);
        SpinnerViewData ftFallbackModeSpinnerViewData = new SpinnerViewData(mFtFallbackModeSpinner, mFtFallbackModeKeys);
        SpinnerViewData ftSMSFallbackConfirmationPreferenceSpinnerViewData = new SpinnerViewData(mFtSMSFallbackConfirmationPreferenceSpinner, mFtSMSFallbackConfirmationModeKeys);

        // Runs after the spinner fields are set, since it reads them. It also runs before the
        // items are built, so each spinner already has its entries when its item is created.
        setSpinnerAdapters();

        // Each item binds one widget to one UserPreferredMode key; the item class depends on
        // whether the widget is a switch, spinner data or a text field.
        SwitchRcsSettingsItem isRcsActivatedItem = new SwitchRcsSettingsItem(isRcsActivatedSwitch, UserPreferredMode.IS_RCS_ACTIVATED);
        SpinnerRcsSettingsItem singleChatModeItem = new SpinnerRcsSettingsItem(singleChatModeSpinnerViewData, UserPreferredMode.SINGLE_CHAT_MODE);
        SpinnerRcsSettingsItem groupChatModeItem = new SpinnerRcsSettingsItem(groupChatModeSpinnerViewData, UserPreferredMode.GROUP_CHAT_MODE);
        SpinnerRcsSettingsItem ftTypeItem = new SpinnerRcsSettingsItem(mFtTypeSpinnerViewData, UserPreferredMode.FT_TYPE);
        SpinnerRcsSettingsItem autoAcceptModeItem = new SpinnerRcsSettingsItem(autoAcceptModeSpinnerViewData, UserPreferredMode.AUTO_ACCEPT_MODE);
        SpinnerRcsSettingsItem enableClosedGroupModeItem = new SpinnerRcsSettingsItem(enableClosedGroupModeSpinnerViewData, UserPreferredMode.ENABLE_CLOSED_GROUP_MODE);
        SpinnerRcsSettingsItem ftFallbackModeItem = new SpinnerRcsSettingsItem(ftFallbackModeSpinnerViewData, UserPreferredMode.FT_FALLBACK_MODE);
        SpinnerRcsSettingsItem ftSMSFallbackConfirmationPreferenceItem = new SpinnerRcsSettingsItem(ftSMSFallbackConfirmationPreferenceSpinnerViewData, UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONFIRMATION_MODE);
        SwitchRcsSettingsItem displayedModeItem = new SwitchRcsSettingsItem(displayedModeSwitch, UserPreferredMode.DISPLAYED_MODE);
        SwitchRcsSettingsItem singleChatFallbackItem = new SwitchRcsSettingsItem(singleChatFallbackSwitch, UserPreferredMode.SINGLE_CHAT_FALLBACK);
        SwitchRcsSettingsItem groupChatFallbackItem = new SwitchRcsSettingsItem(groupChatFallbackSwitch, UserPreferredMode.GROUP_CHAT_FALLBACK);
        SwitchRcsSettingsItem ftFallbackItem = new SwitchRcsSettingsItem(ftFallbackSwitch, UserPreferredMode.FT_FALLBACK);
        SwitchRcsSettingsItem ftSizeLimitItem = new SwitchRcsSettingsItem(ftSizeLimitSwitch, UserPreferredMode.IS_FT_SIZE_LIMIT_APPLIED);
        SwitchRcsSettingsItem ftRetryCounterItem = new SwitchRcsSettingsItem(ftRetryCounterSwitch, UserPreferredMode.IS_FT_RETRY_COUNTER_PROGRESS_BASED);
        SwitchRcsSettingsItem gsdmItem = new SwitchRcsSettingsItem(gsdmSwitch, UserPreferredMode.GSDM);
        SwitchRcsSettingsItem ftFallbackOverPsItem = new SwitchRcsSettingsItem(ftFallbackOverPsSwitch, UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONSENT);
        // Free-text values: two timeouts, the alias and the minimum battery level, each bound
        // through the same text item type as the other pages.
        EditTextRcsSettingsItem idleTimeoutItem = new EditTextRcsSettingsItem(idleTimeoutEdit, UserPreferredMode.IS_COMPOSING_IDLE_TIMEOUT);
        EditTextRcsSettingsItem sessionIdleTimerItem = new EditTextRcsSettingsItem(sessionIdleTimerEdit, UserPreferredMode.SESSION_IDLE_TIMER);
        EditTextRcsSettingsItem aliasItem = new EditTextRcsSettingsItem(aliasEdit, UserPreferredMode.ALIAS);
        EditTextRcsSettingsItem minimumBatteryLevelItem = new EditTextRcsSettingsItem(minimumBatteryLevelEdit, UserPreferredMode.MINIMUM_BATTERY_LEVEL);

        // Twenty items in a fixed-size list: nine switches, seven spinners and four text fields,
        // registered as a single entry.
        List<IRcsSettingsItem> rcsSettingsItemList = Arrays.asList(
                isRcsActivatedItem,
                singleChatModeItem,
                groupChatModeItem,
                ftTypeItem,
                autoAcceptModeItem,
                enableClosedGroupModeItem,
                ftFallbackModeItem,
                ftSMSFallbackConfirmationPreferenceItem,
                displayedModeItem,
                singleChatFallbackItem,
                groupChatFallbackItem,
                ftFallbackItem,
                ftSizeLimitItem,
                ftRetryCounterItem,
                gsdmItem,
                ftFallbackOverPsItem,
                idleTimeoutItem,
                sessionIdleTimerItem,
                aliasItem,
                minimumBatteryLevelItem);
        // Stored under this class's simple name, so a later onActivityCreated puts a new list
        // bound to the new widgets under the same key.
        mSettingsItemsMap.put(this.getClass().getSimpleName(), rcsSettingsItemList);
    }

    @Override
    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        // The base step runs first, then the stub receives this page's layout. Because the stub
        // can be inflated only once, this needs a view whose stub is still unused.
        super.loadCustomLayoutToViewStub(view, container);
        ViewStub viewStub = view.findViewById(R.id.stub);
        viewStub.setLayoutResource(CUSTOM_LAYOUT_ID);
        viewStub.inflate();
    }

    /**
     * Reads each key array into a fixed-size list backed by that array. getResources needs the
     * fragment to be attached to a context, or it throws IllegalStateException.
     */
    private void initKeysAndStringArrays() {
        mSingleChatModeKeys = Arrays.asList(getResources().getStringArray(R.array.singleChatModeKeys));
        mGroupChatModeKeys = Arrays.asList(getResources().getStringArray(R.array.groupChatModeKeys));
        mFtTypeKeys = Arrays.asList(getResources().getStringArray(R.array.ftTypeKeys));
        mAutoAcceptModeKeys = Arrays.asList(getResources().getStringArray(R.array.autoAcceptModeKeys));
        mEnableClosedGroupModeKeys = Arrays.asList(getResources().getStringArray(R.array.enableClosedGroupModeKeys));
        mFtFallbackModeKeys = Arrays.asList(getResources().getStringArray(R.array.ftFallbackModeKeys));
        mFtSMSFallbackConfirmationModeKeys = Arrays.asList(getResources().getStringArray(R.array.ftSMSFallbackConfirmationPreferenceKeys));
    }

    /**
     * Builds one adapter per spinner from the same resource arrays used for the key lists, with
     * the platform's simple dropdown item layout for each entry. requireActivity throws if the
     * fragment is detached.
     */
    private void setSpinnerAdapters() {
        ArrayAdapter<CharSequence> adapterSingleChatMode = ArrayAdapter.createFromResource(requireActivity(),
                R.array.singleChatModeKeys, android.R.layout.simple_spinner_dropdown_item);
        // createFromResource loads the array as CharSequence entries, so entry i shown here equals
        // mSingleChatModeKeys.get(i).
        mSingleChatModeSpinner.setAdapter(adapterSingleChatMode);

        ArrayAdapter<CharSequence> adapterGroupChatMode = ArrayAdapter.createFromResource(requireActivity(),
                R.array.groupChatModeKeys, android.R.layout.simple_spinner_dropdown_item);
        mGroupChatModeSpinner.setAdapter(adapterGroupChatMode);

        ArrayAdapter<CharSequence> adapterMFtType = ArrayAdapter.createFromResource(requireActivity(),
                R.array.ftTypeKeys, android.R.layout.simple_spinner_dropdown_item);
        mFtTypeSpinner.setAdapter(adapterMFtType);

        ArrayAdapter<CharSequence> adapterAutoAcceptMode = ArrayAdapter.createFromResource(requireActivity(),
                R.array.autoAcceptModeKeys, android.R.layout.simple_spinner_dropdown_item);
        mAutoAcceptModeSpinner.setAdapter(adapterAutoAcceptMode);

        ArrayAdapter<CharSequence> adapterEnableClosedGroupMode = ArrayAdapter.createFromResource(requireActivity(),
                R.array.enableClosedGroupModeKeys, android.R.layout.simple_spinner_dropdown_item);
        mEnableClosedGroupModeSpinner.setAdapter(adapterEnableClosedGroupMode);

        ArrayAdapter<CharSequence> adapterFtFallbackMode = ArrayAdapter.createFromResource(requireActivity(),
                R.array.ftFallbackModeKeys, android.R.layout.simple_spinner_dropdown_item);
        mFtFallbackModeSpinner.setAdapter(adapterFtFallbackMode);

        ArrayAdapter<CharSequence> adapterFtSMSFallbackConfirmationPreference = ArrayAdapter.createFromResource(requireActivity(),
                R.array.ftSMSFallbackConfirmationPreferenceKeys, android.R.layout.simple_spinner_dropdown_item);
        // Uses the confirmation preference array, the same one initKeysAndStringArrays loads into
        // mFtSMSFallbackConfirmationModeKeys, so its positions match that list even though the
        // field names differ.
        mFtSMSFallbackConfirmationPreferenceSpinner.setAdapter(adapterFtSMSFallbackConfirmationPreference);
    }
}
