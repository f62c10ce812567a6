/*
 * Writes one file transfer's details into the slot's RCS file transfer table, keyed by the
 * transfer id taken from the source's FileInfo at construction. A call to updateFileData writes
 * the common file columns, then adds HTTP-specific or session-specific columns depending on which
 * source built the object. Each constructor sets at most one of mFtHttp and mFtSession, so an
 * object built from an MMS sender writes only the common columns. The protected timestamp and
 * read-status helpers change a single column of the same row.
 */
package com.bravelin.rcsservice.dbsync.filetransfer;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.RcsFileTransferTable;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class RcsFileSyncData{

	protected static final String TAG = "[FT##]";

	protected Context mContext;
	protected int mSlotId;

	/**
	 * Fetched once at construction and used by the bulk writes; the single-field helpers fetch the
	 * table again through getInstance instead.
	 */
	private final RcsFileTransferTable rcsMessageTable;
	/**
	 * Copied once from mFileDetails and used as the row key for every write, so a later change to
	 * the FileInfo's id is not picked up.
	 */
	protected final String mTransferId;

	protected final FileInfo mFileDetails;

	/**
	 * Which of these two is non-null decides the extra columns that updateFileData writes; both
	 * stay null for an MMS sender.
	 */
	protected IFtSession mFtSession = null;
	protected IFtHttp mFtHttp = null;

	RcsFileSyncData(Context context, int slotId, IFtHttp ftHttp) {
		mContext = context;
		mSlotId = slotId;
		rcsMessageTable = RcsFileTransferTable.getInstance(mContext, mSlotId);

		mFtHttp = ftHttp;
		// The source must be non-null and supply a FileInfo, since its transfer id is read
		// straight away to become the row key.
		mFileDetails = mFtHttp.getFileInfo();
		mTransferId = mFileDetails.getTransferId();
		SLogger.dbg(TAG, mSlotId, "Constructor, ftHttp's transferId: " + mTransferId);
	}

	RcsFileSyncData(Context context, int slotId, IMmsSender sender) {
		mContext = context;
		mSlotId = slotId;
		rcsMessageTable = RcsFileTransferTable.getInstance(mContext, mSlotId);

		// The sender itself is not stored, so later syncs cannot read anything from it beyond this
		// FileInfo.
		mFileDetails = sender.getFileInfo();
		mTransferId = mFileDetails.getTransferId();
		SLogger.dbg(TAG, mSlotId, "Constructor, mmsSender transferId: " + mTransferId);
	}

	RcsFileSyncData(Context context, int slotId, IFtSession ftSession) {
		mContext = context;
		mSlotId = slotId;
		rcsMessageTable = RcsFileTransferTable.getInstance(mContext, mSlotId);

		mFtSession = ftSession;
		mFileDetails = mFtSession.getFileInfo();
		mTransferId = mFileDetails.getTransferId();
		SLogger.dbg(TAG, mSlotId, "Constructor, ftSession's transferId: " + mTransferId);
	}

	private void syncFtSessionData() {
		SLogger.dbg(TAG, mSlotId, "syncFtSessionData");

        ContentValues contentvalues = prepareFtSessionContentValue();
        // ft_id is put explicitly because the session values carry no row key of their own.
        contentvalues.put("ft_id", mTransferId);
        rcsMessageTable.updateTable(mTransferId, contentvalues);
    }

 	private void syncFtHttpData() {
 		SLogger.dbg(TAG, mSlotId, "syncFtHttpData");

 		ContentValues contentvalues = prepareFtHttpContentValue();
 		contentvalues.put("ft_id", mTransferId);
 		rcsMessageTable.updateTable(mTransferId, contentvalues);
 	}

	void updateFileData() {
		SLogger.dbg(TAG, mSlotId, "updateFileData");

		ContentValues contentvalues = prepareFileContentValue();
		contentvalues.put("ft_id", mTransferId);
		rcsMessageTable.updateTable(mTransferId, contentvalues);

		// Both checks run independently; with the shown constructors at most one passes, so
		// imdn_id is written from only one source.
		if(mFtHttp != null) {
			syncFtHttpData();
		}
		if(mFtSession != null) {
			syncFtSessionData();
		}
	}

	private ContentValues prepareFileContentValue() {
		SLogger.dbg(TAG, mSlotId, "prepareFileContentValue");

		ContentValues cv = new ContentValues();
		cv.put("chat_id", mFileDetails.getConversationId());
		cv.put("mime_type", mFileDetails.getMimeType());
		cv.put("ft_id", mFileDetails.getTransferId());
		cv.put("file", mFileDetails.getFileUriString());
		cv.put("filename", mFileDetails.getFileName());
		cv.put("timestamp", mFileDetails.getTimestamp().getTimeInMilliSeconds());
		cv.put("transferred", mFileDetails.getTransferred());
		cv.put("mime_type", mFileDetails.getMimeType());
		cv.put("disposition", mFileDetails.getDisposition().getInt());
		cv.put("duration", mFileDetails.getAudioDuration());
		cv.put("filestart", mFileDetails.getFileStart());
		cv.put("fileend", mFileDetails.getFileEnd());
		cv.put("filesize", mFileDetails.getFileSize());
		cv.put("physicalpath", mFileDetails.getPath());
		cv.put("read_status", mFileDetails.getReadStatus().getInt());
		cv.put("reason_code", mFileDetails.getGsmaReasonCode().getInt());
		cv.put("state", mFileDetails.getFileState().getInt());
		cv.put("fileicon", mFileDetails.getFileIconUriString());
		cv.put("fileicon_mime_type", mFileDetails.getFileIconMimeType());
		cv.put("iconphysicalpath", mFileDetails.getFileIconPath());
		cv.put("ext_protocol", mFileDetails.getExtProtocol().toString());
		return cv;
	}

	private ContentValues prepareFtSessionContentValue() {
		SLogger.dbg(TAG, mSlotId, "prepareFtSessionContentValue");

	    ContentValues cv = new ContentValues();
	    cv.put("contribution_id", mFtSession.getContributionId());
	    cv.put("in_reply_to_contribution", mFtSession.getInReplyToContributionId());
	    // Participants are stored as the single encoded value returned by participantNumEncoder,
	    // not one column per participant.
	    cv.put("participant_list", mFtSession.getParticipantList().participantNumEncoder());
	    cv.put("self_uri", mFtSession.getSelfUri());
	    cv.put("focus_uri", mFtSession.getFocusUri());
	    cv.put("session_status", mFtSession.getSessionStatus().getInt());
	    cv.put("session_type", mFtSession.getSessionType().getInt());
	    cv.put("imdn_id", mFtSession.getImdnMessageId());
	    return cv;
	}

	private ContentValues prepareFtHttpContentValue() {
		SLogger.dbg(TAG, mSlotId, "prepareFtHttpContentValue");

		ContentValues cv = new ContentValues();
		// URLs and the icon size come from the FileInfo, while imdn_id comes from the HTTP source
		// itself.
		cv.put("file_url", mFileDetails.getFileUrl());
		cv.put("fileicon_url", mFileDetails.getFileIconUrl());
		cv.put("fileicon_size", mFileDetails.getFileIconSize());
		cv.put("imdn_id", mFtHttp.getImdnId());
		return cv;
	}

	/**
	 * The table parameter is used as the column name, and the value is stored as milliseconds from
	 * RcsDateTime in this transfer's row.
	 */
	protected void updateTimestamp(String table, RcsDateTime timestamp) {
		RcsFileTransferTable ftMessageTable = RcsFileTransferTable.getInstance(mContext, mSlotId);
		ftMessageTable.updateSingleLongFieldWithPK(mTransferId, table, timestamp.getTimeInMilliSeconds());
	}

	/**
	 * Stores the read status as its integer code in the read_status column of the row keyed by
	 * mTransferId.
	 */
	protected void updateReadStatus(FileReadStatus readStatus) {
		RcsFileTransferTable ftMessageTable = RcsFileTransferTable.getInstance(mContext, mSlotId);
		ftMessageTable.updateSingleIntegerFieldWithPK(mTransferId, "read_status", readStatus.getInt());
	}
}
