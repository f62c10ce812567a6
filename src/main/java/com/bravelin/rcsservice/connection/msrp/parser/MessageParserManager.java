/*
 * Parses one MSRP packet's content into a tree of PacketContainers by driving a stack of parsers,
 * one per nesting level. Each level's parser is picked from the Content-Type header already stored
 * in its parent container: CPIM for message/cpim, MIME for multipart/mixed or multipart/related,
 * and a CONTENT parser for anything else, which gets a fresh MsrpMessageByteChannel to collect
 * bytes. The top parser is fed its channel until it finishes, asks for a sibling container, or
 * exposes a body that needs a nested parser. The root container must already hold a Content-Type
 * before parse runs.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.common.Packet;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.connection.msrp.parser.internal.CpimParserConfig;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MimeParserConfig;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MsrpParserConfig;
import com.bravelin.rcsservice.connection.msrp.parser.internal.ParserRegistry;
import com.bravelin.rcsservice.connection.msrp.parser.internal.ParserState;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;

import java.util.Deque;
import java.util.LinkedList;

class MessageParserManager {

    private final int mSlotId;
    private final Packet mPacket;
    private final SliceableByteChannel mContent;
    /**
     * The top is the innermost level being parsed; a parent holder stays underneath while its
     * child runs and is resumed afterwards.
     */
    private final Deque<ParserHolder> mParserStack;

    MessageParserManager(int slotId, Packet packet, SliceableByteChannel content) {
        mSlotId = slotId;
        mPacket = packet;
        mContent = content;
        mParserStack = new LinkedList<>();
    }

    public void parse() throws ParseUnknownHeaderException {
        // The first parser is chosen from the root container's Content-Type and reads the whole
        // content channel.
        mParserStack.push(getNextParserHolder(mPacket.root, mContent));

        while (!mParserStack.isEmpty()) {
            ParserHolder parserHolder = mParserStack.peek();

            // Binding the container on every pass keeps a resumed parser writing into this
            // holder's container after a child level has run.
            parserHolder.parser.setContainer(parserHolder.container);
            parserHolder.parser.accept(parserHolder.data);
            ParserState parserState = parserHolder.parser.getState();
            switch (parserState) {
                // A finished or incomplete level is popped and the next pass resumes its parent by
                // calling accept on it again with the parent's own channel; the loop ends once the
                // outermost level pops. For example, a root Content-Type of message/cpim pushes a
                // CPIM holder, which on PARSING_CONTENT with a text/plain body pushes a CONTENT
                // holder; each is popped when it reports DONE.
                case INCOMPLETE_STREAM:
                case DONE:
                    mParserStack.pop();
                    break;
                case WAITING_FOR_CONTAINER:
                    // Continue parsing into a fresh sibling container of the same type
                    PacketContainer pc = parserHolder.container.parent.addChild(parserHolder.container.type);
                    // The same parser and channel continue into the new sibling; the holder is
                    // replaced rather than stacked, so the depth does not grow.
                    mParserStack.pop();
                    mParserStack.push(
                                        createParserHolder(parserHolder.parser, parserHolder.data, pc));
                    break;
                case PARSING_CONTENT:
                    // The child's container is created under the current one, and the child reads
                    // the body channel the parser exposes, not the outer channel.
                    ParserHolder nextParserHolder = getNextParserHolder(parserHolder.container, parserHolder.parser.getContent());
                    mParserStack.push(nextParserHolder);
                    break;
                case ERROR:
                    throw new ParseUnknownHeaderException("Error during parsing");
                case INIT:
                case READY:
                case PARSING_HEADER:
                    // accept is expected to move the parser past these setup states, so seeing one
                    // here means the parser did not process its input.
                    throw new IllegalStateException("Unexpected state after accept " + parserState);
                default:
                    break;
            }
        }
    }

    private ParserHolder getNextParserHolder(PacketContainer container, SliceableByteChannel data) {

        // The child container is added to the tree before the parser is fetched; parsers come from
        // the slot's registry entry, so mSlotId must be a valid index into ParserRegistry.inst.
        ParserType parserType = getNextParserType(container);
        PacketContainer pc = container.addChild(parserType);

        return createParserHolder(ParserRegistry.inst[mSlotId].getParser(parserType), data, pc);
    }

    private static ParserHolder createParserHolder(
                                    IPacketizingParser parser,
                                    SliceableByteChannel data,
                                    PacketContainer pc) {

        // Only CONTENT containers get a fresh channel as their data; other container types leave
        // pc.data unchanged.
        if (ParserType.CONTENT == pc.type) {
            pc.data = new MsrpMessageByteChannel();
        }
        return new ParserHolder(parser, data, pc);
    }

    private ParserType getNextParserType(PacketContainer container) {
        // For example, multipart/related yields MIME, message/cpim yields CPIM, and text/plain
        // falls to CONTENT, which ends nesting on that branch because a CONTENT container has no
        // child type.
        ContentType contentType = getNextContentType(container);

        switch (contentType) {
            case MESSAGE_CPIM:
                return ParserType.CPIM;
            case MULTIPART_MIXED:
            case MULTIPART_RELATED:
                return ParserType.MIME;
            default:
                return ParserType.CONTENT;
        }
    }

    private ContentType getNextContentType(PacketContainer container) throws RuntimeException {
        HeaderDescriptor descriptor;
        // Each container type stores Content-Type under its own header descriptor; a CONTENT
        // container is a leaf with no such header, so asking for its child type throws.
        switch (container.type) {
            case MSRP:
                descriptor = MsrpParserConfig.Header.MSRP_PARSER_CONTENT_TYPE.headerDescriptor();
                break;
            case CPIM:
                descriptor = CpimParserConfig.Header.CPIM_PARSER_CONTENT_TYPE.headerDescriptor();
                break;
            case MIME:
                descriptor = MimeParserConfig.Header.MIME_PARSER_CONTENT_TYPE.headerDescriptor();
                break;
            case CONTENT:
                throw new RuntimeException("Unexpected container type to retrieve ContentType");
            default:
                throw new IllegalStateException("Unexpected value: " + container.type);
        }

        if (!container.contains(descriptor)) {
            throw new RuntimeException("ContentType is not present in container");
        }

        // Only the first value of the header is used, and it must already be a parsed ContentType
        // rather than raw text.
        Object rawContentType = container.get(descriptor).values.get(0);
        if (!(rawContentType instanceof ContentType)) {
            throw new RuntimeException("Unexpected value for Content-Type");
        }

        return (ContentType) rawContentType;
    }

    // A parser together with its input channel and the container it fills
    static class ParserHolder {
        final IPacketizingParser parser;
        final SliceableByteChannel data;
        final PacketContainer container;

        ParserHolder(IPacketizingParser parser, SliceableByteChannel data, PacketContainer container) {
            this.parser = parser;
            this.data = data;
            this.container = container;
        }
    }

}
