/*
 * Maps the content disposition tokens to enum values and back.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

public enum  ContentDisposition {
    INVALID_DISPOSITION ("invalid"),
    INLINE_DISPOSITION("inline"),
    ATTACHMENT_DISPOSITION("attachment"),
    NOTIFICATION_DISPOSITION("notification");

    private final String mText;

    ContentDisposition(final String text) {
        this.mText = text;
    }

    public String getText() {
        return this.mText;
    }

    /**
     * Matches case-insensitively, so "Attachment" gives ATTACHMENT_DISPOSITION. Unknown or null
     * text falls back to INVALID_DISPOSITION, and so does the literal "invalid".
     */
    public static ContentDisposition fromString(final String text) {
        ContentDisposition result = INVALID_DISPOSITION;

        for (ContentDisposition contentDisposition : ContentDisposition.values()) {
            if (contentDisposition.mText.equalsIgnoreCase(text)) {
                result = contentDisposition;
                break;
            }
        }

        return result;
    }

    public ByteBuffer getBytes(){
        return StringUtil.u8bWrap(mText);
    }

}
