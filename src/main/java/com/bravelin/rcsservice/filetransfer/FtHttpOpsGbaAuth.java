/*
 * Runs a GBA bootstrap for the file-transfer server and then starts the actual transfer. onRequest
 * reads the user agent and the realm of the stored WWW-Authenticate challenge to pick GBA_U or
 * GBA_ME. It then fills an AuthChallengeInfo with the NAF host, the BSF address, the IMPI and the
 * IMEI, and starts a GbaAuthAsyncTask. setNafAuthentication stores the resulting B-TID and
 * response in the shared properties, then requests a download, an upload resume or an upload. The
 * op itself is a GET with device query parameters. A 400 response restarts it as a new instance
 * with forced bootstrap.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.bravelin.rcsservice.authentication.OverHttpUtil;
import com.bravelin.rcsservice.connection.http.Method;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthChallengeInfo;
import com.bravelin.rcsservice.datamodels.types.authentication.AuthResponseInfo;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.filetransfer.authentication.Authenticator;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * This class gets the authentication done by GBA key exchange and stores the resulting
 * authentication info in the properties
 */
public class FtHttpOpsGbaAuth extends FtHttpOps {

    private static final String LOG_TAG = "[FT##]";

    /**
     * Set from the realm of the stored challenge in onRequest.
     */
    private boolean mIsUiccBasedKeyRequired = false;
    private boolean mIsMeBasedKeyRequired = false;
    /**
     * True when the user agent contains "3gpp-gba-uicc".
     */
    private boolean mIsHttpResidedUicc = false;
    /**
     * Decides which Authenticator type the task runs.
     */
    private boolean mIsGbaUSelected = false;
    /**
     * Not reset by onRequest. procBadRequest sets it on a new instance before requesting it, and
     * onRequest copies it into the challenge info.
     */
    private boolean mForcedBootstrap = false;

    public FtHttpOpsGbaAuth(Context context, int slotId) {
        super(context, slotId);
    }

    @Override
    protected void onRequest() {
        SLogger.dbg(LOG_TAG, mSlotId, "onRequest");

        mIsUiccBasedKeyRequired = false;
        mIsMeBasedKeyRequired = false;
        mIsHttpResidedUicc = false;
        mIsGbaUSelected = false;

        //if the user agent is UICC based, set the mIsHttpResidedUicc flag to true
        if(getProperties().getUserAgent().contains("3gpp-gba-uicc")) {
            mIsHttpResidedUicc = true;
        }

        final String authHeader = getProperties().getAuthenticate();
        String realm;

        if(!isEmpty(authHeader)) {
            // The stored value is passed with a "WWW-Authenticate:" prefix, as a full header line.
            realm = OverHttpUtil.paramFromAuthHeader("WWW-Authenticate:" + authHeader, "realm");
            // The two realm prefixes differ right after "bootstrapping", so a realm such as
            // "3GPP-bootstrapping-uicc@x" sets only the UICC flag.
            mIsMeBasedKeyRequired = realm.contains("3GPP-bootstrapping@");
            mIsUiccBasedKeyRequired = realm.contains("3GPP-bootstrapping-uicc@");
        }

        // GBA_ME results when the UICC does not hold the HTTP stack and the realm asks for an ME
        // key, or when neither realm prefix matched. Every other matching combination selects
        // GBA_U.
        if(!mIsHttpResidedUicc && mIsMeBasedKeyRequired) {
            mIsGbaUSelected = false;
        } else if((!mIsHttpResidedUicc && mIsUiccBasedKeyRequired) || (mIsHttpResidedUicc && mIsMeBasedKeyRequired)) {
            mIsGbaUSelected = true;
        } else if(mIsHttpResidedUicc && mIsUiccBasedKeyRequired) {
            mIsGbaUSelected = true;
        }

        AuthChallengeInfo authInfo = new AuthChallengeInfo();
        authInfo.setSlotId(getProperties().getSlotId());

        try {
            // The NAF id is the host of the transfer FQDN. On a syntax error it is logged and left
            // unset, and the bootstrap still proceeds.
            URI uri = new URI("https://" + this.getFqdn());
            SLogger.dbg(LOG_TAG, mSlotId, "Host: " + uri.getHost());
            authInfo.setNafId(uri.getHost());
        } catch (URISyntaxException e) {
            SLogger.dbg(LOG_TAG, mSlotId, "URISyntaxException", e);
        }

        // BSF address from the configured domain, otherwise from MNC and MCC
        String domain = getProperties().getDomain();
        String bsfFqdn;

        // A configured domain D gives "bsf.D". Otherwise mnc 01 and mcc 001 give
        // "bsf.mnc01.mcc001.pub.3gppnetwork.org", with the values used exactly as returned.
        if(!isEmpty(domain)) {
            bsfFqdn = "bsf." + domain;
        } else {
            bsfFqdn = "bsf.mnc" + getProperties().getMnc() + ".mcc" +
                    getProperties().getMcc() + ".pub.3gppnetwork.org";
        }

        authInfo.setFqdn(bsfFqdn);
        // The realm is set to the same BSF FQDN.
        authInfo.setRealm(bsfFqdn);
        authInfo.setUri("https://" + bsfFqdn + "/");
        authInfo.setAuthenticate(getProperties().getAuthenticate());
        String impi = getProperties().getImpi();

        // With no IMPI and no IMSI, handleInternalError runs and no task is started.
        if(isEmpty(impi)) {
            final String imsi = getProperties().getImsi();

            if(isEmpty(imsi)) {
                SLogger.vrb(LOG_TAG, mSlotId,
                        "Cannot construct IMPI from IMSI: " + getProperties().toString());

                handleInternalError();
                return;
            }

            impi = imsi + "@ics.mnc" + getProperties().getMnc() + ".mcc" +
                    getProperties().getMcc() + ".3gppnetwork.org";
        }

        authInfo.setUsername(impi);
        authInfo.addExtHeader("X-TMUS-IMEI", getProperties().getImei());
        authInfo.setForcedBootstrap(mForcedBootstrap);

        // The task is set up the same way in both branches; only the Authenticator type differs.
        if(mIsGbaUSelected) {
            SLogger.dbg(LOG_TAG, mSlotId, "Triggering GBA_U");
            GbaAuthAsyncTask gbaTask = newGbaAuthAsyncTask();
            gbaTask.setChallengeInfo(authInfo);
            gbaTask.executeAsync(Authenticator.Type.GBA_U);
        } else {
            GbaAuthAsyncTask gbaTask = newGbaAuthAsyncTask();
            gbaTask.setChallengeInfo(authInfo);
            gbaTask.executeAsync(Authenticator.Type.GBA_ME);
            SLogger.dbg(LOG_TAG, mSlotId, "Triggering GBA_ME");
        }
    }

    /**
     * The stored credentials use the B-TID as the username, the UTF-8 bytes of the response as the
     * password, and the result's lifetime. Incoming files move to download. Outgoing files move to
     * upload resume when the resume state is ULINFO, and to a fresh upload otherwise.
     */
    final void setNafAuthentication(AuthResponseInfo info) {
        SLogger.dbg(LOG_TAG, mSlotId, "setNafAuthentication");

        AuthChallengeInfo authInfo = new AuthChallengeInfo();
        authInfo.setPassword(info.getResponse().getBytes(StandardCharsets.UTF_8));
        authInfo.setUsername(info.getBtid());
        authInfo.setLifeTime(info.getLifeTime());

        getProperties().setGbaAuthChallengeInfo(authInfo);

        if(getClient().getFileInfo().getDirection() == Direction.INCOMING) {
            //need to retrieve file so move over to download.
            SLogger.dbg(LOG_TAG, mSlotId, "Requesting file download");
            final FtHttpOpsFileDownLoad httpOpsDownLoad = new FtHttpOpsFileDownLoad(mContext, mSlotId);
            this.request(httpOpsDownLoad);
        } else {
            if(getClient().getUlResumeState() == FtHttpClient.UlResumeState.ULINFO) {
                //If file info is retrieved then check resume
                SLogger.dbg(LOG_TAG, mSlotId, "Requesting file upload resume");
                this.request(new FtHttpOpsFileUlResume(mContext, mSlotId));
            } else {
                //need to upload file so move over to upload.
                SLogger.dbg(LOG_TAG, mSlotId, "Requesting file upload");
                this.request(new FtHttpOpsFileUpload(mContext, mSlotId));
            }
        }
    }

    GbaAuthAsyncTask newGbaAuthAsyncTask(){
        return new GbaAuthAsyncTask(this);
    }

    @Override
    protected String onGetProtocol() {
        return "https";
    }

    @Override
    protected String onGetFqdn() {
        // Requests go to the same FQDN whose host became the NAF id.
        return getClient().getProperties().getFqdn();
    }

    @Override
    protected Method onGetMethodEnum() {
        return Method.GET;
    }

    @Override
    protected HashMap onGetParametersMap() {
        HashMap paramsMap = new HashMap();
        final int vers = getProperties().getVers();
        final String imsi = getProperties().getImsi();
        final String provisioningVersion = getProperties().getProvisioningVersion();
        final String terminalVendor = getProperties().getTerminalVendor();
        final String terminalModel = getProperties().getTerminalModel();
        final String terminalSwVersion = getProperties().getTerminalSwVersion();
        final String imei = getProperties().getImei();
        final int rcsState = getProperties().getRcsState();
        final String rcsVersion = getProperties().getRcsVersion();
        final String clientVendor = getProperties().getClientVendor();
        final String clientVersion = getProperties().getClientVersion();
        final int defaultSmsApp = getProperties().getDefaultSmsApp();
        final int defaultVvmApp = getProperties().getDefaultVvmApp();

        paramsMap.put("vers", String.valueOf(vers));

        if (!isEmpty(imsi)) {
            paramsMap.put("IMSI", imsi);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no IMSI");
        }

        if (!isEmpty(provisioningVersion)) {
            paramsMap.put("provisioning_version", provisioningVersion);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no provisioningVersion");
        }

        if (terminalVendor != null) {
            paramsMap.put("terminal_vendor", terminalVendor);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no terminalVendor");
        }

        if (terminalModel != null) {
            paramsMap.put("terminal_model", terminalModel);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no TERMINAL_MODEL");
        }

        if (terminalSwVersion != null) {
            paramsMap.put("terminal_sw_version", terminalSwVersion);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no TERMINAL_SW_VERSION");
        }

        if (!isEmpty(imei)) {
            paramsMap.put("IMEI", imei);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no IMEI");
        }

        paramsMap.put("rcs_state", String.valueOf(rcsState));

        if (!isEmpty(rcsVersion)) {
            paramsMap.put("rcs_version", rcsVersion);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no RCS_VERSION");
        }

        if (!isEmpty(clientVendor)) {
            paramsMap.put("client_vendor", clientVendor);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no CLIENT_VENDOR");
        }

        if (!isEmpty(clientVersion)) {
            paramsMap.put("client_version", clientVersion);
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no clientVersion");
        }

        if (defaultSmsApp >= 0 && defaultSmsApp <= 2) {
            paramsMap.put("default_sms_app", String.valueOf(defaultSmsApp));
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no SMS");
        }

        if (defaultVvmApp >= 0 && defaultVvmApp <= 1) {
            paramsMap.put("default_vvm_app", String.valueOf(defaultVvmApp));
        } else {
            SLogger.dbg(LOG_TAG, mSlotId, "AutoConfOpsCellular: no VVM");
        }

        return paramsMap;
    }

    @Override
    protected HashMap onGetHeadersMap() {
        HashMap headers = new HashMap();

        String impus[] = getProperties().getImpus();

        try {
            String associatedUri = IRcsProfileManager.getInstance(mContext, mSlotId)
                    .getProfile().getDeviceProvisioningRule().getMyContactUri();

            if(impus == null || impus.length == 0) {
                if(associatedUri != null) {
                    headers.put("X-3GPP-Intended-Identity", "\"" + associatedUri + "\"");
                } else {
                    SLogger.dbg(LOG_TAG, mSlotId, "onGetHeadersMap, no impus or p-associated-uri");
                }
            } else {
                headers.put("X-3GPP-Intended-Identity", "\"" + impus[0] + "\"");
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(LOG_TAG, mSlotId, "RcsProfile is not ready");
        }

        String authorization = getProperties().getAuthorization();

        if(authorization == null || authorization.isEmpty()) {
            SLogger.dbg(LOG_TAG, mSlotId, "onGetHeadersMap, no authorization");
        } else {
            headers.put("Authorization", authorization);
        }

        return headers;
    }

    @Override
    protected long onFillRequestBody(OutputStream out) {
        return -1L;
    }

    @Override
    protected void onResponseReceived(int respCode, final Map headers, final InputStream respBody) {
        SLogger.dbg(LOG_TAG, mSlotId, "onResponseReceived, respCode: " + respCode);

        switch (respCode) {
            case 200:
                // A 200 takes no action in this handler.
                break;

            case 400:
                // A 400 restarts the bootstrap with mForcedBootstrap true.
                procBadRequest(headers, respBody);
                break;

            default:
                SLogger.dbg(LOG_TAG, mSlotId, "unexpected respCode: " + respCode);
                // Every other code goes to handleUnhandledResponse.
                handleUnhandledResponse(respCode);
                break;
        }
    }

    private void procBadRequest(Map headers, InputStream respBody){
        SLogger.dbg(LOG_TAG, mSlotId, "procBadRequest");

        AuthChallengeInfo authInfo = new AuthChallengeInfo();

        String bsfFqdn = "bsf.mnc" + getProperties().getMnc() + ".mcc" +
                getProperties().getMcc() + ".pub.3gppnetwork.org";

        authInfo.setFqdn(bsfFqdn);
        authInfo.setUri("https://" + bsfFqdn + "/");
        authInfo.setAuthenticate(getProperties().getAuthenticate());
        authInfo.setUsername(getProperties().getImpi());
        authInfo.setForcedBootstrap(true);

        // The new instance rebuilds its challenge in onRequest and copies this true flag into it.
        FtHttpOpsGbaAuth ftBaseHttpOpsGbaAuth = new FtHttpOpsGbaAuth(mContext, mSlotId);
        ftBaseHttpOpsGbaAuth.mForcedBootstrap = authInfo.isForcedBootstrap();
        this.request(ftBaseHttpOpsGbaAuth);
    }

    @Override
    protected void onHttpFail(FtHttpClient.ReasonCode reasonCode) {
        SLogger.dbg(LOG_TAG, mSlotId, "onHttpFail");
        // A failure is reported as an upload failure whatever the transfer direction.
        getClient().getListener().onUploadFail(reasonCode);
    }

    @Override
    public FtHttpClient.State getState() {
        return FtHttpClient.State.GBA_AUTH;
    }
}
