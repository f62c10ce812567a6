/*
 * Holds the state of one chat message for a SIM slot. It starts from defaults set at construction:
 * notification flags, SENDING status, a random message id, a creation time of now, zeroed
 * sent/displayed/delivered times, unread status and unspecified reason codes. One of the populate
 * methods then fills in the session, mode, content, conversation and participants, and each one
 * derives a contribution id from the conversation id. For location sharing,
 * populateGeoLocationData builds a GeolocInfo, encodes it as XML into the content and delegates to
 * populateMessageData; getGeolocFile and getSMSFallbackText later read that state back. The
 * getters and setters store and return fields without any checks.
 */
package com.bravelin.rcsservice.chat.chatmessage;

import android.content.Context;

import com.garvivan.services.rcs.Geoloc;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.geolocation.GeolocInfo;
import com.bravelin.rcsservice.geolocation.GeolocInfoEncoder;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class MessageDataBuilder {

    /**
     * Log tag passed to every SLogger call in the class.
     */
    private static final String TAG = "[CHAT][MESG]";
    /**
     * Used to look up the chat configuration (own contact URI) and the cache directory.
     * getGeolocFile checks it for null before use.
     */
    private final Context mContext;
    private final int mSlotId;
    /**
     * Set only by the populate methods or left at the int default of 0.
     */
    private int        mSessionId;

    /**
     * Defaults to display- and delivery-notification-required. The chatbot and geolocation
     * populate methods add flags to this object, and setChatBitMask replaces it wholesale,
     * dropping every flag set so far.
     */
    private ChatBitMask           mChatBitMask;
    private ChatMode              mMessageMode;
    private MessageContent        mMessageContent;
    /**
     * A random hex id from construction. populateHttpMessageData or setMessageId can replace it.
     * populateGeoLocationData copies its value at call time into the GeolocInfo id.
     */
    private String                mMessageId;
    private String                mConversationId;
    /**
     * Derived from mConversationId by generateContributionId. It stays null when the conversation
     * id is null.
     */
    private String                mContributionId;
    /**
     * Creation time, taken when the builder is constructed.
     */
    private RcsDateTime           mTimestamp;
    /**
     * The sent, displayed and delivered times hold RcsDateTime(0L) until a setter replaces them.
     */
    private RcsDateTime           mTimestampSent;
    private RcsDateTime           mTimestampDisplayed;
    private RcsDateTime           mTimestampDelivered;
    private IParticipantList      mParticipantList;
    private IShannonContactId     mContact;
    private String                mDisplayName;
    private Direction             mDirection;
    private MessageReadStatus     mReadStatus;
    /**
     * Null until populateGeoLocationData or setGeolocInfo runs. buildGeoInfoDocument and
     * getSMSFallbackText log an error and return null while it is null.
     */
    private GeolocInfo            mGeolocInfo;
    private ReasonCode            mReasonCode;
    private ExtReasonCode         mReasonCodeExt;
    private Status                mMessageStatus;
    private boolean               mExpiredDelivery;

    public MessageDataBuilder(Context context, int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mContext = context;
        mSlotId = slotId;
        // Defaults are prepared here, so the defaulted getters return non-null values before any
        // populate call.
        prepareDefaultData();
    }

    private void prepareDefaultData() {
        mChatBitMask = new ChatBitMask(mSlotId);
        mChatBitMask.setChatBitMask(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);
        mChatBitMask.setChatBitMask(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
        mMessageStatus = Status.SENDING;
        // Each builder gets a fresh random id, even if a caller later overwrites it.
        mMessageId = generateId(mSlotId);
        mTimestamp = new RcsDateTime();
        mTimestampSent = new RcsDateTime(0L);
        mTimestampDisplayed = new RcsDateTime(0L);
        mTimestampDelivered = new RcsDateTime(0L);
        mReadStatus = MessageReadStatus.UNREAD;
        mReasonCode = ReasonCode.UNSPECIFIED;
        mReasonCodeExt = ExtReasonCode.UNSPECIFIED;
        mExpiredDelivery = false;
    }

    /**
     * Leaves the bit mask, message id, status and timestamps as they are, and fills only the
     * per-conversation fields.
     */
    public void populateMessageData(int sessionId, ChatMode messageMode,
            MessageContent messageContent, String conversationId,
            IParticipantList participantList, Direction direction) {
        SLogger.dbg(TAG, mSlotId, "populateMessageData");
        mSessionId = sessionId;
        mMessageMode = messageMode;
        mMessageContent = messageContent;
        mConversationId = conversationId;
        // Must follow the assignment of mConversationId, because the contribution id is derived
        // from it.
        mContributionId = generateContributionId(mSlotId, mConversationId);
        mParticipantList = participantList;
        mDirection = direction;
    }

    /**
     * Same as populateMessageData, plus the ONE_ONE_CHATBOT flag on the current mask. The flag
     * stays set if another populate method is called afterwards.
     */
    public void populateChatbotMessageData(int sessionId, ChatMode messageMode,
            MessageContent messageContent, String conversationId,
            IParticipantList participantList, Direction direction) {
        SLogger.dbg(TAG, mSlotId, "populateChatbotMessageData");
        mChatBitMask.setChatBitMask(ChatBitMaskFlag.ONE_ONE_CHATBOT);
        mSessionId = sessionId;
        mMessageMode = messageMode;
        mMessageContent = messageContent;
        mConversationId = conversationId;
        mContributionId = generateContributionId(mSlotId, mConversationId);
        mParticipantList = participantList;
        mDirection = direction;
    }

    /**
     * Unlike the other populate methods, this one replaces the generated message id with the
     * caller's. It also wraps the file-upload XML body as FT_HTTP content with no encoding.
     */
    public void populateHttpMessageData(int sessionId, ChatMode messageMode, String messageId,
            String fileUploadXmlBody, String conversationId, IParticipantList participantList,
            Direction direction) {
        SLogger.dbg(TAG, mSlotId, "populateHttpMessageData");
        mSessionId = sessionId;
        mMessageMode = messageMode;
        mMessageId = messageId;
        mConversationId = conversationId;
        mContributionId = generateContributionId(mSlotId, mConversationId);
        mParticipantList = participantList;
        mDirection = direction;
        mMessageContent = new MessageContent(mSlotId, fileUploadXmlBody, ContentType.FT_HTTP, EncodingType.NONE,
                MimeType.FTHTTP_MESSAGE);
    }

    /**
     * Order matters here. mGeolocInfo must exist before buildGeoInfoDocument runs, and its id is
     * taken from mMessageId now, so a later setMessageId does not reach the GeolocInfo.
     */
    public void populateGeoLocationData(Geoloc geoloc, int sessionId, String conversationId,
            IParticipantList participantList) {
        SLogger.dbg(TAG, mSlotId, "populateGeoLocationData");
        // The sender URI in the location info is this slot's own contact URI from the chat
        // configuration.
        String contactUri = IChatConfiguration.getInstance(mContext, mSlotId).getMyContactUri();
        // The Geoloc expiration feeds the constructor and is also set as both place-type-until and
        // time-offset-until.
        long placeTypeUntil = geoloc.getExpiration();
        mGeolocInfo = new GeolocInfo(contactUri, geoloc.getLabel(), geoloc.getLatitude(),
                geoloc.getLongitude(), geoloc.getAccuracy(), placeTypeUntil);
        mGeolocInfo.setID(mMessageId);
        mGeolocInfo.setPlaceTypeUntil(placeTypeUntil);
        mGeolocInfo.setTimeOffsetUntil(placeTypeUntil);
        mChatBitMask.setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);

        // The message text is empty and the serialized location XML is passed as a separate
        // argument. If encoding fails, that argument is null.
        MessageContent messageContent = new MessageContent(mSlotId, "", ContentType.RICH_TEXT,
                EncodingType.NONE, MimeType.GEOLOC_MESSAGE, buildGeoInfoDocument(2));
        // Always session mode and outgoing direction. The contribution id is derived inside
        // populateMessageData.
        this.populateMessageData(sessionId, ChatMode.SESSION_MODE, messageContent, conversationId,
                participantList, Direction.OUTGOING);
    }

    public int getSessionId() {
        return mSessionId;
    }

    /**
     * Replaces the whole mask, so the default notification flags survive only if the new mask has
     * them.
     */
    public void setChatBitMask(ChatBitMask chatBitMask) {
        mChatBitMask = chatBitMask;
    }

    public ChatBitMask getChatBitMask() {
        return mChatBitMask;
    }

    public void setMessageMode(ChatMode mode) {
        mMessageMode = mode;
    }

    public ChatMode getMessageMode() {
        return mMessageMode;
    }

    public void setMessageContent(MessageContent content) {
        mMessageContent = content;
    }

    public MessageContent getMessageContent() {
        return mMessageContent;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String id) {
        mMessageId = id;
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public void setContributionId(String id) {
        mContributionId = id;
    }

    public String getContributionId() {
        return mContributionId;
    }

    public void setTimestamp(RcsDateTime timestamp) {
        mTimestamp = timestamp;
    }

    public RcsDateTime getTimestamp() {
        return mTimestamp;
    }

    public void setTimestampSent(RcsDateTime timestampSent) {
        mTimestampSent = timestampSent;
    }

    public RcsDateTime getTimestampSent() {
        return mTimestampSent;
    }

    public void setTimestampDisplayed(RcsDateTime timestampDisplayed) {
        mTimestampDisplayed = timestampDisplayed;
    }

    public RcsDateTime getTimestampDisplayed() {
        return mTimestampDisplayed;
    }

    public void setTimestampDelivered(RcsDateTime timestampDelivered) {
        mTimestampDelivered = timestampDelivered;
    }

    public RcsDateTime getTimestampDelivered() {
        return mTimestampDelivered;
    }

    public void setParticipantList(IParticipantList participants) {
        mParticipantList = participants;
    }

    public IParticipantList getParticipantList() {
        return mParticipantList;
    }

    public void setContactId(IShannonContactId contact) {
        mContact = contact;
    }

    public IShannonContactId getContactId() {
        return mContact;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void setReadStatus(MessageReadStatus status) {
        mReadStatus = status;
    }

    public MessageReadStatus getReadStatus() {
        return mReadStatus;
    }

    public void setGsmaReasonCode(ReasonCode code) {
        mReasonCode = code;
    }

    public ReasonCode getGsmaReasonCode() {
        return mReasonCode;
    }

    public void setGsmaReasonCodeExt(ExtReasonCode reasonCodeExt) {
        mReasonCodeExt = reasonCodeExt;
    }

    public ExtReasonCode getGsmaReasonCodeExt() {
        return mReasonCodeExt;
    }

    public void setGsmaMessageStatus(Status status) {
        mMessageStatus = status;
    }

    public Status getGsmaMessageStatus() {
        return mMessageStatus;
    }

    public void setExpiredDelivery(boolean expiredDelivery) {
        mExpiredDelivery = expiredDelivery;
    }

    public boolean getExpiredDelivery() {
        return mExpiredDelivery;
    }

    /**
     * Encodes mGeolocInfo into a DOM document and serializes it to XML text. It returns null when
     * there is no info, when the encoder returns null, or when serialization throws (the stack
     * trace is printed and nothing is rethrown).
     */
    private String buildGeoInfoDocument(int encoding) {
        SLogger.dbg(TAG, mSlotId, "buildGeoInfoDocument");
        String geolocationInfoString = null;
        if (mGeolocInfo == null) {
            SLogger.err(TAG, mSlotId, "Error! mGeolocInfo is null");
        } else {
            GeolocInfoEncoder geolocInfoEncoder = new GeolocInfoEncoder();
            Document geolocationInfoDocument = geolocInfoEncoder.encode(mGeolocInfo, encoding);
            if (geolocationInfoDocument != null) {
                try {
                    StringWriter writer = new StringWriter();
                    // A transformer created with no stylesheet copies the DOM unchanged into the
                    // writer as XML text.
                    TransformerFactory.newInstance().newTransformer().transform(
                            new DOMSource(geolocationInfoDocument),
                            new StreamResult(writer));
                    geolocationInfoString = writer.toString();
                } catch (TransformerFactoryConfigurationError
                        | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }

        return geolocationInfoString;
    }

    /**
     * Writes the content's geo data into a new temp file "geoloc….xml" in the cache directory. It
     * returns null if the context is null or the temp file cannot be created. If the write fails,
     * the created file is still returned, possibly empty. mMessageContent must already be
     * populated.
     */
    public File getGeolocFile() {
        if (mContext == null) {
            SLogger.dbg(TAG, -1, "Context is not ready");
            return null;
        }
        File file = null;
        String geolocXmlFilePath = null;
        FileOutputStream fos = null;

        try {
            // createTempFile picks a unique name, so repeated calls never overwrite an earlier
            // file.
            file = File.createTempFile("geoloc", ".xml", mContext.getCacheDir());
            geolocXmlFilePath = file.getAbsolutePath();
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }

        if (geolocXmlFilePath != null) {
            try {
                // append=false truncates the file before writing.
                fos = new FileOutputStream(geolocXmlFilePath, false);
                // getBytes() uses the platform default charset.
                fos.write(mMessageContent.getGeoData().getBytes());
                fos.flush();
            } catch (SecurityException | IOException e) {
                e.printStackTrace();
            } finally {
                // Closing happens in finally, so the stream is released whether or not the write
                // succeeded.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        SLogger.dbg(TAG, mSlotId, "getGeolocFilePath: " + geolocXmlFilePath);
        if (geolocXmlFilePath != null) {
            // Rebuilds a File for the same absolute path as the created temp file.
            file = new File(geolocXmlFilePath);
        }

        return file;
    }

    /**
     * Returns the encoder's text form of the location, or null when no GeolocInfo has been set.
     */
    public String getSMSFallbackText() {
        String geoSms = null;
        if (mGeolocInfo == null) {
            SLogger.err(TAG, mSlotId, "Error! mGeolocInfo is null");
        } else {
            GeolocInfoEncoder geolocInfoEncoder = new GeolocInfoEncoder();
            geoSms = geolocInfoEncoder.encodeGeoSMS(mGeolocInfo);
        }
        return geoSms;
    }

    /**
     * Long.toHexString treats the 64 low UUID bits as unsigned and drops leading zeros. The id is
     * therefore up to 16 lowercase hex characters, and shorter when the top nibbles are zero.
     */
    String generateId(int slotId) {
        String messageId = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + messageId);
        return messageId;
    }

    public GeolocInfo getGeolocInfo() {
        SLogger.dbg(TAG, mSlotId, "getGeolocInfo");
        return mGeolocInfo;
    }

    /**
     * Stores the info and returns the same reference, so a caller can chain on it.
     */
    public GeolocInfo setGeolocInfo(GeolocInfo info) {
        SLogger.dbg(TAG, mSlotId, "getGeolocInfo" + info);
        mGeolocInfo = info;
        return mGeolocInfo;
    }

    // Conversation ID without its last four characters, followed by four random UUID characters
    String generateContributionId(int slotId, String conversationId) {
        // Example: conversation id "abcdefgh1234" gives head "abcdefgh". The tail is the first
        // four hex characters of a random UUID string, such as "3f2a", giving "abcdefgh3f2a",
        // which is the same length as the input. An id shorter than four characters makes
        // substring throw StringIndexOutOfBoundsException, and an id of exactly four gives only
        // the four random characters.
        String contributionId = null;
        if (conversationId == null) {
            SLogger.err(TAG, slotId, "ConversationId parameter is invalid. "
                    + "Unable to generate ContributionId.");
        } else {
            UUID uuid = UUID.randomUUID();
            String head = conversationId.substring(0, conversationId.length() - 4);
            SLogger.dbg(TAG, slotId, "generateContributionId for " + conversationId
                    + " Print head: " + head);

            // The first group of a UUID string is eight hex digits, so these four characters are
            // always hex.
            String tail = uuid.toString().substring(0, 4);
            SLogger.dbg(TAG, slotId, "generateContributionId for " + conversationId
                    + " Print tail: " + tail);
            contributionId = head + tail;
        }
        return contributionId;
    }

    /**
     * Returns false when the mask has been set to null. Otherwise it reports the GEO_LOCATION_MSG
     * flag, which only populateGeoLocationData or a replaced mask sets.
     */
    public boolean isGeoLocationMsg() {
        return getChatBitMask() == null ? false : getChatBitMask().getChatBitMaskField(
                ChatBitMaskFlag.GEO_LOCATION_MSG);
    }
}
