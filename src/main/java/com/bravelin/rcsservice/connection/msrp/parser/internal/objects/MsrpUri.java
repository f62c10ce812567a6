package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpUri;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

// msrp(s)-URI = "msrp://" authority ["/" session-id] ";" transport

public final class MsrpUri implements IMsrpUri {
    /**
     * Parts are indexed by UriPart ordinal. Only PORT may be null.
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
            // put consumes rawUri, leaving its position at its limit. The copy is what gets
            // repositioned while parsing.
            ByteBuffer b = ByteBuffer.allocate(rawUri.remaining());
            b.put(rawUri);
            b.rewind();
            ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
            ByteBuffer[] ret = new ByteBuffer[UriPart.values().length];
            // parse ByteBuffer to get 'scheme, authority, host, port, sessionId, transport'
            int l;
            // Without "://" there is no scheme and parse returns null.
            l = byteBufferUtil.findDelimiterPosition(b, "://");
            if (l != -1) {
                ret[UriPart.SCHEME.ordinal()] = extract(b, l, "://".length());
            } else {
                return msrpUri;
            }
            // The first '/' after the scheme ends the authority. Without it parse returns null.
            l = byteBufferUtil.findDelimiterPosition(b, "/");
            if (l != -1) {
                ByteBuffer tmpAuthority = extract(b, l, "/".length());
                // The session id runs up to ';'. Without ';' msrpUri stays null.
                l = byteBufferUtil.findDelimiterPosition(b, ";");
                if (l != -1) {
                    ret[UriPart.SESSION_ID.ordinal()] = extract(b, l, ";".length());
                    // The transport is everything after ';'.
                    ret[UriPart.TRANSPORT.ordinal()] = ByteBuffer.allocate(b.remaining());
                    ret[UriPart.TRANSPORT.ordinal()].put(b).rewind();
                    // The last ':' splits port from host, so "h:2855" gives host "h" and port
                    // "2855".
                    l = byteBufferUtil.findLastPositionOf(tmpAuthority, ":");
                    if (l != -1) {// found port
                        tmpAuthority.limit(tmpAuthority.capacity());
                        tmpAuthority.position(l + ":".length());
                        ret[UriPart.PORT.ordinal()] = ByteBuffer.allocate(tmpAuthority.remaining());
                        ret[UriPart.PORT.ordinal()].put(tmpAuthority).rewind();
                    } else {// port is not specified
                        // Without a port, the host spans the whole authority.
                        l = tmpAuthority.limit();
                    }
                    //to get host
                    tmpAuthority.rewind();
                    tmpAuthority.limit(l);
                    ret[UriPart.HOST.ordinal()] = ByteBuffer.allocate(tmpAuthority.remaining());
                    ret[UriPart.HOST.ordinal()].put(tmpAuthority).rewind();

                    // check for minimum condition
                    boolean check = true;
                    // Every part except PORT must be present.
                    for (int i = 0; i < UriPart.values().length; i++) {
                        if (i != UriPart.PORT.ordinal() && ret[i] == null) {
                            check = false;
                            break;
                        }
                    }
                    if (check)
                        msrpUri = buildMsrpUri(ret);
                }

            } else {// no session-id, transport
                return msrpUri;
            }
        }
        return msrpUri;
    }

    private static ByteBuffer extract(ByteBuffer b, int l, int delimiter_length) {
        reset(b, b.position(), l);// set target block
        ByteBuffer bb = ByteBuffer.allocate(b.remaining());
        bb.put(b);// put copied
        bb.rewind();
        // Capacity equals the original limit because b was allocated at exactly the input size.
        reset(b, l + delimiter_length, b.capacity());
        return bb;
    }

    private static IMsrpUri buildMsrpUri(ByteBuffer[] el) {
        // Only lower-case msrp and msrps are accepted; other schemes give null.
        if (isMsrpScheme(StringUtil.u8bToStr(el[UriPart.SCHEME.ordinal()]))) {
            return new MsrpUri(el);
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
        // ':' is always inserted, even when no port was parsed.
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
        // The port is parsed on every call, so a non-numeric port throws here rather than in
        // parse.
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
            // Arrays.equals compares each ByteBuffer by its remaining bytes, with null slots equal
            // to each other.
            return Arrays.equals(this.mMsrpUri, other.mMsrpUri);
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.mMsrpUri);
    }
}
