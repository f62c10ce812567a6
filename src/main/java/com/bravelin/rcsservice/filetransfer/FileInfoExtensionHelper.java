/*
 * Translates between file name extensions and MIME type strings for RCS file transfer, and tests
 * whether a MIME type is an image. getMimeTypeByExtension maps an already split file name to a
 * ContentType string. getExtensionByMimeType maps a type string back to an extension through
 * ContentType.fromString. The two mappings cover different sets, so converting one way and back
 * need not return the original value. The methods share no state beyond a constant log tag.
 */
package com.bravelin.rcsservice.filetransfer;

import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Arrays;
import java.util.Locale;

public class FileInfoExtensionHelper {

    /**
     * Log tag passed with the slot id to each debug message here.
     */
    private static final String TAG = "[FT##]";

    /**
     * MIME type of a file sent or received through RCS.
     *
     * @param ktFileNameSplit File name split into its name with file type extension.
     * @return MIME type of the file, eg "image/jpeg".
     */
    static String getMimeTypeByExtension(int slotId, String ktFileNameSplit[]) {
        SLogger.dbg(TAG, slotId, "getMimeTypeByExtension: " + Arrays.toString(ktFileNameSplit));

        // The first element is only checked for null; it never affects which type is chosen.
        String KTST_TEMP_FILE_NAME = ktFileNameSplit[0];

        // The null check runs before the length check, so both {null} and {null, "png"} return ""
        // through this branch.
        if (KTST_TEMP_FILE_NAME == null) {
            SLogger.dbg(TAG, slotId, "File name doesn't exist. Returning empty string.");
            return "";
        } else if (ktFileNameSplit.length < 2) {
            SLogger.dbg(TAG, slotId, "File name doesn't contain file type extension. Returning empty string.");
            return "";
        }

        // Stays "" when no case matches, so an unlisted extension such as "txt" yields an empty
        // string rather than null.
        String ktStFileType = "";
        // Only the last element counts, so {"a", "b", "png"} maps by "png". Matching ignores
        // case, so "PNG" maps like "png".
        String fileNameExtension = ktFileNameSplit[ktFileNameSplit.length-1].toLowerCase(Locale.ROOT);
        switch (fileNameExtension) {
            case "jpg":
            case "jpeg":
                ktStFileType = ContentType.IMAGE_JPEG.getContentTypeString();
                break;
            case "gif":
                ktStFileType = ContentType.IMAGE_GIF.getContentTypeString();
                break;
            case "png":
                ktStFileType = ContentType.IMAGE_PNG.getContentTypeString();
                break;
            case "3gp":
                ktStFileType = ContentType.VIDEO_3GP.getContentTypeString();
                break;
            case "mp4":
                ktStFileType = ContentType.VIDEO_MP4.getContentTypeString();
                break;
            case "mpeg":
                ktStFileType = ContentType.VIDEO_MPEG.getContentTypeString();
                break;
            case "amr":
            // "3gpp" maps to AMR audio, while "3gp" maps to 3GP video.
            case "3gpp":
                ktStFileType = ContentType.AUDIO_AMR.getContentTypeString();
                break;
            case "awb":
                ktStFileType = ContentType.AUDIO_AMR_WB.getContentTypeString();
                break;
            case "aac":
                ktStFileType = ContentType.AUDIO_AAC.getContentTypeString();
                break;
            case "mp3":
                ktStFileType = ContentType.AUDIO_MP3.getContentTypeString();
                break;
            case "vcf":
                ktStFileType = ContentType.VCARD.getContentTypeString();
                break;
            case "vcs":
                ktStFileType = ContentType.VCALENDAR.getContentTypeString();
                break;
            case "ics":
                ktStFileType = ContentType.CALENDAR.getContentTypeString();
                break;
            case "pdf":
                ktStFileType = ContentType.APPLICATION_PDF.getContentTypeString();
                break;
        }

        return ktStFileType;
    }

    /**
     * Maps a MIME type string to an extension without a leading dot. Types with no case, such as
     * AMR audio, vCard or PDF, return "". JPEG gives "jpeg", so a file named "photo.jpg" that is
     * typed as JPEG comes back with "jpeg".
     */
    public static String getExtensionByMimeType(String ktFileType) {
        String fileExtension = "";

        ContentType contentType = ContentType.fromString(ktFileType);
        switch(contentType) {
            case IMAGE_GIF:
                fileExtension = "gif";
                break;
            case IMAGE_JPEG:
                fileExtension = "jpeg";
                break;
            case IMAGE_PNG:
                fileExtension = "png";
                break;
            case VIDEO_3GP:
                fileExtension = "3gp";
                break;
            case VIDEO_MP4:
                fileExtension = "mp4";
                break;
            case VIDEO_MPEG:
                fileExtension = "mpeg";
                break;
            case AUDIO_MP3:
                fileExtension = "mp3";
                break;
            // Both text types share "txt", although getMimeTypeByExtension has no "txt" case to
            // map it back.
            case TEXT_PLAIN:
            case TEXT_MESSAGE:
                fileExtension = "txt";
                break;
        }

        return fileExtension;
    }

    public static boolean isImageFile(int slotId, String mimeType) {
        // A case-sensitive prefix test: "image/png" passes, but "Image/png" and null do not. Only
        // the false result is logged.
        if (mimeType != null && mimeType.startsWith("image")) {
            return true;
        }

        SLogger.dbg(TAG, slotId, "isImageFile, mimeType: "  + mimeType + ", return false");
        return false;
    }
}
