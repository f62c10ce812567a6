/*
 * Parses a CPIM From or To header value, given as a byte buffer, into an optional formal name and
 * a URI, and renders it back as text. parse splits the bytes on "<". With two parts, the first
 * becomes the formal name and the second the URI, which must be absolute; otherwise the first part
 * alone is read as the URI. Instances are built only through parse and never change, so equals and
 * hashCode rest on both fields.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import androidx.annotation.Nullable;

import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimFromTo;
import com.bravelin.rcsservice.util.StringUtil;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CpimFromTo implements ICpimFromTo {
    private final String mFormalName;
    private final URI mUri;

    private CpimFromTo(String formalName, URI uri) {
        mFormalName = formalName;
        mUri = uri;
    }

    /**
     * Returns null for a null buffer, for a URI string that URI.create rejects, or for a relative
     * URI in the two-part form.
     */
    @Nullable
    public static ICpimFromTo parse(@Nullable ByteBuffer headerValue) {
        if (null == headerValue) {
            return null;
        }

        ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
        List<String> delimiters = new ArrayList<>(Arrays.asList("<"));
        ByteBuffer[] parts = byteBufferUtil.split(headerValue, delimiters);

        URI uri;
        String formalName = null;
        // Only this two-part branch requires the URI to be absolute; the single-part branch
        // accepts any URI that URI.create parses.
        if (parts.length == 2 ) { // formal name + uri
            formalName = extractFormalName(parts[0]);
            try {
                uri = URI.create(extractUri(parts[1]));
            } catch (IllegalArgumentException e) {
                return null;
            }

            if (!uri.isAbsolute()) {
                return null;
            }
        } else { // uri only
            try {
                uri = URI.create(extractUri(parts[0]));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        return new CpimFromTo(formalName, uri);
    }

    private static String extractFormalName(ByteBuffer fromTo) {
        // A zero-capacity first part means the value began with "<", so the formal name stays null
        // and getText writes no quoted name.
        if (0 == fromTo.capacity()) { // bytes for formal name missing
            return null;
        }

        ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
        // Trims with the space byte first and then the double-quote byte, before decoding the
        // bytes with u8bToStr.
        ByteBuffer rstBb = byteBufferUtil.trim(fromTo, " ".getBytes()[0]);
        rstBb = byteBufferUtil.trim(rstBb, "\"".getBytes()[0]);
        return StringUtil.u8bToStr(rstBb);
    }

    private static String extractUri(ByteBuffer fromTo) {
        ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
        // The ">" byte is trimmed before decoding, so the string handed to URI.create has no
        // closing angle bracket.
        ByteBuffer rstBb = byteBufferUtil.trim(fromTo, ">".getBytes()[0]);
        return StringUtil.u8bToStr(rstBb);
    }

    @Override
    public String getFormalName() {
        return mFormalName;
    }

    @Override
    @Nullable
    public URI getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return "CpimFromTo{" +
                "mFormalName='" + mFormalName + '\'' +
                ", mUri=" + mUri +
                '}';
    }

    @Nullable
    @Override
    public String getText() {
        // Rebuilds the header text: a formal name N with URI U gives "N" <U> including the quotes,
        // and a null name gives only <U>.
        StringBuilder sb = new StringBuilder();
        if (null != mFormalName) {
            sb.append("\"");
            sb.append(mFormalName);
            sb.append("\" ");
        }
        sb.append("<").append(mUri.toString()).append(">");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CpimFromTo that = (CpimFromTo) o;
        // The formal name may be null, hence Objects.equals, while mUri is compared directly
        // because URI.create never yields null and parse is the only way an instance is built.
        return Objects.equals(mFormalName, that.mFormalName) &&
                mUri.equals(that.mUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFormalName, mUri);
    }
}
