package com.bravelin.rcsservice.connection.msrp.parser.internal.transform;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform.IHeaderTransform;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// Basically a state machine, with two states:
// STATE:
// start word = true, means that next char could be start of word.
// start word = false, means that it is in the middle of word.
// if in start state
//  if char is lower case, convert to upper, go to mid word state
//  else if char is upper case, no change, go to mid word state
// else // mid word state
//  convert to lower
// if char is not letter
//  if char is ':', stop and return the buffer as-is
//  else replace it with '-', go to start state

public final class AsciiHeaderCaseTransform implements IHeaderTransform {
    public static final IHeaderTransform inst = new AsciiHeaderCaseTransform();

    private AsciiHeaderCaseTransform() {
    }

    @Override
    public ByteBuffer transform(ByteBuffer byteBuffer) {
        // Rewrites the caller's buffer in place, so it must be writable. Example: "content_TYPE:"
        // becomes "Content-Type:".
        boolean startingNewWord = true;
        int p = byteBuffer.position();
        int limit = byteBuffer.limit();
        while (p < limit) {
            // Negative bytes (non-ASCII) are neither letters nor ':', so each becomes '-'. The
            // same goes for digits and spaces.
            byte b = byteBuffer.get(p);
            if (startingNewWord) {
                // first letter of a word
                if (Character.isLowerCase(b)) {
                    ((Buffer) byteBuffer).position(p);
                    // Each relative put moves the position one past p. The loop tracks its own
                    // index in p, so the position is reset before every write.
                    byteBuffer.put((byte) Character.toUpperCase(b));
                    startingNewWord = false;
                } else if (Character.isUpperCase(b)) {
                    // no change. go to mid word state.
                    startingNewWord = false;
                }
            } else {
                // middle of word
                ((Buffer) byteBuffer).position(p);
                byteBuffer.put((byte) Character.toLowerCase(b));
            }
            // Hyphen: handle the delimiter
            if (!Character.isAlphabetic(b)) {
                if (b == ':') {
                    // Returns at the first colon, rewound; bytes after it are left
                    // untouched.
                    ((Buffer) byteBuffer).rewind();
                    return byteBuffer;
                }
                ((Buffer) byteBuffer).position(p);
                byteBuffer.put((byte) '-');
                startingNewWord = true;
            }
            p++;
        }
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }
}
