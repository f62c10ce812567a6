/*
 * Wraps a non-empty comment string as a COMMENT user agent identifier for one slot and prints it
 * in parentheses, so "Linux" renders as "(Linux)". valueOf rejects null or empty text, but the
 * package-private constructor does not check.
 */
package com.bravelin.rcsservice.datamodels.useragent;

public class UserAgentComment extends UserAgentIdentifier {
    private final String mComment;

    public static UserAgentComment valueOf(int slotId, String comment) {
        if (comment == null || comment.isEmpty()) {
            throw new IllegalArgumentException("The value comment is null or empty");
        }
        return new UserAgentComment(slotId, comment);
    }

    UserAgentComment(int slotId, String comment) {
        super(slotId);
        this.mComment = comment;
    }

    public String getValue() {
        return mComment;
    }

    @Override
    Type getType() {
        return Type.COMMENT;
    }

    @Override
    public String toString() {
        return "(" + mComment + ")";
    }
}
