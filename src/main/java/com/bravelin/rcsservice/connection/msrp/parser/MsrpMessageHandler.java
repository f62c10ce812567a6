/*
 * Splits incoming MSRP byte streams into messages, joins chunked messages and hands each result to
 * a listener. onIncomingMessage appends each stream to one buffer channel and then calls
 * handleMessage in a loop until the buffer is drained or a boundary is missing. handleMessage runs
 * the slot's MSRP parser, trims the consumed bytes off the buffer, checks the required headers and
 * sends the chunk to the single, chunked or interrupted path. Chunks that arrive out of band are
 * held per message id in mMessageQueue until the last chunk arrives. At that point their contents
 * are merged and parsed by MessageParserManager.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.common.Packet;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MsrpParserConfig.Header;
import com.bravelin.rcsservice.connection.msrp.parser.internal.ParserRegistry;
import com.bravelin.rcsservice.connection.msrp.parser.internal.ParserState;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.ChunkMarker;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.MsrpByteRange;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.ParseError;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IParsableMessageHandler;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.IParseMessageListener;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpBoundary;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpByteRange;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bravelin.rcsservice.connection.msrp.parser.internal.MsrpParserConfig;

public class MsrpMessageHandler implements IParsableMessageHandler {
    private static final String TAG = "[CONN][PRSR]";
    /**
     * Queue containing message sections
     */
    private final HashMap mMessageQueue;
    private final IParseMessageListener mListener;
    /**
     * Channel containing messages from several chunks (requiring MsrpByteRange)
     */
    private MsrpMessageByteChannel mConcatMessageChannel;
    private final int mSlotId;

    public MsrpMessageHandler(int slotId, IParseMessageListener listener) {
        mSlotId = slotId;
        mMessageQueue = new HashMap<>();
        mListener = listener;
        mConcatMessageChannel = new MsrpMessageByteChannel();
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: constructor");
    }

    @Override
    public void onIncomingMessage(InputStream incomingStream) {
        // Seeks to the end before writing so that leftover bytes from an earlier call come before
        // the new data. Then it rewinds so parsing starts at the oldest unconsumed byte.
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: onIncomingMessage called");
        try {
            mConcatMessageChannel.position(mConcatMessageChannel.size());
            mConcatMessageChannel.write(incomingStream);
            mConcatMessageChannel.position(0L);
            SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: onIncomingMessage. Message to parse size: " + mConcatMessageChannel.size());
            // If the buffer is still unreadable after the write, both the old leftovers and the
            // new stream were empty, so it is reported as INCOMPLETE_STREAM.
            if (!mConcatMessageChannel.containsReadableData()) {
                mListener.onMessageParseError(null, ParseError.INCOMPLETE_STREAM, "Empty stream provided");
                return;
            }
        } catch (Exception e) {
            SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: onIncomingMessage error with reading inputStream data.");
            mListener.onMessageParseError(null, ParseError.CORRUPTED_STREAM, e.getMessage());
            return;
        }
        // Each pass consumes one message. The loop stops when the buffer is drained or when a
        // message lacks its closing boundary.
        boolean executeSuccessfully;
        do {
            executeSuccessfully = handleMessage();
        } while (executeSuccessfully);
    }

    /**
     * Handle single message contained in stream.
     * @return whether the channel still contains readable data.
     */
    private boolean handleMessage() {
        Packet packet;
        IPacketizingParser parser;
        try {
            SLogger.dbg(TAG, mSlotId, "handleMessage, ByteChannel - previous position : "
                    + mConcatMessageChannel.position() + ", size : " + mConcatMessageChannel.size());
            // An IOException from this check is only printed and parsing still goes ahead on the
            // current buffer.
            if (!mConcatMessageChannel.containsReadableData()) {
                SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: no more data in current stream.");
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The parser comes from the per-slot registry indexed by mSlotId, so the slot id must be a
        // valid index there. Headers are written into the new packet's root through setContainer.
        parser = ParserRegistry.inst[mSlotId].getParser(ParserType.MSRP);
        packet = new Packet();
        parser.setContainer(packet.root);
        parser.accept(mConcatMessageChannel);
        // Returns before the slice so the buffer keeps all unconsumed bytes; the next
        // onIncomingMessage appends to them and parsing starts again from the beginning of the
        // partial message.
        if (parser.getState() == ParserState.INCOMPLETE_STREAM) {
            mListener.onMessageParseError(null, ParseError.INCOMPLETE_STREAM, "InputStream does not contain boundary");
            return false;
        }
        try {
            // Keeps only the bytes from the parser's current position to the end. For example, a
            // 500-byte buffer with position 320 after accept becomes a 180-byte channel holding
            // the next message. If slicing fails, the old channel is kept.
            mConcatMessageChannel =
                (MsrpMessageByteChannel) mConcatMessageChannel.slice(mConcatMessageChannel.position(), mConcatMessageChannel.size(), true);
        } catch (IOException e) {
            SLogger.err(TAG, mSlotId, "Couldn't extract last part of the message");
        }
        if (parser.getState() == ParserState.ERROR) {
            mListener.onMessageParseError(packet, ParseError.HEADER_MISSING, "Couldn't parse MSRP headers");
            return mConcatMessageChannel.containsReadableData();
        } else if (parser.getState() == ParserState.DONE && parser.getContent() == null) {
            mListener.onMessageParsed(packet);
            return mConcatMessageChannel.containsReadableData();
        }
        HeaderDescriptor headerId = MsrpParserConfig.Header.MSRP_PARSER_MESSAGE_ID.headerDescriptor();
        if (!packet.root.contains(headerId)) {
            mListener.onMessageParseError(null, ParseError.HEADER_MISSING, "MESSAGE_ID header not found.");
            return mConcatMessageChannel.containsReadableData();
        }
        // Only the first value of the Message-ID header is used, and it is the key for the chunk
        // queue.
        String messageId = (String) packet.root.get(headerId).values.get(0);
        if (messageId == null) {
            mListener.onMessageParseError(null, ParseError.HEADER_MISSING, "Unexpected value for Message Id");
            return mConcatMessageChannel.containsReadableData();
        }
        IMsrpByteRange chunkPartialRange;
        HeaderDescriptor byteRangeId = MsrpParserConfig.Header.MSRP_PARSER_BYTE_RANGE.headerDescriptor();
        // When there is no Byte-Range header, the range is built from the body content itself; a
        // failure there is reported as PARSER_ERROR.
        if (!packet.root.contains(byteRangeId)) {
            try {
                chunkPartialRange = MsrpByteRange.buildByteRange(parser.getContent());
            } catch (Exception e) {
                mListener.onMessageParseError(packet, ParseError.PARSER_ERROR, e.getMessage());
                return mConcatMessageChannel.containsReadableData();
            }
        } else {
            Object byteRangeData = packet.root.get(byteRangeId).values.get(0);
            if (!(byteRangeData instanceof IMsrpByteRange)) {
                mListener.onMessageParseError(packet, ParseError.HEADER_MISSING, "Unexpected value for Byte Range");
                return mConcatMessageChannel.containsReadableData();
            }
            chunkPartialRange = (IMsrpByteRange) byteRangeData;
        }
        IMsrpBoundary msrpBoundary;
        HeaderDescriptor boundaryId = MsrpParserConfig.Header.MSRP_PARSER_BOUNDARY.headerDescriptor();
        if (!packet.root.contains(boundaryId)) {
            mListener.onMessageParseError(packet, ParseError.HEADER_MISSING, "BOUNDARY header not found.");
            return mConcatMessageChannel.containsReadableData();
        }
        Object boundaryData = packet.root.get(boundaryId).values.get(0);
        if (!(boundaryData instanceof IMsrpBoundary)) {
            mListener.onMessageParseError(packet, ParseError.HEADER_MISSING, "Unexpected value for Msrp Boundary");
            return mConcatMessageChannel.containsReadableData();
        }
        msrpBoundary = (IMsrpBoundary) boundaryData;
        // The chunk marker from the end-line boundary picks the path: interrupted, single
        // (complete in one piece) or part of a multi-chunk message.
        ChunkMarker chunkMarker = msrpBoundary.getChunkMarker();
        ArrayList messageChunks = (ArrayList) mMessageQueue.get(messageId);
        // An interrupted marker drops any queued chunks for this id, even when none exist, and no
        // content is parsed.
        if (isMessageInterrupted(chunkMarker)) {
            handleInterruptedMessage(messageId, packet);
            return mConcatMessageChannel.containsReadableData();
        }
        MessageChunk msrpChunk = new MessageChunk(msrpBoundary, chunkPartialRange, parser.getContent());
        if (isSingleMessage(messageChunks, chunkMarker)) {
            try {
                handleSingleMessage(messageId, packet, msrpChunk);
            } catch (Exception e) {
                mListener.onMessageParseError(packet, ParseError.PARSER_ERROR, e.getMessage());
            }
        } else {
            try {
                handleMessageChunk(messageId, messageChunks, msrpChunk, packet);
            } catch (Exception e) {
                mListener.onMessageParseError(packet, ParseError.PARSER_ERROR, e.getMessage());
            }
        }
        return mConcatMessageChannel.containsReadableData();
    }

    /**
     * A message counts as single only when nothing is queued for its id and this chunk carries the
     * last-chunk marker. A last chunk that follows queued chunks goes to handleMessageChunk so the
     * earlier parts are merged.
     */
    private boolean isSingleMessage(ArrayList msgChunks, ChunkMarker chunkMarker) {
        return msgChunks == null && ChunkMarker.LAST_CHUNK.equals(chunkMarker);
    }

    private void handleMessageChunk(String messageId, ArrayList messageChunks
            , MessageChunk msrpChunk, Packet packet) throws IOException {
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: handleMessageChunk called");
        // The first chunk of a new multi-chunk message starts a fresh list. Later chunks are added
        // to the list already stored in the queue.
        if (messageChunks == null) {
            messageChunks = new ArrayList();
        }
        messageChunks.add(msrpChunk);
        // Putting the list back is required for a newly created list; for an existing list it
        // replaces the entry with the same reference.
        putToMessageQueue(messageId, messageChunks);
        if (isMessageComplete(msrpChunk.boundary.getChunkMarker())) {
            SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: last chunk");
            // Merging happens before removal because mergeContent reads the chunk list. The queue
            // entry is then dropped before parsing, so a parse failure leaves no stale chunks
            // behind.
            SliceableByteChannel finalMessageData = mergeContent(messageChunks);
            removeFromMessageQueue(messageId);
            runMessageParsing(messageId, packet, finalMessageData);
        } else {
            // Progress reports only this chunk's content size, truncated to int, not the running
            // total.
            mListener.onMessageProgress(packet, (int) msrpChunk.content.size());
        }
    }

    private void handleSingleMessage(String messageId, Packet packet, MessageChunk msrpChunk) {
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: handleSingleMessage called");
        runMessageParsing(messageId, packet, msrpChunk.content);
    }

    private void handleInterruptedMessage(String messageId, Packet packet) {
        removeFromMessageQueue(messageId);
        mListener.onMessageInterrupted(packet);
    }

    /**
     * Concatenates the chunk contents in the order they were queued into one new channel. The byte
     * range stored in each chunk is not consulted here.
     */
    private SliceableByteChannel mergeContent(List chunks) throws IOException {
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: mergeContent called");
        MsrpMessageByteChannel msrpMsgContent = new MsrpMessageByteChannel();
        ArrayList finalChunks = new ArrayList(chunks.size());
        for (Object rawChunk : chunks) {
            MessageChunk msgChunk = (MessageChunk) rawChunk;
            finalChunks.add(msgChunk.content);
        }
        msrpMsgContent.write(finalChunks);
        // Rewinds so the content parser reads the merged body from its first byte.
        msrpMsgContent.position(0);
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: dechunked content: " + msrpMsgContent.describeContents(300));
        return msrpMsgContent;
    }

    private void runMessageParsing(String messageId, Packet pkt, SliceableByteChannel content) {
        SLogger.dbg(TAG, mSlotId, "MsrpMessageHandler: runMessageParsing called. Message id: " + messageId + " packet: "
            + pkt.toString());
        // The body is parsed into the same packet that holds the MSRP headers, so listeners
        // receive one object with both.
        MessageParserManager parser = new MessageParserManager(mSlotId, pkt, content);
        try {
            parser.parse();
        } catch (ParseUnknownHeaderException e) {
            mListener.onMessageParseError(pkt, ParseError.UNKNOWN_HEADER, e.getMessage());
            return;
        } catch (Exception e) {
            mListener.onMessageParseError(pkt, ParseError.PARSER_ERROR, e.getMessage());
            return;
        }
        mListener.onMessageParsed(pkt);
    }

    private boolean isMessageComplete(ChunkMarker chunkMarker) {
        return ChunkMarker.LAST_CHUNK.equals(chunkMarker);
    }

    private boolean isMessageInterrupted(ChunkMarker chunkMarker) {
        return ChunkMarker.INTERRUPTED_CHUNK.equals(chunkMarker);
    }

    @SuppressWarnings("unchecked")
    private void putToMessageQueue(String messageId, ArrayList messageChunks) {
        mMessageQueue.put(messageId, messageChunks);
        SLogger.dbg(TAG, mSlotId, "Message queue after put: " + logMessageQueueSizes(mMessageQueue));
        SLogger.dbg(TAG, mSlotId, logMemoryUsage());
    }

    private void removeFromMessageQueue(String messageId) {
        mMessageQueue.remove(messageId);
        SLogger.dbg(TAG, mSlotId, "Message queue after remove: " + logMessageQueueSizes(mMessageQueue));
        SLogger.dbg(TAG, mSlotId, logMemoryUsage());
    }

    /**
     * For each queued message id, sums the sizes of its chunk contents. For example, chunks of 100
     * and 50 bytes give "size = 150"; an IOException while reading sizes gives -1 for that id.
     */
    private String logMessageQueueSizes(HashMap messageQueue) {
        int size;
        StringBuilder sb = new StringBuilder();
        if (messageQueue.isEmpty()) return "empty";

        for (Object rawQueue : messageQueue.entrySet()) {
            Map.Entry<String, ArrayList> queue = (Map.Entry<String, ArrayList>) rawQueue;
            try {
                size = 0;
                for (Object chunk : queue.getValue()) {
                    size += ((MessageChunk) chunk).content.size();
                }
            } catch (IOException e) {
                size = -1;
            }
            sb.append("Queue for messageId ");
            sb.append(queue.getKey());
            sb.append(" size = ");
            sb.append(size);
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }

    /**
     * freeMemory and totalMemory are the JVM heap values from Runtime, logged after every change
     * to the queue.
     */
    private String logMemoryUsage() {
        Runtime runtime = Runtime.getRuntime();
        return "Free memory: " + runtime.freeMemory() + " Total memory: " + runtime.totalMemory();
    }
}
