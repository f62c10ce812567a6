/*
 * Runs the SMS one-time-password flavour of auto-configuration, always over HTTPS, with msisdn,
 * SMS_port and OTP query parameters added when they are set. A 200 response with Set-Cookie is
 * handled as the SMS policy step: the cookie is stored, SMS_port may be read from the body, and a
 * timer opens an OTP input dialog if no SMS arrives in time. A 200 response without a cookie is
 * parsed as the final configuration document. onSmsReceived cancels the timer, stores the SMS body
 * as the OTP and re-sends the request, so getUrl includes the OTP. 403 and 511 responses pick a
 * dialog or a retry according to which of MSISDN, IMSI, token or OTP is set.
 */
package com.bravelin.rcsservice.deviceprovisioning.impl.gsma.autoconfiguration;

import android.content.Context;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.configuration.ConfComponent;
import com.bravelin.rcsservice.configuration.ConfDocument;
import com.bravelin.rcsservice.configuration.ConfDocumentDecoder;
import com.bravelin.rcsservice.connection.http.HeaderUtil;
import com.bravelin.rcsservice.connection.http.HttpClientBase;
import com.bravelin.rcsservice.connection.http.QueryParameters;
import com.bravelin.rcsservice.datamodels.shortmessage.ShortMessage;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.XmlUtil;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public abstract class AutoConfOpsSmsAuth extends AutoConfOps {

    /**
     * Created lazily and reused by every dialog handler below; setInternalMessage can replace it.
     */
    UserDialog mInternalDialog = null;
    /**
     * Non-null only between startSmsReceiveTimer and stopSmsReceiveTimer, and both of those
     * synchronize on this instance.
     */
    private Timer mSmsReceiveTimer;

    public AutoConfOpsSmsAuth(Context context, int phoneId) {
        super(context, phoneId);
    }

    /**
     * Only Https, Sms is used
     */
    @Override
    protected void onRequest() {
        // Each call, including the re-send from onSmsReceived, resets the SMS port to 37273, which
        // overwrites any port taken from a policy document.
        getProperties().setProtocol(HttpClientBase.Scheme.HTTPS.getValue());
        getProperties().setSmsPort(37273);
        sendRequest();
    }

    @Override
    public void recover() {
        // Cancelling the timer keeps an OTP dialog from popping up after recovery.
        stopSmsReceiveTimer();
    }

    /**
     * The delay comes from the profile's SMS time guard, or 180000 ms (three minutes) if the
     * profile is not ready. The task runs on the Timer's own background thread, so
     * notifyInputSmsOtp is then called off the caller's thread.
     */
    private synchronized void startSmsReceiveTimer() {
        SLogger.dbg(TAG, mSlotId, "startSmsReceiveTimer");
        long smsTimeGuardMilli;
        try {
            smsTimeGuardMilli = IRcsProfileManager.getInstance(mContext, getProperties().getPhoneId()).getProfile()
                    .getDeviceProvisioningRule().getSmsTimeGuardMilli();
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready");
            // If failed to query from profile, use default value.
            smsTimeGuardMilli = 180000L;
        }
        mSmsReceiveTimer = new Timer();
        mSmsReceiveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // No SMS arrived in time, let the user enter the OTP
                notifyInputSmsOtp();
            }
        }, smsTimeGuardMilli);
    }

    final synchronized void stopSmsReceiveTimer() {
        SLogger.dbg(TAG, mSlotId, "stopSmsReceiveTimer");
        if (mSmsReceiveTimer != null) {
            // cancel drops the pending task, and clearing the field makes repeated calls do
            // nothing.
            mSmsReceiveTimer.cancel();
            mSmsReceiveTimer = null;
        }
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        // Queries are added to the client's shared QueryParameters object. The URL is protocol
        // "://" fqdn "?" followed by that object's toString().
        QueryParameters parameters = getClient().getProperties().getQueries();

        String msisdn = getProperties().getMsisdn();
        if (!StringUtil.isEmpty(msisdn)) {
            parameters.addQuery("msisdn", msisdn);
        } else {
            SLogger.dbg(TAG, mSlotId, "onGetParametersMap, no MSISDN", LoggerTopic.MODULE);
        }

        int port = getProperties().getSmsPort();
        // Ports from 0 through 65535 are sent, including 0; out-of-range values are left out of
        // the query.
        if (port < 0 || port > 65535) {
            SLogger.dbg(TAG, mSlotId, "onGetParametersMap, invalid smsPort:" + port, LoggerTopic.MODULE);
        } else {
            parameters.addQuery("SMS_port", String.valueOf(port));
        }

        String otp = getProperties().getOtp();
        if (!StringUtil.isEmpty(otp)) {
            parameters.addQuery("OTP", otp);
        } else {
            SLogger.dbg(TAG, mSlotId, "onGetParametersMap, no OTP", LoggerTopic.MODULE);
        }

        return new URL(getClient().getProperties().getProtocol() + "://" + getClient().getProperties().getFqdn()
                + "?" + parameters.toString());
    }

    /**
     * Check sms port, otp, cookie from Http 200
     *
     * @param headerMap   header
     * @param inputStream body
     */
    @Override
    protected void on200Ok(Map headerMap, InputStream inputStream) {
        // A cookie marks the SMS policy step. The optional exception (bad Content-Length or a
        // non-XML body) still starts the timer and reports waiting, while malformed or encoded
        // bodies go to handleUnexpectedHttpMessage.
        String cookie = HeaderUtil.toHeaderString(headerMap, "Set-Cookie");
        if (!StringUtil.isEmpty(cookie)) {
            try {
                SLogger.dbg(TAG, mSlotId, "on200Ok, New Cookie is included");
                getProperties().setCookie(cookie);

                prepareSmsAuthentication(headerMap, inputStream);

                startSmsReceiveTimer();
                getClient().getListener().onStatusChanged(AutoConfClient.Status.SUCCESS, AutoConfClient.ReasonCode.WAIT_NOTIFICATION_FROM_NETWORK);

            } catch (AutoConfOpsOptionalException e) {
                SLogger.dbg(TAG, mSlotId, "on200Ok, Response does not contain sms policy. Ignore:" + e.getMessage(), LoggerTopic.MODULE);
                startSmsReceiveTimer();
                getClient().getListener().onStatusChanged(AutoConfClient.Status.SUCCESS, AutoConfClient.ReasonCode.WAIT_NOTIFICATION_FROM_NETWORK);
            } catch (IllegalArgumentException | UnsupportedOperationException e) {
                SLogger.dbg(TAG, mSlotId, "on200Ok, Unexpected Http Message" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                handleUnexpectedHttpMessage();
            } catch (Exception e) {
                SLogger.dbg(TAG, mSlotId, "Undefined Exception" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                handleUnexpectedHttpMessage();
            }

        } else {//Normal 200 Ok Response, with support doc
            try {
                // With no cookie, the body must be a full configuration document; it is handed to
                // the listener.
                Document document = AutoConfOpsHelper.parseConfigurationDocument(mSlotId, headerMap, inputStream);
                getClient().getListener().onConfDocumentReceived(document);
            } catch (IllegalArgumentException | UnsupportedOperationException e) {
                SLogger.dbg(TAG, mSlotId, "on200Ok, Unexpected Http Message" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                handleUnexpectedHttpMessage();
            } catch (Exception e) {
                SLogger.dbg(TAG, mSlotId, "Undefined Exception" + e.getMessage(), LoggerTopic.ABNORMAL_EVENT);
                handleUnexpectedHttpMessage();
            }
        }
    }

    /**
     * Unlike parseConfigurationDocument, any Content-Encoding is rejected rather than unzipped. A
     * non-numeric SMS_port value makes parseInt throw NumberFormatException, an
     * IllegalArgumentException, which on200Ok routes to handleUnexpectedHttpMessage.
     */
    private void prepareSmsAuthentication(Map headerMap, InputStream inputStream) throws
            AutoConfOpsOptionalException, IllegalArgumentException, UnsupportedOperationException {

        SLogger.dbg(TAG, mSlotId, "prepareSmsAuthentication, checking SMS policy...", LoggerTopic.MODULE);

        String length = HeaderUtil.toHeaderString(headerMap, AutoConfOpsHelper.HEADER_CONTENT_LENGTH);
        String type = HeaderUtil.toHeaderString(headerMap, AutoConfOpsHelper.HEADER_CONTENT_TYPE);
        String encoding = HeaderUtil.toHeaderString(headerMap, AutoConfOpsHelper.HEADER_CONTENT_ENCODING);
        if (length == null || length.isEmpty()) {
            throw new AutoConfOpsOptionalException("Content-Length is null or empty");
        }

        int len;
        try {
            len = Integer.parseInt(length);
            if (len <= 0) {
                throw new AutoConfOpsOptionalException("Content-Length is equal and less than 0");
            }
        } catch (NumberFormatException e) {
            throw new AutoConfOpsOptionalException("Content-Length is not in valid number format");
        }

        SLogger.dbg(TAG, mSlotId, "prepareSmsAuthentication, Content-Type:" + type, LoggerTopic.MODULE);
        if (inputStream == null) {
            throw new IllegalArgumentException("Entity is null");
        } else if (encoding != null) {
            throw new UnsupportedOperationException("Entity is encoded:" + encoding);
        }

        Document document = XmlUtil.parse(mSlotId, inputStream);
        if (document == null) {
            throw new AutoConfOpsOptionalException("Entity is not xml document");
        }

        ConfDocument root = ConfDocumentDecoder.get().run(document);
        String port = null;
        // Characteristic nodes are skipped, and the first leaf SMS_port value wins.
        for (Object item : root.getComponentsByName("SMS_port")) {
            ConfComponent component = (ConfComponent) item;
            if (!component.isCharacteristic()) {
                port = component.getValue();
                break;
            }
        }

        if (!StringUtil.isEmpty(port)) {
            getProperties().setSmsPort(Integer.parseInt(port));
        } else {
            SLogger.dbg(TAG, mSlotId, "prepareSmsAuthentication, Invalid sms policy document. proceed default sms port.", LoggerTopic.MODULE);
        }
    }

    /**
     * Callback for a received SMS carrying the OTP.
     *
     * @param message message
     */
    @Override
    protected void onSmsReceived(ShortMessage message) {
        SLogger.dbg(TAG, mSlotId, "onSmsReceived");
        stopSmsReceiveTimer();

        // With port 0, the user is asked to type the OTP and the SMS body is not read.
        if (getProperties().getSmsPort() == 0) {
            notifyInputSmsOtp();
        } else {
            SLogger.dbg(TAG, mSlotId, "onSmsReceived, Port is not 0", LoggerTopic.MODULE);
            String otpMessage = message.getMessageBody();
            if (otpMessage == null || otpMessage.isEmpty()) {
                SLogger.dbg(TAG, mSlotId, "onSmsReceived, message is null or empty", LoggerTopic.MODULE);
                handleInternalError();
                return;
            }

            SLogger.dbg(TAG, mSlotId, "onSmsReceived, SMS otp received");
            // Storing the OTP before onRequest lets getUrl add it as the OTP query parameter.
            getProperties().setOtp(otpMessage);
            onRequest();
        }
    }

    boolean isContextAvailable() {
        if (mContext == null || mContext.getResources() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return false;
        }
        return true;
    }

    /**
     * Called by the timer task or by onSmsReceived. The dialog comes from createNewUserDialog,
     * which can be overridden within the package.
     */
    protected void notifyInputSmsOtp() {
        if (!isContextAvailable())
            return;
        if (mInternalDialog == null) {
            mInternalDialog = createNewUserDialog(mContext);
        }
        mInternalDialog.notifyMessage(
                mContext.getResources().getString(R.string.autoconf_title_otp),
                mContext.getResources().getString(R.string.autoconf_msg_otp),
                true,
                true,
                true,
                new OtpDialogListener(this));
    }

    UserDialog createNewUserDialog(Context context) {
        return new UserDialog(context);
    }

    /**
     * Unlike notifyInputSmsOtp, this constructs UserDialog directly, so an override of
     * createNewUserDialog does not apply here.
     */
    protected void handleInvalidOtp() {
        if (!isContextAvailable())
            return;
        if (mInternalDialog == null) {
            mInternalDialog = new UserDialog(mContext);
        }
        mInternalDialog.notifyMessage(
                mContext.getResources().getString(R.string.autoconf_title_invalid_otp),
                mContext.getResources().getString(R.string.autoconf_msg_invalid_otp),
                true,
                true,
                true,
                new OtpDialogListener(this));
    }

    protected void handleInvalidMsisdn() {
        SLogger.dbg(TAG, mSlotId, "handleInvalidMsisdn", LoggerTopic.MODULE);
        if (mContext == null || mContext.getResources() == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        if (mInternalDialog == null) {
            mInternalDialog = new UserDialog(mContext);
        }
        mInternalDialog.notifyMessage(
                mContext.getResources().getString(R.string.autoconf_title_invalid_msisdn),
                mContext.getResources().getString(R.string.autoconf_msg_invalid_msisdn),
                true,
                true,
                true,
                new OtpDialogListener(this));
    }

    /**
     * Re-sends after reformatting the MSISDN. When it is empty, formatMsisdn takes the profile's
     * contact URI and prefixes "%2B".
     */
    protected void handleServerNotSupportImsi() {
        SLogger.dbg(TAG, mSlotId, "handleServerNotSupportImsi", LoggerTopic.MODULE);
        String msisdn = getProperties().getMsisdn();
        msisdn = AutoConfOpsHelper.formatMsisdn(mContext, mSlotId, msisdn);
        getProperties().setMsisdn(msisdn);
        sendRequest();
    }

    /**
     * 403 Forbidden
     *
     * @param reason      reason
     * @param headers     header
     * @param inputStream body
     */
    @Override
    protected void on403Forbidden(String reason, Map headers, InputStream inputStream) {
        SLogger.dbg(TAG, mSlotId, "on403Forbidden", LoggerTopic.MODULE);
        try {
            // The profile's forbidden policy is tried first. Only if it returns false does the
            // default order run: a set MSISDN opens the invalid-MSISDN dialog, a set IMSI retries
            // with a formatted MSISDN, and otherwise the 403 is treated as unhandled.
            if (!IRcsProfileManager.getInstance(mContext, getProperties().getPhoneId()).getProfile()
                    .getDeviceProvisioningRule().applyClientForbiddenPolicy(this, reason)) {
                //default procedure
                if (!(getProperties().getMsisdn() == null || getProperties().getMsisdn().isEmpty())) {
                    handleInvalidMsisdn();
                    return;
                } else if (!(getProperties().getImsi() == null || getProperties().getImsi().isEmpty())) {
                    handleServerNotSupportImsi();
                    return;
                } else {
                    handleUnhandledResponse(403, reason);
                }
            }
        } catch (RcsProfileIllegalStateException e) {
            SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready", LoggerTopic.ABNORMAL_EVENT);
            handleUnhandledResponse(403, reason);
        }
    }

    @Override
    protected void on511NetworkAuthenticationRequired(String reason, Map headers, InputStream inputStream) {
        SLogger.dbg(TAG, mSlotId, "on511NetworkAuthenticationRequired", LoggerTopic.MODULE);
        // invalid otp, token
        if (!StringUtil.isEmpty(getProperties().getToken())) {
            handleInvalidToken();
            return;
        } else if (!StringUtil.isEmpty(getProperties().getOtp())) {
            handleInvalidOtp();
            return;
        } else {
            getClient().getListener().onHttpErrorResponse(511, reason);
            handleServerDecline();
        }
    }

    /**
     * Replaces the dialog that every handler in this class reuses.
     */
    public void setInternalMessage(UserDialog message) {
        mInternalDialog = message;
    }
}
