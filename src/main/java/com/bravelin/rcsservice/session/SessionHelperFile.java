/*
 * Rebuilds a FileInfo for a stored file transfer by reading the row keyed by the transfer ID from
 * two per-subscription tables, FileTransferTable and RcsFileTransferTable, and merging their
 * columns into one object. reconstructHttpFileData fills fields through setters, including
 * direction, disposition, protocol, URLs and an optional icon. reconstructFileData builds through
 * the long FileInfo constructor, carrying session type and the filestart/fileend values. Both
 * return null when either lookup yields no cursor or a column name is not found. Neither keeps any
 * state between calls.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.database.RcsFileTransferTable;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileInfoHashType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.filetransfer.IFileIconInfo;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.File;

/**
 * Stateless holder of static methods; the only field is the log tag shared by both methods.
 */
public class SessionHelperFile {
    private static final String TAG = "[SESS]";


    /**
     * Retrieves file information for an HTTP file transfer from the database.
     *
     * <p>Fetches records from both {@link FileTransferTable} and {@link RcsFileTransferTable} using
     * the provided transfer ID. The results are merged into a single {@link FileInfo} object.</p>
     *
     * @param context        The application {@link Context}.
     * @param subscriptionId The subscription ID.
     * @param transferId     The file transfer ID to look up.
     * @return A populated {@link FileInfo}, or {@code null} if not found or on error.
     */
    public static FileInfo reconstructHttpFileData(Context context, int subscriptionId,
                                                   String transferId) {

        SLogger.dbg(TAG, subscriptionId, "reconstructFileData, transferId : " + transferId);

        FileInfo fileInfo;
        // The same transferId serves as primary key in both tables, so the two single-row cursors
        // describe the same transfer and are read side by side.
        ImsDbTable fileTransferTable = FileTransferTable.getInstance(context, subscriptionId);
        ImsDbTable fileTransferDetailsTable = RcsFileTransferTable.getInstance(context, subscriptionId);

        // Try-with-resources closes both cursors on every exit, including the early null returns
        // and the caught exception; both lookups run before either null check.
        try (Cursor fileTransferCursor = fileTransferTable.getCursorSingleRowByPrimaryKey(transferId);
             Cursor fileTransferDetailsCursor = fileTransferDetailsTable.getCursorSingleRowByPrimaryKey(transferId)) {
            // A missing row in either table gives null rather than a FileInfo with half its fields
            // unset.
            if (fileTransferCursor == null) {
                SLogger.dbg(TAG, subscriptionId, "Returned cursor empty in FileTransferTable", LoggerTopic.MODULE);
                return null;
            }

            if (fileTransferDetailsCursor == null) {
                SLogger.dbg(TAG, subscriptionId, "Returned cursor empty in rcsFileTransferTable", LoggerTopic.MODULE);
                return null;
            }

            // Columns are read without calling moveToFirst, so this relies on each returned cursor
            // already sitting on its row. getColumnIndexOrThrow throws IllegalArgumentException
            // for an unknown column name, which the catch below turns into a null result.
            int transferred = fileTransferCursor.getInt(fileTransferCursor.getColumnIndexOrThrow("transferred"));
            String fileName = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("filename"));
            String fileUri = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("file"));
            long fileSize = fileTransferCursor.getLong(fileTransferCursor.getColumnIndexOrThrow("filesize"));
            String mimeType = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("mime_type"));
            String contact = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("contact"));
            int direction = fileTransferCursor.getInt(fileTransferCursor.getColumnIndexOrThrow("direction"));
            int disposition = fileTransferCursor.getInt(fileTransferCursor.getColumnIndexOrThrow("disposition"));
            String conversationId = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("chat_id"));
            String fileIconUri = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("fileicon"));
            String fileIconMimeType = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("fileicon_mime_type"));
            String fileExpiry = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("file_expiration"));
            String fileIconExpiry = fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow("fileicon_expiration"));
            // Physical path, protocol, timestamp and both download URLs come from the details
            // table; everything above comes from the main transfer table.
            String filePath = fileTransferDetailsCursor.getString(fileTransferDetailsCursor.getColumnIndexOrThrow("physicalpath"));
            String protocol = fileTransferDetailsCursor.getString(fileTransferDetailsCursor.getColumnIndexOrThrow("ext_protocol"));
            long timestamp = fileTransferDetailsCursor.getLong(fileTransferDetailsCursor.getColumnIndexOrThrow("timestamp"));
            String downloadUrl = fileTransferDetailsCursor.getString(fileTransferDetailsCursor.getColumnIndexOrThrow("file_url"));
            String iconUrl = fileTransferDetailsCursor.getString(fileTransferDetailsCursor.getColumnIndexOrThrow("fileicon_url"));

            // The stored timestamp is taken as a long and wrapped in RcsDateTime before being set
            // on the FileInfo.
            RcsDateTime date = new RcsDateTime(timestamp);
            // A null contact column stays null, so fromString is only called with a real string.
            IShannonContactId contactId = contact != null ? IShannonContactId.fromString(context, subscriptionId, contact) : null;
            // The stored protocol string and the direction and disposition integers are mapped to
            // their enum types here, before the FileInfo is created.
            ExtProtocol extProtocol = ExtProtocol.getEnumByString(protocol);
            Direction fileDirection = Direction.getEnumByInt(direction);
            FileTransfer.Disposition fileDisposition = FileTransfer.Disposition.getEnumByInt(disposition);

            fileInfo = new FileInfo(context, subscriptionId);
            fileInfo.setTransferId(transferId);
            fileInfo.setTransferred(transferred);
            fileInfo.setFileName(fileName);
            fileInfo.setFileUri(Uri.parse(fileUri));
            fileInfo.setMimeType(mimeType);
            fileInfo.setPath(filePath);
            fileInfo.setFile(new File(filePath));
            fileInfo.setTimestamp(date);
            fileInfo.setContact(contactId);
            fileInfo.setExtProtocol(extProtocol);
            fileInfo.setDirection(fileDirection);
            fileInfo.setDisposition(fileDisposition);
            fileInfo.setFileSize(fileSize);
            fileInfo.setConversationId(conversationId);
            fileInfo.setFileUrl(downloadUrl);
            fileInfo.setFileExpiryTime(fileExpiry);

            // An icon is built only when the row holds an icon URI; otherwise no file icon is set
            // and the attach-thumbnail flag is not touched by this method.
            if (fileIconUri != null) {
                IFileIconInfo fileIcon = IFileIconInfo.init(context, subscriptionId);
                fileIcon.setMimeType(fileIconMimeType);
                fileIcon.setFileIconUri(Uri.parse(fileIconUri));
                fileIcon.setFileIconUrl(iconUrl);
                fileIcon.setExpiryTime(fileIconExpiry);
                // setThumbNailContent takes no arguments and is called only after the icon's mime
                // type, URI, URL and expiry have been set on it.
                fileIcon.setThumbNailContent();
                fileInfo.setFileIcon(fileIcon);
                // The thumbnail flag is set together with the icon, so it is true exactly when an
                // icon was attached here.
                fileInfo.setIsAttachThumbnail(true);
            }
            // State and reason_code come from the details table, while ext_reason_code below is
            // read from the main transfer table.
            fileInfo.setFileState(FileState.getEnumByInt(fileTransferDetailsCursor.
                    getInt(fileTransferDetailsCursor.getColumnIndexOrThrow("state"))));
            fileInfo.setGsmaReasonCode(FileTransfer.ReasonCode.getEnumByInt(fileTransferDetailsCursor.
                    getInt(fileTransferDetailsCursor.getColumnIndexOrThrow("reason_code"))));
            fileInfo.setGsmaReasonCodeExt(FileTransfer.ExtReasonCode.getEnumByInt(fileTransferCursor.
                    getInt(fileTransferCursor.getColumnIndexOrThrow("ext_reason_code"))));
        } catch (IllegalArgumentException e) {
            // Logged with -1 instead of the subscription ID; any FileInfo built so far is
            // discarded and null returned.
            SLogger.err(TAG, -1, e);
            return null;
        }

        return fileInfo;
    }

    /**
     * Rebuilds a FileInfo through the full constructor, carrying session type and the
     * filestart/fileend values from the details table. Protocol, direction, disposition,
     * conversation ID, URLs and icon are not set here. Returns null when either row is absent or a
     * column name is not found.
     */
    public static FileInfo reconstructFileData(Context context, int subscriptionId, String transferId) {
        SLogger.dbg(TAG, subscriptionId, "reconstructFileData, transferId: " + transferId, LoggerTopic.MODULE);

        // Starts as null so both missing-cursor branches fall through to the final return with
        // null.
        FileInfo fileInfo = null;
        Cursor fileTransferCursor = null;
        Cursor fileTransferDetailsCursor = null;

        ImsDbTable fileTransferTable =
                FileTransferTable.getInstance(context, subscriptionId);
        ImsDbTable fileTransferDetailsTable =
                RcsFileTransferTable.getInstance(context, subscriptionId);

        // Cursors are closed by hand in the finally block, so they are declared outside the try to
        // stay visible there.
        try {
            fileTransferCursor =
                    fileTransferTable.getCursorSingleRowByPrimaryKey(transferId);
            fileTransferDetailsCursor =
                    fileTransferDetailsTable.getCursorSingleRowByPrimaryKey(transferId);

            // The checks run in order: a missing main row is reported first, and columns are read
            // only when both cursors are present.
            if (fileTransferCursor == null) {
                SLogger.dbg(TAG, subscriptionId,
                        "Returned cursor empty in FileTransferTable", LoggerTopic.MODULE);
            } else if (fileTransferDetailsCursor == null) {
                SLogger.dbg(TAG, subscriptionId,
                        "Returned cursor empty in RcsFileTransferTable", LoggerTopic.MODULE);
            } else {
                int transferred =
                        fileTransferCursor.getInt(fileTransferCursor.getColumnIndexOrThrow(
                                "transferred"));
                String name =
                        fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow(
                                "filename"));
                String fileUri =
                        fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow(
                                "file"));
                // filesize is read with getInt here, whereas reconstructHttpFileData reads the
                // same column with getLong.
                int fileSize =
                        fileTransferCursor.getInt(fileTransferCursor.getColumnIndexOrThrow(
                                "filesize"));
                String mimeType =
                        fileTransferCursor.getString(fileTransferCursor.getColumnIndexOrThrow(
                                "mime_type"));

                // Read from the rcsFileTransferTable
                String path =
                        fileTransferDetailsCursor.getString(fileTransferDetailsCursor
                                .getColumnIndexOrThrow("physicalpath"));
                int sessionType =
                        fileTransferDetailsCursor.getInt(fileTransferDetailsCursor
                                .getColumnIndexOrThrow("session_type"));
                int fileStart =
                        fileTransferDetailsCursor.getInt(fileTransferDetailsCursor
                                .getColumnIndexOrThrow("filestart"));
                int fileEnd =
                        fileTransferDetailsCursor.getInt(fileTransferDetailsCursor
                                .getColumnIndexOrThrow("fileend"));
                long time =
                        fileTransferDetailsCursor.getLong(fileTransferDetailsCursor
                                .getColumnIndexOrThrow("timestamp"));

                // Positional constructor call: transferId, fileStart, fileEnd, name and the mapped
                // SessionType are passed in, with INVALID as the hash type and null in the
                // remaining slots.
                fileInfo = new FileInfo(context, subscriptionId, null, null, mimeType, fileSize,
                        FileInfoHashType.INVALID, null, transferId, fileStart, fileEnd, name,
                        null, SessionType.getEnumByInt(sessionType));
                fileInfo.setFileUri(Uri.parse(fileUri));
                fileInfo.setPath(path);
                // As in the HTTP variant, state and reason_code come from the details row and
                // ext_reason_code from the main row.
                fileInfo.setFileState(FileState.getEnumByInt(fileTransferDetailsCursor.
                        getInt(fileTransferDetailsCursor.getColumnIndexOrThrow("state"))));
                fileInfo.setGsmaReasonCode(FileTransfer.ReasonCode.getEnumByInt(fileTransferDetailsCursor.
                        getInt(fileTransferDetailsCursor.getColumnIndexOrThrow("reason_code"))));
                fileInfo.setGsmaReasonCodeExt(FileTransfer.ExtReasonCode.getEnumByInt(fileTransferCursor.
                        getInt(fileTransferCursor.getColumnIndexOrThrow("ext_reason_code"))));

                fileInfo.setTransferred(transferred);
                RcsDateTime date = new RcsDateTime(time);
                fileInfo.setTimestamp(date);
                // The contact column is read last and passed straight to fromString; there is no
                // null check on it here.
                fileInfo.setContact(IShannonContactId
                        .fromString(context, subscriptionId,
                                fileTransferCursor.getString(fileTransferCursor.
                                        getColumnIndexOrThrow("contact"))));
            }
        } catch (IllegalArgumentException iae) {
            // fileInfo is reset because the constructor may already have run when a later
            // getColumnIndexOrThrow throws; without this a partly filled object would be returned.
            SLogger.err(TAG, -1, iae);
            fileInfo = null;
        } finally {
            // Each cursor is closed only if its lookup returned one, and this runs on both the
            // normal and the exception path.
            if (fileTransferDetailsCursor != null) {
                fileTransferDetailsCursor.close();
            }
            if (fileTransferCursor != null) {
                fileTransferCursor.close();
            }
        }

        // Non-null only when both rows were found and every column lookup succeeded.
        return fileInfo;
    }
}
