/*
 * A test settings page for ACS provisioning. It offers an ACS URL preset spinner with a free-form
 * URL field, seven read-back fields with refresh buttons, and a button that side-loads a
 * configuration file. onActivityCreated resolves the active slot and the profile's rules, binds
 * and wires the views, and then registers the two URL settings items in the base class's
 * mSettingsItemsMap under this class's simple name. refreshValues reloads the rules and rewrites
 * the default URL and every read-back field. A side-loaded file is picked through
 * ACTION_GET_CONTENT and streamed into the override configuration resolver, and the refresh button
 * is then pressed. Errors are logged and shown in a dialog that cannot be cancelled.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.SettingsManager;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.IRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SpinnerRcsSettingsStringItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SpinnerViewData;
import com.bravelin.rcsservice.datamodels.configuration.testfeature.AttAcs;
import com.bravelin.rcsservice.datamodels.types.settings.AttAcsTestMode;
import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.compatibility.devprov.IDevProvRule;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FragmentSettingsAttAcs extends FragmentSettingsBase {

    private static final String TAG = "[CONF][TEST]";
    private static final int INVALID_SLOT_ID = -1;
    /**
     * This request code tags the file-picker launch; onActivityResult routes only this code to
     * sideLoadConfigurationFile.
     */
    private static final int REQUEST_CODE_SIDE_LOAD_CONFIGURATION_FILE = 42;
    /**
     * Stays INVALID_SLOT_ID until initializeConfigAndRules runs, so errors raised before then are
     * logged against -1.
     */
    int mActiveSlotId = INVALID_SLOT_ID;
    private Button mSideLoadConfigurationBtn;
    private Spinner mAcsUrlPresetSpinner;
    EditText mAcsUrlEt;
    private EditTextRcsSettingsItem mAcsUrlSettingsItem;
    SpinnerRcsSettingsStringItem mAcsUrlPresetSettingsItem;
    /**
     * An untyped list of AcsEtBtnPair objects, one for each read-back field, which
     * updateAllEtBtnPairs casts back element by element.
     */
    List mEtRefreshBtnPairs;
    Button mSaveAcsUrlBtn;
    private TelephonyInfo mTelephonyInfo;
    IChatRule mChatRule;
    IDevProvRule mDevProvRule;
    private final AdapterView.OnItemSelectedListener mAcsUrlPresetSelectedListener = new AcsUrlPresetSelectedListener(this);
    /**
     * Saving the free-form URL goes through the base class's save button, and the toast appears
     * whatever that save does.
     */
    private final View.OnClickListener mAcsUrlFreeFormSaveBtnOnClickListener = v -> {
        mSaveBtn.callOnClick();
        Toast.makeText(mContext, "Free form ACS URL saved", Toast.LENGTH_SHORT).show();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is returned; this fragment's own layout reaches the screen through
        // loadCustomLayoutToViewStub.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_settings_att_acs, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: rules and the slot come first, because views and items built
        // afterwards use them, and items are registered only once they exist.
        super.onActivityCreated(savedInstanceState);
        try {
            initializeConfigAndRules();
            initViews();
            updateViews();
            setEnabledForUpdatableViews(true);
            mSettingsItemsMap.put(getClass().getSimpleName(),
                    Arrays.<IRcsSettingsItem>asList(mAcsUrlPresetSettingsItem, mAcsUrlSettingsItem));
        } catch (Exception e) {
            // Views are disabled before the dialog so a half-initialized page cannot be edited,
            // and the back button then leaves the page.
            setEnabledForUpdatableViews(false);
            showAlertDialogAndLogError(mActiveSlotId, "Failed to initialize fragment. Please check logs for details.", e);
            mBackBtn.callOnClick();
        }
    }

    @Override
    void refreshValues() {
        // The base refresh runs first, then the rules are reloaded before they are used to fetch
        // the default URL and the latest field values.
        super.refreshValues();
        try {
            initializeConfigAndRules();
            updateAcsUrlEtForDefaultPreset();
            updateAllEtBtnPairs();
        } catch (Exception e) {
            showAlertDialogAndLogError(mActiveSlotId, mContext.getString(R.string.exception_failed_to_refresh_values), e);
            mBackBtn.callOnClick();
        }
    }

    @Override
    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        super.loadCustomLayoutToViewStub(view, container);

        // The base layout provides an empty ViewStub; this puts the ACS layout into it, which the
        // later findViewById calls rely on.
        ViewStub customLayoutViewStub = view.findViewById(R.id.custom_layout_view_stub);
        customLayoutViewStub.setLayoutResource(R.layout.fragment_settings_att_acs);
        customLayoutViewStub.inflate();
    }

    private void initializeConfigAndRules() throws Exception {
        mActiveSlotId = SettingsManager.getInstance(mContext).getActiveSlot();

        // The profile is looked up through the current Application rather than mContext, and its
        // rules are cached in fields for refreshes.
        IRcsProfile profile = IRcsProfileManager.getInstance(ActivityThread.currentApplication(), mActiveSlotId)
                .getProfile();
        mTelephonyInfo = TelephonyProxy.get().getReceivable().getTelephonySubscriptionProfile(mActiveSlotId);
        mDevProvRule = profile.getDeviceProvisioningRule();
        mChatRule = profile.getChatServiceRule();
    }

    private void initViews() {
        mSideLoadConfigurationBtn = requireView().findViewById(R.id.side_load_config_btn);

        mAcsUrlPresetSpinner = requireView().findViewById(R.id.acs_url_preset_spinner);
        mAcsUrlEt = requireView().findViewById(R.id.acs_url_et);
        mSaveAcsUrlBtn = requireView().findViewById(R.id.acs_url_save_btn);

        EditText httpUsernameEt = requireView().findViewById(R.id.http_username_et);
        EditText httpPasswordEt = requireView().findViewById(R.id.http_password_et);
        EditText httpAuthTypeEt = requireView().findViewById(R.id.http_auth_type_et);
        EditText httpDigestRealmEt = requireView().findViewById(R.id.http_http_digest_realm_et);
        EditText ipsecPresentEt = requireView().findViewById(R.id.ipsec_present_et);
        EditText ipsecStatusEt = requireView().findViewById(R.id.ipsec_status_et);
        EditText acsUrlPresetTimerAdvancedEt = requireView().findViewById(R.id.acs_url_preset_timer_advanced_et);

        Button refreshHttpUsernameBtn = requireView().findViewById(R.id.http_username_refresh_btn);
        Button refreshHttpPasswordBtn = requireView().findViewById(R.id.http_password_refresh_btn);
        Button refreshHttpAuthenticationBtn = requireView().findViewById(R.id.http_authentication_type_refresh_btn);
        Button refreshHttpDigestRealmBtn = requireView().findViewById(R.id.http_digest_realm_refresh_btn);
        Button refreshIpsecPresentBtn = requireView().findViewById(R.id.ipsec_present_refresh_btn);
        Button refreshIpsecStatusBtn = requireView().findViewById(R.id.ipsec_status_refresh_btn);
        Button refreshAcsUrlPresetTimerAdvancedBtn = requireView().findViewById(R.id.acs_url_preset_timer_advanced_refresh_btn);

        // Each pair links one read-back field to its refresh button; the list is fixed-size, so
        // adding a field means adding an entry here.
        mEtRefreshBtnPairs = Arrays.asList(
                new HttpUsernameEtBtnPair(this, httpUsernameEt, refreshHttpUsernameBtn),
                new HttpPasswordEtBtnPair(this, httpPasswordEt, refreshHttpPasswordBtn),
                new HttpAuthTypeEtBtnPair(this, httpAuthTypeEt, refreshHttpAuthenticationBtn),
                new HttpDigestRealmEtBtnPair(this, httpDigestRealmEt, refreshHttpDigestRealmBtn),
                new IpsecPresentEtBtnPair(this, ipsecPresentEt, refreshIpsecPresentBtn),
                new IpsecStatusEtBtnPair(this, ipsecStatusEt, refreshIpsecStatusBtn),
                new AcsUrlPresetTimerAdvancedEtBtnPair(this, acsUrlPresetTimerAdvancedEt, refreshAcsUrlPresetTimerAdvancedBtn));
    }

    private void updateViews() {
        mSideLoadConfigurationBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CODE_SIDE_LOAD_CONFIGURATION_FILE);
        });

        String[] items = getResources().getStringArray(R.array.settings_att_acs_url_preset);
        List<String> itemList = Arrays.asList(items);
        SpinnerViewData viewData = new SpinnerViewData(mAcsUrlPresetSpinner, itemList);
        // The adapter and viewData are built from the same array resource, so spinner positions
        // match the item list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(/* context= */ requireActivity(),
                R.array.settings_att_acs_url_preset, android.R.layout.simple_spinner_dropdown_item);
        mAcsUrlPresetSpinner.setAdapter(adapter);
        mAcsUrlPresetSpinner.setOnItemSelectedListener(mAcsUrlPresetSelectedListener);
        mAcsUrlPresetSettingsItem = new SpinnerRcsSettingsStringItem(viewData, AttAcsTestMode.ACS_URL_PRESET,
                AttAcs.AcsUrlPreset.DEFAULT_URL.getPresetValue(), 0);
        // The URL field is editable only while the selected preset equals the FREE_FORM_URL value.
        mAcsUrlEt.setEnabled(mAcsUrlPresetSpinner.getSelectedItem().toString()
                .equals(AttAcs.AcsUrlPreset.FREE_FORM_URL.getPresetValue()));

        mAcsUrlSettingsItem = new EditTextRcsSettingsItem(mAcsUrlEt, DeviceProvisioning.HTTP_SERVER_FQDN);
        // Registering the URL item as dependent on FREE_FORM_URL ties it to the spinner item for
        // that value.
        mAcsUrlPresetSettingsItem.addDependentItems(
                AttAcs.AcsUrlPreset.FREE_FORM_URL.getPresetValue(), mAcsUrlSettingsItem);
        mSaveAcsUrlBtn.setOnClickListener(mAcsUrlFreeFormSaveBtnOnClickListener);
    }

    private void setEnabledForUpdatableViews(boolean isEnabled) {
        // The null checks are needed because this also runs from the catch block, possibly before
        // initViews has assigned every view.
        if (mSideLoadConfigurationBtn != null) mSideLoadConfigurationBtn.setEnabled(isEnabled);
        if (mAcsUrlPresetSpinner != null) mAcsUrlPresetSpinner.setEnabled(isEnabled);
        if (mAcsUrlEt != null) mAcsUrlEt.setEnabled(isEnabled);
    }

    private void updateAcsUrlEtForDefaultPreset() {
        // Only the DEFAULT_URL preset takes its text from the rule; with any other preset the
        // field keeps what is already in it.
        if (mAcsUrlPresetSpinner.getSelectedItem().toString()
                .equals(AttAcs.AcsUrlPreset.DEFAULT_URL.getPresetValue())) {
            mAcsUrlEt.setText(mDevProvRule.fetchAcsUrl(mTelephonyInfo));
        }
    }

    private void updateAllEtBtnPairs() {
        // Each field is overwritten with its pair's latest value, discarding unsaved edits.
        for (Object pair : mEtRefreshBtnPairs) {
            ((AcsEtBtnPair) pair).getEt().setText(((AcsEtBtnPair) pair).getLatestVal());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is checked first, so cancelling the picker shows an error dialog even
        // for request code 42.
        if (resultCode != Activity.RESULT_OK) {
            showAlertDialogAndLogError(mActiveSlotId, "Activity result code error: " +  resultCode);
            return;
        }
        if (requestCode == REQUEST_CODE_SIDE_LOAD_CONFIGURATION_FILE) {
            sideLoadConfigurationFile(data);
        } else {
            showAlertDialogAndLogError(mActiveSlotId, "Unhandled request code: " +  requestCode);
        }
    }

    private void sideLoadConfigurationFile(Intent result) {
        try {
            // Each check throws so that every failure goes through the single catch below and
            // shows up as an alert.
            if (mContext == null || mContext.getContentResolver() == null) {
                throw new RuntimeException("Context is not ready.");
            }

            if (result == null || result.getData() == null) {
                throw new RuntimeException("Data from activity result is null.");
            }

            Uri uri = result.getData();
            // The encoding is "gzip" only when the extension of the URI string contains "gzip"; a
            // URI with no extension gives an empty string, so the encoding is null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimeType = mContext.getContentResolver().getType(uri);
            String encoding = extension.contains("gzip") ? "gzip" : null;

            InputStream is = mContext.getContentResolver().openInputStream(uri);
            DeviceProvisioningManager deviceProvisioningManager = DeviceProvisioningManager
                    .getInstance(mContext);

            // The resolver is built for the active slot and run right away on the calling thread
            // with the opened stream.
            deviceProvisioningManager.getOverrideConfigurationResolver(
                    mActiveSlotId,
                    ShannonRcsServiceProxy.getImsRcsConfigExecutor(),
                    encoding,
                    mimeType,
                    is).run();
        } catch (Exception e) {
            showAlertDialogAndLogError(mActiveSlotId, /* message= */ null, e);
        }

        // The refresh runs after both success and failure, so the fields show whatever
        // configuration is in effect.
        mRefreshBtn.callOnClick();
    }

    /* Message parameter takes precedence if it is not null or empty, otherwise the message of the
    exception is set.
    */
    private void showAlertDialogAndLogError(int slotId, String message, Exception e) {
        // For example, a null message with an exception whose message is "timeout" shows
        // "Error:\ntimeout".
        if (message == null || message.isEmpty()) {
            showAlertDialogAndLogError(slotId, e.getMessage());
        } else {
            showAlertDialogAndLogError(slotId, message);
        }
        e.printStackTrace();
    }

    /**
     * Logs the error and then shows it in a modal dialog that only its OK button closes;
     * requireActivity() throws if the fragment is detached.
     */
    final void showAlertDialogAndLogError(int slotId, String message) {
        SLogger.err(TAG, slotId, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage("Error:\n" + message)
                .setCancelable(false)
                .setPositiveButton("OK", (DialogInterface dialog, int id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
