/*
 * Lower-cases a header name in place in its byte buffer, byte by byte from the current position to
 * the limit, and returns that same buffer rewound for reading.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.transform;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform.IHeaderTransform;

import java.nio.ByteBuffer;

public final class AsciiLowerCaseTransform implements IHeaderTransform {
    public static final IHeaderTransform inst = new AsciiLowerCaseTransform();

    private AsciiLowerCaseTransform() {
    }

    @Override
    public ByteBuffer transform(ByteBuffer nameText) {
        // The absolute get reads a byte without moving, and the relative put writes it back and
        // advances, so each byte is visited once; for example 'C' (0x43) becomes 'c' (0x63).
        while (nameText.hasRemaining()) {
            final byte b = nameText.get(nameText.position());
            nameText.put((byte) Character.toLowerCase(b));
        }

        // Rewind sets the position to 0, so the caller reads the buffer from its start and not
        // from the limit the loop left behind.
        nameText.rewind();

        return nameText;
    }
}
