/*
 * Builds the header text of an MSRP SEND request for its parent MsrpSendRequest, writing derived
 * values back into that parent instead of returning them. buildMessage first runs
 * preComputeHeaders. For is-composing and CPIM requests, that step fills mExtraHeader, may replace
 * mData and mCpimMsg, and sets the total size and end range. Only then does buildMessage append
 * the report and Content-Type headers, which read those fields. Is-composing and CPIM requests
 * carry mExtraHeader as a CPIM body, while other requests only name their own content type and
 * leave mExtraHeader and the ranges untouched here.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class MsrpSendRequestBuildHelper {
    private static final String TAG = "[CONN][MSRP]";

    Context mContext;
    int mSlotId;
    MsrpSendRequest mParent;

    public MsrpSendRequestBuildHelper(
            Context context, int slotId, MsrpSendRequest parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * Returns the header text only; the payload is not appended. preComputeHeaders has to run
     * first because the CPIM branch below writes out the mExtraHeader it sets.
     */
    public String buildMessage() {
        preComputeHeaders();

        StringBuilder strBuilder = mParent.buildHeader("SEND");

        strBuilder.append("Success-Report");
        strBuilder.append(": ");
        // Success-Report is "yes" only for MSRP_REPORT_REQUIRED; any other value, partial
        // included, gives "no".
        if (MsrpConstants.MSRP_REPORT_REQUIRED == mParent.mSuccessfulReport) {
            strBuilder.append("yes");
        } else {
            strBuilder.append("no");
        }
        strBuilder.append("\r\n");

        strBuilder.append("Failure-Report");
        strBuilder.append(": ");
        // Partial and required map to their names; every other value falls to "no".
        switch (mParent.mFailureReport) {
            case MsrpConstants.MSRP_REPORT_PARTIAL:
                strBuilder.append("partial");
                break;
            case MsrpConstants.MSRP_REPORT_REQUIRED:
                strBuilder.append("yes");
                break;
            default:
                strBuilder.append("no");
                break;
        }

        strBuilder.append("\r\n");

        // is-composing and CPIM messages carry their prepared headers as a CPIM body
        if ((mParent.mContentType == ContentType.APPLICATION_IM_ISCOMPOSING_XML) ||
                (mParent.mIsCpim && (mParent.mData != null) || mParent.mIsCpim)) {
            strBuilder.append("Content-Type");
            strBuilder.append(": ");
            strBuilder.append(ContentType.MESSAGE_CPIM.getContentTypeString());
            strBuilder.append("\r\n");
            strBuilder.append("\r\n");
            strBuilder.append(mParent.mExtraHeader);
        } else {
            strBuilder.append("Content-Type");
            strBuilder.append(": ");
            strBuilder.append(mParent.mContentType.getContentTypeString());
            strBuilder.append("\r\n");
        }

        // When a payload follows, this CRLF closes the header block before the data; requests
        // without data end right after the headers.
        if (mParent.mData != null) {
            strBuilder.append("\r\n");
        }

        return strBuilder.toString();
    }

    /*
     * pre compute start ,end for normal messages or additional headers for cpim messages Note:
     * headers for cpim message will be put in while building data for cpim message
     */
    private void preComputeHeaders() {
        // The generated text is the whole body, so the total size and end range both equal its
        // length; 400 characters give an end range of 400.
        if (mParent.mContentType == ContentType.APPLICATION_IM_ISCOMPOSING_XML) {
            SLogger.dbg(TAG, mSlotId, "preComputeHeaders, content type : " +
                    "APPLICATION_IM_ISCOMPOSING_XML");
            mParent.mExtraHeader = xmlOutputBuilderForIsComposing();
            int end = mParent.mExtraHeader.length();
            mParent.setTotalSize(end);
            mParent.setEndRange(end);
            return;
        }

        if (mParent.mIsCpim && (mParent.mData != null)) { // Cpim message with binary data, image,
                                                          // audio etc.
            SLogger.dbg(TAG, mSlotId, "preComputeHeaders, is cpim and data not null");
            mParent.mCpimMsg = new MsrpCpimMessage(mContext, mSlotId, mParent.mBitMask,
                    mParent.mContentType);
            // for binary message.
            if (mParent.mBitMask != null && (mParent.mBitMask
                    .contains(ChatBitMask.ChatBitMaskFlag.BURNT_NOTIFICATION_REQD) ||
                    mParent.mBitMask.contains(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD) ||
                    mParent.mBitMask.contains(ChatBitMask.ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD))) {
                String savedIMDNmessageID = mParent.mMsrpImdnTable.getImdnMessageId(mParent.mMessageID);
                if (savedIMDNmessageID == null) {
                    mParent.mCpimMsg.setImdnMessageId(generateId(mSlotId));
                    mParent.mMsrpImdnTable.insertMessageIdLink(mParent.mMessageID, mParent.mCpimMsg.getImdnMessageID());
                } else {
                    mParent.mCpimMsg.setImdnMessageId(savedIMDNmessageID);
                }
            }
            mParent.mExtraHeader = mParent.mCpimMsg.buildCpimRequest();
            // With an icon, mData is rebuilt as a multipart body here, so the Content-Length below
            // counts that whole body and not the original document.
            if (mParent.mContentType == ContentType.MULTIPART_RELATED
                    && mParent.mIcon != null) {
                // Sending multipart GSDM
                SLogger.dbg(TAG, mSlotId, "Sending multipart GSDM");
                String boundary = generateId(mSlotId);
                mParent.mData = buildMultipartGsdmData(boundary);
                mParent.mExtraHeader = mParent.mExtraHeader
                        .concat("Content-type")
                        .concat(": ")
                        .concat(ContentType.MULTIPART_RELATED.getContentTypeString())
                        .concat(";boundary=").concat(boundary).concat("\r\n");
            } else {
                mParent.mExtraHeader = mParent.mExtraHeader
                        .concat("Content-type")
                        .concat(": ").concat(
                                mParent.mContentType.getContentTypeString())
                        .concat("\r\n");
            }
            mParent.mExtraHeader = mParent.mExtraHeader
                    .concat("Content-Length")
                    .concat(": ").concat(String.valueOf(mParent.mData.length))
                    .concat("\r\n");
            // The range end counts the CPIM header text, the payload and two more; a 180-character
            // header and a 1000-byte payload give 1182.
            int end = mParent.mExtraHeader.length() + mParent.mData.length + 2;
            mParent.setTotalSize(end);
            mParent.setEndRange(end);
        } else if (mParent.mIsCpim) { // cpim message with no data, like message delivery
                                      // notification for cpim messages
            SLogger.dbg(TAG, mSlotId, "preComputeHeaders, is cpim and data is null");
            // The body is built from mImdnReportMsg with a freshly generated IMDN id, and its
            // length alone sets the size and end range.
            mParent.mCpimMsg = new MsrpCpimMessage(mContext, mSlotId, mParent.mImdnReportMsg);
            mParent.mCpimMsg.setImdnMessageId(generateId(mSlotId));
            mParent.mExtraHeader = mParent.mCpimMsg.buildCpimResponse();
            int end = mParent.mExtraHeader.length();
            mParent.setTotalSize(end);
            mParent.setEndRange(end);
        }
    }

    /**
     * Returns the CPIM-wrapped is-composing body. From is the own URI, To a fixed anonymous URI
     * and DateTime the current time. These are followed by a blank line, the inner Content-Type,
     * another blank line, and XML whose state, content type and refresh come from the parent.
     * Every line, the last included, ends in CRLF.
     */
    String xmlOutputBuilderForIsComposing() {
        SLogger.dbg(TAG, mSlotId, "xmlOutputBuilderForIsComposing");
        String contentType = ContentType.APPLICATION_IM_ISCOMPOSING_XML.getContentTypeString();
        RcsDateTime dateTime = new RcsDateTime();
        String outputXml = "From: "
                + mParent.mSelfUri
                + "\r\n"
                + "To: "
                + "<sip:anonymous@anonymous.invalid>"
                + "\r\n"
                + "DateTime: "
                + dateTime.getMsrpFormatDateTime()
                + "\r\n"
                + "\r\n"
                + "Content-Type"
                + ": "
                + contentType
                + "\r\n"
                + "\r\n"
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "\r\n"
                + "<isComposing xmlns=\"urn:ietf:params:xml:ns:im-iscomposing\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "\r\n"
                + MsrpUtil.makeOpenTag("state")
                + mParent.mComposingState
                + MsrpUtil.makeCloseTag("state")
                + "\r\n"
                + MsrpUtil.makeOpenTag("contenttype")
                + mParent.mComposingContentType.getContentTypeString()
                + MsrpUtil.makeCloseTag("contenttype")
                + "\r\n"
                + MsrpUtil.makeOpenTag("refresh")
                + mParent.mRefresh
                + MsrpUtil.makeCloseTag("refresh")
                + "\r\n"
                + "</isComposing>"
                + "\r\n";
        return outputXml;
    }

    /**
     * Builds two parts under the given boundary: the current mData as the GSDM document, then
     * mIcon as a JPEG part with icon disposition, binary encoding, mIconContentId and its byte
     * length, and finally the closing boundary. mIcon must be non-null. Text is converted with the
     * platform default charset in both directions.
     */
    byte[] buildMultipartGsdmData(String boundary) {
        SLogger.dbg(TAG, mSlotId, "buildMultipartGsdmData");
        String document = new String(mParent.mData);
        StringBuilder gsdmHeader = new StringBuilder(
                ("--" + boundary)
                        .concat("\r\n")
                        .concat("Content-Type")
                        .concat(": ")
                        .concat(ContentType.GSDM.getContentTypeString())
                        .concat("\r\n" + "\r\n")
        );
        gsdmHeader.append(document).append("\r\n" + "\r\n");
        StringBuilder imageHeader = new StringBuilder(
                ("--" + boundary)
                        .concat("\r\n")
                        .concat("Content-Type")
                        .concat(": ")
                        .concat(ContentType.IMAGE_JPEG.getContentTypeString())
                        .concat("\r\n"
                                + "Content-Disposition: icon"
                                + "\r\n"
                                + "Content-Transfer-Encoding: binary"
                                + "\r\n"
                                + "Content-Id: ")
        );
        imageHeader.append(mParent.mIconContentId)
                .append("\r\n" + "Content-Length: ")
                .append(mParent.mIcon.length).append("\r\n" + "\r\n");
        String closingBoundary = "\r\n".concat("--").concat
                (boundary).concat("--").concat("\r\n");

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // ByteArrayOutputStream does not fail on these writes; the catch exists only because the
        // inherited write declares IOException.
        try {
            buffer.write(gsdmHeader.toString().getBytes());
            buffer.write(imageHeader.toString().getBytes());
            buffer.write(mParent.mIcon);
            buffer.write(closingBoundary.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    /**
     * Hex form of the low 64 bits of a random UUID without leading zeros, so 1 to 16 characters
     * long; each id is logged.
     */
    String generateId(int slotId) {
        String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + id);
        return id;
    }
}
