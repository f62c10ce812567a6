/*
 * Holds the HTTP settings for file transfer on one SIM slot and hands each request to the
 * operation currently set with setOps. The constructor fills FtHttpProperties from the
 * configuration store and Build data, then picks the content server URL and the user agent from
 * the RCS profile. request, closeConnection and getState all call through mOps without a check, so
 * setOps must come first; only cancel tolerates a missing operation. The listener given at
 * construction receives the callbacks and is exposed by getListener. The upload and download file
 * info and the resume fields are only stored and returned here.
 */
package com.bravelin.rcsservice.filetransfer;

import static com.bravelin.rcsservice.log.LoggerTopic.ABNORMAL_EVENT;
import static com.bravelin.rcsservice.log.LoggerTopic.MODULE;

import android.content.Context;
import android.os.Build;

import com.bravelin.rcsservice.configuration.ConfPath.Builder;
import com.bravelin.rcsservice.configuration.ConfPath.Root;
import com.bravelin.rcsservice.configuration.IConfPersistAccessible;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.configuration.testfeature.SettingsUtil;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtHttpClientStatus;
import com.bravelin.rcsservice.datamodels.types.settings.FtHttp;
import com.bravelin.rcsservice.interfaces.compatibility.chat.IChatRule;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.telephony.TelephonyInfo;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FtHttpClient {

    /**
     * TAG
     */
    private static final String TAG = "[FT##]";

    /**
     * Callbacks to whoever created the client; FileUploadManager implements them for uploads.
     */
    public interface IFtHttpClient {

        /**
         * When File Uploading fail.
         */
        public void onUploadFail(ReasonCode reasonCode);

        /**
         * When the initial upload request fails.
         */
        public void onUploadFailInitial(ReasonCode reasonCode);

        /**
         * When File Downloading fail.
         */
        public void onDownloadFail(ReasonCode reasonCode);

        /**
         * When Downloading a file completed successfully, The file is
         * transferred as a byte stream
         */
        public void onFileReceived(InputStream byteStream, long contentStartRange);

        /**
         * Uploading flow.
         */
        public void onFileUploadSuccess(InputStream httpBodyStream);

        /**
         * When resuming an upload succeeded.
         */
        public void onFileUploadResumeSuccess();

        /**
         * Resume doc.
         */
        public void onFtResumeDoc(InputStream httpBodyStream);

        /**
         * When the status of the client changes.
         */
        public void onStatusChanged(FtHttpClientStatus status, ReasonCode reasonCode);


        /**
         * Notify the GUI with FT Http progress.
         */
        public void onProgressUpdate(Long totalTransferredBytes);

        /**
         * Retry the transfer after the HTTP status given
         */
        public void onHttpRetry(int httpStatus);

        /**
         * The server asked for a wait of this many seconds before the upload is tried again.
         */
        public void onUploadRetryAfter(int delayValueInSeconds);

    }

    /**
     * Vendor details
     */
    private static final String DEFAULT_CLIENT_VENDOR = "SLSI";
    private static final String DEFAULT_CLIENT_VERSION = "RCSAndrd-1.0";

    /**
     * Strings Constants
     */
    private static final String DEFAULT_TERMINAL_VALUE = "te";
    private static final String REGEX_SP = " ";
    private static final String REGEX_EMPTY = "";

    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String GET = "GET";

    public static final String DOWNLOAD_INFO_APPEND = "&get_download_info";
    public static final String UPLOAD_INFO_APPEND = "&get_upload_info";

    private final int mSlotId;
    private final Context mContext;

    private FtHttpOps mOps;
    private final FtHttpProperties mProperties;
    private final IFtHttpClient mListener;
    private IFtHttpFileInfo mHttpFileInfo; // for download
    private FileInfo mFileInfo; // for Upload

    /**
     * Configuration Access interface
     */
    private final IConfPersistAccessible mCa;

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private boolean mIsDownLoadResume = false;

    /**
     * Plain holders that this class only sets and returns, apart from starting mUlResumeState at
     * NONE in the constructor.
     */
    private String mDlUlInfo;
    private FtHttpUlResumeInfo mUlResumeInfo;
    private UlResumeState mUlResumeState;

    /**
     * The current state lives in the operation and is read through getState.
     */
    public enum State {
        IDLE, SEND_REQUEST_UL_INITIAL, RECEIVE_RESPONSE_UL_RESUME_INFO, SEND_REQUEST_UL_RESUME_DOC,
        RECEIVE_RESPONSE_UL_RESUME_DOC, SEND_REQUEST_DL_INITIAL, UPLOAD_FILE, UPLOAD_RETRY, DOWNLOAD_FILE,
        INVALID, INITIAL, GBA_AUTH, UPLOAD, UPLOADRESUME, DOWNLOAD;
    }

    public enum UlResumeState {
        NONE, RESUME_INFO, RESUME_FILE, ULINFO, DLINFO, RESUME,
    }

    /**
     * Passed along with the failure and status callbacks.
     */
    public enum ReasonCode {
        INTERNAL_ERROR, UNHANDLED_RESPONSE, UNEXPECTED_HTTP_MESSAGE, NO_RETRIES, REACHED_MAX_FT_SIZE_SUPPORTED
    }

    public boolean getIsDownLoadResume() {
        return mIsDownLoadResume;
    }

    public void setIsDownLoadResume(boolean isDownLoadResume) {
        this.mIsDownLoadResume = isDownLoadResume;
    }

    /**
     * Constructor of FtHttpClient
     */
    public FtHttpClient(Context context, final TelephonyInfo info, IFtHttpClient listener,
            int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // mCa and mProperties are built before the two property steps, which both read them.
        // generateFromMncMcc relies on the MNC and MCC held by mProperties.
        mCa = IConfPersistManager.getInstance(mContext, slotId).getAccessInterface();
        mListener = listener;
        mProperties = new FtHttpProperties(context, slotId, info);
        // set Http properties
        setHttpProperties();
        initFtHttpClientProperties();
        mUlResumeState = UlResumeState.NONE;
    }

    public void setDlUlInfo(String dlUlInfo) {
        this.mDlUlInfo = dlUlInfo;
    }

    public String getDlUlInfo() {
        return mDlUlInfo;
    }

    public void setUlResumeInfo(FtHttpUlResumeInfo ulResumeInfo) {
        this.mUlResumeInfo = ulResumeInfo;
    }

    public FtHttpUlResumeInfo getUlResumeInfo() {
        return mUlResumeInfo;
    }

    public UlResumeState getUlResumeState() {
        return this.mUlResumeState;
    }

    public void setUlResumeState(UlResumeState ulResumeState) {
        this.mUlResumeState = ulResumeState;
    }

    /**
     * store FT related properties to mProperties
     */
    public void initFtHttpClientProperties() {
        SLogger.dbg(TAG, mSlotId, "initFtHttpClientProperties", MODULE);
        try {
            // A profile that is not ready throws here or inside getFtHttpCSURI. That skips
            // everything below, so the protocol, FQDN and user agent stay unset.
            final IChatRule chatRule = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                    .getChatServiceRule();

            // The FT HTTP CS URI is taken from the test feature settings, then from the
            // chat rules, and else built from MNC and MCC.

            // Try to fetch and parse ContentServerFqdn from Settings
            String ftHttpCsUriStr = SettingsUtil.getStringFromTestFeature(mCa,
                    FtHttp.CONTENT_SERVER_FQDN, REGEX_EMPTY);
            URL uri = null;
            try {
                // An empty setting skips parsing, and a malformed one is caught and leaves uri
                // null. Either way, the chat rule is tried next.
                if (!ftHttpCsUriStr.isEmpty()) {
                    uri = createUrl(ftHttpCsUriStr);
                    SLogger.dbg(TAG, mSlotId, "FT HTTP CS URI from xml config is " + uri,
                            MODULE);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // ftHttpCsUriStr is either kept empty or is in wrong format
            if (uri == null) {
                uri = getFtHttpCSURI(chatRule);
            }

            if (uri == null) {
                uri = generateFromMncMcc();
            }

            // When no source yields a URL, the user agent is not set either.
            if (uri == null) {
                SLogger.dbg(TAG, mSlotId, "initFtHttpClientProperties uri is null",
                        ABNORMAL_EVENT);
                return;
            }

            String protocol = uri.getProtocol();
            String fqdn = uri.toString().split("://")[1];
            mProperties.setProtocol(protocol);
            mProperties.setFqdn(fqdn);

            String userAgent = null;
            // The operator matched by Operators.TMOUS gets the bootstrapping-function user agent;
            // every other operator gets the base one.
            if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
                userAgent = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                        .getGeneralRule().getUserAgentBootstrappingFunction().toString();
                mProperties.setUserAgent(userAgent);
                SLogger.dbg(TAG, mSlotId, "Adding USER_AGENT_GBA", MODULE);
            } else {
                userAgent = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile()
                        .getGeneralRule().getUserAgentBase().toString();
                mProperties.setUserAgent(userAgent);
            }

        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", ABNORMAL_EVENT);
        }

    }

    /*
     * Getting FT HTT CS URI form chat rule 
     */
    public URL getFtHttpCSURI(IChatRule chatRule) throws RcsProfileIllegalStateException {
        URL uri = null;
        try {
            // A malformed chat-rule value is printed and yields null, so the caller falls back to
            // the MNC/MCC URL.
            uri = createUrl(chatRule.getFtHttpCSURI());
            SLogger.dbg(TAG, mSlotId,
                    "FT HTTP CS URI from chat rule is " + uri, MODULE);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /*
     * Generating FT HTTP CS URI from the MNC and MCC set in FtHttpProperties
     */
    public URL generateFromMncMcc() {
        URL uri = null;
        String constructedUri = "https://ftcontentserver.rcs" + ".mnc" + mProperties.getMnc()
                + ".mcc" + mProperties.getMcc() + ".pub.3gppnetwork.org";
        try {
            uri = createUrl(constructedUri);
            SLogger.dbg(TAG, mSlotId,
                    "FT HTTP CS URI constructing as per RFC" + uri,
                    MODULE);
        } catch (final MalformedURLException e1) {
            e1.printStackTrace();
        }
        return uri;
    }

    public URL createUrl(String urlStr) throws MalformedURLException {
        // Throws MalformedURLException for text that java.net.URL rejects, such as a missing or
        // unknown protocol. Every caller catches it and ends up with null.
        return new URL(urlStr);
    }

    /**
     * cancel ongoing request
     */
    public void cancel() {
        // Without an operation there is nothing to cancel, so the call is only logged.
        if (mOps != null) {
            mOps.onCancel();
        } else {
            SLogger.dbg(TAG, mSlotId, "cancel mState is null", ABNORMAL_EVENT);
        }
    }

    public IFtHttpFileInfo getFtHttpFileInfo() {
        return mHttpFileInfo;
    }

    public void setDlFileInfo(IFtHttpFileInfo fileInfo) {
        mHttpFileInfo = fileInfo;
    }

    public void setOps(FtHttpOps ops) {
        mOps = ops;
    }

    public FtHttpOps getOps() {
        return mOps;
    }

    public State getState() {
        // Requires setOps to have been called first; the state belongs to the operation, not to
        // this client.
        return mOps.getState();
    }

    /**
     * Set HTTP protocol related properties.
     */
    private void setHttpProperties() {
        SLogger.dbg(TAG, mSlotId, "setHttpProperties, mProperties: " + mProperties, MODULE);
        // Populate static configuration details
        String propertyValue = mCa.getStringValue(mCa.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
                .append("TerminalVendor").build(), REGEX_EMPTY);
        if(propertyValue.isEmpty())
        {
            // E.g. a manufacturer of "Big Maker" becomes "BigMaker" and then "BigM", and a null
            // manufacturer gives an empty vendor.
            propertyValue = (Build.MANUFACTURER != null) ? Build.MANUFACTURER.replaceAll(REGEX_SP, REGEX_EMPTY) : REGEX_EMPTY;
            // <terminal-vendor> is cut to 4 characters
            propertyValue = propertyValue.substring(0, Math.min(propertyValue.length(), 4));
        }
        mProperties.setTerminalVendor(propertyValue);

        // E.g. a model of "Phone X Pro Max" becomes "PhoneXProMax" and then "PhoneXProM"; min()
        // keeps shorter values whole.
        propertyValue = (Build.MODEL != null) ? Build.MODEL.replaceAll(REGEX_SP, REGEX_EMPTY) : REGEX_EMPTY;
        // <terminal-model> is cut to 10 characters
        propertyValue = propertyValue.substring(0, Math.min(propertyValue.length(), 10));
        mProperties.setTerminalModel(propertyValue);

        // Same rule as the model: spaces are dropped and at most 10 characters are kept.
        propertyValue = (Build.VERSION.INCREMENTAL != null) ? Build.VERSION.INCREMENTAL.replaceAll(REGEX_SP, REGEX_EMPTY) : REGEX_EMPTY;
        // <terminal-sw-version> is cut to 10 characters
        propertyValue = propertyValue.substring(0, Math.min(propertyValue.length(), 10));
        mProperties.setTerminalSwVersion(propertyValue);

        // A missing version reads as 0 and a negative one is raised to 0, e.g. -1 gives an RCS
        // state of 0. The RCS version string is fixed.
        int versionValue = mCa.getIntegerObjectValue(new Builder().append("VERS")
                .append("version").build(), 0);
        SLogger.dbg(TAG, mSlotId, "versionValue: " + versionValue);
        mProperties.setRcsState(Math.max(versionValue, 0));
        mProperties.setRcsVersion("6.0");

        propertyValue = mCa.getStringValue(mCa.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
                .append("ClientVendor").build(), REGEX_EMPTY);
        SLogger.dbg(TAG, mSlotId, "clientVendor: " + propertyValue, MODULE);
        // An empty or missing ClientVendor falls back to the default, and ClientVersion does the
        // same below.
        propertyValue = propertyValue.isEmpty() ? DEFAULT_CLIENT_VENDOR : propertyValue;
        mProperties.setClientVendor(propertyValue);

        propertyValue = mCa.getStringValue(mCa.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
                .append("ClientVersion").build(), REGEX_EMPTY);
        SLogger.dbg(TAG, mSlotId, "clientVersion: " + propertyValue, MODULE);
        propertyValue = propertyValue.isEmpty() ? DEFAULT_CLIENT_VERSION : propertyValue;
        mProperties.setClientVersion(propertyValue);

        // -1 is what gets stored when the key is absent. It is reset before the VVM read, because
        // defaultApp now holds the SMS result.
        int defaultApp = -1;
        defaultApp = mCa.getIntegerObjectValue(mCa.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvDefaultSmsApp").build(), defaultApp);
        SLogger.dbg(TAG, mSlotId, "defaultSmsApp: " + defaultApp, MODULE);
        mProperties.setDefaultSmsApp(defaultApp);

        defaultApp = -1;
        defaultApp = mCa.getIntegerObjectValue(mCa.getConfPathBuilder(Root.DEVICE_OPERATOR_PROFILE)
                .append("DevProvDefaultVvmApp").build(), defaultApp);
        SLogger.dbg(TAG, mSlotId, "defaultVvmApp: " + defaultApp, MODULE);
        mProperties.setDefaultVvmApp(defaultApp);
    }

    /**
     * Get the properties of the FT Http Client
     */
    public FtHttpProperties getProperties() {
        return mProperties;
    }

    /**
     * Get the HTTP protocol listener
     */
    public IFtHttpClient getListener() {
        return mListener;
    }

    /**
     * Send FT HTTP request
     */
    public void request() {
        // getState() in the log already needs mOps, so setOps must come before this call. The
        // operation does the actual sending, using this client.
        SLogger.dbg(TAG, mSlotId, "request, current state :" + getState().name(),
                MODULE);
        mOps.request(this);
    }

    /**
     * close connection
     */
    public void closeConnection() {
        SLogger.dbg(TAG, mSlotId, "closeConnection:", MODULE);
        // Also needs an operation to have been set.
        mOps.closeConnection();
    }

    /**
     * Get fileInfo
     */
    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    /**
     * set fileInfo
     */
    public void setFileInfo(FileInfo fileInfo) {
        // Only the reference is stored, so later changes to that FileInfo are seen here.
        mFileInfo = fileInfo;
    }

}
