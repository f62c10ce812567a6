/*
 * Keeps one settings manager for device-test configuration. It tracks an active SIM slot, each
 * slot's preset name and config file path, and writes preset values into persistent configuration.
 * Construction builds an empty settings holder for each slot up to the phone count. When a slot
 * has a valid subscription, it also builds a ProvisioningManager for it, and all of this lives in
 * static maps shared across the process. setActiveSlotId switches which holder and which
 * ProvisioningManager the getters use. savePresetSettings reads attributes from an XML element one
 * category at a time and passes each value to a switch, spinner or edit-text writer, which all
 * store strings under a DEVICE_TEST path for the active slot.
 */
package com.bravelin.rcsservice.configuration.testfeature;

import static com.bravelin.rcsservice.configuration.testfeature.PresetParser.getAttributeFromElement;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ProvisioningManager;
import android.util.SparseArray;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.ConfPath;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.datamodels.types.settings.DeviceProvisioning;
import com.bravelin.rcsservice.datamodels.types.settings.EnrichedCall;
import com.bravelin.rcsservice.datamodels.types.settings.FakeCapab;
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;
import com.bravelin.rcsservice.datamodels.types.settings.General;
import com.bravelin.rcsservice.datamodels.types.settings.Maap;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.configuration.testfeature.ISettingsManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.util.Arrays;

import org.w3c.dom.Element;

public class SettingsManager implements ISettingsManager {
    static final String TAG = "[CONF][TEST]";

    /**
     * Keyed by slot, but getInstance only ever uses key 0, so it holds at most one manager.
     */
    public static SparseArray sMe = new SparseArray();

    /**
     * Static, so every holder of the manager shares one active slot. It starts at slot 0 and
     * changes only through setActiveSlotId, after a range check.
     */
    private static int mActiveSlotId = 0;
    /**
     * Points at the active slot's entry in mSettingsItems. The setters change that object in
     * place, so values set for a slot are there again when the slot becomes active later.
     */
    private static RcsSettingsItem mActiveRcsSetting;
    /**
     * Application context, or null when construction got none; the subscription lookup, the phone
     * count and the resource arrays all read it.
     */
    private Context       mContext;
    /**
     * Maps slot index to RcsSettingsItem; initInterfaces adds one entry per slot that lacks one,
     * and nothing here removes entries.
     */
    private static final SparseArray mSettingsItems = new SparseArray();
    /**
     * Maps slot index to ProvisioningManager; a slot without a valid subscription at construction
     * has no entry.
     */
    private static final SparseArray mImsConfigs = new SparseArray();

    /**
     * Private, so instances come only from getInstance. With a null context, initInterfaces still
     * runs but has no SubscriptionManager, so it stores no ProvisioningManager.
     */
    private SettingsManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            SLogger.warn(TAG, -1, "Context is not ready");
        }
        initInterfaces();
    }

    /**
     * The context is only used by the first call, which builds the manager; later calls return
     * that same object whatever context they pass.
     */
    public static ISettingsManager getInstance(Context context) {
        int slotId = 0;
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new SettingsManager(context));
        }
        return (ISettingsManager) sMe.get(slotId);
    }

    @Override
    public void setActiveSlotId(int slotId) {
        // Accepts 0 up to the phone count minus 1. With two phones, slots 0 and 1 pass, while 2 is
        // logged and rejected and the active slot stays as it was.
        if (slotId >= 0 && slotId < TelephonyProxy.getMaxPhoneCount(mContext)) {
            mActiveSlotId = slotId;
            // Reuses the holder made in initInterfaces, so the preset and config file set earlier
            // for this slot come back.
            mActiveRcsSetting = (RcsSettingsItem) mSettingsItems.get(mActiveSlotId);
            SLogger.dbg(TAG, -1, "Active slot ID set to: " + mActiveSlotId);
        } else {
            SLogger.err(TAG, -1, "Slot ID is invalid.");

        }
    }

    @Override
    public void setActivePreset(String preset) {
        // The preset must equal one of PresetParser's titles exactly, since List.contains uses
        // equals, so case and spaces count. An unknown name is logged and the stored preset is
        // kept. The value goes to the active slot's holder, so call setActiveSlotId first to
        // target another slot.
        if (Arrays.asList(PresetParser.getPresetTitles(mContext)).contains(preset)) {
            mActiveRcsSetting.mPreset = preset;
            SLogger.dbg(TAG, -1, "Preset for slot ID " + mActiveSlotId + " set to: "
                    + mActiveRcsSetting.mPreset);
        } else {
            SLogger.err(TAG, -1, "Preset is invalid.");
        }
    }

    @Override
    public void setConfigFile(String configFilePath) {
        // Stored with no check; the path is neither opened nor validated here.
        mActiveRcsSetting.mConfigFile = configFilePath;
        SLogger.dbg(TAG, -1, "Configuration file set to: "
                + mActiveRcsSetting.mConfigFile);
    }

    @Override
    public int getActiveSlot() {
        return mActiveSlotId;
    }

    @Override
    public String getActivePreset() {
        // Null until setActivePreset succeeds for the active slot.
        return mActiveRcsSetting.mPreset;
    }

    @Override
    public String getActiveConfigFile() {
        // Null until setConfigFile is called for the active slot.
        return mActiveRcsSetting.mConfigFile;
    }

    @Override
    public ProvisioningManager getImsConfig() {
        // One entry is created for each slot that had a valid subscription at construction. A
        // slot without one has no entry, and null is returned.
        return (ProvisioningManager) mImsConfigs.get(mActiveSlotId);
    }

    @Override
    public IConfPersistAccessible getCa() {
        // Fetched fresh for the slot active at call time, so a result kept across setActiveSlotId
        // still refers to the earlier slot's store.
        return IConfPersistManager.getInstance(mContext, mActiveSlotId).getAccessInterface();
    }

    private void initInterfaces() {
        ProvisioningManager cfg;
        // A ProvisioningManager is built for each slot with a valid subscription, and it is stored
        // only when the slot has no entry yet.
        SubscriptionManager subMgr = mContext != null
                ? mContext.getSystemService(SubscriptionManager.class) : null;
        // The phone count is read again on every pass, and slots are numbered from 0.
        for (int slotId = 0; slotId < TelephonyProxy.getMaxPhoneCount(mContext); slotId++) {
            // Each slot's config uses the subscription ID of that slot
            int[] subIds = subMgr != null ? subMgr.getSubscriptionIds(slotId) : null;
            // Only a slot's first subscription ID is checked. An empty array or an invalid ID
            // skips the ProvisioningManager for that slot, but its settings holder is still made
            // below.
            if (subIds != null && subIds.length > 0
                    && SubscriptionManager.isValidSubscriptionId(subIds[0])) {
                cfg = ProvisioningManager.createForSubscriptionId(subIds[0]);
                if (mImsConfigs.indexOfKey(slotId) < 0) {
                    mImsConfigs.put(slotId, cfg);
                }
            }
            // Existing holders are kept because the maps are static; an existing entry is only
            // logged.
            if (mSettingsItems.indexOfKey(slotId) < 0) {
                mSettingsItems.put(slotId, new RcsSettingsItem());
            } else {
                SLogger.dbg(TAG, -1, "Settings for slot ID + " + slotId
                        + " is not null");
            }
        }
        // Binds to the holder of the current active slot, which is slot 0 unless setActiveSlotId
        // ran earlier.
        mActiveRcsSetting = (RcsSettingsItem)  mSettingsItems.get(mActiveSlotId);
    }


    /**
     * Writes every category for the active slot only, in this fixed order. Each helper reads
     * attributes through PresetParser.getAttributeFromElement with the given context. The
     * user-preferred-mode step also reads mContext resources and is skipped with a warning when
     * they are missing. No helper reads what another wrote, so the order only sets the order of
     * the writes.
     */
    @Override
    public void savePresetSettings(Context context, Element settingsElement) {

        SLogger.dbg(TAG, -1, "savePresetSettings");

        savePresetSettingsFakeCapability(context, settingsElement);

        savePresetSettingsUserPreferredMode(context, settingsElement);

        savePresetSettingsGeneral(context, settingsElement);

        savePresetSettingsDeviceProvisioning(context, settingsElement);

        savePresetSettingsFtHttp(context, settingsElement);

        savePresetSettingsMaap(context, settingsElement);

        savePresetSettingsEnrichedCall(context, settingsElement);

    }

    /**
     * Each fake-capability entry is a switch read with fallback "0". saveSwitchItem turns any
     * value other than "0" or "1" into "0", so a preset enables a capability only by giving
     * exactly "1".
     */
    private void savePresetSettingsFakeCapability(Context context, Element settingsElement) {
        String fakeCapCategPath = FakeCapab.CATEGORY_PATH.getPath();
        String useFakeCap = getAttributeFromElement(context, settingsElement,
                                                    FakeCapab.IS_USING_FAKE_CAPAB, "0");
        String chatCapab = getAttributeFromElement(context, settingsElement,
                                                   FakeCapab.CHAT, "0");
        String groupChatCapab = getAttributeFromElement(context, settingsElement,
                                                        FakeCapab.GROUP_CHAT, "0");
        String ftCapab = getAttributeFromElement(context, settingsElement,
                                                 FakeCapab.FT, "0");
        String ftoverHttpCapab = getAttributeFromElement(context, settingsElement,
                                                         FakeCapab.FT_OVER_HTTP, "0");
        String ftThumbnailCapab = getAttributeFromElement(context, settingsElement,
                                                          FakeCapab.FT_THUMB, "0");
        String FtSnFCapab = getAttributeFromElement(context, settingsElement,
                                                    FakeCapab.FT_ST_AND_FW, "0");
        String standaloneMsgCapab = getAttributeFromElement(context, settingsElement,
                                                            FakeCapab.STANDALONE_MSG, "0");
        String geolocPullCapab = getAttributeFromElement(context, settingsElement,
                                                         FakeCapab.GEOLOC_PULL, "0");
        String geolocPushCapab = getAttributeFromElement(context, settingsElement,
                                                         FakeCapab.GEOLOC_PUSH, "0");
        String imageShareCapab = getAttributeFromElement(context, settingsElement,
                                                         FakeCapab.IMAGE_SHARING, "0");
        String videoShareCap = getAttributeFromElement(context, settingsElement,
                                                       FakeCapab.VIDEO_SHARING, "0");
        String ipCallCapab = getAttributeFromElement(context, settingsElement,
                                                     FakeCapab.RCS_IP_VOICE_CALL, "0");
        String ipCallVideoCapab = getAttributeFromElement(context, settingsElement,
                                                          FakeCapab.RCS_IP_VIDEO_CALL, "0");
        String botCapab = getAttributeFromElement(context, settingsElement,
                                                  FakeCapab.CHATBOT, "0");
        String botSaCapab = getAttributeFromElement(context, settingsElement,
                                                    FakeCapab.CHATBOT_SA, "0");

        saveSwitchItem(fakeCapCategPath, FakeCapab.IS_USING_FAKE_CAPAB.getPath(), useFakeCap);
        saveSwitchItem(fakeCapCategPath, FakeCapab.CHAT.getPath(), chatCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.GROUP_CHAT.getPath(), groupChatCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.FT.getPath(), ftCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.FT_OVER_HTTP.getPath(), ftoverHttpCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.FT_THUMB.getPath(), ftThumbnailCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.FT_ST_AND_FW.getPath(), FtSnFCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.STANDALONE_MSG.getPath(), standaloneMsgCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.GEOLOC_PULL.getPath(), geolocPullCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.GEOLOC_PUSH.getPath(), geolocPushCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.IMAGE_SHARING.getPath(), imageShareCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.VIDEO_SHARING.getPath(), videoShareCap);
        saveSwitchItem(fakeCapCategPath, FakeCapab.RCS_IP_VOICE_CALL.getPath(), ipCallCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.RCS_IP_VIDEO_CALL.getPath(), ipCallVideoCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.CHATBOT.getPath(), botCapab);
        saveSwitchItem(fakeCapCategPath, FakeCapab.CHATBOT_SA.getPath(), botSaCapab);
    }

    private void savePresetSettingsUserPreferredMode(Context context, Element settingsElement) {
        // Checked first because the spinner conversions below read string arrays from mContext's
        // resources; without them nothing in this category is written.
        if (mContext != null && mContext.getResources() != null) {
            String userPreferredModeCategPath = UserPreferredMode.CATEGORY_PATH.getPath();
            String defIsRcsOn = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.IS_RCS_ACTIVATED, "0");
            String defSingleChatMode = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.SINGLE_CHAT_MODE, "0");
            // Spinner values are stored as the position of the preset's key in a resource array,
            // not as the key. With keys {"a","b","c"}, a preset value "b" becomes "1". A value not
            // found in the array gives indexOf -1, which is stored as "-1".
            defSingleChatMode = Arrays.asList(
                    mContext.getResources().getStringArray(R.array.singleChatModeKeys))
                    .indexOf(defSingleChatMode) + "";

            String defGroupChatMode =
                    getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.GROUP_CHAT_MODE, "0");
            // Same key-to-position conversion, against the group chat key array.
            defGroupChatMode = Arrays.asList(mContext.getResources()
                    .getStringArray(R.array.groupChatModeKeys))
                    .indexOf(defGroupChatMode) + "";

            String defSharingRoutine =
                    getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.FT_TYPE, "0");
            // Same conversion against the file transfer type keys.
            defSharingRoutine = Arrays.asList(mContext.getResources()
                    .getStringArray(R.array.ftTypeKeys))
                    .indexOf(defSharingRoutine) + "";

            String defIsAutoAccept = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.AUTO_ACCEPT_MODE, "0");

            String defFtFallbackMode = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.FT_FALLBACK_MODE, "0");
            defFtFallbackMode = Arrays.asList(mContext.getResources()
                    .getStringArray(R.array.ftFallbackModeKeys))
                    .indexOf(defFtFallbackMode) + "";

            String defFtFallback2SmsMode = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONFIRMATION_MODE, "0");
            defFtFallback2SmsMode = Arrays.asList(mContext.getResources()
                    .getStringArray(R.array.ftSMSFallbackConfirmationPreferenceKeys))
                    .indexOf(defFtFallback2SmsMode) + "";

            // Auto-accept and closed-group mode are converted straight to int positions. The other
            // spinners go through a string and Integer.parseInt below, and both ways give the same
            // number, including -1 for an unknown key.
            int defAutoAccept =
                    Arrays.asList(mContext.getResources()
                    .getStringArray(R.array.autoAcceptModeKeys))
                    .indexOf(defIsAutoAccept);

            String defIsChatClosedGroup = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.ENABLE_CLOSED_GROUP_MODE, "0");
            int isChatClosedGroup =
                    Arrays.asList(mContext.getResources()
                    .getStringArray(R.array.enableClosedGroupModeKeys))
                    .indexOf(defIsChatClosedGroup);

            String defDisplayedMode = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.DISPLAYED_MODE, "0");
            String defSnFMode = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.SINGLE_CHAT_FALLBACK, "0");
            String defFtoverHttpModeFallback = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.GROUP_CHAT_FALLBACK, "0");
            String defFileTransferFallback = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.FT_FALLBACK, "0");
            String isFtSizeLimitApplied = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.IS_FT_SIZE_LIMIT_APPLIED, "0");
            String defRetryAttempts2SmsMode = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONSENT, "0");
            String isRetryPrgressBased = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.IS_FT_RETRY_COUNTER_PROGRESS_BASED, "0");
            String defGSDM = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.GSDM, "0");
            String defTypingNotif = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.IS_COMPOSING_IDLE_TIMEOUT, "0");
            String defChatTimeout = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.SESSION_IDLE_TIMER, "0");
            String ownDisplayedName = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.ALIAS, "0");
            String batteryLevel = getAttributeFromElement(context, settingsElement,
                            UserPreferredMode.MINIMUM_BATTERY_LEVEL, "0");

            // Switch values pass saveSwitchItem's 0/1 check and spinners are stored as position
            // strings. Edit-text values are stored exactly as read, with "0" given as the fallback
            // for the timeouts, alias and battery level.
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.IS_RCS_ACTIVATED.getPath(),
                    defIsRcsOn);
            saveSpinnerItem(userPreferredModeCategPath, UserPreferredMode.SINGLE_CHAT_MODE.getPath(),
                    Integer.parseInt(defSingleChatMode));
            saveSpinnerItem(userPreferredModeCategPath, UserPreferredMode.GROUP_CHAT_MODE.getPath(),
                    Integer.parseInt(defGroupChatMode));
            saveSpinnerItem(userPreferredModeCategPath, UserPreferredMode.FT_TYPE.getPath(),
                    Integer.parseInt(defSharingRoutine));
            saveSpinnerItem(userPreferredModeCategPath,
                    UserPreferredMode.AUTO_ACCEPT_MODE.getPath(),
                    defAutoAccept);
            saveSpinnerItem(userPreferredModeCategPath,
                    UserPreferredMode.FT_FALLBACK_MODE.getPath(),
                    Integer.parseInt(defFtFallbackMode));
            saveSpinnerItem(userPreferredModeCategPath,
                    UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONFIRMATION_MODE.getPath(),
                    Integer.parseInt(defFtFallback2SmsMode));
            saveSpinnerItem(userPreferredModeCategPath,
                    UserPreferredMode.ENABLE_CLOSED_GROUP_MODE.getPath(),
                    isChatClosedGroup);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.DISPLAYED_MODE.getPath(),
                    defDisplayedMode);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.SINGLE_CHAT_FALLBACK.getPath(),
                    defSnFMode);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.GROUP_CHAT_FALLBACK.getPath(),
                    defFtoverHttpModeFallback);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.FT_FALLBACK.getPath(),
                    defFileTransferFallback);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.IS_FT_SIZE_LIMIT_APPLIED.getPath(),
                    isFtSizeLimitApplied);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.IS_FT_RETRY_COUNTER_PROGRESS_BASED.getPath(),
                    isRetryPrgressBased);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.GSDM.getPath(),
                    defGSDM);
            saveSwitchItem(userPreferredModeCategPath, UserPreferredMode.FT_FALLBACK_OVER_SMS_USER_CONSENT.getPath(),
                    defRetryAttempts2SmsMode);
            saveEditTextItem(userPreferredModeCategPath, UserPreferredMode.IS_COMPOSING_IDLE_TIMEOUT.getPath(),
                    defTypingNotif);
            saveEditTextItem(userPreferredModeCategPath, UserPreferredMode.SESSION_IDLE_TIMER.getPath(),
                    defChatTimeout);
            saveEditTextItem(userPreferredModeCategPath, UserPreferredMode.ALIAS.getPath(),
                    ownDisplayedName);
            saveEditTextItem(userPreferredModeCategPath, UserPreferredMode.MINIMUM_BATTERY_LEVEL.getPath(),
                    batteryLevel);
        } else {
            SLogger.warn(TAG, -1, "Context is not ready");
        }
    }

    /**
     * The size limits are stored as unchecked text beside the switches that select manual sizes.
     * Each is written on its own, so a size is stored even when its switch is "0".
     */
    private void savePresetSettingsGeneral(Context context, Element settingsElement) {
        String generalCategPath = General.CATEGORY_PATH.getPath();
        String enableHttpCertValidStatus = getAttributeFromElement(context, settingsElement,
                                                                   General.ALLOW_ALL_HTTP_CERTIFICATES, "0");
        String allowAllHostNamesStatus = getAttributeFromElement(context, settingsElement,
                                                                 General.ALLOW_ALL_HOST_NAMES, "0");
        String manualAdhocSizeFlag = getAttributeFromElement(context, settingsElement,
                                                             General.USE_MANUAL_MAX_ADHOC_GROUP_SIZE, "0");
        String adhocMaxSize = getAttributeFromElement(context, settingsElement,
                                                      General.MAX_ADHOC_GROUP_SIZE, "0");
        String manualFileTrSizeFlag = getAttributeFromElement(context, settingsElement,
                                                              General.USE_MANUAL_MAX_SIZE_FILE_TR, "0");
        String fileTrMaxSize = getAttributeFromElement(context, settingsElement,
                                                       General.MAX_SIZE_FILE_TR, "0");

        saveSwitchItem(generalCategPath, General.ALLOW_ALL_HTTP_CERTIFICATES.getPath(),
                enableHttpCertValidStatus);
        saveSwitchItem(generalCategPath, General.ALLOW_ALL_HOST_NAMES.getPath(),
                allowAllHostNamesStatus);
        saveSwitchItem(generalCategPath, General.USE_MANUAL_MAX_ADHOC_GROUP_SIZE.getPath(),
                manualAdhocSizeFlag);
        saveEditTextItem(generalCategPath, General.MAX_ADHOC_GROUP_SIZE.getPath(),
                adhocMaxSize);
        saveSwitchItem(generalCategPath, General.USE_MANUAL_MAX_SIZE_FILE_TR.getPath(),
                manualFileTrSizeFlag);
        saveEditTextItem(generalCategPath, General.MAX_SIZE_FILE_TR.getPath(),
                fileTrMaxSize);
    }

    /**
     * Both FQDNs are edit-text items stored as read, with "0" given as the fallback rather than an
     * empty string.
     */
    private void savePresetSettingsDeviceProvisioning(Context context, Element settingsElement) {
        String deviceProvisioningCategPath = DeviceProvisioning.CATEGORY_PATH.getPath();
        String httpServerFqdn = getAttributeFromElement(context, settingsElement, DeviceProvisioning.HTTP_SERVER_FQDN, "0");
        String pcscfFqdn = getAttributeFromElement(context, settingsElement, DeviceProvisioning.PCSCF_FQDN, "0");
        saveEditTextItem(deviceProvisioningCategPath, DeviceProvisioning.HTTP_SERVER_FQDN.getPath(),
                httpServerFqdn);
        saveEditTextItem(deviceProvisioningCategPath, DeviceProvisioning.PCSCF_FQDN.getPath(),
                pcscfFqdn);
    }

    private void savePresetSettingsFtHttp(Context context, Element settingsElement) {
        String ftCategPath = FtHttp.CATEGORY_PATH.getPath();
        // Unlike the provisioning FQDNs, this one falls back to the empty string.
        String contentServerFqdn = getAttributeFromElement(context, settingsElement, FtHttp.CONTENT_SERVER_FQDN, "");
        saveEditTextItem(ftCategPath, FtHttp.CONTENT_SERVER_FQDN.getPath(), contentServerFqdn);
    }

    /**
     * Text entries fall back to "". The privacy and bot-initialization switches fall back to "1",
     * and the message technology switch falls back to "0". All three switches still pass the 0/1
     * check in saveSwitchItem.
     */
    private void savePresetSettingsMaap(Context context, Element settingsElement) {
        String maapCategPath = Maap.CATEGORY_PATH.getPath();

        String botInfoFqdn = getAttributeFromElement(context, settingsElement,
                Maap.CHATBOT_DIRECTORY, "");

        String botInfoFqdnRoot = getAttributeFromElement(context, settingsElement,
                Maap.BOT_INFO_FQDN_ROOT, "");

        String maapIdentity = getAttributeFromElement(context, settingsElement,
                Maap.IDENTITY_IN_ENRICHED_SEARCH, "");

        String isPrivacyDisabled = getAttributeFromElement(context, settingsElement,
                Maap.PRIVACY_DISABLE, "1");

        String attachTech = getAttributeFromElement(context, settingsElement,
                Maap.CHATBOT_MSG_TECH, "0");

        String initBot = getAttributeFromElement(context, settingsElement,
                Maap.INITIALIZE_BOT, "1");


        saveEditTextItem(maapCategPath, Maap.CHATBOT_DIRECTORY.getPath(),
                botInfoFqdn);
        saveEditTextItem(maapCategPath, Maap.BOT_INFO_FQDN_ROOT.getPath(),
                botInfoFqdnRoot);
        saveEditTextItem(maapCategPath, Maap.IDENTITY_IN_ENRICHED_SEARCH.getPath(),
                maapIdentity);
        saveSwitchItem(maapCategPath, Maap.PRIVACY_DISABLE.getPath(),
                isPrivacyDisabled);
        saveSwitchItem(maapCategPath, Maap.CHATBOT_MSG_TECH.getPath(),
                attachTech);
        saveSwitchItem(maapCategPath, Maap.INITIALIZE_BOT.getPath(),
                initBot);
    }

    private void savePresetSettingsEnrichedCall(Context context, Element settingsElement) {
        String enrichedCallCategPath = EnrichedCall.CATEGORY_PATH.getPath();
        // The auth token is an edit-text item stored as read, with "0" as its fallback.
        String composerAuthToken = getAttributeFromElement(context, settingsElement,
                EnrichedCall.COMPOSER_AUTH, "0");
        saveEditTextItem(enrichedCallCategPath, EnrichedCall.COMPOSER_AUTH.getPath(), composerAuthToken);
    }


    /**
     * Stores the position as a decimal string with no range check, so a -1 from a failed key
     * lookup is saved as "-1".
     */
    private void saveSpinnerItem(String settingsCategory, String itemTag, int selectedItemID) {
        IConfPersistManager.getInstance(mContext, mActiveSlotId).getAccessInterface()
                .setValue(getConfPath(settingsCategory, itemTag), Integer.toString(selectedItemID));
    }

    /**
     * Accepts exactly "0" or "1"; values such as "true", " 1" or "2" are logged and saved as "0".
     */
    private void saveSwitchItem(String settingsCategory, String itemTag, String switchState) {
        IConfPersistAccessible accessInterface
                = IConfPersistManager.getInstance(mContext, mActiveSlotId).getAccessInterface();
        if (switchState != null && !switchState.isEmpty()
                && (switchState.equals("0") || switchState.equals("1"))) {
            // Switch state is not null, and is valid (0 or 1), so use retrieved value
            accessInterface.setValue(getConfPath(settingsCategory, itemTag), switchState);
        } else {
            // Switch state is not retrieved successfully, set it to default value, i.e. 0
            SLogger.dbg(TAG, -1, "Error while saving Switch item. "
                            + "Setting value for " + settingsCategory + "/" + itemTag
                            + " to default value (0).");
            accessInterface.setValue(getConfPath(settingsCategory, itemTag), "0");
        }
    }

    /**
     * Only null is replaced, by ""; an empty or all-space string is stored unchanged.
     */
    private void saveEditTextItem(String settingsCategory, String itemTag, String textContent) {
        IConfPersistAccessible accessInterface
                = IConfPersistManager.getInstance(mContext, mActiveSlotId).getAccessInterface();
        if (textContent != null) {
            accessInterface.setValue(getConfPath(settingsCategory, itemTag), textContent);
        } else {
            // Edit text content is not retrieved successfully, set it to default value, i.e. ""
            SLogger.dbg(TAG, -1, "Error while saving EditText item. "
                            + "Setting value for " + settingsCategory + "/" + itemTag
                            + " to default value.");
            accessInterface.setValue(getConfPath(settingsCategory, itemTag), "");
        }
    }

    /**
     * Each path starts at the DEVICE_TEST root and then adds the category and then the item, so
     * every helper's writes land under that root in the active slot's store.
     */
    private ConfPath getConfPath(String settingsCategory, String itemTag) {
        return IConfPersistManager.getInstance(mContext, mActiveSlotId).getAccessInterface()
                .getConfPathBuilder(ConfPath.Root.DEVICE_TEST).append(settingsCategory)
                .append(itemTag).build();
    }

    /**
     * Per-slot holder for the chosen preset title and config file path; both fields are
     * package-visible and start as null.
     */
    public static class RcsSettingsItem {
        String mConfigFile;
        String mPreset;
    }
}
