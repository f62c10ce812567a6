/*
 * Answers file-transfer policy questions for one SIM slot by reading two sources on every call:
 * the chat service rule of the current RCS profile, and the test-feature settings in the persisted
 * configuration. Nothing is cached, and no call order is needed. Each profile-backed getter looks
 * the profile up again and, when RcsProfileIllegalStateException reports it not ready, returns its
 * preset default: false, 0, null, MMS, or 1 for concurrent sessions. Stored user-preferred values
 * override the profile for auto-accept and fallback type. Under the Operators.TMOUS match, extra
 * rules add an MMS-sized cap, roaming-aware auto-download, an extension blacklist and refusal of
 * PDF MIME types.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.bravelin.rcsservice.clients.RcsClients;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransferBlackList;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FtFallbackType;
import com.bravelin.rcsservice.datamodels.types.settings.UserPreferredMode;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferServiceConfigurationImpl.ImageResizeOption;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileTransferConfiguration;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.registration.IRegistrarConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.SimUtils;

import java.util.Locale;

/**
 * Holds only the context and slot, so every answer is computed on demand and reflects the profile
 * and settings at the time of the call.
 */
public class FileTransferConfiguration implements IFileTransferConfiguration {

    private static final String TAG = "[GSMA][FT##]";

    /**
     * RAT generation numbers returned by IRcsRegistration.getRatGeneration that getMaxSizeFileTr
     * treats as slow networks.
     */
    private static final int GSMA_2G_RAT = 2;
    private static final int GSMA_3G_RAT = 3;
    /**
     * 1024 * 1024 = 1048576 bytes, returned as the whole transfer limit under the Operators.TMOUS
     * roaming or 2G/3G rule.
     */
    private static final long MMS_MAX_FILE_SIZE = 1024 * 1024; //1MB

    /**
     * Searched for as a substring inside a MIME type by checkFileType, so "application/pdf"
     * matches.
     */
    private static final String FILE_TYPE_PDF = "pdf";

    /**
     * SIM slot passed to every profile, configuration and registration lookup, so each answer is
     * specific to this slot.
     */
    private final int mSlotId;
    private final Context mContext;

    /**
     * Stores the context and slot only and reads no profile, so the profile need not be ready when
     * this object is built.
     */
    public FileTransferConfiguration(final Context context, final int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
    }

    @Override
    public boolean isStandaloneLargeModeMsgAuth() {
        // Stays false if the profile lookup throws, because the catch only logs.
        boolean ret = false;
        try {
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().isStandAloneMsgAuthorized();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "isStandaloneLargeModeMsgAuth : " + ret);
        return ret;
    }

    @Override
    public boolean isFileTransferAuthorized() {
        boolean ret = false;
        try {
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().isFileTransferAuthorized();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "isFileTransferAuthorized : " + ret);
        return ret;
    }

    @Override
    public boolean isFtAutoAccept() {
        boolean ret = false;
        // Reads the test-feature override that setAutoAccept writes; the null default means no
        // override is stored.
        String userPreferredMode = SettingsUtil.getStringFromTestFeature(
                IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface(),
                UserPreferredMode.AUTO_ACCEPT_MODE, null);

        // A stored "2" is handled like an absent value and defers to the profile rule. Any other
        // value is parsed as an integer, where non-zero means on ("1" gives true, "0" gives
        // false). A non-numeric value makes Integer.parseInt throw NumberFormatException, which
        // nothing here catches.
        if (userPreferredMode != null && !userPreferredMode.equals("2")) {
            ret = Integer.parseInt(userPreferredMode) != 0;
        } else {
            SLogger.err(TAG, mSlotId, "userPreferredMode not found, using config param");
            try {
                ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                        .getChatServiceRule().isFtAutoAccept();
            }  catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            }
            SLogger.dbg(TAG, mSlotId, "isFtAutoAccept : " + ret);
        }
        return ret;
    }

    @Override
    public boolean isFTFallBackAsSMS() {
        boolean ret = false;
        FtFallbackType fallbackType = getFtFallbackType();
        // Only SMS_WITH_LINK counts as SMS fallback; MMS or any other type gives false.
        if (fallbackType == FtFallbackType.SMS_WITH_LINK) {
            ret = true;
        }
        SLogger.dbg(TAG, mSlotId, "isFTFallBackAsSMS: " + ret);
        return ret;
    }

    @Override
    public FtFallbackType getFtFallbackType() {
        FtFallbackType fallbackType = null;
        String userPreferredMode = SettingsUtil.getStringFromTestFeature(
                IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface(),
                UserPreferredMode.FT_FALLBACK_MODE, null);

        // A stored test-feature override wins over the profile rule; without one, the profile's
        // HTTP fallback type is used.
        if (userPreferredMode == null) {
            SLogger.err(TAG, mSlotId, "userPreferredMode not found, using config param");
            // MMS is preset so it remains the answer when the profile is not ready and the lookup
            // below throws.
            fallbackType = FtFallbackType.MMS;
            try {
                int type = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                        .getChatServiceRule().getFtHTTPFallbackType();
                fallbackType = FtFallbackType.getEnumByInt(type);
            } catch (RcsProfileIllegalStateException e) {
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            }
            SLogger.dbg(TAG, mSlotId, "getFtFallbackType: " + fallbackType.name());
        } else {
            SLogger.err(TAG, mSlotId, "userPreferredMode found, getFtFallbackType " + userPreferredMode);
            // The stored string is mapped with the same FtFallbackType.getEnumByInt used for the
            // profile value. A non-numeric string throws NumberFormatException.
            int userPreferedFallbackMode = Integer.parseInt(userPreferredMode);
            fallbackType = FtFallbackType.getEnumByInt(userPreferedFallbackMode);
        }
        return fallbackType;
    }

    @Override
    public boolean isHttpFileTransferAuthorized() {
        boolean ret = false;
        try {
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().isSupportFtHttp();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "isHttpFileTransferAuthorized : " + ret);
        return ret;
    }

    @Override
    public void setAutoAccept(boolean enable) {
        IConfPersistAccessible accessInterface =
                IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface();
        // Writes "1" or "0" under the same test-feature path that isFtAutoAccept reads. The change
        // applies on the next call and leaves the profile rule untouched.
        accessInterface.setValue(SettingsUtil.buildTestFeatureConfPath(accessInterface,
                UserPreferredMode.AUTO_ACCEPT_MODE), enable ? "1" : "0");
    }

    @Override
    public void setAutoAcceptInRoaming(boolean enable) {
        SLogger.dbg(TAG, mSlotId, "setAutoAcceptInRoaming not implemented");
    }

    @Override
    public long getMaxAudioMessageDuration() {
        // Returns 0 if the profile is not ready; the unit is whatever the chat rule provides.
        long ret = 0;
        try {
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getMaxAudioMessageDuration();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getMaxAudioMessageDuration : " + ret);
        return ret;
    }

    @Override
    public long getMaxSizeFileTr() {
        long ret = 0;

        // Under the Operators.TMOUS match, roaming or a 2G/3G radio caps the limit at the MMS size
        // before the profile is consulted at all.
        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
            IRcsRegistration registration = IRcsRegistration.getInstance(mContext, mSlotId);
            // Converts the registrar's current radio technology into a generation number, which is
            // compared with GSMA_2G_RAT and GSMA_3G_RAT.
            int ratGeneration = registration.getRatGeneration(registrarConnection.getRadioTech());
            if (registrarConnection.isRoaming() || ratGeneration == GSMA_2G_RAT
                    || ratGeneration == GSMA_3G_RAT) {
                SLogger.dbg(TAG, mSlotId, "Setting MMS size as Max Size");
                return MMS_MAX_FILE_SIZE;
            }
        }

        try {
            IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
            IChatRule chatRule = profileManager.getProfile().getChatServiceRule();
            // Uses the HTTP limit when HTTP transfer is authorized and the MSRP limit otherwise.
            // The rule value is treated as kilobytes and scaled to bytes, e.g. 10240 * 1024L =
            // 10485760. The L suffix makes the product a long. isHttpFileTransferAuthorized looks
            // the profile up a second time.
            ret = (isHttpFileTransferAuthorized() ? chatRule.getMaxSizeFileTr() : chatRule
                    .getMsrpMaxSizeFileTr()) * 1024L;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getMaxSizeFileTr : " + ret);
        return ret;
    }

    @Override
    public long getFtWarnSize() {
        long ret = 0;
        try {
            // Scaled from kilobytes to bytes like getMaxSizeFileTr, e.g. 500 becomes 512000.
            // isBelowWarnSizeLimit reads this value, and 0 there means no threshold.
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getFtWarnSize() * 1024L;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getFtWarnSize : " + ret);
        return ret;
    }

    @Override
    public boolean isAutoAcceptModeChangeable() {
        SLogger.dbg(TAG, mSlotId, "isAutoAcceptModeChangeable not implemented");
        return false;
    }

    @Override
    public boolean isAutoAcceptInRoamingEnabled() {
        SLogger.dbg(TAG, mSlotId, "isAutoAcceptInRoamingEnabled not implemented");
        return false;
    }

    @Override
    public ImageResizeOption getImageResizeOption() {
        SLogger.dbg(TAG, mSlotId, "getImageResizeOption not implemented");
        //Always resize the image
        return ImageResizeOption.ALWAYS_RESIZE;
    }

    @Override
    public void setImageResizeOption(ImageResizeOption imageResizeOption) {
        SLogger.dbg(TAG, mSlotId, "setImageResizeOption not implemented");
    }

    @Override
    public int getMaxFileTransfers() {
        // Returns 0 without consulting the profile.
        SLogger.dbg(TAG, mSlotId, "getMaxFileTransfers not implemented");
        return 0;
    }

    @Override
    public boolean isGroupFileTransferSupported() {
        SLogger.dbg(TAG, mSlotId, "isGroupFileTransferSupported not implemented");
        //Always return true to support group FT
        return true;
    }

    @Override
    public long getExtMSRPMaxSizeFileTr() {
        long ret = 0;
        try {
            // Also scaled from the rule's kilobyte value to bytes by 1024L.
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getExtMSRPMaxSizeFileTr() * 1024L;
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getExtMSRPMaxSizeFileTr : " + ret);
        return ret;
    }

    @Override
    public long getExtMSRPFtWarnSize() {
        long ret = 0;
        try {
            // The rule value is returned here without any 1024 scaling.
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getExtMSRPFtWarnSize();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getExtMSRPMaxSizeFileTr : " + ret);
        return ret;
    }

    @Override
    public long getSLMMaxSize() {
        long ret = 0;
        try {
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule()
                    .getStandaloneChatMaxSize();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getSLMMaxSize : " + ret);
        return ret;
    }

    @Override
    public String getFtDefaultMech() {
        String ret = null;
        try {
            // Returns null when the profile is not ready, so callers must handle a missing
            // mechanism.
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getFtDefaultMech();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getFtDefaultMech : " + ret);
        return ret;
    }

    @Override
    public long getMaxSizeFileTrIncoming() {
        long ret = 0;
        try {
            // Returned exactly as the rule gives it, with no scaling.
            ret = IRcsProfileManager.getInstance(mContext, mSlotId)
                    .getProfile()
                    .getChatServiceRule()
                    .getMaxSizeFileTrIncoming();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getMaxSizeFileTrIncoming : " + ret);
        return ret;
    }

    @Override
    public long getExtMSRMaxSizeFileTrIncoming() {
        long ret = 0;
        try {
            // Returned exactly as the rule gives it, with no scaling.
            ret = IRcsProfileManager.getInstance(mContext, mSlotId)
                    .getProfile()
                    .getChatServiceRule()
                    .getExtMSRMaxSizeFileTrIncoming();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getMaxSizeFileTrIncoming : " + ret);
        return ret;
    }

    /**
     * Reads the platform data-roaming setting for this slot's subscription. It returns false when
     * the slot has no subscription (-1), or when READ_PRIVILEGED_PHONE_STATE is not granted. The
     * permission check comes first, so the TelephonyManager query only runs when the permission is
     * held.
     */
    public boolean isDataRoamingEnabled() {
        SLogger.dbg(TAG, mSlotId, "isDataRoamingEnabled");
        int subscriptionId = SimUtils.getSubId(mSlotId);
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (subscriptionId != -1) {
            // Scopes the manager to this subscription, so the setting read belongs to this slot
            // and not to the default subscription.
            telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
            if (ContextCompat.checkSelfPermission(mContext,
                    "android.permission.READ_PRIVILEGED_PHONE_STATE")
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return telephonyManager.isDataRoamingEnabled();
        }
        return false;
    }

    @Override
    public int getMaxConcurrentLmmSessions() {
        // Starts at 1, so one session is still allowed when the profile is not ready.
        int maxConccurentLmmSessions = 1;
        try {
            IRcsProfileManager profileManager = IRcsProfileManager.getInstance(mContext, mSlotId);
            maxConccurentLmmSessions = profileManager.getProfile().getChatServiceRule()
                    .getMaxConcurrentLmmSessions();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        return maxConccurentLmmSessions;
    }

    @Override
    public long getMaxSize() {
        long ret = 0;
        try {
            ret = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule().getMaxSize();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
        }
        SLogger.dbg(TAG, mSlotId, "getMaxSize : " + ret);
        return ret;
    }

    @Override
    public boolean isAllowedToTriggerAutoDownload(long fileSize) {
        SLogger.dbg(TAG, mSlotId, "isAllowedToTriggerAutoDownload, fileSize: " + fileSize);
        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            IRegistrarConnection registrarConnection = IRegistrarConnection.get(mSlotId);
            boolean isRoaming = registrarConnection.isRoaming();
            if (isRoaming) {
                SLogger.dbg(TAG, mSlotId, "Device is in roaming");
                // Read only while roaming; any APN type other than 1 or 4 falls back to the
                // data-roaming setting.
                int apnType = registrarConnection.getApnType();
                // APN types 1 and 4 allow download while roaming
                if (apnType == 1 || apnType == 4) {
                    return true;
                } else {
                    return isDataRoamingEnabled();
                }
            } else {
                return checkAutoDownloadForTmoTest(fileSize);
            }
        } else if (isFtAutoAccept() && isBelowWarnSizeLimit(fileSize)) {
            SLogger.dbg(TAG, mSlotId, "Auto Accept is true. Trigger File download");
            return true;
        }
        return false;
    }

    /**
     * Either condition is enough. With auto-accept on, a file of any size downloads. Otherwise
     * only files strictly below the warn size download.
     */
    public boolean checkAutoDownloadForTmoTest(long fileSize) {
        if (isFtAutoAccept()) {
            SLogger.dbg(TAG, mSlotId, "TMO Customization: Auto Accept is true. Trigger File download");
            return true;
        } else if (isBelowWarnSizeLimit(fileSize)) {
            SLogger.dbg(TAG, mSlotId, "TMO Customization: Auto Accept is false and warnSize > fileSize."
                    + "Trigger File download");
            return true;
        } else {
            SLogger.dbg(TAG, mSlotId, "TMO Customization: Auto accept is false and warnSize < fileSize."
                    + " Trigger Intent:");
            return false;
        }
    }

    public boolean isBelowWarnSizeLimit(long fileSize) {
        SLogger.dbg(TAG, mSlotId, "isBelowWarnSizeLimit, fileSize: " + fileSize);
        long ftWarnSize = getFtWarnSize();

        // A warn size of 0 means no threshold, so every size passes. This includes the
        // profile-not-ready case.
        if (ftWarnSize == 0) {
            return true;
        }

        // The boundary counts as over: with a warn size of 512000, a 512000-byte file fails and a
        // 511999-byte file passes.
        if (fileSize >= ftWarnSize) {
            SLogger.dbg(TAG, mSlotId, "fileSize is over warnSize");
            return false;
        }
        return true;
    }

    @Override
    public boolean isFileTypeBlackListed(FileInfo fileInfo) {
        String mimeType = fileInfo.getMimeType();
        // Derives an extension from the MIME type using the platform MimeTypeMap, for comparison
        // with the blacklist.
        String fileType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

        // Blacklisting applies only under the Operators.TMOUS match; every other operator gets
        // false.
        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            boolean isFileBlackListed = FileTransferBlackList.FILE_TYPE_BLACKLIST.contains(fileType);
            SLogger.dbg(TAG, mSlotId, " file type: " + fileType + ", mimeType: " + mimeType
                    + ", isFileBlackListed: " + isFileBlackListed);
            // Incoming files are checked by their path and outgoing files by their physical path.
            // A file is caught when either its MIME-derived extension or its name's own extension
            // is on the list.
            String fileName = (fileInfo.getDirection() == Direction.INCOMING ?
                    fileInfo.getPath() : fileInfo.getPhysicalPath());

            return isFileBlackListed || isFileTypeBlackListed(fileName);
        }
        return false;
    }

    /**
     * Takes the text after the last dot and lowercases it with Locale.US before the lookup, e.g.
     * "Report.Final.EXE" gives "exe". A null name, or one with no dot, is never blacklisted. A
     * trailing dot yields an empty extension.
     */
    private boolean isFileTypeBlackListed(String fileName) {
        SLogger.dbg(TAG, mSlotId, "isFileTypeBlackListed, fileName: " + fileName);
        boolean ret = false;
        if (fileName != null && fileName.contains(".")) {
            String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
            if (FileTransferBlackList.FILE_TYPE_BLACKLIST.contains(fileType.toLowerCase(Locale.US))) {
                ret = true;
                SLogger.dbg(TAG, mSlotId, "file is blacklisted");
            }
        }
        return ret;
    }

    @Override
    public boolean isFileAllowedToSendOverMSRP(FileInfo fileInfo) {
        // True means the file is allowed; the decision comes entirely from disallowPdfForTMO.
        boolean ret = disallowPdfForTMO(fileInfo);
        SLogger.dbg(TAG, mSlotId, "mimeType: " + fileInfo.getMimeType() + ", return: " + ret);
        return ret;
    }

    @Override
    public boolean isFileAllowedToSendOverMMS(FileInfo fileInfo) {
        // Applies the same rule as the MSRP check, so MMS and MSRP accept the same files.
        boolean ret = disallowPdfForTMO(fileInfo);
        SLogger.dbg(TAG, mSlotId, "mimeType: " + fileInfo.getMimeType() + ", return: " + ret);
        return ret;
    }

    /**
     * Returns true when the file may be sent. Outside the Operators.TMOUS match this is always
     * true; with it, only when the MIME type does not contain "pdf".
     */
    public boolean disallowPdfForTMO(FileInfo fileInfo) {
        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            boolean ispdfType = checkFileType(fileInfo, FILE_TYPE_PDF);
            return !ispdfType;
        }
        return true;
    }

    public boolean checkFileType(FileInfo fileInfo, String fileType) {
        String mimeType = fileInfo.getMimeType();
        // A substring test, so any MIME type containing the text matches, e.g. "application/pdf"
        // for "pdf". A null MIME type never matches.
        boolean ret = (mimeType != null && mimeType.contains(fileType)) ? true : false;
        SLogger.dbg(TAG, mSlotId, "checkFileType, fileType: " + fileType + ", mimeType: " + mimeType +
                ", return: " + ret);
        return ret;
    }

    @Override
    public boolean isFileTransferSmsMmsFallBackByService() {
        SLogger.dbg(TAG, mSlotId, "isFileTransferSmsMmsFallBackByService, mMotoAppAttached: " +
                RcsClients.isMotorolaApp());
        // Defaults to true, so fallback by service stays on unless the RcsClients client check is
        // true. Then the FT_FALLBACK test-feature integer decides, and its default of 0 turns
        // fallback off when nothing is stored.
        boolean ret = true;
        int isAllowed = SettingsUtil.getIntegerFromTestFeature(
                IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface(),
                UserPreferredMode.FT_FALLBACK, 0);
        SLogger.dbg(TAG, mSlotId, "FileTransferSmsMmsFallBackByService: " + isAllowed);
        if (RcsClients.isMotorolaApp()) {
            ret = isAllowed != 0;
        }
        return ret;
    }

    @Override
    public boolean isFileTransferSizeLimitApplied() {
        boolean ret = false;
        // A test-feature integer with default 0, so the size limit is off unless a non-zero value
        // is stored.
        int isAllowed = SettingsUtil.getIntegerFromTestFeature(
                IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface(),
                UserPreferredMode.IS_FT_SIZE_LIMIT_APPLIED, 0);
        SLogger.dbg(TAG, mSlotId, "isFileTransferSizeLimitApplied: " + isAllowed);
        ret = isAllowed != 0;
        return ret;
    }

    @Override
    public boolean isFileTransferRetryCounterProgressBased() {
        boolean ret = false;
        // Follows the same pattern: a stored non-zero value enables progress-based retry counting,
        // and an absent value reads as 0 and gives false.
        int isAllowed = SettingsUtil.getIntegerFromTestFeature(
                IConfPersistManager.getInstance(mContext, mSlotId).getAccessInterface(),
                UserPreferredMode.IS_FT_RETRY_COUNTER_PROGRESS_BASED, 0);
        SLogger.dbg(TAG, mSlotId, "isFileTransferRetryCounterProgressBased: " + isAllowed);
        ret = isAllowed != 0;
        return ret;
    }
}
