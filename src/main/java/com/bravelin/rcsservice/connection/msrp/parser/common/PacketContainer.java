package com.bravelin.rcsservice.connection.msrp.parser.common;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;

import java.nio.channels.SeekableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the parsed packet tree: headers looked up by descriptor, plus child containers kept in
 * insertion order.
 */
public final class PacketContainer {

    /**
     * List of headers that were extracted from this Container
     */
    private final List<Header> mHeaders = new ArrayList<>();

    /**
     * Child containers
     */
    private final List<PacketContainer> mChildren = new ArrayList<>();

    /**
     * Container type
     */
    public final ParserType type;

    /**
     * Parent container, null for the root container
     */
    public final PacketContainer parent;

    public SeekableByteChannel data;

    public SeekableByteChannel footer;

    /**
     * Create a child container
     *
     * @param parent Parent container.
     * @param type Container type
     */
    private PacketContainer(PacketContainer parent,
            ParserType type) {
        this.type = type;
        this.parent = parent;
    }

    /**
     * Adds a new header for the descriptor. If a header with the same descriptor
     * (owner+namespace+name) is already contained, that header is returned instead.
     *
     * @param descriptor Header descriptor
     * @return The new or already contained header
     */
    public Header addNew(HeaderDescriptor descriptor) {
        // ArrayList.contains calls descriptor.equals, so a plain descriptor matches by owner,
        // namespace and name. If a Header is passed instead, Header.equals applies and only a
        // header with equal values matches.
        if (mHeaders.contains(descriptor)) {
            return mHeaders.get(mHeaders.indexOf(descriptor));
        } else {
            Header container = new Header(descriptor);
            mHeaders.add(container);
            return container;
        }
    }

    /**
     * Get a Header with specified header descriptor
     *
     * @param header Header descriptor
     * @return Contained header or null if not contained
     */
    public Header get(HeaderDescriptor header) {
        // Same rule as addNew: the argument's equals decides the match.
        int i = mHeaders.indexOf(header);
        if (i >= 0) {
            return mHeaders.get(i);
        }
        return null;
    }

    public boolean contains(HeaderDescriptor header) {
        return mHeaders.contains(header);
    }

    /**
     * Add a new container child to this container
     *
     * @param type Container type
     * @return The newly, just created container
     */
    public PacketContainer addChild(ParserType type) {
        PacketContainer container = new PacketContainer(this, type);
        mChildren.add(container);
        return container;
    }

    /**
     * Get a unmodifiable list of containers marked as child of this container
     *
     * @return Unmodifiable list of child containers
     */
    public List<PacketContainer> getChildren() {
        // A read-only view that still shows children added later.
        return Collections.unmodifiableList(mChildren);
    }

    /**
     * Create a root container
     */
    PacketContainer() {
        // The root has no parent and type MSRP.
        this(null, ParserType.MSRP);
    }

    @Override
    public String toString() {
        return "Container{" +
                "type=" + type +
                ", mHeaders=" + mHeaders +
                '}';
    }
}
