/*
 * Builds the text sections of CPIM-wrapped MSRP messages from the state of a parent
 * MsrpCpimMessage, which the helper reads but never changes. buildCpimRequest writes the header
 * block for an outgoing chat message, adding namespace headers for multipart content, for one
 * operator case, and for IMDN requests as the parent's bitmask dictates. buildCpimResponse writes
 * a delivery or display report: CPIM headers, then MIME content headers, then an XML body obtained
 * from the parent. xmlOutputBuilder produces that kind of IMDN XML document from the parent's
 * report message. Every line is terminated with CRLF.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class MsrpCpimMessageBuildHelper {

    private static final String TAG = "[CONN][MSRP]";

    Context mContext = null;

    int mSlotId = 0;

    /**
     * Source of every value written; it must be non-null before any build method runs, since each
     * one dereferences it without a check.
     */
    MsrpCpimMessage mParent = null;

    public MsrpCpimMessageBuildHelper(Context context, int slotId, MsrpCpimMessage parent) {

        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }


    /**
     * Header order is From, a fixed anonymous To, DateTime, then the optional groups; the final
     * bare CRLF is the blank line that ends the header block.
     */
    public String buildCpimRequest() {

        SLogger.dbg(TAG, mSlotId, "buildCpimRequest");

        StringBuilder strCpimRequest = new StringBuilder();

        strCpimRequest.append("From: ");
        strCpimRequest.append(mParent.mSelfUri);

        strCpimRequest.append("\r\nTo: <sip:anonymous@anonymous.invalid>\r\n");
        strCpimRequest.append("DateTime: ");
        appendDateTime(strCpimRequest);
        strCpimRequest.append("\r\n");

        // Matches only when the parent's content type string equals the multipart/related string
        // exactly, because equals is used; a value carrying extra parameters would not match.
        if (isMultipartGsdm()) {
            SLogger.dbg(TAG, mSlotId, "Multipart GSDM");
            strCpimRequest.append("NS: cpm <http://www.openmobilealliance.org/cpm/cpim>\r\n");
            strCpimRequest.append("cpm.Payload-Type: " + ContentType.GSDM.getContentTypeString() + "; " + ContentType.IMAGE_JPEG.getContentTypeString() + "\r\n");
        }


        // Applies only when the operator check matches this slot and the parent is not on VoWiFi
        // (see isAttSimCard); otherwise neither the namespace nor the PANI header is written.
        if (isAttSimCard()) {
            SLogger.dbg(TAG, mSlotId, "buildCpimRequest, is ATT sim card");
            strCpimRequest.append("NS: MyFeatures <mailto:RCSFeatures@att.com>\r\n");
            strCpimRequest.append(MsrpUtil.getPANIHeader(mContext, mSlotId));
            strCpimRequest.append("\r\n");
        }

        // A null bitmask means no IMDN headers are written at all.
        if (mParent.mBitMask != null) {
            SLogger.dbg(TAG, mSlotId, "buildCpimRequest, bitmask not null");
            if (mParent.mBitMask.contains(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)
                    || mParent.mBitMask.contains(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD)) {

                SLogger.dbg(TAG, mSlotId, "buildCpimRequest: requesting IMDN");

                /* requesting IMDN messages */

                strCpimRequest
                        .append("NS: imdn <urn:ietf:params:imdn>\r\n"
                                + "imdn.Message-ID: "
                                + mParent.mImdnMessageID
                                + "\r\n"
                                + "imdn.Disposition-Notification: ");
                // The value is chosen from the two flags. For example, both set gives
                // "positive-delivery, display" and only display gives "display"; the outer
                // contains() check ensures at least one branch is taken.
                if (mParent.mBitMask.getChatBitMaskField(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)
                        && mParent.mBitMask.getChatBitMaskField(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD)) {
                    strCpimRequest.append("positive-delivery, display");
                } else if (mParent.mBitMask.getChatBitMaskField(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
                    strCpimRequest.append("positive-delivery");
                } else if (mParent.mBitMask.getChatBitMaskField(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD)) {
                    strCpimRequest.append("display");
                }
                strCpimRequest.append("\r\n");
            }
        }

        strCpimRequest.append("\r\n");

        return strCpimRequest.toString();
    }


    /**
     * Each request creates its own RcsDateTime rather than using one stored on the parent.
     */
    private void appendDateTime(StringBuilder strCpimRequest) {
        RcsDateTime rcsDateTime = new RcsDateTime();
        strCpimRequest.append(rcsDateTime.getMsrpFormatDateTime());
    }

    private boolean isMultipartGsdm() {
        return mParent.mContentType != null && mParent.mContentType.equals(ContentType.MULTIPART_RELATED.getContentTypeString());
    }

    /**
     * Both conditions must hold; failing either one drops the operator-specific headers from the
     * request.
     */
    private boolean isAttSimCard() {
        return Operators.isMatched(mContext, mSlotId, Operators.ATT) && !mParent.isVoWifi();
    }

    /**
     * Message-ID comes first here, before From and To. The blank line after To separates the CPIM
     * headers from the MIME headers, and the second blank line separates those from the XML body.
     * If the parent returns null XML, the result ends right after that blank line with no body.
     */
    public String buildCpimResponse() {

        SLogger.dbg(TAG, mSlotId, "buildCpimResponse");

        StringBuilder strCpimResponse = new StringBuilder();
        strCpimResponse.append("NS: imdn <urn:ietf:params:imdn>\r\n"
                + "imdn.Message-ID: ");
        strCpimResponse.append(mParent.mImdnMessageID);

        strCpimResponse.append("\r\n"
                + "From: ");
        strCpimResponse.append(mParent.mSelfUri);

        strCpimResponse.append("\r\n"
                + "To: <sip:anonymous@anonymous.invalid>\r\n"
                + "\r\n"
                + "Content-type: ");

        strCpimResponse.append(ContentType.MESSAGE_IMDN_XML.getContentTypeString());

        strCpimResponse.append("\r\n"
                + "Content-Disposition: notification\r\n"
                + "\r\n");

        String xmlOutput = mParent.xmlOutputBuilder();

        if (xmlOutput != null) {
            SLogger.dbg(TAG, mSlotId, "buildCpimResponse, xmlOutput not null");
            strCpimResponse.append(xmlOutput);
        }

        return strCpimResponse.toString();
    }



    /**
     * Returns null when the parent has no report message. Otherwise it writes message-id and
     * datetime, then a status element chosen by disposition type. Any other disposition type
     * yields an imdn element with only those two children.
     */
    public String xmlOutputBuilder() {

        SLogger.dbg(TAG, mSlotId, "xmlOutputBuilder");

        if (mParent.mImdnReportMsg == null) {
            return null;
        }

        StringBuilder imdnXml = new StringBuilder();

        /*----------- imdn Body ------------*/

        imdnXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
                + "<imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">\r\n");

        String imdnId = mParent.mImdnReportMsg.getImdnMessageId();

        String messageId = mParent.mImdnReportMsg.getMessageId();
        SLogger.dbg(TAG, mSlotId, "xmlOutputBuilder, message id: " + messageId +
                ", imdn id: " + imdnId);

        // Falls back to the report's message id. If both are null, StringBuilder appends the
        // literal text "null".
        if (imdnId == null) {
            SLogger.dbg(TAG, mSlotId, "IMDN is null so use messageId instead: " + messageId);
            imdnId = messageId;
        }

        imdnXml.append(MsrpUtil.makeOpenTag("message-id"));
        imdnXml.append(imdnId);
        imdnXml.append(MsrpUtil.makeCloseTag("message-id"));
        imdnXml.append("\r\n");
        imdnXml.append(MsrpUtil.makeOpenTag("datetime"));
        // The report's date time is dereferenced without a check, so it must be set whenever a
        // report message exists.
        imdnXml.append(mParent.mImdnReportMsg.getDateTime().getMsrpFormatDateTime());
        imdnXml.append(MsrpUtil.makeCloseTag("datetime"));
        imdnXml.append("\r\n");

        if (mParent.mImdnReportMsg.getDispositionType() == DispositionType.DELIVERY_NOTIFICATION) {
            SLogger.dbg(TAG, mSlotId, "xmlOutputBuilder, DELIVERY NOTIFICATION");
            imdnXml.append(MsrpUtil.makeOpenTag("delivery-notification"));
            imdnXml.append("\r\n");
            addLine(imdnXml, "status");
            imdnXml.append("<delivered/>\r\n");
            imdnXml.append(MsrpUtil.makeCloseTag("status"));
            imdnXml.append("\r\n");
            imdnXml.append(MsrpUtil.makeCloseTag("delivery-notification"));
            imdnXml.append("\r\n");
        } else if (mParent.mImdnReportMsg.getDispositionType() == DispositionType.DISPLAY_NOTIFICATION) {
            SLogger.dbg(TAG, mSlotId, "xmlOutputBuilder, DISPLAY NOTIFICATION");
            imdnXml.append(MsrpUtil.makeOpenTag("display-notification"));
            imdnXml.append("\r\n");
            addLine(imdnXml, "status");
            imdnXml.append("<displayed/>\r\n");
            imdnXml.append(MsrpUtil.makeCloseTag("status"));
            imdnXml.append("\r\n");
            imdnXml.append(MsrpUtil.makeCloseTag("display-notification"));
            imdnXml.append("\r\n");
        }
        imdnXml.append("</imdn>\r\n");

        return imdnXml.toString();
    }

    /**
     * Writes only the opening tag and a newline; the caller must append the matching close tag, as
     * both status branches do.
     */
    private void addLine(StringBuilder builder, String tag) {
        builder.append(MsrpUtil.makeOpenTag(tag));
        builder.append("\r\n");
    }

}
