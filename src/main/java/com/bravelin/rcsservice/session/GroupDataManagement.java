/*
 * Builds and caches the XML body of a group-data management request for a group chat. The request
 * is one of three kinds: role move, subject set or delete, or icon set or delete, chosen by the
 * type set before the first getXmlMessage call. Package-private setters fill the request fields.
 * getXmlMessage builds the document on its first successful call and returns the cached string
 * after that, so setter calls made later do not change it. Each builder wraps its request element
 * in the shared header and footer, which carry a random request id fixed at construction. Building
 * an icon SET request also creates the content id that getIconContentId returns.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.interfaces.session.IGroupDataManagement;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GroupDataManagement implements IGroupDataManagement {

    private static final String TAG = "[SESS]";

    private GroupChatOperation mSubjectOperation = null;
    private GroupChatOperation mIconOperation = null;
    private final GroupChatOperation mAdminOperation = null;

    private Type mType = null;
    private String mSubject = null;
    private GroupChatIcon mIcon = null;
    private String mRoleName = null;
    private String mIconContentId = null;
    private String mContactUri = null;
    /**
     * Cache for getXmlMessage. It stays null until a build succeeds, so a failed build (null
     * result) is retried on the next call.
     */
    private String xmlMessage = null;
    private String mMessageId = null;

    /**
     * Random id written as the id attribute of every request this instance builds, and returned
     * unchanged by getRequestId.
     */
    private final BigInteger mRequestId;
    private final int mSlotId;

    private static final String GSDM_NAMESPACE = "urn:oma:xml:cpm:groupdata:1.0";
    private static final String GSDM_TAG_CPM_GM = "cpm-group-management";
    private static final String GSDM_TAG_GROUP_DATA = "group-data";
    private static final String GSDM_TAG_REQUEST = "request";
    private static final String GSDM_TAG_RESPONSE = "response";
    private static final String GSDM_TAG_ACTION = "action";
    private static final String GSDM_TAG_SUBJECT = "subject";
    private static final String GSDM_TAG_DATA = "data";
    private static final String GSDM_TAG_RESPONSE_TEXT = "response-text";
    private static final String GSDM_TAG_RESPONSE_CODE = "response-code";
    private static final String GSDM_TAG_ICON = "icon";
    private static final String GSDM_TAG_FILE_INFO = "file-info";
    private static final String GSDM_TAG_ROLE = "user-role";
    private static final String GSDM_TAG_PARTICIPANT = "participant";

    private static final String GSDM_ATTR_TARGET = "target";
    private static final String GSDM_ATTR_ID = "id";

    private static final String GSDM_VAL_SET = "set";
    private static final String GSDM_VAL_DELETE = "delete";
    private static final String GSDM_VAL_MOVE = "move";

    private static final String GSDM_VAL_SUBJECT = "subject";
    private static final String GSDM_VAL_ICON = "icon";
    private static final String GSDM_VAL_ROLE = "role";

    GroupDataManagement(Context context, int slotId) {
        mSlotId = slotId;
        // new BigInteger(31, rnd) yields a value from 0 to 2^31 - 1, so the id is never negative
        // and fits in an int; for example 1073741824 is possible, but 2147483648 is not.
        mRequestId = new BigInteger(31, new Random());
    }

    @Override
    public String getXmlMessage() {
        // mType must be set before the first call: a switch on a null enum throws
        // NullPointerException. Once a non-null string is cached, later changes to type, subject,
        // icon or operations are ignored.
        String result = xmlMessage;
        if (result == null) {
            result = buildXmlMessage();
            xmlMessage = result;
        }
        return result;

    }

    private String buildXmlMessage() {
        // NONE_CHANGE has no builder, so it reaches the default branch, is logged, and yields
        // null.
        switch (mType) {
            case ADMIN_CHANGE:
                return buildXmlRoleMoveMessage();
            case SUBJECT_CHANGE:
                return buildXmlSubjectChangeMessage();
            case ICON_CHANGE:
                return buildXmlIconChangeMessage();
            default:
                SLogger.err(TAG, mSlotId, "Undefined GSDM message type", LoggerTopic.MODULE);
                return null;
        }
    }

    /**
     * Writes a request with target=subject. SET adds action "set" plus data/subject holding
     * mSubject. DELETE adds only action "delete". Any other operation, including null, produces a
     * request with no action.
     */
    private String buildXmlSubjectChangeMessage() {
        SLogger.info(TAG, mSlotId, "buildXmlSubjectChangeMessage", LoggerTopic.MODULE);
        StringWriter result = new StringWriter();
        XmlSerializer xmlSerializer;
        try {
            xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(result);
            addXmlHeader(xmlSerializer, GSDM_NAMESPACE);

            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_REQUEST);
            xmlSerializer.attribute(null, GSDM_ATTR_TARGET, GSDM_VAL_SUBJECT);
            if (mSubjectOperation == GroupChatOperation.SET) {
                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
                xmlSerializer.text(GSDM_VAL_SET);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);

                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_DATA);
                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_SUBJECT);
                xmlSerializer.text(mSubject);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_SUBJECT);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_DATA);
            }
            if (mSubjectOperation == GroupChatOperation.DELETE) {
                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
                xmlSerializer.text(GSDM_VAL_DELETE);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
            }
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_REQUEST);
            addXmlFooter(xmlSerializer, GSDM_NAMESPACE);
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Failed to serialize GSDM request", e);
            return null;
        }
        return result.toString();
    }

    /**
     * Same layout as the subject request, with target=icon. For SET, the data holds icon/file-info
     * with a content id instead of the icon bytes, which getIconData supplies separately.
     */
    private String buildXmlIconChangeMessage() {
        SLogger.info(TAG, mSlotId, "buildXmlIconChangeMessage", LoggerTopic.MODULE);
        StringWriter result = new StringWriter();
        XmlSerializer xmlSerializer;
        try {
            xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(result);
            addXmlHeader(xmlSerializer, GSDM_NAMESPACE);

            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_REQUEST);
            xmlSerializer.attribute(null, GSDM_ATTR_TARGET, GSDM_VAL_ICON);

            if (mIconOperation == GroupChatOperation.SET) {
                // A new content id is generated and stored on every SET build, so getIconContentId
                // matches the file-info text of the XML just built. Its form is up to 16 hex
                // digits, then "@", then the slot's domain.
                mIconContentId = generateIconContentId();
                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
                xmlSerializer.text(GSDM_VAL_SET);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);


                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_DATA);
                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ICON);

                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_FILE_INFO);
                xmlSerializer.text(mIconContentId);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_FILE_INFO);

                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ICON);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_DATA);
            }
            if (mIconOperation == GroupChatOperation.DELETE) {
                xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
                xmlSerializer.text(GSDM_VAL_DELETE);
                xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
            }
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_REQUEST);
            addXmlFooter(xmlSerializer, GSDM_NAMESPACE);
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Failed to serialize GSDM request", e);
            return null;
        }
        return result.toString();
    }

    /**
     * Unlike the other builders, this one reads no operation field. It always writes action
     * "move", and its data holds user-role set to mRoleName and participant set to mContactUri.
     */
    private String buildXmlRoleMoveMessage() {
        SLogger.info(TAG, mSlotId, "Build Group Data Management XML", LoggerTopic.MODULE);
        StringWriter result = new StringWriter();
        XmlSerializer xmlSerializer;
        try {
            xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(result);
            addXmlHeader(xmlSerializer, GSDM_NAMESPACE);
            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_REQUEST);
            xmlSerializer.attribute(null, GSDM_ATTR_TARGET,
                    GSDM_VAL_ROLE);
            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
            xmlSerializer.text(GSDM_VAL_MOVE);
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ACTION);
            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_DATA);
            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_ROLE);
            xmlSerializer.text(mRoleName);
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_ROLE);
            xmlSerializer.startTag(GSDM_NAMESPACE, GSDM_TAG_PARTICIPANT);
            xmlSerializer.text(mContactUri);
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_PARTICIPANT);
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_DATA);
            xmlSerializer.endTag(GSDM_NAMESPACE, GSDM_TAG_REQUEST);
            addXmlFooter(xmlSerializer, GSDM_NAMESPACE);
        } catch (Exception e) {
            SLogger.err(TAG, mSlotId, "Failed to serialize GSDM request", e);
            return null;
        }
        return result.toString();
    }

    /**
     * Opens the document as UTF-8 and turns on indented output. It binds the namespace to the
     * empty prefix, so elements are written without a prefix. It then opens cpm-group-management
     * with the request id, and group-data inside it. Every builder must call addXmlFooter
     * afterwards to close both elements in reverse order before endDocument.
     */
    private void addXmlHeader(XmlSerializer serializer, String namespace) throws IOException {
        serializer.startDocument(StandardCharsets.UTF_8.name(), null);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.setPrefix("", namespace);
        serializer.startTag(namespace, GSDM_TAG_CPM_GM);
        serializer.attribute(null, GSDM_ATTR_ID, mRequestId.toString());
        serializer.startTag(namespace, GSDM_TAG_GROUP_DATA);
    }

    private void addXmlFooter(XmlSerializer serializer, String namespace) throws IOException {
        serializer.endTag(namespace, GSDM_TAG_GROUP_DATA);
        serializer.endTag(namespace, GSDM_TAG_CPM_GM);
        serializer.endDocument();
    }

    @Override
    public byte[] getIconData() {
        // Null when no icon was given through setIconFile.
        if (mIcon != null) {
            return mIcon.getIconData();
        }
        return null;
    }

    @Override
    public String getIconContentId() {
        // Null until an icon SET request has been built by getXmlMessage, so call that first.
        return mIconContentId;
    }

    void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    void setIconFile(GroupChatIcon icon) {
        mIcon = icon;
    }

    void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    void setContactUri(String contactUri) {
        mContactUri = contactUri;
    }

    void setType(Type type) {
        mType = type;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public BigInteger getRequestId() {
        return mRequestId;
    }

    @Override
    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    void setSubjectOperation(GroupChatOperation subjectOperation) {
        mSubjectOperation = subjectOperation;
    }

    void setIconOperation(GroupChatOperation iconOperation) {
        mIconOperation = iconOperation;
    }

    /**
     * Combines a random local part with the domain from the telephony subscription profile of this
     * slot, giving localpart@domain.
     */
    private String generateIconContentId() {
        String domain = TelephonyProxy.get().getReceivable()
                .getTelephonySubscriptionProfile(mSlotId).getDomain();
        String iconId = generateId(mSlotId);
        return iconId + "@" + domain;
    }

    /**
     * Uses only the low 64 bits of a random UUID. Long.toHexString prints them as unsigned hex
     * without leading zeros, so the length ranges from 1 to 16 characters. For example, bits with
     * value 255 give "ff", and any negative value gives exactly 16 digits.
     */
    String generateId(int slotId) {
        UUID uuid = UUID.randomUUID();
        long localId = uuid.getLeastSignificantBits();
        String result = Long.toHexString(localId);
        SLogger.dbg(TAG, slotId, "Generated ID: " + result, LoggerTopic.MODULE);
        return result;
    }

    /**
     * getXmlMessage builds nothing for NONE_CHANGE and returns null.
     */
    public enum Type {
        ADMIN_CHANGE, SUBJECT_CHANGE, ICON_CHANGE, NONE_CHANGE,
    }

    /**
     * Holds a request id, a response code and a response text in public mutable fields.
     */
    public static class Response {

        public BigInteger id;
        public int responseCode;
        public String responseText;

        public Response(BigInteger requestId, int responseCode,
                                           String responseText) {
            this.id = requestId;
            this.responseCode = responseCode;
            this.responseText = responseText;
        }

        /**
         * Default values: id 0, responseCode -1 and a null responseText.
         */
        public Response() {
            id = new BigInteger("0");
            responseCode = -1;
        }
    }
}
