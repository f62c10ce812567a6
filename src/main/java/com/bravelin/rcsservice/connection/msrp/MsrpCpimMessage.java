/*
 * Holds the header and body fields of one CPIM message sent over MSRP, which is either a chat
 * message described by a bit mask and content type or an IMDN delivery report. Both public
 * constructors go through the private one, which resolves the local URI and creates a
 * MsrpCpimMessageBuildHelper holding this instance. The build methods just delegate to that
 * helper, so callers set the package-private fields before calling them. isVoWifi reads the
 * current MMTEL registration technology from telephony.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.ims.stub.ImsRegistrationImplBase;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class MsrpCpimMessage {

    private static final String TAG = "[CONN][MSRP]";

    /* isVoWifi() uses the context to query the telephony service */
    private final Context mContext;
    private final int mSlotId;
    MsrpCpimMessageBuildHelper mMsrpCpimMessageBuildHelper;
    String mSelfUri;
    ChatBitMask mBitMask;

    public MsrpCpimMessage(Context context, int slotId, ChatBitMask bitMask,
            ContentType contentType) {
        // Chaining first ensures mSelfUri and the helper exist before the bit mask and content
        // type are stored; mImdnReportMsg stays null on this path.
        this(context, slotId);
        SLogger.dbg(TAG, slotId, "Constructor");
        mBitMask = bitMask;
        mContentType = contentType.getContentTypeString();
    }

    public MsrpCpimMessage(Context context, int slotId,
            ImdnReportMessage imdnReportMessage) {
        // On this path mBitMask and mContentType keep their null defaults, and only the report is
        // set.
        this(context, slotId);
        SLogger.dbg(TAG, slotId, "Constructor");

        mImdnReportMsg = imdnReportMessage;
    }

    private MsrpCpimMessage(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
        // The URI is read once here, so later configuration changes do not reach an existing
        // message.
        mSelfUri = ICommonConfiguration.getInstance(context, slotId).buildFromUri();
        // The helper receives this object before the public constructor has assigned the bit mask,
        // content type or report.
        mMsrpCpimMessageBuildHelper = new MsrpCpimMessageBuildHelper(context, slotId, this);
    }

    /**
     * Both final initializers fix these values: multipart is always false and the date-time is
     * always null.
     */
    private final boolean mIsMultipart = false;
    String mCpimFrom = null;
    String mCpimTo = null;
    String mImdnMessageID = null;
    String mFileName = null;
    private final RcsDateTime mDateTime = null;
    DispositionType mImdnDispositionType;
    DispositionType mImdnDispositionNotification = null;
    String mContentType = null;
    String mContentLength = null;
    String mContentDisposition = null;

    String mImdnResponseMessageID = null;
    String mImdnResponseDateTime = null;
    String mBoundary = "";
    String mCharset = null;

    ImdnReportMessage mImdnReportMsg;

    byte[] mData = null;
    int mRefresh = 0;
    ContentType mComposingContentType = ContentType.INVALID;
    String mComposingState = "";

    DispositionStatus mImdnResponseMessageStatus;

    String buildCpimRequest() {
        return mMsrpCpimMessageBuildHelper.buildCpimRequest();
    }

    String buildCpimResponse() {
        return mMsrpCpimMessageBuildHelper.buildCpimResponse();
    }

    String xmlOutputBuilder() {
        return mMsrpCpimMessageBuildHelper.xmlOutputBuilder();
    }

    public String getImdnMessageID() {
        return mImdnMessageID;
    }

    public void setImdnMessageId(String messageId) {
        mImdnMessageID = messageId;
    }

    /**
     * Only the IWLAN MMTEL registration technology counts as VoWiFi. With no context or no
     * TelephonyManager, the result is false.
     */
    public boolean isVoWifi() {
        final Context context = mContext;
        if (context == null) {
            SLogger.dbg(TAG, mSlotId, "Context is not ready");
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        // With no TelephonyManager, 0 is used; for example an IWLAN registration makes the method
        // return true, while 0 or any other technology makes it return false.
        int radioTechnology = (telephonyManager != null) ?
                telephonyManager.getImsRegTechnologyForMmTel() : 0;

        SLogger.dbg(TAG, mSlotId, "isVoWifi: " + radioTechnology);
        return radioTechnology == ImsRegistrationImplBase.REGISTRATION_TECH_IWLAN ? true : false;

    }
}
