/*
 * Adds a logging page with two spinners, one for the log security level and one for the log
 * priority filter. The key lists and the spinner adapters are built from the same string array
 * resources, so a spinner position indexes the matching key. Each spinner is wrapped with its keys
 * in a SpinnerViewData, then in a SpinnerSLoggerSettingItem with LogSecurityLevel.SECURE or
 * LogPriorityFilter.DEBUG. Both items are registered in the shared map.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SpinnerSLoggerSettingItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SpinnerViewData;
import com.bravelin.rcsservice.log.LogPriorityFilter;
import com.bravelin.rcsservice.log.LogSecurityLevel;

import java.util.Arrays;
import java.util.List;

public class FragmentSettingsLogging extends FragmentSettingsBase {
    /**
     * These lists are static, so each onActivityCreated call replaces them for every instance.
     */
    private static List mLogSecurityLevelKeys;
    private static List mLogPriorityFilterKeys;
    private Spinner mLogSecurityLevelSpinner;
    private Spinner mLogPriorityFilterSpinner;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_settings_logging, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLogSecurityLevelSpinner = requireView().findViewById(R.id.spinner_logSecurityLevel);
        mLogPriorityFilterSpinner =
                requireView().findViewById(R.id.spinner_logPriorityFilter);

        // This must run before the SpinnerViewData constructors, which receive these static lists.
        initKeysAndStringArrays();
        SpinnerViewData logSecurityLevelSpinnerViewData =
                new SpinnerViewData(mLogSecurityLevelSpinner, mLogSecurityLevelKeys);
        SpinnerViewData logPriorityFilterSpinnerViewData =
                new SpinnerViewData(mLogPriorityFilterSpinner, mLogPriorityFilterKeys);

        // The adapters are set after the view data is built and before onResume runs refreshValues
        // on the registered items.
        setSpinnerAdapters();

        SpinnerSLoggerSettingItem logSecurityLevelSettingsItem =
                new SpinnerSLoggerSettingItem(
                        LogSecurityLevel.SECURE,
                        logSecurityLevelSpinnerViewData);
        SpinnerSLoggerSettingItem logPriorityFilterSettingsItem =
                new SpinnerSLoggerSettingItem(
                        LogPriorityFilter.DEBUG,
                        logPriorityFilterSpinnerViewData);

        mSettingsItemsMap.put(
                getClass().getSimpleName(),
                Arrays.asList(
                        logSecurityLevelSettingsItem,
                        logPriorityFilterSettingsItem)
                );
    }

    /**
     * Repeats the base hook's steps instead of calling super, then fills the stub with the logging
     * layout.
     */
    @Override
    public void loadCustomLayoutToViewStub(@NonNull View view, ViewGroup container) {
        setRetainInstance(true);
        if (container != null) {
            container.removeAllViews(); // clear the AL container layout
        }

        final ViewStub stub = view.findViewById(R.id.layout_al_options_stub);
        stub.setLayoutResource(R.layout.fragment_settings_logging);
        stub.inflate();
    }

    private void initKeysAndStringArrays() {

        // Arrays.asList returns a fixed-size list backed by the resource array.
        mLogSecurityLevelKeys =
                Arrays.asList(getResources().getStringArray(R.array.key_log_security_level));
        mLogPriorityFilterKeys =
                Arrays.asList(getResources().getStringArray(R.array.key_log_priority_filter));
    }

    /**
     * Uses the same array resources as initKeysAndStringArrays, so adapter positions line up with
     * the key lists. requireActivity throws if the fragment is not attached.
     */
    private void setSpinnerAdapters() {
        ArrayAdapter<CharSequence> logSecurityLevelAdapter =
                ArrayAdapter.createFromResource(
                        requireActivity(),
                        R.array.key_log_security_level,
                        android.R.layout.simple_spinner_dropdown_item);
        mLogSecurityLevelSpinner.setAdapter(logSecurityLevelAdapter);

        ArrayAdapter<CharSequence> logPriorityFilterAdapter =
                ArrayAdapter.createFromResource(
                        requireActivity(),
                        R.array.key_log_priority_filter,
                        android.R.layout.simple_spinner_dropdown_item);
        mLogPriorityFilterSpinner.setAdapter(logPriorityFilterAdapter);
    }
}
