/*
 * Parses an msrp or msrps URI from bytes into scheme, host, optional port, session-id and
 * transport, each copied into its own buffer, and can rebuild the URI text from them. parse works
 * on one private copy of the input. It calls extract for each delimiter in turn, and each call
 * leaves the position just past that delimiter, so the next search starts there. The parts sit in
 * an array indexed by UriPart ordinal, where only PORT may be null. Getters decode the parts to
 * strings on every call.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpUri;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

// msrp(s)-URI = "msrp://" authority ["/" session-id] ";" transport

public final class MsrpUri implements IMsrpUri {
    /**
     * Indexed by UriPart ordinal. Each non-null entry is a read-only view, and the PORT entry is
     * null when the URI gave no port.
     */
    private final ByteBuffer[] mMsrpUri;

    private MsrpUri(ByteBuffer[] mMsrpUri) {
        int length = mMsrpUri.length;
        this.mMsrpUri = new ByteBuffer[length];
        for (int i = 0; i < length; i++) {
            this.mMsrpUri[i] = mMsrpUri[i] != null ? mMsrpUri[i].asReadOnlyBuffer() : null;
        }
    }

    public static IMsrpUri parse(ByteBuffer rawUri) {
        IMsrpUri msrpUri = null;
        if (rawUri != null) {
            // The copy's capacity equals the input's remaining length, and extract relies on this
            // to restore the limit. The put also advances rawUri's position to its limit.
            ByteBuffer buffer = ByteBuffer.allocate(rawUri.remaining());
            buffer.put(rawUri);
            buffer.rewind();
            ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
            ByteBuffer[] parts = new ByteBuffer[UriPart.values().length];
            // parse ByteBuffer to get 'scheme, authority, host, port, sessionId, transport'
            int index;
            index = byteBufferUtil.findDelimiterPosition(buffer, "://");
            // With no "://" there is no scheme, so parsing stops and null is returned.
            if (index != -1) {
                parts[UriPart.SCHEME.ordinal()] = extract(buffer, index, "://".length());
            } else {
                return msrpUri;
            }
            index = byteBufferUtil.findDelimiterPosition(buffer, "/");
            if (index != -1) {
                ByteBuffer tmpAuthority = extract(buffer, index, "/".length());
                index = byteBufferUtil.findDelimiterPosition(buffer, ";");
                if (index != -1) {
                    parts[UriPart.SESSION_ID.ordinal()] = extract(buffer, index, ";".length());
                    // Everything after the ";" is copied whole as the transport, "tcp" in the
                    // example.
                    parts[UriPart.TRANSPORT.ordinal()] = ByteBuffer.allocate(buffer.remaining());
                    parts[UriPart.TRANSPORT.ordinal()].put(buffer).rewind();
                    // Taking the last ":" means any earlier colons stay in the host. For
                    // "host:1234" the index is 4.
                    index = byteBufferUtil.findLastPositionOf(tmpAuthority, ":");
                    if (index != -1) {// found port
                        // The port runs from just past the colon to the end of the authority,
                        // giving "1234".
                        tmpAuthority.limit(tmpAuthority.capacity());
                        tmpAuthority.position(index + ":".length());
                        parts[UriPart.PORT.ordinal()] = ByteBuffer.allocate(tmpAuthority.remaining());
                        parts[UriPart.PORT.ordinal()].put(tmpAuthority).rewind();
                    } else {// port is not specified
                        // With no port, the host spans the whole authority.
                        index = tmpAuthority.limit();
                    }
                    //to get host
                    tmpAuthority.rewind();
                    // The host is bytes 0 up to the colon index, "host" in the example.
                    tmpAuthority.limit(index);
                    parts[UriPart.HOST.ordinal()] = ByteBuffer.allocate(tmpAuthority.remaining());
                    parts[UriPart.HOST.ordinal()].put(tmpAuthority).rewind();

                    // check for minimum condition
                    boolean check = true;
                    for (int i = 0; i < UriPart.values().length; i++) {
                        // Every part except PORT must be present before the URI is built.
                        if (i != UriPart.PORT.ordinal() && parts[i] == null) {
                            check = false;
                            break;
                        }
                    }
                    if (check)
                        msrpUri = buildMsrpUri(parts);
                }

            } else {// no session-id, transport
                // With no "/" after the authority there is no session-id or transport, so null is
                // returned.
                return msrpUri;
            }
        }
        return msrpUri;
    }

    /**
     * Copies bytes from the current position up to index into a new buffer. It then moves the
     * position past the delimiter and restores the limit to capacity, so the rest of the input is
     * ready for the next search.
     */
    private static ByteBuffer extract(ByteBuffer buffer, int index, int delimiterLength) {
        reset(buffer, buffer.position(), index);// set target block
        ByteBuffer part = ByteBuffer.allocate(buffer.remaining());
        part.put(buffer);// put copied
        part.rewind();
        // Capacity equals the original limit because buffer was allocated at exactly the input size.
        reset(buffer, index + delimiterLength, buffer.capacity());
        return part;
    }

    private static IMsrpUri buildMsrpUri(ByteBuffer[] parts) {
        // The scheme check is exact and case-sensitive: only "msrp" or "msrps" pass, and anything
        // else makes parse return null.
        if (isMsrpScheme(StringUtil.u8bToStr(parts[UriPart.SCHEME.ordinal()]))) {
            return new MsrpUri(parts);
        }
        return null;
    }

    private static void reset(ByteBuffer b, int position, int limit) {
        b.limit(limit);
        b.position(position);
    }

    private static boolean isMsrpScheme(String scheme) {
        return (scheme.equals("msrp") || scheme.equals("msrps"));
    }

    @Override
    public String getScheme() {
        return StringUtil.u8bToStr(mMsrpUri[UriPart.SCHEME.ordinal()]);
    }

    /**
     * Returns HOST and PORT
     *
     * @return HOST + ":" + PORT
     */
    @Override
    public String getAuthority() {
        return StringUtil.u8bToStr(mMsrpUri[UriPart.HOST.ordinal()])
                + ":"
                + StringUtil.u8bToStr(mMsrpUri[UriPart.PORT.ordinal()]);
    }

    @Override
    public String getHost() {
        return StringUtil.u8bToStr(mMsrpUri[UriPart.HOST.ordinal()]);
    }

    @Override
    public int getPort() {
        // Returns -1 when there is no port. parse never checks that the port text is digits, so
        // non-numeric text makes parseInt throw NumberFormatException.
        return mMsrpUri[UriPart.PORT.ordinal()] == null ? -1
                : Integer.parseInt(StringUtil.u8bToStr(mMsrpUri[UriPart.PORT.ordinal()]));
    }

    @Override
    public String getSessionId() {
        return StringUtil.u8bToStr(mMsrpUri[UriPart.SESSION_ID.ordinal()]);
    }

    @Override
    public String getTransport() {
        return StringUtil.u8bToStr(mMsrpUri[UriPart.TRANSPORT.ordinal()]);
    }

    /**
     * Return URI string that this MsrpUri object has.
     * "scheme://host:port/session-id;transport"
     *
     * @return the URI
     */
    @Override
    public String getUriText() {
        StringBuilder u = new StringBuilder();
        u.append(getScheme());
        u.append("://");
        u.append(getHost());
        // The ":port" segment is written only when a port exists, so a portless URI comes back
        // without a colon.
        if (getPort() != -1) {
            u.append(":").append(getPort());
        }
        u.append("/")
                .append(getSessionId())
                .append(";")
                .append(getTransport());
        return u.toString();
    }

    @Override
    public String toString() {
        return "MsrpUri{" + getUriText() + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || MsrpUri.class != obj.getClass()) {
            return false;
        } else {
            MsrpUri other = (MsrpUri) obj;
            // Parts compare pairwise by remaining bytes, and two null ports count as equal.
            // hashCode follows the same array rule.
            return Arrays.equals(this.mMsrpUri, other.mMsrpUri);
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.mMsrpUri);
    }
}
