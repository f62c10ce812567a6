/*
 * Shows a settings screen with one editable HTTP file-transfer field, the content server FQDN. The
 * base fragment's view holds a ViewStub that this class fills with its own layout. After the
 * activity is created, the edit box from that layout is bound to FtHttp.CONTENT_SERVER_FQDN
 * through a settings item. That item is registered in mSettingsItemsMap under the class's simple
 * name.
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
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;

import java.util.Collections;

public class FragmentSettingsFtHttp extends FragmentSettingsBase {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        inflater.inflate(R.layout.fragment_settings_ftht, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // requireView throws if onCreateView gave no view, and the id resolves only once the
        // stub's layout is in the tree.
        EditText contentServerFqdnEdit = requireView().findViewById(R.id.ftht_content_server_fqdn_edit);

        EditTextRcsSettingsItem item = new EditTextRcsSettingsItem(
                contentServerFqdnEdit, FtHttp.CONTENT_SERVER_FQDN);

        // The map entry is an immutable one-element list, and a later put under the same name
        // overwrites it.
        mSettingsItemsMap.put(this.getClass().getSimpleName(),
                              Collections.singletonList(item));
    }

    @Override
    void loadCustomLayoutToViewStub(View rootView, ViewGroup container) {
        super.loadCustomLayoutToViewStub(rootView, container);

        ViewStub stub = rootView.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.fragment_settings_ftht);
        // After inflate the stub leaves the hierarchy, so a second run on the same root view finds
        // no stub.
        stub.inflate();
    }
}
