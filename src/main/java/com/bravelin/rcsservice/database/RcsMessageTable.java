/*
 * Keeps RCS chat messages in the "message" table, with one table object per SIM slot, and turns a
 * stored row back into a chat message object. The overrides give the ImsDbTable base its schema,
 * content URI and key column, and that key is message_id rather than the autoincrement _id. Writes
 * arrive as ContentValues built by the caller and go straight to the base insert and update
 * helpers. getRcsChatMessageFromDb reads one row by message id, converts each stored integer back
 * into its enum, flag or bitmask, and builds an RcsChatMessage from the result.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.participant.ParticipantList;
import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class RcsMessageTable extends ImsDbTable {
	public final static String TABLE_NAME = "message";
	// Column names
	public final static String COLUMN_ID = "_id";
	/**
	 * Public so callers filling ContentValues for insertMessageSyncData and updateMessageSyncData
	 * use exactly the names the schema declares; a key not listed in getColumnNames names no
	 * column of this table.
	 */
	public final static String MESSAGE_ID = "message_id";
	public final static String CONVERSATION_ID = "conversation_id";
	public final static String CONTRIBUTION_ID = "contribution_id";
	public final static String PARTICIPANT_LIST = "participant_list";
	/**
	 * Flag columns like this one hold integers, and the reader treats any nonzero value as true,
	 * so 0 reads as false while 1 or 2 both read as true.
	 */
	public final static String IMDN_DISPLAY_REQ = "imdn_display_req";
	public final static String IMDN_DELIVERY_REQ = "imdn_delivery_req";
	public final static String BURN_AFTER_READ = "burn_after_read";
    public final static String EXPIRED_DELIVERY = "expired_delivery";
    /**
     * Each of the four timestamp columns holds a long that the reader passes unchanged to the
     * RcsDateTime constructor.
     */
    public final static String TIMESTAMP = "timestamp";
    public final static String TIMESTAMP_SENT = "timestamp_sent";
    public final static String TIMESTAMP_DISPLAYED = "timestamp_displayed";
    public final static String TIMESTAMP_DELIVERY = "timestamp_delivery";
    public final static String DIRECTION = "direction";
    public final static String READ_STATUS = "read_status";
    public final static String REASON_CODE = "reason_code";
    public final static String EXT_REASON_CODE = "ext_reason_code";
    public final static String ONE_TO_MANY = "one_to_many";
    public final static String CHAT_MODE = "chat_mode";
    public final static String OFFLINE_MESSAGE = "offline_message";
    /**
     * Several chat flags packed into one integer column; the reader hands the stored int to
     * ChatBitMask.setChatBitMasks instead of reading separate flag columns.
     */
    public final static String BITMASK = "bitmask";

    public final static String CONTENT = "content";
    /**
     * Stored as an integer and mapped back through the chat ContentType enum, not through the
     * session ContentType that the MIME type reports.
     */
    public final static String CONTENT_TYPE = "content_type";
    public final static String CONTENT_ENCODING_TYPE = "content_encoding_type";
    public final static String MIME_TYPE = "mime_type";
    public final static String GSMA_MESSAGE_STATUS = "gsma_message_status";
    public final static String IS_GROUP_MESSAGE = "is_group_message";

	/**
	 * Returned by getUri and built from the content provider authority and this table's name.
	 */
	public final static Uri RCS_MESSAGE_CONTENT_URI = ImsDbTable.makeTableUri(
			"com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);

	/**
	 * Cache holding one instance per slot id, filled lazily by getInstance and never cleared in
	 * this class.
	 */
	public static final SparseArray<RcsMessageTable> sMe = new SparseArray<RcsMessageTable>();

	/**
	 * Private constructor
	 */
	private RcsMessageTable(final Context context, final int slotId) {
		super(context, slotId, TABLE_NAME);
	}

	/**
	 * Get the instance (singleton)
	 */
	public synchronized static RcsMessageTable getInstance(final Context context, final int slotId) {
		// indexOfKey returns a negative value when the slot has no entry yet. The method is
		// synchronized, so two threads asking for the same new slot cannot create two instances.
		// The Context of a later call for the same slot is ignored: getInstance(a, 0) followed by
		// getInstance(b, 0) returns the table built with a both times.
		if (sMe.indexOfKey(slotId) < 0) {
			sMe.put(slotId, new RcsMessageTable(context, slotId));
		}
		return sMe.get(slotId);
	}

	@Override
	public ColumnArray getColumnNames() {
		ColumnArray columnArray = new ColumnArray();
		// _id is the table's row key, but getPublicKey names message_id as the key column instead.
		columnArray.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columnArray.addColumn(MESSAGE_ID, "TEXT");
		columnArray.addColumn(CONVERSATION_ID, "TEXT");
		columnArray.addColumn(CONTRIBUTION_ID, "TEXT");
		columnArray.addColumn(PARTICIPANT_LIST, "TEXT");
		columnArray.addColumn(IMDN_DISPLAY_REQ, "INTEGER");
		columnArray.addColumn(IMDN_DELIVERY_REQ, "INTEGER");
		columnArray.addColumn(BURN_AFTER_READ, "INTEGER");
        columnArray.addColumn(EXPIRED_DELIVERY, "INTEGER");
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(TIMESTAMP_SENT, "LONG");
        columnArray.addColumn(TIMESTAMP_DISPLAYED, "LONG");
        columnArray.addColumn(TIMESTAMP_DELIVERY, "LONG");
        columnArray.addColumn(DIRECTION, "INTEGER");
        columnArray.addColumn(READ_STATUS, "INTEGER");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        columnArray.addColumn(EXT_REASON_CODE, "INTEGER");
        columnArray.addColumn(ONE_TO_MANY, "INTEGER");
        columnArray.addColumn(CHAT_MODE, "INTEGER");
        columnArray.addColumn(OFFLINE_MESSAGE, "INTEGER");
        columnArray.addColumn(CONTENT, "TEXT");
        columnArray.addColumn(CONTENT_TYPE, "INTEGER");
        columnArray.addColumn(CONTENT_ENCODING_TYPE, "INTEGER");
        columnArray.addColumn(MIME_TYPE, "TEXT");
        columnArray.addColumn(GSMA_MESSAGE_STATUS, "INTEGER");
        columnArray.addColumn(IS_GROUP_MESSAGE, "INTEGER");
        columnArray.addColumn(BITMASK, "INTEGER");
		return columnArray;
	}

	@Override
	public Uri getUri() {
		return RCS_MESSAGE_CONTENT_URI;
	}

	@Override
	public String getPublicKey() {
		return publicKey();
	}

	/**
	 * Static so other code can name this table's key column without an instance.
	 */
	public static String publicKey() {
		return MESSAGE_ID;
	}

	/**
	 * The values go to the base insert unchanged; no column is filled in or checked here.
	 */
	public void insertMessageSyncData(final ContentValues messageContents) {
		SLogger.dbg("[DATB]", mSlotId, "insertMessageSyncData");
		insertMultiFields(messageContents);
	}

	public void updateMessageSyncData(final String messageId, final ContentValues messageContents) {
		SLogger.dbg("[DATB]", mSlotId, "updateMessageSyncData");
		// messageId selects the row through the message_id key that getPublicKey names; the values
		// are passed on unchanged.
		updateMultiFieldsWithPK(messageId, messageContents);
	}

	public IRcsChatMessage getRcsChatMessageFromDb(final String messageId) {
		SLogger.dbg("[DATB]", mSlotId, "getRcsChatMessageFromDb");
		// Declared outside the try so the values survive after the cursor closes and the message
		// is built from plain locals.
		String rcsMessageId;
		String conversationId;
		String contributionId;
		String content;
		int contentTypeInt;
		int contentEncodingTypeInt;
		String mimeTypeString;
		String participantListString;
		long timestampLong;
		long timestampSentLong;
		long timestampDisplayedLong;
		long timestampDeliveryLong;
		int directionInt;
		int readStatusInt;
		int reasonCodeInt;
		int extReasonCodeInt;
		int chatModeInt;
		int gsmaMessageStatusInt;
		boolean expiredDelivery;
		ChatBitMask bitMask;
		// try-with-resources closes the cursor before any of the enum conversion or object
		// construction below.
		try (Cursor cursor = getCursorSingleRowByPrimaryKey(messageId)) {
			// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a named
			// column, which sends the whole read to the catch and yields null.
			rcsMessageId = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_ID));
			conversationId = cursor.getString(cursor.getColumnIndexOrThrow(CONVERSATION_ID));
			contributionId = cursor.getString(cursor.getColumnIndexOrThrow(CONTRIBUTION_ID));
			final boolean imdnDisplayReq = cursor.getInt(cursor.getColumnIndexOrThrow(IMDN_DISPLAY_REQ)) != 0;
			final boolean imdnDeliveryReq = cursor.getInt(cursor.getColumnIndexOrThrow(IMDN_DELIVERY_REQ)) != 0;
			final boolean burnAfterRead = cursor.getInt(cursor.getColumnIndexOrThrow(BURN_AFTER_READ)) != 0;
			final boolean oneToMany = cursor.getInt(cursor.getColumnIndexOrThrow(ONE_TO_MANY)) != 0;
			final boolean offlineMessage = cursor.getInt(cursor.getColumnIndexOrThrow(OFFLINE_MESSAGE)) != 0;
			content = cursor.getString(cursor.getColumnIndexOrThrow(CONTENT));
			contentTypeInt = cursor.getInt(cursor.getColumnIndexOrThrow(CONTENT_TYPE));
			contentEncodingTypeInt = cursor.getInt(cursor.getColumnIndexOrThrow(CONTENT_ENCODING_TYPE));
			mimeTypeString = cursor.getString(cursor.getColumnIndexOrThrow(MIME_TYPE));
			participantListString = cursor.getString(cursor.getColumnIndexOrThrow(PARTICIPANT_LIST));
			timestampLong = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP));
			timestampSentLong = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP_SENT));
			timestampDisplayedLong = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP_DISPLAYED));
			timestampDeliveryLong = cursor.getLong(cursor.getColumnIndexOrThrow(TIMESTAMP_DELIVERY));
			directionInt = cursor.getInt(cursor.getColumnIndexOrThrow(DIRECTION));
			readStatusInt = cursor.getInt(cursor.getColumnIndexOrThrow(READ_STATUS));
			reasonCodeInt = cursor.getInt(cursor.getColumnIndexOrThrow(REASON_CODE));
			extReasonCodeInt = cursor.getInt(cursor.getColumnIndexOrThrow(EXT_REASON_CODE));
			chatModeInt = cursor.getInt(cursor.getColumnIndexOrThrow(CHAT_MODE));
			gsmaMessageStatusInt = cursor.getInt(cursor.getColumnIndexOrThrow(GSMA_MESSAGE_STATUS));
            expiredDelivery =
                    cursor.getInt(cursor.getColumnIndexOrThrow(EXPIRED_DELIVERY)) != 0;
            bitMask = new ChatBitMask(mSlotId);
            bitMask.setChatBitMasks(cursor.getInt(cursor.getColumnIndexOrThrow(BITMASK)));
        } catch (IllegalArgumentException e) {
            // Callers must handle null here, because a missing column returns no message at all
            // rather than a partly filled one.
            SLogger.err("[DATB]", mSlotId, e);
            return null;
        }
        final RcsDateTime timeStamp = new RcsDateTime(timestampLong);
        final RcsDateTime timestampSent = new RcsDateTime(timestampSentLong);
        final RcsDateTime timestampDisplayed = new RcsDateTime(timestampDisplayedLong);
        final RcsDateTime timestampDelivered = new RcsDateTime(timestampDeliveryLong);
        final Direction direction = Direction.getEnumByInt(directionInt);
        final MessageReadStatus readStatus = MessageReadStatus.getEnumByInt(readStatusInt);
        final MimeType mimeType = createMimeType(mimeTypeString);
        final ChatLog.Message.Content.ReasonCode reasonCode =
                ChatLog.Message.Content.ReasonCode.getEnumByInt(reasonCodeInt);
        final ChatLog.Message.ExtReasonCode extReasonCode =
                ChatLog.Message.ExtReasonCode.getEnumByInt(extReasonCodeInt);
        final ChatMode chatMode = ChatMode.getEnumByInt(chatModeInt);
        final ChatLog.Message.Content.Status gsmaMessageStatus =
                ChatLog.Message.Content.Status.getEnumByInt(gsmaMessageStatusInt);
        final MessageContent messageContent;
        // This ContentType comes from the MIME type string. The one passed to MessageContent comes
        // from the content_type column and is a different enum, so it is written fully qualified
        // to avoid a clash with the imported session ContentType.
        if (mimeType.getContentType() == ContentType.GEOLOC_MESSAGE) {
            // Geolocation messages carry their payload in the last argument, not as raw text
            messageContent = new MessageContent(mSlotId,
                    "",
                    com.bravelin.rcsservice.datamodels.types.chat.ContentType.getEnumByInt(contentTypeInt),
                    EncodingType.getEnumByInt(contentEncodingTypeInt),
                    mimeType,
                    content);
        } else {
            // For every type other than geolocation, the stored text is the message body itself.
            messageContent = new MessageContent(mSlotId,
                    content,
                    com.bravelin.rcsservice.datamodels.types.chat.ContentType.getEnumByInt(contentTypeInt),
                    EncodingType.getEnumByInt(contentEncodingTypeInt),
                    mimeType);
        }
        // The participant list is stored as one text value and is decoded here with this table's
        // context and slot.
        final IParticipantList participantList =
                ParticipantList.decodeFromCp(mContext, mSlotId, participantListString);
        // Encoding format is not a column, so every message rebuilt here gets EncodingFormat.UTF8.
        return new RcsChatMessage(mContext,
                mSlotId,
                Integer.MIN_VALUE,
                rcsMessageId,
                conversationId,
                contributionId,
                bitMask,
                messageContent,
                participantList,
                timeStamp,
                timestampSent,
                timestampDisplayed,
                timestampDelivered,
                direction,
                readStatus,
                reasonCode,
                extReasonCode,
                chatMode,
                gsmaMessageStatus,
                expiredDelivery,
				EncodingFormat.UTF8);
    }

    /**
     * Wraps the stored string unchanged; getRcsChatMessageFromDb calls it once per row to choose
     * the geolocation branch.
     */
    public MimeType createMimeType(final String mimeTypeString) {
        return new MimeType(mimeTypeString);
    }

    public String getConversationIdByMessageId(final String messageId) {
		// Matches rows on the message_id column through the non-key query helper and returns that
		// row's conversation_id.
		final String conversationId = queryStringSingleFieldWithNonPK(MESSAGE_ID, messageId, CONVERSATION_ID);
		SLogger.dbg("[DATB]", mSlotId, "getConversationIdByMessageId, "
				+ "messageId: " + messageId + ", conversationId: " + conversationId);
		return conversationId;
	}

}
