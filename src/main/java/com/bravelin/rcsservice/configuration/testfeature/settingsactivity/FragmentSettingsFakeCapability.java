/*
 * Adds a fake capability page with a master switch for IS_USING_FAKE_CAPAB and fifteen switches,
 * one per capability constant such as CHAT, FT or CHATBOT_SA. Each switch is wrapped in a
 * SwitchRcsSettingsItem, and all sixteen items are registered in the shared map under this class's
 * name, so Save, Refresh and compareItems handle them. The fifteen capability items are attached
 * as dependents of the master item, and a click on the master switch calls toggleDependentItems on
 * them.
 */
package com.bravelin.rcsservice.configuration.testfeature.settingsactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.testfeature.settingsitem.SwitchRcsSettingsItem;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;

import java.util.Arrays;

public class FragmentSettingsFakeCapability extends FragmentSettingsBase {

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_settings_fake_capability, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base call installs the Save, Refresh and Back listeners before this page adds its
        // own.
        super.onActivityCreated(savedInstanceState);

        // Every id looked up here must exist in the layout that loadCustomLayoutToViewStub
        // inflated into the stub; otherwise findViewById returns null.
        SwitchCompat isUsingFakeCapabSwitch =
                requireView().findViewById(R.id.switch_usingFakeCapab);
        SwitchCompat chatSwitch = requireView().findViewById(R.id.switch_chat);
        SwitchCompat groupChatSwitch = requireView().findViewById(R.id.switch_groupChat);
        SwitchCompat ftSwitch = requireView().findViewById(R.id.switch_ft);
        SwitchCompat ftOverHttpSwitch =
                requireView().findViewById(R.id.switch_ftOverHttp);
        SwitchCompat ftThumbSwitch = requireView().findViewById(R.id.switch_ftThumb);
        SwitchCompat ftStAndFwSwitch =
                requireView().findViewById(R.id.switch_ftStAndFw);
        SwitchCompat standaloneMsgSwitch =
                requireView().findViewById(R.id.switch_standaloneMsg);
        SwitchCompat geolocPullSwitch = requireView().findViewById(R.id.switch_geolocPull);
        SwitchCompat geolocPushSwitch = requireView().findViewById(R.id.switch_geolocPush);
        SwitchCompat imageSharingSwitch =
                requireView().findViewById(R.id.switch_imageSharing);
        SwitchCompat videoSharingSwitch =
                requireView().findViewById(R.id.switch_videoSharing);
        SwitchCompat rcsIpVoiceCallSwitch =
                requireView().findViewById(R.id.switch_rcsIpVoiceCall);
        SwitchCompat rcsIpVideoCallSwitch =
                requireView().findViewById(R.id.switch_rcsIpVideoCall);
        SwitchCompat chatbotSwitch = requireView().findViewById(R.id.switch_chatbot);
        SwitchCompat chatbotSaSwitch =
                requireView().findViewById(R.id.switch_chatbotSa);

        // Each item pairs one switch with the FakeCapab constant it reads and writes.
        SwitchRcsSettingsItem isUsingFakeCapabSettingsItem =
                new SwitchRcsSettingsItem(
                        isUsingFakeCapabSwitch,
                        FakeCapab.IS_USING_FAKE_CAPAB
                );

        SwitchRcsSettingsItem chatSettingsItem =
                new SwitchRcsSettingsItem(chatSwitch, FakeCapab.CHAT);
        SwitchRcsSettingsItem groupChatSettingsItem =
                new SwitchRcsSettingsItem(groupChatSwitch, FakeCapab.GROUP_CHAT);
        SwitchRcsSettingsItem ftSettingsItem =
                new SwitchRcsSettingsItem(ftSwitch, FakeCapab.FT);
        SwitchRcsSettingsItem ftOverHttpSettingsItem =
                new SwitchRcsSettingsItem(ftOverHttpSwitch, FakeCapab.FT_OVER_HTTP);
        SwitchRcsSettingsItem ftThumbSettingsItem =
                new SwitchRcsSettingsItem(ftThumbSwitch, FakeCapab.FT_THUMB);
        SwitchRcsSettingsItem ftStAndFwSettingsItem =
                new SwitchRcsSettingsItem(ftStAndFwSwitch, FakeCapab.FT_ST_AND_FW);
        SwitchRcsSettingsItem standaloneMsgSettingsItem =
                new SwitchRcsSettingsItem(standaloneMsgSwitch, FakeCapab.STANDALONE_MSG);
        SwitchRcsSettingsItem geolocPullSettingsItem =
                new SwitchRcsSettingsItem(geolocPullSwitch, FakeCapab.GEOLOC_PULL);
        SwitchRcsSettingsItem geolocPushSettingsItem =
                new SwitchRcsSettingsItem(geolocPushSwitch, FakeCapab.GEOLOC_PUSH);
        SwitchRcsSettingsItem imageSharingSettingsItem =
                new SwitchRcsSettingsItem(imageSharingSwitch, FakeCapab.IMAGE_SHARING);
        SwitchRcsSettingsItem videoSharingSettingsItem =
                new SwitchRcsSettingsItem(videoSharingSwitch, FakeCapab.VIDEO_SHARING);
        SwitchRcsSettingsItem rcsIpVoiceCallSettingsItem =
                new SwitchRcsSettingsItem(rcsIpVoiceCallSwitch, FakeCapab.RCS_IP_VOICE_CALL);
        SwitchRcsSettingsItem rcsIpVideoCallSettingsItem =
                new SwitchRcsSettingsItem(rcsIpVideoCallSwitch, FakeCapab.RCS_IP_VIDEO_CALL);
        SwitchRcsSettingsItem chatbotSettingsItem =
                new SwitchRcsSettingsItem(chatbotSwitch, FakeCapab.CHATBOT);
        SwitchRcsSettingsItem chatbotSaSettingsItem =
                new SwitchRcsSettingsItem(chatbotSaSwitch, FakeCapab.CHATBOT_SA);

        // The master item is listed first, followed by the capabilities in the same order as the
        // dependents below. Registering again replaces this class's earlier list.
        mSettingsItemsMap.put(
                getClass().getSimpleName(),
                Arrays.asList(
                        isUsingFakeCapabSettingsItem,
                        chatSettingsItem,
                        groupChatSettingsItem,
                        ftSettingsItem,
                        ftOverHttpSettingsItem,
                        ftThumbSettingsItem,
                        ftStAndFwSettingsItem,
                        standaloneMsgSettingsItem,
                        geolocPullSettingsItem,
                        geolocPushSettingsItem,
                        imageSharingSettingsItem,
                        videoSharingSettingsItem,
                        rcsIpVoiceCallSettingsItem,
                        rcsIpVideoCallSettingsItem,
                        chatbotSettingsItem,
                        chatbotSaSettingsItem
                )
        );

        // Links the master item to all fifteen capability items. A capability added to this page
        // has to be added both here and to the registered list above.
        isUsingFakeCapabSettingsItem.addDependentItems(
                chatSettingsItem,
                groupChatSettingsItem,
                ftSettingsItem,
                ftOverHttpSettingsItem,
                ftThumbSettingsItem,
                ftStAndFwSettingsItem,
                standaloneMsgSettingsItem,
                geolocPullSettingsItem,
                geolocPushSettingsItem,
                imageSharingSettingsItem,
                videoSharingSettingsItem,
                rcsIpVoiceCallSettingsItem,
                rcsIpVideoCallSettingsItem,
                chatbotSettingsItem,
                chatbotSaSettingsItem
        );

        // The listener reacts to clicks on the view, so a change made in code through setChecked
        // does not trigger the toggle.
        isUsingFakeCapabSwitch.setOnClickListener(
                view -> isUsingFakeCapabSettingsItem.toggleDependentItems()
        );
    }

    @Override
    void loadCustomLayoutToViewStub(View view, ViewGroup container) {
        super.loadCustomLayoutToViewStub(view, container);

        // Replaces the stub in the base view with this page's layout; the base call has already
        // cleared the container.
        final ViewStub stub = view.findViewById(R.id.layout_al_options_stub);
        stub.setLayoutResource(R.layout.fragment_settings_fake_capability);
        stub.inflate();
    }
}
