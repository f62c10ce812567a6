/*
 * Builds the UCE page. Once the base view's stub holds the UCE layout, onActivityCreated pairs
 * five text fields with config items and registers them with the base class under this class's
 * name. One field is bound to a Uce key through UceConfigData, which also receives the fragment's
 * context; the other four are bound to IMS config items by integer id.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextImsConfigItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextUceConfigItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.IRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.Uce;

import java.util.Arrays;
import java.util.List;

public class FragmentSettingsUce extends FragmentSettingsBase {

    private static final int CUSTOM_LAYOUT_ID = R.layout.custom_layout_uce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(CUSTOM_LAYOUT_ID, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The lookups below need the UCE layout already inflated into the stub; an id missing from
        // that layout yields null.
        super.onActivityCreated(savedInstanceState);
        EditText uceBadEventExitTimerEdit = requireView().findViewById(R.id.bad_event_timer_edittext);
        EditText uceTimer1Edit = requireView().findViewById(R.id.uce_timer1_edittext);
        EditText uceTimer2Edit = requireView().findViewById(R.id.uce_timer2_edittext);
        EditText uceTimer3Edit = requireView().findViewById(R.id.uce_timer3_edittext);
        EditText uceCapabilitiesCacheEdit = requireView().findViewById(R.id.uce_capabilities_cache_edittext);

        // The bad-event exit timer goes through the UCE config path with the fragment's context,
        // not through an IMS item id like the other four fields.
        EditTextUceConfigItem editUceBadEventExitTimerItem = new EditTextUceConfigItem(uceBadEventExitTimerEdit,
                new EditTextUceConfigItem.UceConfigData(Uce.BAD_EVENT_EXIT_TIMER, mContext));
        // IMS config item ids
        EditTextImsConfigItem editTextTimer1Item = new EditTextImsConfigItem(uceTimer1Edit, 20);
        EditTextImsConfigItem editTextTimer2Item = new EditTextImsConfigItem(uceTimer2Edit, 22);
        EditTextImsConfigItem editTextTimer3Item = new EditTextImsConfigItem(uceTimer3Edit, 18);
        EditTextImsConfigItem editTextCapabilitiesCacheItem = new EditTextImsConfigItem(uceCapabilitiesCacheEdit, 24);

        // Arrays.asList returns a fixed-size list, so code that reads the registered list can
        // replace elements but cannot add or remove them.
        List<IRcsSettingsItem> rcsSettingsItemList = Arrays.asList(
                editUceBadEventExitTimerItem,
                editTextTimer1Item,
                editTextTimer2Item,
                editTextTimer3Item,
                editTextCapabilitiesCacheItem);
        mSettingsItemsMap.put(this.getClass().getSimpleName(), rcsSettingsItemList);
    }

    @Override
    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        // The base step runs first, then the UCE layout goes into the stub, which can be inflated
        // only once.
        super.loadCustomLayoutToViewStub(view, container);
        ViewStub viewStub = view.findViewById(R.id.stub);
        viewStub.setLayoutResource(CUSTOM_LAYOUT_ID);
        viewStub.inflate();
    }
}
