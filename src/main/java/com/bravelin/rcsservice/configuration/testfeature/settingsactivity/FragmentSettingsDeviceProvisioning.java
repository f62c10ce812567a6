/*
 * Adds a device provisioning page to the settings test screen. It has two text fields bound to the
 * HTTP_SERVER_FQDN and PCSCF_FQDN settings, plus buttons that register a status callback and
 * trigger a client config override through DeviceProvisioningManager. Register runs two resolvers
 * in sequence, first registering mCallback and then overriding the auto-configuration client, and
 * it enables Unregister. Unregister and onPause both remove the same callback.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.deviceprovisioning.ProvisioningStatusCallback;
import com.bravelin.rcsservice.interfaces.deviceprovisioning.DeviceProvisioningManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.registration.ShannonRcsServiceProxy;

import java.util.Arrays;

public class FragmentSettingsDeviceProvisioning extends FragmentSettingsBase {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_settings_deviceprovisioning, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base call comes first, so the Save, Refresh and Back listeners are in place before
        // this page registers its items.
        super.onActivityCreated(savedInstanceState);

        final Button btnRegister = requireView().findViewById(R.id.button_register);
        final Button btnUnregister = requireView().findViewById(R.id.button_unregister);

        final EditText editTextHttpFqdn = requireView().findViewById(R.id.editText_HttpFqdn);
        final EditText editTextPcscfFqdn = requireView().findViewById(R.id.editText_PcscfFqdn);

        // The manager is looked up once, and both button listeners capture this instance.
        final DeviceProvisioningManager manager = DeviceProvisioningManager.getInstance(mContext);

        btnRegister.setOnClickListener(
                v -> {
                    Toast.makeText(mContext, "triggering override rcs client config...", Toast.LENGTH_LONG).show();
                    SLogger.dbg(TAG, -1, "triggering override rcs client config...");
                    // The value 0 is passed as simState here, matching the 0 used by both
                    // unregister calls.
                    int simState = 0;
                    // Each resolver is built with the IMS RCS config executor and run immediately;
                    // registration is run before the override.
                    manager.getRegisterCallbackResolver(
                            simState,
                            ShannonRcsServiceProxy.getImsRcsConfigExecutor(),
                            mCallback)
                            .run();
                    String version = "6.0";
                    String client = "UP_1.0";
                    String vendor = "Goog";
                    // These literals are passed unchanged, and model is built from version, giving
                    // "RCSAndrd-6.0".
                    String model = "RCSAndrd-" + version;
                    manager.getOverrideAutoConfigClientResolver(
                            simState,
                            ShannonRcsServiceProxy.getImsRcsConfigExecutor(),
                            version,
                            client,
                            vendor,
                            model)
                            .run();
                    // Unregister is enabled only after a Register click, and it disables itself
                    // again when pressed.
                    btnUnregister.setEnabled(true);
                });
        btnUnregister.setOnClickListener(
                v -> {
                    btnUnregister.setEnabled(false);
                    manager.unregisterCallback(0, mCallback);
                });


        EditTextRcsSettingsItem httpFqdnSettingsItem =
                new EditTextRcsSettingsItem(editTextHttpFqdn, DeviceProvisioning.HTTP_SERVER_FQDN);
        EditTextRcsSettingsItem pcscfFqdnSettingsItem =
                new EditTextRcsSettingsItem(editTextPcscfFqdn, DeviceProvisioning.PCSCF_FQDN);
        // Replaces any earlier group stored under this class's simple name with the two FQDN
        // items, so Save, Refresh and compareItems cover them.
        mSettingsItemsMap.put(
                getClass().getSimpleName(), Arrays.asList(httpFqdnSettingsItem, pcscfFqdnSettingsItem));
    }


    /**
     * A single instance is created with the fragment and passed to the registration and to both
     * unregister calls. Each event only writes a debug log; the HTTP error log includes the status
     * and the response body.
     */
    private final ProvisioningStatusCallback mCallback = new ProvisioningStatusCallback() {
        @Override
        public void onProvisioningReady() {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onProvisioningReady()");
        }

        @Override
        public void onUserConsentReceived(byte[] msg) {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onUserConsentReceived()");
        }

        @Override
        public void onConfigurationReceived(byte[] msg) {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onConfigurationReceived()");
        }

        @Override
        public void onProvisioned() {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onProvisioned()");
        }

        @Override
        public void onUnprovisioned() {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onUnprovisioned()");
        }

        @Override
        public void onFailed() {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onFailed()");
        }

        @Override
        public void onHttpErrorResponseReceived(int responseStatus, String responseData) {
            SLogger.dbg(TAG, -1, "ProvisioningStatusCallback.onHttpErrorResponseReceived(" + responseStatus + "," + responseData + ")");
        }
    };


    @Override
    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        super.loadCustomLayoutToViewStub(view, container);

        // Fills the base layout's stub with this page's controls, so the views found in
        // onActivityCreated come from this layout.
        final ViewStub stub = view.findViewById(R.id.layout_al_options_stub);
        stub.setLayoutResource(R.layout.fragment_settings_deviceprovisioning);
        stub.inflate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is unregistered whenever the page leaves the foreground. A RuntimeException
        // from the manager is only logged, so onPause completes.
        try {
            DeviceProvisioningManager.getInstance(mContext).unregisterCallback(0, mCallback);
        } catch(RuntimeException e) {
            SLogger.dbg(TAG, -1, e.getMessage());
        }
    }
}
