/*
 * Parses a packet body as raw content by slicing the channel's remaining bytes, minus the trailing
 * CRLF, into the container's data. It runs as a small state machine: setContainer moves INIT to
 * READY, then accept moves READY through PARSING_CONTENT to DONE, or to ERROR if slicing throws.
 * Calls made out of this order are logged, and in setContainer they also put the parser into
 * ERROR.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;

class ContentParser implements IPacketizingParser {

    public static final ParserType PARSER_TYPE = ParserType.CONTENT;

    static final String TAG = "[CONN][PRSR]";

    private final int mSlotId;

    /**
     * Set only by setContainer while in INIT. copyData writes the sliced body into it, so accept
     * depends on setContainer having run first.
     */
    private PacketContainer mContainer = null;

    private ParserState mCurrentState = ParserState.INIT;

    public ContentParser(final int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
    }

    @Override
    public void setContainer(final PacketContainer container) {
        logDebug("setContainer");
        // A second setContainer finds the state READY or later and ends in ERROR, keeping the
        // first container.
        switch (mCurrentState) {
            case INIT:
                setCurrentState(ParserState.READY);
                mContainer = container;
                break;

            default:
                logError("Error. Wrong parser state: "
                        + mCurrentState
                        + ", expected: "
                        + ParserState.INIT);
                setCurrentState(ParserState.ERROR);
        }
    }

    @Override
    public ParserState accept(final SliceableByteChannel channel) {
        logDebug("accept");
        // Starts as the current state, so in any state but READY nothing changes and that state is
        // returned.
        ParserState state = mCurrentState;

        switch (mCurrentState) {
            case READY:
                setCurrentState(ParserState.PARSING_CONTENT);
                state = parseContent(channel);
                break;

            case INIT:
            default:
                logError("Error. Wrong parser state: " + mCurrentState);
        }

        return state;
    }

    @Override
    public ParserState getState() {
        logDebug("getState: " + mCurrentState.toString());
        return mCurrentState;
    }

    @Override
    public SliceableByteChannel getContent() {
        logDebug("getContent");
        // Always null here; callers reach the parsed body through the container's data.
        return null;
    }

    private ParserState parseContent(final SliceableByteChannel channel) {
        logDebug("parseContent");
        if (!copyData(channel)) {
            setCurrentState(ParserState.ERROR);
        } else {
            setCurrentState(ParserState.DONE);
        }

        return mCurrentState;
    }

    private boolean copyData(final SliceableByteChannel channel) {
        logDebug("copyData");
        try {
            // Do not copy CRLF to msg data
            mContainer.data = channel.slice(
                    channel.position(),
                    channel.size() - MsrpConstants.PRSR_CRLF.capacity());
            // Rewinds the slice so readers of the container start at its first byte. For example,
            // with a channel of size 100 at position 20 and a CRLF buffer of capacity 2, the slice
            // is requested as (20, 98).
            mContainer.data.position(0L);
        } catch (final IOException e) {
            logError("Unexpected exception", e);
            return false;
        }
        return true;
    }

    private void setCurrentState(final ParserState newState) {
        logDebug("setCurrentState from " + mCurrentState + " to " + newState);
        mCurrentState = newState;
    }

    private void logDebug(final String msg) {
        SLogger.dbg(TAG, mSlotId, msg);
    }

    private void logError(final String msg) {
        SLogger.err(TAG, mSlotId, msg);
    }

    private void logError(final String msg, final Exception e) {
        SLogger.err(TAG, mSlotId, msg, e);
    }

}
