/*
 * Resolves Android content and file URIs to filesystem paths, maps filesystem paths back to
 * MediaStore URIs, and builds a few derived file paths. calculatePhysicalPath picks a strategy
 * from the URI scheme and authority. Media and download documents are looked up through
 * getPathFromContentProviderColumns, and external-storage documents are mapped onto the storage
 * prefix. vCard, scratch and unrecognised content is copied to disk through createVcard or
 * FileInfoIOHelper.saveFile. getUriFromFilePath goes the other way: it searches MediaStore by
 * relative path and display name, and inserts a row through getFileUri when the file exists but is
 * not indexed. Every absolute path built here starts with getStorageEmulatedPrefix, and the class
 * keeps no state between calls.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FileInfoPathHelper {
    /**
     * Log tag passed to every SLogger call in this class, together with a slot id, or -1 when none
     * is known.
     */
    private static final String TAG = "[FT##]";

    /**
     * Splits the name at its last dot, e.g. "photo.tar.gz" under "/root" gives
     * "/root/photo.tar.gz", while a dot-less "photo" takes its extension from the MIME type; a
     * null name returns "" and a trailing dot ("abc.") leaves an empty extension, giving
     * "/root/abc.".
     */
    public static String generateFilePath(String rootPath, String fName, String mimeType) {
        String fileName;
        String extension;
        String filePath = "";

        if (fName == null) {
            return filePath;
        }

        String []name = fName.split("\\.");

        // split drops trailing empties, so the first element equals the whole name only when the
        // name contains no dot at all (including the empty string).
        if (name[0].equals(fName)) {
            fileName = name[0];
            extension = FileInfoExtensionHelper.getExtensionByMimeType(mimeType);
        } else {
            fileName = fName.substring(0, fName.lastIndexOf('.'));
            extension = fName.substring(fName.lastIndexOf('.') + 1);
        }
        filePath = rootPath + "/" + fileName + "." + extension;

        return filePath;
    }

    /**
     * Returns null when nothing resolves, including any scheme other than content or file; some
     * branches return a copy written to disk rather than the original file's location.
     */
    static String calculatePhysicalPath(Context context, int slotId, Uri uri) {
        String retPath = null;
        String uriScheme;

        try {
            uriScheme = uri.getScheme();
        } catch (Exception e) {
            SLogger.dbg(TAG, slotId, "Exception while getting file scheme from file URI. " +
                        "Assuming scheme as content type.");
            uriScheme = ContentResolver.SCHEME_CONTENT;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            // Matched on the whole URI string before the authority switch, so vCard URIs take
            // precedence over every authority case.
            if (uri.toString().contains("as_vcard")) {
                retPath = createVcard(context, slotId, uri);
            } else if (uri.getAuthority() != null) {
                switch (uri.getAuthority()) {
                    case "com.android.providers.media.documents" : {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // Document ids look like "image:42"; only the part after ':' is used, as
                        // an _id in the Files table, which spans every media type, so the type
                        // prefix is not needed.
                        String[] split = docId.split(":");
                        Uri contentUri = MediaStore.Files.getContentUri("external_primary");

                        String selection = "_id=?";
                        String selectionArg[] = {split[1]};

                        retPath = getPathFromContentProviderColumns(context, contentUri,
                                selection, selectionArg);
                        }
                        break;
                    case "com.android.messaging.datamodel.MediaScratchFileProvider" : {
                        String mimeType = uri.getQueryParameter("mimetype");
                        // "image/jpeg" yields "jpeg"; with no mimetype parameter the extension is
                        // empty and a generated name ends in a bare dot.
                        String extension = mimeType != null ? mimeType.split("/")[1] : "";
                        Cursor cursor = null;
                        try {
                            if (context != null && context.getContentResolver() != null) {
                                cursor = context.getContentResolver().query(uri,
                                                new String[] {OpenableColumns.DISPLAY_NAME},
                                                null,
                                                null,
                                                null);
                                String fileName;
                                if ((cursor != null) && (cursor.moveToFirst())) {
                                    // The provider's display name is reduced to a single path
                                    // segment so the copy cannot land outside the target
                                    // directory.
                                    fileName = toBaseFileName(cursor.getString(
                                            cursor.getColumnIndexOrThrow(
                                                        OpenableColumns.DISPLAY_NAME)));
                                } else {
                                    SLogger.dbg(TAG, slotId, "cursor is null, generate file name");
                                    Random random = new Random();
                                    // Fallback name is the current millis, "_", a random 0–9999
                                    // and the extension, e.g. "<millis>_4821.jpeg"; the random
                                    // part lowers the chance of two copies in the same millisecond
                                    // colliding.
                                    fileName = (new RcsDateTime()).getTimeInMilliSeconds()
                                            + "_" + random.nextInt(10000)
                                            + "." + extension;
                                }
                                // The scratch content is copied out and the copy's path becomes
                                // the result.
                                retPath = FileInfoIOHelper.saveFile(context, slotId, uri, fileName);
                            } else {
                                SLogger.dbg(TAG, slotId, "Context is not ready");
                                retPath = null;
                            }
                        } catch (Exception e) {
                            SLogger.dbg(TAG, slotId, "Exception in calculatePhysicalPath", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        }
                        break;
                    case "com.android.providers.downloads.documents" : {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // "raw:" ids carry an absolute path, e.g.
                        // "raw:/storage/emulated/0/Download/a.pdf" gives
                        // "/storage/emulated/0/Download/a.pdf"; it is returned only if that file
                        // exists, otherwise the numeric lookup below is tried.
                        if (docId.contains("raw:")) {
                            retPath = docId.substring(docId.indexOf("raw:") + 4);
                            if (newFile(retPath).exists()) break;
                        }
                        String[] split = docId.split(":");
                        // "msf:123" gives "123"; an id without ':' is used whole.
                        String id = split.length > 1 ? split[split.length -1] : docId;
                        String[] contentUriPrefixesToTry = new String[]{
                                "content://downloads/my_downloads",
                                "content://downloads/public_downloads",
                                "content://downloads/all_downloads"
                        };
                        // Clears a raw path whose file did not exist, so the loop's stop test
                        // starts from null.
                        retPath = null;
                        // Tries each downloads table in turn, reads its mediastore_uri column and
                        // resolves that through MediaStore; the first non-null path ends the loop.
                        for (String contentUriPrefix : contentUriPrefixesToTry) {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix),
                                    Long.parseLong(id));
                            Cursor cursor = null;
                            try {
                                if (context != null && context.getContentResolver() != null) {
                                    cursor = context.getContentResolver().query(contentUri,
                                            new String[]{"mediastore_uri"},
                                            null,
                                            null,
                                            null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        Uri mediaUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(
                                                "mediastore_uri")));
                                        retPath = getPathFromContentProviderColumns(context,
                                                mediaUri, null, null);
                                    }
                                } else {
                                    SLogger.dbg(TAG, slotId, "Context is not ready");
                                    retPath = null;
                                }
                            } catch (Exception e) {
                                SLogger.dbg(TAG, slotId, "Exception in calculatePhysicalPath", e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            if (retPath != null) {
                                break;
                            }
                        }
                        }
                        break;
                    case "com.android.externalstorage.documents" : {
                        final String docId = DocumentsContract.getDocumentId(uri);
                        final String[] split = docId.split(":");
                        String storagePrefix;
                        // "primary:Download/a.pdf" gives the prefix plus "Download/a.pdf", e.g.
                        // "/storage/emulated/0/Download/a.pdf"; other volumes and ids without ':'
                        // leave the result null.
                        if (split.length >= 2) {
                            String type = split[0];
                            if ("primary".equalsIgnoreCase(type)) {
                                storagePrefix = getStorageEmulatedPrefix(context);
                                retPath = storagePrefix + split[1];
                            }
                        }
                        }
                        break;
                    default:
                        // Unknown authorities are first treated as MediaStore URIs; when that
                        // yields nothing, the content is copied to a file named after the last
                        // encoded path segment.
                        retPath = getPathFromContentProviderColumns(context, uri, null, null);
                        if (retPath != null) {
                            SLogger.dbg(TAG, slotId, "uri format is matched with media store");
                        } else {
                            String encodedPath = uri.getEncodedPath();
                            if (encodedPath != null) {
                                String fileName = toBaseFileName(encodedPath.substring(
                                                encodedPath.lastIndexOf('/') + 1));
                                retPath = FileInfoIOHelper.saveFile(context, slotId, uri, fileName);
                            } else {
                                SLogger.dbg(TAG, slotId, "encodedPath is null");
                            }
                        }
                          break;
                }
            } else  {
                SLogger.dbg(TAG, slotId, "mFileUri.getAuthority() is null");
            }
        } else if ("file".equals(uriScheme)) {
            // File URIs already carry the filesystem path.
            retPath = uri.getPath();
        }
        SLogger.dbg(TAG, slotId, "retCheck: " + retPath);
        return retPath;
    }

    /**
     * Builds prefix + RELATIVE_PATH + DISPLAY_NAME from the first matching row, e.g.
     * "/storage/emulated/0/" + "Pictures/" + "a.jpg"; returns null with no context, no row, an
     * empty display name, or any exception (a null display name also ends in the catch).
     */
    private static String getPathFromContentProviderColumns(Context context, Uri contentUri,
                                String selection, String[] selectionArg) {
        String[] projection = new String[] {
                MediaStore.Files.FileColumns.RELATIVE_PATH,
                MediaStore.Files.FileColumns.DISPLAY_NAME
        };
        String storagePrefix = getStorageEmulatedPrefix(context);
        Cursor cursor = null;
        try {
            if (context != null && context.getContentResolver() != null) {
                cursor = context.getContentResolver().query(contentUri, projection,
                            selection, selectionArg, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String relativePath = cursor.getString(cursor.getColumnIndexOrThrow(
                                 MediaStore.Files.FileColumns.RELATIVE_PATH));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                                            MediaStore.Files.FileColumns.DISPLAY_NAME));
                    if(!displayName.isEmpty()) {
                        return storagePrefix + relativePath + displayName;
                    }
                }
            } else {
                SLogger.dbg(TAG, -1, "Context is not ready");
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, -1, "Exception in getPathFromContentProviderColumns", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the whole vCard into memory and writes it to "<prefix>Download/<name>.vcf", returning
     * that path, or null on a write error or a rejected name; if the read fails the file is still
     * created empty and its path returned.
     */
    public static String createVcard(Context context, int slotId, Uri fileUri) {
        byte []vCardBuf = null;
        // Decoding first turns encoded separators into real path segments, so the last segment is
        // the name the provider encoded at the end.
        Uri vcardUri = Uri.parse(Uri.decode(fileUri.toString()));
        String vCardName = vcardUri.getLastPathSegment();
        String toOutFileName = null;

        try {
            if (context != null) {
                try (AssetFileDescriptor fd =
                    context.getContentResolver().openAssetFileDescriptor(fileUri, "r")) {
                    if (fd != null) {
                        try (FileInputStream fin = fd.createInputStream()) {
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            byte[] chunk = new byte[4096];
                            int n;
                            while ((n = fin.read(chunk)) != -1) {
                                bout.write(chunk, 0, n);
                            }
                            vCardBuf = bout.toByteArray();
                        }
                    }
                }
            } else {
                SLogger.dbg(TAG, slotId, "Context is not ready");
                vCardBuf = null;
            }
    	} catch (IOException e) {
            SLogger.err(TAG, slotId, "IOException on processing AssetFileDescriptor for vCard: ",
                    e);
        }

        try {
            if (context != null) {
                toOutFileName = getStorageEmulatedPrefix(context)
                        + "Download/" + vCardName + ".vcf";
                // The canonical path must begin with the built path; a name like "../x"
                // canonicalises to a location outside Download and is rejected with null.
                if (new File(toOutFileName).getCanonicalPath().indexOf(toOutFileName) != 0) {
                    throw new IllegalArgumentException();
                }
                try (FileOutputStream outputStream = new FileOutputStream(toOutFileName)) {
                    if (vCardBuf != null) {
                        // The bytes pass through a String using the platform default charset
                        // before being written.
                        outputStream.write(new String(vCardBuf).getBytes());
                    }
                }
            }
        } catch (IOException e) {
            SLogger.err(TAG, slotId, "IOException on creating V-Card file: ", e);
            toOutFileName = null;
        } catch (IllegalArgumentException e) {
            SLogger.err(TAG, slotId, "IllegalArgumentException on creating V-Card file: ", e);
            toOutFileName = null;
        }

        return toOutFileName;
    }

    /**
     * Looks the file up in the primary external volume by the two MediaStore columns, e.g.
     * "/storage/emulated/0/Download/a.pdf" queries RELATIVE_PATH "Download/" and DISPLAY_NAME
     * "a.pdf"; returns null on null inputs or no match.
     */
    public static Uri getUriInMediaStoreFromFilePath(Context context, String filePath) {
        if (context == null || context.getContentResolver() == null || filePath == null) return null;

        Uri fileUri = null;

        Uri contentUri = MediaStore.Files.getContentUri("external_primary");

        String[] projection = new String[]{MediaStore.MediaColumns._ID};

        String selection = MediaStore.MediaColumns.RELATIVE_PATH + " = ? "
                        + "AND " + MediaStore.MediaColumns.DISPLAY_NAME + " = ? ";
        String[] selectionArgs = new String[]{getRelativePathFromFilePath(filePath, context),
                getDisplayNameFromFilePath(filePath)};


        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row's _id is appended to the Files content URI to form the item URI.
                fileUri = Uri.withAppendedPath(contentUri, String.valueOf(cursor.getInt(
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))));
            } else {
                SLogger.dbg(TAG, -1, "No media was found in MediaStore matching "
                        + MediaStore.MediaColumns.RELATIVE_PATH + " "
                        + getRelativePathFromFilePath(filePath, context)
                        + " and display_name "
                        + getDisplayNameFromFilePath(filePath));
            }
            cursor.close();
        }
        SLogger.dbg(TAG, -1, "getUriInMediaStoreFromFilePath returning "
                + (fileUri == null ? "null" : fileUri.toSafeString()));
        return fileUri;

    }

    /**
     * Prefers an existing MediaStore entry; only when none exists and the file is on disk is a new
     * entry created through getFileUri.
     */
    public static Uri getUriFromFilePath(Context context, String filePath) {

        Uri uri = getUriInMediaStoreFromFilePath(context, filePath);

        // With a null context the lookup above already returned null, so null is what comes back.
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready.");
            return uri;
        }
        if (uri == null) {
            SLogger.dbg(TAG, -1,
                    "getUriFromFilePath, fileUri with path: " + filePath + " not found in MediaStore");
            File imageFile = FileInfoPathHelper.newFile(filePath);
            if (imageFile != null && imageFile.exists()) {
                uri = getFileUri(context, filePath);
            } else {
                SLogger.dbg(TAG, -1, "Image file does not exist.");
            }

        }
        return uri;
    }

    /**
     * Inserts a Files row for the path with IS_PENDING 0, so the entry is visible at once, then
     * re-queries it; the queried URI wins and the insert result is only a fallback. The context
     * must be non-null.
     */
    public static Uri getFileUri(Context context, String filePath) {
        Uri contentUri = MediaStore.Files.getContentUri("external_primary");

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                getRelativePathFromFilePath(filePath, context));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getDisplayNameFromFilePath(filePath));
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        Uri insertUri = context.getContentResolver().insert(contentUri, values);

        Uri fileUri = getUriInMediaStoreFromFilePath(context, filePath);

        SLogger.dbg(TAG, -1,
                "getUriFromFilePath, insertUri " + (insertUri == null ? "null" : insertUri.toSafeString())
                        + ", fileUri " + (fileUri == null ? "null" : fileUri.toSafeString()));

        if (fileUri == null && insertUri != null) {
            SLogger.dbg(TAG, -1, "getUriFromFilePath, replacing fileUri with insertUri");
            return insertUri;
        }
        return fileUri;
    }

    /**
     * "/a/b.png" gives "/a/b_resize.png" and a path with no dot gets ".jpg"; the last dot may sit
     * in a directory name, so "/a.dir/file" gives "/a_resize.dir/file".
     */
    public static String generateImageFileResizePath(int slotId, String filePath) {
        int extIndex = filePath.lastIndexOf('.');
        String resizePath = (extIndex == -1 ? filePath : filePath.substring(0, extIndex)) + "_resize";
        resizePath += (extIndex == -1 ? ".jpg" : filePath.substring(extIndex));
        return resizePath;
    }

    /**
     * Strips the storage prefix and keeps everything up to and including the last '/', e.g.
     * "/storage/emulated/0/Download/a.pdf" gives "Download/"; a path without '/' gives "". The
     * prefix is used as a regular expression by replaceFirst.
     */
    private static String getRelativePathFromFilePath(String filePath, Context context) {
        filePath = filePath.replaceFirst(getStorageEmulatedPrefix(context), "");
        return filePath.substring(0, filePath.lastIndexOf("/") + 1);
    }

    private static String getDisplayNameFromFilePath(String filePath) {
        // Everything after the last '/', or the whole string when there is none.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Names that, once decoded, contain no '/' and are not "." or ".." come back unchanged, still
     * encoded; otherwise the decoded last segment is used, e.g. "a%2F..%2Fb.txt" gives "b.txt",
     * and "." or ".." become "_" or "__".
     */
    private static String toBaseFileName(String name) {
        if (name == null) {
            return null;
        }
        String decoded = Uri.decode(name);
        if (decoded.indexOf('/') < 0 && !"..".equals(decoded) && !".".equals(decoded)) {
            return name;
        }
        String base = new File(decoded).getName();
        if ("..".equals(base) || ".".equals(base)) {
            base = base.replace('.', '_');
        }
        return base;
    }

    /**
     * Keeps the first three path components of the app's external files dir, e.g.
     * "/storage/emulated/0/"; when the dir is unavailable or too short, "" is returned and callers
     * build paths with no prefix.
     */
    private static String getStorageEmulatedPrefix(Context context) {
        // This returns /storage/emulated/<userId>/Android/data/<packageName>/files
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null || externalFilesDir.toPath().getNameCount() < 3) {
            SLogger.err(TAG, -1, "getExternalFilesDir() returned null or "
                    + "path segments count < 3");
            return "";
        }
        // extract storage/emulated/<userId>/
        return File.separator + externalFilesDir.toPath().subpath(0, 3).toString() + File.separator;
    }

    /**
     * Null-tolerant File factory, so existence checks on a missing path see null instead of
     * throwing.
     */
    public static File newFile(String filePath) {
        return filePath == null ? null : new File(filePath);
    }
}
