/*
 * Mirrors one file transfer's details into a GSMA file transfer table alongside the RCS file
 * transfer table kept by the parent class. syncGSMANewFileData fetches the GSMA table for the slot
 * and writes a full row keyed by the transfer id. It then hands over to the parent to write the
 * RCS row. The timestamp and read-status setters each write the same value to both tables. They
 * use the table reference that syncGSMANewFileData stores, so that method has to run first on an
 * instance: before it, the field is null and the setters throw a NullPointerException.
 */
package com.bravelin.rcsservice.dbsync.filetransfer;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.interfaces.dbsync.filetransfer.IGsmaFtSyncData;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class GsmaFtSyncData extends RcsFileSyncData implements IGsmaFtSyncData {

	/**
	 * Assigned only in syncGSMANewFileData and read by all four update methods, so it is null
	 * until that method has run.
	 */
	FileTransferTable mFtTable;

	/**
	 * Each constructor only picks the source from which the parent reads the FileInfo and fixes
	 * the transfer id used as the row key.
	 */
	public GsmaFtSyncData(Context context, int slotId, IFtSession ftSession) {
		super(context, slotId, ftSession);
		SLogger.dbg(TAG, slotId, "Constructor");
	}

	public GsmaFtSyncData(Context context, int slotId, IFtHttp ftHttp) {
		super(context, slotId, ftHttp);
		SLogger.dbg(TAG, slotId, "Constructor");
	}

	public GsmaFtSyncData(Context context, int slotId, IMmsSender sender) {
		super(context, slotId, sender);
		SLogger.dbg(TAG, slotId, "Constructor");
	}

	@Override
	public void syncGSMANewFileData() {
		SLogger.dbg(TAG, mSlotId, "syncGSMANewFileData");

		// The GSMA table is fetched here rather than in the constructors, which is why this call
		// must come before the timestamp and read-status setters.
		mFtTable = FileTransferTable.getInstance(mContext, mSlotId);

		ContentValues values = prepareGSMAContentValue();
		values.put("ft_id", mTransferId);
		// The GSMA row is keyed by mTransferId; updateFileData then writes the file columns, plus
		// HTTP or session columns, to the RCS table for the same id.
		mFtTable.updateTable(mTransferId, values);
		updateFileData();
	}

	private ContentValues prepareGSMAContentValue() {
		SLogger.dbg(TAG, mSlotId, "prepareGSMAContentValue");

		ContentValues contentvalues = new ContentValues();

		contentvalues.put("ft_id", mFileDetails.getTransferId());
		contentvalues.put("chat_id", mFileDetails.getConversationId());
		contentvalues.put("contact", mFileDetails.getContactStr());
		// Times and typed fields are stored as plain numbers, milliseconds from RcsDateTime and
		// the getInt code of each type, so readers must map them back the same way.
		contentvalues.put("timestamp", mFileDetails.getTimestamp().getTimeInMilliSeconds());
		contentvalues.put("mime_type", mFileDetails.getMimeType());
		contentvalues.put("file", mFileDetails.getFileUriString());
		contentvalues.put("file_expiration", mFileDetails.getFileExpiryTime());
		contentvalues.put("filename", mFileDetails.getFileName());
		contentvalues.put("transferred", mFileDetails.getTransferred());
		contentvalues.put("filesize", mFileDetails.getFileSize());
		contentvalues.put("fileicon", mFileDetails.getFileIconUriString());
		contentvalues.put("fileicon_expiration", mFileDetails.getFileIconExpiryTime());
		contentvalues.put("fileicon_mime_type", mFileDetails.getFileIconMimeType());
		contentvalues.put("disposition", mFileDetails.getDisposition().getInt());
		contentvalues.put("read_status", mFileDetails.getReadStatus().getInt());
		contentvalues.put("mime_type", mFileDetails.getMimeType());
		contentvalues.put("reason_code", mFileDetails.getGsmaReasonCode().getInt());
		contentvalues.put("ext_reason_code", mFileDetails.getGsmaReasonCodeExt().getInt());
		contentvalues.put("state", mFileDetails.getFileState().getInt());
		contentvalues.put("direction", mFileDetails.getDirection().getInt());
		contentvalues.put("ext_protocol", mFileDetails.getExtProtocol().toString());

		return contentvalues;
	}

	@Override
	public void updateGsmaTimestampSent(RcsDateTime timestampSent) {
		// The GSMA table is written first, then the RCS table through the parent helper; nothing
		// here rolls back the first write if the second throws.
		mFtTable.updateSingleLongFieldWithPK(mTransferId, "timestamp_sent", timestampSent.getTimeInMilliSeconds());
		updateTimestamp("timestamp_sent", timestampSent);
	}

	@Override
	public void updateGsmaTimestampDelivered(RcsDateTime timestampDelivered) {
		mFtTable.updateSingleLongFieldWithPK(mTransferId, "timestamp_delivered", timestampDelivered.getTimeInMilliSeconds());
		updateTimestamp("timestamp_delivered", timestampDelivered);
	}

	@Override
	public void updateGsmaTimestampDisplayed(RcsDateTime timestampDisplayed) {
		mFtTable.updateSingleLongFieldWithPK(mTransferId, "timestamp_displayed", timestampDisplayed.getTimeInMilliSeconds());
		updateTimestamp("timestamp_displayed", timestampDisplayed);
	}

	@Override
	public void updateGsmaReadStatus(FileReadStatus readStatus) {
		mFtTable.updateSingleIntegerFieldWithPK(mTransferId, "read_status", readStatus.getInt());
		updateReadStatus(readStatus);
	}
}
