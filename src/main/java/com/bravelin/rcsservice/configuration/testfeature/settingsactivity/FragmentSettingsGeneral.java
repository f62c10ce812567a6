/*
 * Adds a general page with two plain switches, for accepting all HTTP certificates and all host
 * names. It also has two switch-and-field pairs, in which a manual-mode switch governs a text
 * field for the maximum ad hoc group size or the maximum file transfer size. All six items are
 * registered under this class's name for Save, Refresh and compareItems, and each manual switch
 * toggles its one dependent field when clicked.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SwitchRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.General;

import java.util.Arrays;

public class FragmentSettingsGeneral extends FragmentSettingsBase {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_settings_general, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These two switches have no dependents and are saved and refreshed on their own.
        SwitchCompat allowAllHttpCertificatesSwitch =
                requireView().findViewById(R.id.switch_allowAllHttpCertificates);
        SwitchCompat allowAllHostnamesSwitch =
                requireView().findViewById(R.id.switch_allowAllHostNames);

        SwitchCompat manualMaxAdhocGroupSizeSwitch =
                requireView().findViewById(R.id.switch_useManualMaxAdhocGroupSize);
        EditText maxAdhocGroupSizeEditText =
                requireView().findViewById(R.id.editText_maxAdhocGroupSize);
        SwitchCompat manualMaxSizeFileTrSwitch =
                requireView().findViewById(R.id.switch_useManualMaxSizeFileTr);
        EditText maxSizeFileTrEditText =
                requireView().findViewById(R.id.editText_maxSizeFileTr);

        SwitchRcsSettingsItem allowAllHttpCertificatesSettingsItem =
                new SwitchRcsSettingsItem(allowAllHttpCertificatesSwitch, General.ALLOW_ALL_HTTP_CERTIFICATES);
        SwitchRcsSettingsItem allowAllHostnamesSettingsItem =
                new SwitchRcsSettingsItem(allowAllHostnamesSwitch, General.ALLOW_ALL_HOST_NAMES);

        // Each manual switch item sits next to the field it governs, both in the registered list
        // and as that field's owner through addDependentItems.
        SwitchRcsSettingsItem useManualMaxAdhocGroupSizeSettingsItem =
                new SwitchRcsSettingsItem(manualMaxAdhocGroupSizeSwitch, General.USE_MANUAL_MAX_ADHOC_GROUP_SIZE);
        EditTextRcsSettingsItem maxAdhocGroupSizeSettingsItem =
                new EditTextRcsSettingsItem(maxAdhocGroupSizeEditText, General.MAX_ADHOC_GROUP_SIZE);
        SwitchRcsSettingsItem useManualMaxSizeFileTrSettingsItem =
                new SwitchRcsSettingsItem(manualMaxSizeFileTrSwitch, General.USE_MANUAL_MAX_SIZE_FILE_TR);
        EditTextRcsSettingsItem maxSizeFileTrSettingsItem =
                new EditTextRcsSettingsItem(maxSizeFileTrEditText, General.MAX_SIZE_FILE_TR);

        mSettingsItemsMap.put(
                getClass().getSimpleName(),
                Arrays.asList(
                        allowAllHttpCertificatesSettingsItem,
                        allowAllHostnamesSettingsItem,
                        useManualMaxAdhocGroupSizeSettingsItem,
                        maxAdhocGroupSizeSettingsItem,
                        useManualMaxSizeFileTrSettingsItem,
                        maxSizeFileTrSettingsItem
                ));

        // Each pair is linked separately, so clicking the ad hoc switch leaves the file transfer
        // field alone, and the reverse.
        useManualMaxAdhocGroupSizeSettingsItem.addDependentItems(
                maxAdhocGroupSizeSettingsItem);
        manualMaxAdhocGroupSizeSwitch.setOnClickListener(
                view -> useManualMaxAdhocGroupSizeSettingsItem.toggleDependentItems()
        );

        useManualMaxSizeFileTrSettingsItem.addDependentItems(
                maxSizeFileTrSettingsItem);
        manualMaxSizeFileTrSwitch.setOnClickListener(
                view -> useManualMaxSizeFileTrSettingsItem.toggleDependentItems()
        );
    }

    @Override
    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        super.loadCustomLayoutToViewStub(view, container);

        // Inflates this page's layout into the base view's stub; the ids looked up in
        // onActivityCreated come from it.
        final ViewStub stub = view.findViewById(R.id.layout_al_options_stub);
        stub.setLayoutResource(R.layout.fragment_settings_general);
        stub.inflate();
    }
}
