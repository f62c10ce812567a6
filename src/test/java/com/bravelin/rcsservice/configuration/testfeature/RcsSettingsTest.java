/*
 * Exercises the debug settings activity and DebugBroadcastReceiver against a running host. setUp
 * resets the host, installs the StandInModem and starts the host; tearDown closes the modem and
 * resets again. Most tests set Build.TYPE to userdebug before building the activity, click its
 * buttons and idle the host so posted work runs. They then check the views or the slot-0 store
 * read through store(). The broadcast tests call onReceive directly or send an ordered broadcast,
 * and read the effect from the store, the chat configuration, the result data or the encryption
 * state.
 */
package com.bravelin.rcsservice.configuration.testfeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.ConfEncryptionHelper;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.DebugBroadcastReceiver;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.testfeature.settingsactivity.ActivityRcsSettings;
import com.bravelin.rcsservice.datamodels.types.settings.General;
import com.bravelin.rcsservice.gsma.chat.ChatServiceConfigurationImpl;
import com.bravelin.rcsservice.interfaces.compatibility.chatbot.IChatbotRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.registration.RegistrationTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.RcsHost;
import stubs.modem.StandInModem;

/** The RCS settings screen and the debug broadcasts, with the service running in its host. */
@RunWith(RobolectricTestRunner.class)
public class RcsSettingsTest {
    private Application mApp;
    /**
     * Installed fresh in each setUp and closed in tearDown.
     */
    private StandInModem mModem;

    @Before
    public void setUp() {
        // The reset comes before start so this test's host does not inherit state from another
        // test.
        RcsHost.reset();
        mApp = RuntimeEnvironment.getApplication();
        mModem = StandInModem.install();
        new RcsHost(mApp).start();
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    /**
     * Looked up on each call; always the store of slot 0.
     */
    private IConfPersistAccessible store() {
        return IConfPersistManager.getInstance(mApp, 0).getAccessInterface();
    }

    @Test
    public void opensOnADebugBuildAndClosesOnAUserBuild() {
        // The activity checks Build.TYPE when it is created, so the static field is set by
        // reflection before each build to choose the debug or the user branch.
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        ActivityController<ActivityRcsSettings> debug =
                Robolectric.buildActivity(ActivityRcsSettings.class).setup();
        assertFalse(debug.get().isFinishing());
        assertTrue(debug.get().findViewById(R.id.btn_general).isShown());

        ReflectionHelpers.setStaticField(Build.class, "TYPE", "user");
        // With a user build type the activity is already finishing once setup returns.
        assertTrue(Robolectric.buildActivity(ActivityRcsSettings.class).setup().get().isFinishing());
    }

    @Test
    public void backFromAPageReturnsToTheMenu() {
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        ActivityRcsSettings activity =
                Robolectric.buildActivity(ActivityRcsSettings.class).setup().get();

        // Opening a page replaces the menu. btn_al_back exists only while a page is shown, so its
        // absence below proves the menu is back.
        activity.findViewById(R.id.btn_general).performClick();
        RcsHost.idle();
        activity.findViewById(R.id.btn_al_back).performClick();
        RcsHost.idle();
        assertTrue(activity.findViewById(R.id.btn_general).isShown());
        assertNull(activity.findViewById(R.id.btn_al_back));

        activity.findViewById(R.id.btn_general).performClick();
        RcsHost.idle();
        // The system back path must end in the same state as the page's own back button.
        activity.getOnBackPressedDispatcher().onBackPressed();
        RcsHost.idle();
        assertTrue(activity.findViewById(R.id.btn_general).isShown());
        assertNull(activity.findViewById(R.id.btn_al_back));
    }

    @Test
    public void thePresetDialogListsThePresetsAndMakesTheChosenOneActive() {
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        ActivityRcsSettings activity =
                Robolectric.buildActivity(ActivityRcsSettings.class).setup().get();
        activity.findViewById(R.id.btn_set_preset).performClick();
        RcsHost.idle();

        // The preset dialog is the latest AlertDialog shown, a list whose item 2 label is checked
        // before that item is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pager mode, MSRP file transfer", dialog.getListView().getAdapter().getItem(2));
        shadowOf(dialog).clickOnItem(2);
        RcsHost.idle();

        // The click makes that label the active preset in SettingsManager and puts it into the
        // preset status text.
        assertEquals("Pager mode, MSRP file transfer",
                SettingsManager.getInstance(mApp).getActivePreset());
        assertTrue(((TextView) activity.findViewById(R.id.config_state_preset)).getText()
                .toString().contains("Pager mode, MSRP file transfer"));
    }

    @Test
    public void aPageSavesWhatTheUserTypesAndShowsTheStoredValueOnRefresh() {
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        ActivityRcsSettings activity =
                Robolectric.buildActivity(ActivityRcsSettings.class).setup().get();
        activity.findViewById(R.id.btn_general).performClick();
        RcsHost.idle();
        EditText maxSize = activity.findViewById(R.id.editText_maxAdhocGroupSize);

        // Save writes the field's text as a string to the test-feature path for
        // MAX_ADHOC_GROUP_SIZE.
        maxSize.setText("12");
        activity.findViewById(R.id.btn_al_save).performClick();
        RcsHost.idle();
        ConfPath path = SettingsUtil.buildTestFeatureConfPath(store(), General.MAX_ADHOC_GROUP_SIZE);
        assertEquals("12", store().getStringValue(path));

        // A value written straight to the store shows in the field only after refresh, which
        // reloads the fields from the store.
        store().setValue(path, "7");
        activity.findViewById(R.id.btn_al_refresh).performClick();
        RcsHost.idle();
        assertEquals("7", maxSize.getText().toString());
    }

    /** With nothing stored, a page saved as it opens leaves RCS on and bots initialised. */
    @Test
    public void savingAPageUntouchedKeepsWhatTheProgramUses() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        // The chatbot rule and its privacy flag are read before any page is saved, to compare
        // afterwards.
        IChatbotRule rule = IRcsProfileManager.getInstance(mApp, 0).getProfile()
                .getChatbotServiceRule();
        boolean privacy = rule.isPrivacySupported();
        // Each page gets its own fresh activity and is saved without any edit.
        for (int page : new int[] {R.id.btn_user_preferred_mode, R.id.btn_maap}) {
            ActivityRcsSettings activity =
                    Robolectric.buildActivity(ActivityRcsSettings.class).setup().get();
            activity.findViewById(page).performClick();
            RcsHost.idle();
            activity.findViewById(R.id.btn_al_save).performClick();
            RcsHost.idle();
        }

        // RCS stays activated and bot initialisation stays enabled after both saves.
        assertTrue(IRcsRegistration.getInstance(mApp, 0)
                .isModeActivated(UserPreferredMode.IS_RCS_ACTIVATED));
        assertTrue(rule.isInitializeBotEnabled());
        assertEquals(privacy, rule.isPrivacySupported());
    }

    @Test
    public void whatTheUserChangesAfterAPresetStaysWhenTheScreenResumes() {
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        ActivityController<ActivityRcsSettings> controller =
                Robolectric.buildActivity(ActivityRcsSettings.class).setup();
        ActivityRcsSettings activity = controller.get();
        activity.findViewById(R.id.btn_set_preset).performClick();
        RcsHost.idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        RcsHost.idle();
        activity.findViewById(R.id.btn_user_preferred_mode).performClick();
        RcsHost.idle();
        ((Spinner) activity.findViewById(R.id.single_chat_mode_spinner)).setSelection(1);
        activity.findViewById(R.id.btn_al_save).performClick();
        RcsHost.idle();

        // Pausing and resuming the screen must not write the preset's value over the saved choice.
        controller.pause().resume();
        RcsHost.idle();

        // the preset stores position 0; the user's choice is kept
        assertEquals("1", SettingsUtil.getStringFromTestFeature(store(),
                UserPreferredMode.SINGLE_CHAT_MODE, null));
    }

    @Test
    public void aPresetForATestAppliesItsValues() {
        // ClassName names the preset for a test; onReceive is called directly instead of going
        // through broadcast delivery.
        new DebugBroadcastReceiver().onReceive(mApp,
                new Intent(DebugBroadcastReceiver.ACTION_CHANGE_PRESET)
                        .putExtra("ClassName", "PagerModeTest"));
        RcsHost.idle();

        // the stored value is the position of the preset's label in the spinner's items
        assertEquals("0", SettingsUtil.getStringFromTestFeature(store(),
                UserPreferredMode.SINGLE_CHAT_MODE, null));
        // FT_TYPE is stored as "1" by the same preset.
        assertEquals("1", SettingsUtil.getStringFromTestFeature(store(),
                UserPreferredMode.FT_TYPE, null));
    }

    @Test
    public void theDeviceConfigBroadcastSetsAnOperatorKey() {
        // With METHOD SET, the extras name the slot, the operator-profile key and its new value.
        new DebugBroadcastReceiver().onReceive(mApp,
                new Intent("com.bravelin.rcsservice.action.SHANNON_RCS_DEVICE_CONFIG")
                        .putExtra("com.bravelin.rcsservice.extra.METHOD", "SET")
                        .putExtra("com.bravelin.rcsservice.extra.SLOT_ID", 0)
                        .putExtra("com.bravelin.rcsservice.extra.CONFIG_KEY", "ClientVendor")
                        .putExtra("com.bravelin.rcsservice.extra.CONFIG_VALUE", "Tvnd"));
        RcsHost.idle();

        // The value lands under DEVICE_OPERATOR_PROFILE at the key named in the intent.
        assertEquals("Tvnd", store().getStringValue(store()
                .getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                .append("ClientVendor").build()));
    }

    @Test
    public void readReportAndRegistrationStatusBroadcastsAreHandled() {
        new DebugBroadcastReceiver().onReceive(mApp,
                new Intent("com.bravelin.rcsservice.action.CHANGE_READ_REPORT")
                        .putExtra("ReadReport", "TRUE"));
        // The read-report change is checked with no idle, so it takes effect before onReceive
        // returns.
        assertTrue(ChatServiceConfigurationImpl.getInstance(mApp, 0)
                .isRespondToDisplayReportsEnabled());

        List<String> answers = new ArrayList<>();
        // An ordered broadcast limited to this package, with slotId given as a string; the final
        // receiver collects the result data set by the handler.
        mApp.sendOrderedBroadcast(new Intent("com.bravelin.rcsservice.action.GET_REGISTRATION_STATUS")
                .setPackage(mApp.getPackageName()).putExtra("slotId", "0"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        answers.add(getResultData());
                    }
                }, null, 0, null, null);
        RcsHost.idle();
        // The final receiver runs once, and the status it gets for slot 0 is "false".
        assertEquals(Arrays.asList("false"), answers);
    }

    /** The database stays encrypted: a challenge is made, but no one holds the key to sign it. */
    @Test
    public void decryptingTheDatabaseNeedsASignedChallenge() throws Exception {
        DebugBroadcastReceiver receiver = new DebugBroadcastReceiver();
        // Creating a challenge writes the message file under RcsChallenge in the app's external
        // files directory, which is read back for the decrypt request.
        receiver.onReceive(mApp, new Intent("com.bravelin.rcsservice.action.CREATE_CHALLENGE_MESSAGE"));
        File challenge = new File(mApp.getExternalFilesDir(null), "RcsChallenge/message");
        String message = new String(Files.readAllBytes(challenge.toPath()));

        // The decrypt intent carries the message, a version and a signature; the check below shows
        // the request leaves encryption enabled.
        receiver.onReceive(mApp, new Intent("com.bravelin.rcsservice.action.DECRYPT_DATABASE")
                .putExtra("message", message).putExtra("version", "1")
                .putExtra("signature", "MEUCIQDfakefakefake"));
        RcsHost.idle();

        assertTrue(ConfEncryptionHelper.isEncryptionEnabled(mApp, 0));
    }
}
