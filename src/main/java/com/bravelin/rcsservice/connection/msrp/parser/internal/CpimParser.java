/*
 * Parses a CPIM wrapper. It first runs the header configs and parse procedures registered for the
 * CPIM type on its slot against the container and channel, then slices everything left in the
 * channel as the content. setContainer moves INIT to READY. The first accept goes from READY
 * through PARSING_HEADER to PARSING_CONTENT, and the second goes from PARSING_CONTENT to DONE.
 * Between those two accepts, getContent returns the slice and setContainer may swap in another
 * container.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IHeaderParseProcedures;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.util.Map;

class CpimParser implements IPacketizingParser {
    private static final String TAG = "[CONN][PRSR]";

    private final int mSlotId;

    private PacketContainer mContainer = null;

    private ParserState mCurrentState = ParserState.INIT;

    /**
     * Holds the body slice from sliceContent. It is cleared when accept runs in a state it doesn't
     * handle.
     */
    private SliceableByteChannel mContent;

    private final Map<HeaderDescriptor, HeaderConfig> mCpimParserHeaderConfigs;

    private final IHeaderParseProcedures mHeaderParseProcedures;

    /* package */ CpimParser(final int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        // The CPIM header configs and procedures for this slot are looked up once, here, and
        // reused on every accept.
        mCpimParserHeaderConfigs = HeaderRegistry.inst[slotId]
                .getHeaderConfigsByOwner(ParserType.CPIM);
        mHeaderParseProcedures = HeaderParseProceduresRegistry.inst[mSlotId]
                .getProcedures(ParserType.CPIM);
    }

    @Override
    public void setContainer(final PacketContainer container) {
        SLogger.dbg(TAG, mSlotId, "CpimParser, setContainer");
        switch (mCurrentState) {
            case INIT:
                setCurrentState(ParserState.READY);
                mContainer = container;
                break;
            // The container can be replaced after slicing. The headers and the data slice already
            // written stay in the earlier container.
            case PARSING_CONTENT:
                mContainer = container;
                break;
            default:
                SLogger.err(TAG, mSlotId,
                        "Error. Wrong parser state: "
                                + mCurrentState
                                + ", expected: "
                                + ParserState.INIT
                                + " or "
                                + ParserState.PARSING_CONTENT);
                setCurrentState(ParserState.ERROR);
                break;
        }
    }

    @Override
    public ParserState accept(final SliceableByteChannel channel) {
        SLogger.dbg(TAG, mSlotId, "accept");
        switch (mCurrentState) {
            case PARSING_CONTENT:
                // Content was already sliced as a whole, so this call finishes parsing
                setCurrentState(ParserState.DONE);
                break;
            case READY:
                setCurrentState(ParserState.PARSING_HEADER);
                setCurrentState(parseHeaders(channel));

                // Slice the content only if header parsing did not fail
                if (mCurrentState != ParserState.ERROR) {
                    setCurrentState(ParserState.PARSING_CONTENT);
                    // sliceContent returns PARSING_CONTENT on success, so the first accept stops
                    // there rather than at DONE; only an IOException turns it into ERROR.
                    setCurrentState(sliceContent(channel));
                }
                break;
            default:
                SLogger.err(TAG, mSlotId, "Error. Wrong parser state: " + mCurrentState);
                mContent = null;
                break;
        }

        return mCurrentState;
    }

    private ParserState parseHeaders(final SliceableByteChannel channel) {
        SLogger.dbg(TAG, mSlotId, "parseCpimHeaders");
        boolean run = true;
        // Restart from the first header config whenever one of them has parsed a header
        while (run == true) {
            run = false;
            for (final Map.Entry<HeaderDescriptor, HeaderConfig> cfgEntry : mCpimParserHeaderConfigs
                    .entrySet()) {
                final HeaderConfig config = cfgEntry.getValue();
                boolean parsed = mHeaderParseProcedures
                        .runSingleHeaderConfig(mContainer, config, channel);

                if (parsed) {
                    run = true;
                    break;
                }
            }
        }

        return mCurrentState;
    }

    private ParserState sliceContent(final SliceableByteChannel channel) {
        SLogger.dbg(TAG, mSlotId, "sliceContent");
        try {
            // Takes everything from wherever header parsing left the position up to the channel's
            // size. Unlike ContentParser, this keeps any trailing CRLF.
            mContent = channel.slice(channel.position(), channel.size());
            // Moves the channel to its end so it reads as fully consumed, then rewinds the slice
            // to its own start.
            channel.position(channel.size());
            mContent.position(0L);
            // The container keeps it too: a bot's multipart body is handed on whole.
            mContainer.data = mContent;
        } catch (final IOException e) {
            SLogger.dbg(TAG, mSlotId, "IOException: " + e);
            setCurrentState(ParserState.ERROR);
        }
        return mCurrentState;
    }

    @Override
    public ParserState getState() {
        return mCurrentState;
    }

    @Override
    public SliceableByteChannel getContent() {
        SLogger.dbg(TAG, mSlotId, "getContent");
        // Returns the slice only while in PARSING_CONTENT; after the second accept sets DONE, or
        // after an ERROR, callers get null.
        return mCurrentState != ParserState.PARSING_CONTENT ? null : mContent;
    }

    private void setCurrentState(final ParserState newState) {
        SLogger.dbg(TAG, mSlotId, "setCurrentState from " + mCurrentState + " to " + newState);
        mCurrentState = newState;
    }
}
