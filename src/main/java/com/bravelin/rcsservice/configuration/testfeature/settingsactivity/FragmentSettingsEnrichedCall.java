/*
 * Shows a settings screen with one editable enriched-call field. The base fragment's view holds a
 * ViewStub that this class fills with its own layout. Once the activity exists, the edit box from
 * that layout is wrapped in a settings item bound to EnrichedCall.COMPOSER_AUTH. The item is then
 * stored in the shared mSettingsItemsMap, so the stub must already be inflated when
 * onActivityCreated runs.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.EnrichedCall;

import java.util.Collections;

public class FragmentSettingsEnrichedCall extends FragmentSettingsBase {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        inflater.inflate(R.layout.fragment_settings_enrichedcall, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The id belongs to the stub's layout, so this lookup finds the field only after
        // loadCustomLayoutToViewStub has inflated it.
        EditText composerAuth = requireView().findViewById(R.id.enrichedcall_composer_auth_edit);

        EditTextRcsSettingsItem item = new EditTextRcsSettingsItem(
                composerAuth, EnrichedCall.COMPOSER_AUTH);

        // Keyed by the simple class name, so calling this again replaces the fragment's earlier
        // list instead of adding to it.
        mSettingsItemsMap.put(this.getClass().getSimpleName(),
                              Collections.singletonList(item));
    }

    @Override
    public void loadCustomLayoutToViewStub(View rootView, ViewGroup container) {
        super.loadCustomLayoutToViewStub(rootView, container);

        ViewStub stub = rootView.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.fragment_settings_enrichedcall);
        // ViewStub.inflate puts the chosen layout in the stub's place and works only once per
        // stub.
        stub.inflate();
    }
}
