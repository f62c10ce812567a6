package com.bravelin.rcsservice.connection.msrp.parser.common;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * A header descriptor defines the header characteristics
 */
public class HeaderDescriptor {

    /**
     * Header's namespace value text (namespace).name
     */
    public final ByteBuffer namespace;

    /**
     * Header's name value text namespace.(name)
     */
    public final ByteBuffer name;

    /**
     * Owner of this header
     */
    public final ParserType owner;

    /**
     * Name with namespace
     */
    private ByteBuffer mNameWithNamespace;

    /**
     * A new Header descriptor object.
     *
     * @param owner Packet Type owner of this header
     * @param namespace Namespace
     * @param name Header's name
     */
    public HeaderDescriptor(ParserType owner, ByteBuffer namespace,
            ByteBuffer name) {
        this.owner = owner;
        // namespace may be null. name must not be, since clone dereferences it.
        if (namespace != null) {
            // Private read-only copies, so later writes to the caller's buffers do not change this
            // descriptor, its equality or its hash.
            this.namespace =
                    new ByteBufferUtil().clone(namespace).asReadOnlyBuffer();
        } else {
            this.namespace = null;
        }
        this.name = new ByteBufferUtil().clone(name).asReadOnlyBuffer();
    }

    /**
     * Creates a new instance
     *
     * @param src Instance to be copied
     */
    protected HeaderDescriptor(HeaderDescriptor src) {
        this(src.owner, src.namespace, src.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a Header equals a plain descriptor with the same owner, namespace
        // and name. PacketContainer lookups with a plain descriptor depend on this.
        if (o instanceof HeaderDescriptor) {
            HeaderDescriptor that = (HeaderDescriptor) o;
            // ByteBuffer.equals and hashCode compare only the remaining bytes, so moving the
            // position of namespace or name changes equality. Read them through duplicate().
            return owner == that.owner &&
                    Objects.equals(namespace, that.namespace) &&
                    name.equals(that.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, namespace, name);
    }

    /**
     * Get the name with namespace, if there's a namespace. Ex.  (namespace).(name)
     *
     * @return The name with namespace, if exists, namespace+dot+name. Otherwise, only the
     * name.
     */
    public ByteBuffer nameWithNamespace() {
        if (namespace == null) {
            return name;
        } else {
            // Built once and cached. The same buffer is returned on each call, so callers should
            // duplicate it before reading to keep its position at 0.
            if (mNameWithNamespace == null) {
                // Sized by capacities: a 3-byte namespace and a 4-byte name allocate 7 bytes plus
                // DOT's capacity. Each put reads a duplicate, so the fields' positions are not
                // advanced.
                mNameWithNamespace = ByteBuffer.allocate(
                        namespace.capacity() + name.capacity()
                                + MsrpConstants.DOT.capacity())
                        .put(namespace.duplicate())
                        .put(MsrpConstants.DOT.duplicate())
                        .put(name.duplicate());
                mNameWithNamespace = mNameWithNamespace.asReadOnlyBuffer();
                mNameWithNamespace.rewind();
            }
            return mNameWithNamespace;
        }
    }

    @Override
    public String toString() {
        return "HeaderDescriptor{" +
                "owner=" + owner +
                ", namespace=" + StringUtil.u8bToStr(namespace) +
                ", name=" + StringUtil.u8bToStr(name) +
                '}';
    }
}
