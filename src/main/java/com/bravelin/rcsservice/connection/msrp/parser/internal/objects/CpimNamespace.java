package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.connection.msrp.MsrpUtil;
import com.bravelin.rcsservice.connection.msrp.parser.common.ByteBufferUtil;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.ICpimNamespace;
import com.bravelin.rcsservice.util.StringUtil;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Immutable pair of a CPIM namespace name and its URI.
 */
public class CpimNamespace implements ICpimNamespace {
    private final ByteBuffer mNamespace;
    private final URI mUri;

    private CpimNamespace(ByteBuffer namespace, URI uri) {
        // Read-only view that shares bytes with the parsed input; writes to that input show
        // through here.
        mNamespace = namespace.asReadOnlyBuffer();
        mUri = uri;
    }

    public static ICpimNamespace parse(ByteBuffer rawCpimNs) {
        URI uri;
        ICpimNamespace cpimNamespace = null;
        ByteBufferUtil byteBufferUtil = new ByteBufferUtil();
        MsrpUtil msrpUtil = new MsrpUtil();
        // Do not split possibly - not standard compliant ('namespace:< uri>').
        ByteBuffer[] raw = byteBufferUtil.split(rawCpimNs, msrpUtil.aList(" <"));
        // Anything other than exactly a name part and a URI part gives null.
        if (raw.length != 2) {
            return cpimNamespace;
        }
        // raw[0] should have namespace part. e.g. MY_NS
        // raw[1] should have uri enclosed with <>. ">" will be removed
        raw[1] = byteBufferUtil.trim(raw[1], ">".getBytes()[0]);
        try {
            // Relative URIs are accepted; only syntax errors give null.
            uri = URI.create(StringUtil.u8bToStr(raw[1]));
        } catch (IllegalArgumentException e) {
            return cpimNamespace;
        }
        cpimNamespace = new CpimNamespace(raw[0], uri);
        return cpimNamespace;
    }

    /**
     * Returns namespace string including name and uri. should be in "namespace <uri>"
     * e.g. "test_ns <mail://test_ns_uri>"
     *
     * @return namespace string
     */
    @Override
    public String getText() {
        return mNamespace != null ? StringUtil.u8bToStr(mNamespace) + " <" + mUri + ">" : null;
    }

    @Override
    public ByteBuffer getNamespace() {
        return mNamespace;
    }

    @Override
    public URI getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return "CpimNamespace{" +
                "mNamespace=" + StringUtil.u8bToStr(mNamespace) +
                ", mUri=" + mUri +
                '}';
    }
}
