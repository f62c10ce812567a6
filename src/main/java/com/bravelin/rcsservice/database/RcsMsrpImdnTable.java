/*
 * Links each message id to the id of its IMDN message in the "msrpImdn" table, so a lookup can go
 * in either direction. Each constructor call makes a new table object, and messageId is its key
 * column. insertMessageIdLink writes a pair, getMessageId and getImdnMessageId each read one side
 * from the other, and removeImdnList deletes rows.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class RcsMsrpImdnTable extends ImsDbTable implements IMsrpImdnTable {
	protected static final String TABLE_NAME = "msrpImdn";

	// Column names
	protected static final String COLUMN_ID = "_id";
	protected static final String MESSAGE_ID = "messageId";
	protected static final String IMDN_MESSAGE_ID = "imdnMessageId";
	protected static final Uri MSRP_CONTENT_URI = ImsDbTable.makeTableUri(
			"com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);

	/**
	 * Constructor
	 */
	public RcsMsrpImdnTable(final Context context, final int slotId) {
		super(context, slotId, TABLE_NAME);
	}

	@Override
	public ColumnArray getColumnNames() {
		ColumnArray columnArray = new ColumnArray();
		columnArray.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
		columnArray.addColumn(MESSAGE_ID, "TEXT");
		// No unique constraint is declared, so inserting the same messageId twice leaves two rows.
		columnArray.addColumn(IMDN_MESSAGE_ID, "TEXT");
		return columnArray;
	}

	@Override
	public Uri getUri() {
		return MSRP_CONTENT_URI;
	}

	@Override
	public String getPublicKey() {
		return publicKey();
	}

	public static String publicKey() {
		return MESSAGE_ID;
	}

    @Override
	public void insertMessageIdLink(final String messageId, final String imdnMessageId) {
		SLogger.dbg("[DATB]", mSlotId, "insertMessageIdLink, "
				+ "messageId: " + messageId + ", ImdnMessageId: " + imdnMessageId);
		ContentValues msrpImdnContents = new ContentValues();
		msrpImdnContents.put(MESSAGE_ID, messageId);
		msrpImdnContents.put(IMDN_MESSAGE_ID, imdnMessageId);
		insertMultiFields(msrpImdnContents);
	}

    @Override
	public String getMessageId(final String imdnMessageId) {
		// Reverse lookup that matches the imdnMessageId column through the non-key query helper.
		return queryStringSingleFieldWithNonPK(IMDN_MESSAGE_ID, imdnMessageId, MESSAGE_ID);
	}

    @Override
    public String getImdnMessageId(final String messageId) {
        // Looks up by the messageId key that getPublicKey names.
        return queryStringSingleFieldWithPK(messageId, IMDN_MESSAGE_ID);
    }

	@Override
	public void removeImdnList(final List imdnMessageIdList) {
		// Rows are matched on the messageId column, so the list entries are compared with message
		// ids.
		deleteRowsWithNonPk(MESSAGE_ID, imdnMessageIdList);
	}

}
