/*
 * Builds the MaaP page of the settings test screen. The base fragment creates the view, and
 * loadCustomLayoutToViewStub places the MaaP layout into that view's stub. onActivityCreated then
 * finds three text fields and three switches in the layout. Each widget is paired with one Maap
 * setting key in a settings item, and the six items are registered with the base class under this
 * fragment's class name.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.EditTextRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.IRcsSettingsItem;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SwitchRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.Maap;

import java.util.Arrays;
import java.util.List;

public class FragmentSettingsMaap extends FragmentSettingsBase {

    /**
     * Used both in onCreateView and as the stub's layout resource, so both refer to the same MaaP
     * layout.
     */
    private static final int CUSTOM_LAYOUT_ID = R.layout.custom_layout_maap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned is the one the base class builds; the widgets used later are looked up
        // in it once the stub holds the MaaP layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(CUSTOM_LAYOUT_ID, container, false);
        return view;
    }

    @Override
    public  void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These ids are defined in the custom layout, so the lookups depend on that layout having
        // been inflated into the stub; findViewById returns null for an id that is not in the
        // hierarchy.
        EditText chatbotDirectoryEdit = requireView().findViewById(R.id.maap_chatbot_directory_edittext);
        EditText botInfoFqdnRootEdit = requireView().findViewById(R.id.maap_bot_info_fqdn_root_edittext);
        EditText idInEnrichedSearchEdit = requireView().findViewById(R.id.maap_identity_in_enriched_search_edittext);
        SwitchCompat privacyDisableSwitch = requireView().findViewById(R.id.maap_enable_privacy_mode_switch);
        SwitchCompat supportChatbotMsgTechSwitch = requireView().findViewById(R.id.maap_support_chatbot_msg_tech_switch);
        SwitchCompat initializeBotSwitch = requireView().findViewById(R.id.initialize_bot_switch);

        // Each item ties one widget to one Maap key: text items carry the text field, switch items
        // the switch.
        EditTextRcsSettingsItem maapChatbotDirectoryRcsSettingsItem = new EditTextRcsSettingsItem(chatbotDirectoryEdit, Maap.CHATBOT_DIRECTORY);
        EditTextRcsSettingsItem maapBotInfoFqdnRootRcsSettingsItem = new EditTextRcsSettingsItem(botInfoFqdnRootEdit,  Maap.BOT_INFO_FQDN_ROOT);
        EditTextRcsSettingsItem maapIdInEnrichedSearchRcsSettingsItem = new EditTextRcsSettingsItem(idInEnrichedSearchEdit,  Maap.IDENTITY_IN_ENRICHED_SEARCH);
        SwitchRcsSettingsItem maapPrivacyDisableRcsSettingsItem = new SwitchRcsSettingsItem(privacyDisableSwitch,  Maap.PRIVACY_DISABLE);
        SwitchRcsSettingsItem maapSupportChatbotMsgTechRcsSettingsItem = new SwitchRcsSettingsItem(supportChatbotMsgTechSwitch,  Maap.CHATBOT_MSG_TECH);
        SwitchRcsSettingsItem maapInitializeBotRcsSettingsItem = new SwitchRcsSettingsItem(initializeBotSwitch, Maap.INITIALIZE_BOT);

        List<IRcsSettingsItem> rcsSettingsItemList = Arrays.asList(
                maapChatbotDirectoryRcsSettingsItem,
                maapBotInfoFqdnRootRcsSettingsItem,
                maapIdInEnrichedSearchRcsSettingsItem,
                maapPrivacyDisableRcsSettingsItem,
                maapSupportChatbotMsgTechRcsSettingsItem,
                maapInitializeBotRcsSettingsItem);
        // Keyed by the simple class name, so each fragment class has one slot, and a later
        // onActivityCreated puts a new list bound to the new widgets under the same key.
        mSettingsItemsMap.put(this.getClass().getSimpleName(), rcsSettingsItemList);
    }

    @Override
    public void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        // The base step runs first, and then the stub found by R.id.stub receives this page's
        // layout. A ViewStub can be inflated only once and then leaves the hierarchy, so this
        // method expects a view whose stub is still unused.
        super.loadCustomLayoutToViewStub(view, container);

        ViewStub viewStub = view.findViewById(R.id.stub);
        viewStub.setLayoutResource(CUSTOM_LAYOUT_ID);
        viewStub.inflate();
    }
}
