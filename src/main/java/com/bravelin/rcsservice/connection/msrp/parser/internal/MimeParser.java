/*
 * Parses the parts of a multipart body one at a time, driven by an outer parser through a state
 * machine. In READY state, each accept call reads a boundary line and checks it against the
 * boundary attribute of the parent container's Content-Type header. It then parses the part's
 * headers and slices the content up to the next boundary, leaving the channel there. The caller
 * reads the slice with getContent, calls accept again to reach WAITING_FOR_CONTAINER, and must
 * supply a new container through setContainer before the next part. A closing boundary ends in
 * DONE and any failure in ERROR.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.Header;
import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IHeaderParseProcedures;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMimeBoundary;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

class MimeParser implements IPacketizingParser {

    private static final String TAG = "[CONN][PRSR]";

    /**
     * The normal cycle is INIT or WAITING_FOR_CONTAINER, then READY through setContainer, then
     * PARSING_HEADER and PARSING_CONTENT inside accept, then WAITING_FOR_CONTAINER on the next
     * accept. DONE and ERROR are end states.
     */
    private ParserState mCurrentState;

    /**
     * The container the parsed MIME headers are stored into. Its parent holds the
     * enclosing packet's headers.
     */
    private PacketContainer mContainer;

    /**
     * Holds the current part's content; it is set by sliceContent and cleared on the next accept.
     */
    private SliceableByteChannel mContent;

    private final Map<HeaderDescriptor, HeaderConfig> mHeaderConfigs;
    private final IHeaderParseProcedures mHeaderParseProcedures;
    private final int mSlotId;

    MimeParser(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");

        mCurrentState = ParserState.INIT;
        mContainer = null;
        mSlotId = slotId;

        // Both registries are indexed by slotId, so it must be a valid index. The boundary config
        // used by parseBoundary and sliceContent is also looked up in this map.
        mHeaderConfigs = HeaderRegistry.inst[mSlotId].getHeaderConfigsByOwner(ParserType.MIME);

        mHeaderParseProcedures =
                HeaderParseProceduresRegistry.inst[slotId].getProcedures(ParserType.MIME);
    }

    @Override
    public void setContainer(PacketContainer container) {
        SLogger.dbg(TAG, mSlotId, "MimeParser, setContainer");
        switch (mCurrentState) {
            case INIT:
            case WAITING_FOR_CONTAINER:
                // First time the method is called or the Parser already finished it's
                // first round and now asks more data.
                setCurrentState(ParserState.READY);
                break;
            // The container is replaced, but the state stays PARSING_CONTENT until the next
            // accept.
            case PARSING_CONTENT:
                // do nothing
                break;
            default:
                SLogger.err(TAG, mSlotId, "Error. Wrong parser state: " + mCurrentState + ", "
                        + "expected: " + ParserState.INIT + " or " +
                        ParserState.WAITING_FOR_CONTAINER + " or " +
                        ParserState.PARSING_CONTENT);
                // In any other state the old container is kept and the parser stays in ERROR.
                setCurrentState(ParserState.ERROR);
                return;
        }

        mContainer = container;
    }

    @Override
    public ParserState accept(SliceableByteChannel stream) {
        SLogger.dbg(TAG, mSlotId, "setResultPacket");

        switch (mCurrentState) {
            case READY:
                break;
            // A second accept ends the current part: the content is dropped and the channel is
            // left untouched until a new container arrives.
            case PARSING_CONTENT:
                setCurrentState(ParserState.WAITING_FOR_CONTAINER);
                // do not attempt to parse headers when dealing with content
                mContent = null;
                return mCurrentState;
            default:
                SLogger.err(TAG, mSlotId, "Error. Wrong parser state: " + mCurrentState);
                mContent = null;
                return mCurrentState;
        }

        setCurrentState(ParserState.PARSING_HEADER);

        // Only DONE and ERROR stop here; otherwise the state is still PARSING_HEADER.
        setCurrentState(parseBoundary(stream));
        if (mCurrentState == ParserState.DONE || mCurrentState == ParserState.ERROR) {
            return mCurrentState;
        }

        setCurrentState(parseHeaders(stream));
        // parseHeaders returns the unchanged state, so the state always moves on to
        // PARSING_CONTENT. Only sliceContent can still switch to ERROR, and that is the state
        // getContent checks.
        setCurrentState(ParserState.PARSING_CONTENT);
        setCurrentState(sliceContent(stream));

        return mCurrentState;
    }

    private ParserState parseBoundary(SliceableByteChannel chan) {
        SLogger.dbg(TAG, mSlotId, "parseBoundary");
        HeaderDescriptor headerDesc = MimeParserConfig.Header.MIME_PARSER_BOUNDARY.headerDescriptor();
        HeaderConfig headerConfig = mHeaderConfigs.get(headerDesc);

        if (!mHeaderParseProcedures.runSingleHeaderConfig(mContainer, headerConfig, chan)) {
            setCurrentState(ParserState.ERROR);
            return mCurrentState;
        }

        Header transId = mContainer.get(headerDesc);
        if (transId == null) {
            SLogger.dbg(TAG, mSlotId, "MIME Boundary header not stored in container");
            return ParserState.ERROR;
        }

        ByteBuffer multipartBoundary = getMultipartBoundaryFromPacket();
        // The first value must be an IMimeBoundary. ByteBuffer equality compares remaining bytes,
        // so the boundary must match the Content-Type attribute byte for byte.
        IMimeBoundary boundary = (IMimeBoundary)transId.values.get(0);
        if (!boundary.getMimeBoundaryValueText().equals(multipartBoundary)) {
            SLogger.dbg(TAG, mSlotId, "TransactionID does not match, expected: " +
                    StringUtil.u8bToStr(multipartBoundary) + ", found: " +
                    StringUtil.u8bToStr(boundary.getMimeBoundaryValueText()));
            return ParserState.ERROR;
        }

        // A last-boundary line ends the body, so no headers or content follow it.
        if (boundary.isLast()) {
            setCurrentState(ParserState.DONE);
        }
        return mCurrentState;
    }

    private ParserState sliceContent(SliceableByteChannel chan) {
        SLogger.dbg(TAG, mSlotId, "sliceContent");
        HeaderDescriptor headerDesc = MimeParserConfig.Header.MIME_PARSER_BOUNDARY.headerDescriptor();
        HeaderConfig boundaryConfig = mHeaderConfigs.get(headerDesc);

        try {
            // Example: if the headers end at 100 and the next boundary starts at 340, the slice
            // covers 100 to 340 and the channel is set back to 340. If no boundary is found, end
            // stays at the channel size and the rest of the stream becomes content.
            long start = chan.position();
            long end = chan.size();
            long saved = chan.position();

            while (chan.position() < chan.size()) {
                saved = chan.position();

                // A successful match also adds a boundary Header to mContainer, and the rewind
                // below means the next accept parses that same boundary again.
                if (!mHeaderParseProcedures.runSingleHeaderConfig(mContainer, boundaryConfig, chan)) {
                    // header is not boundary, but maybe it's some other header,
                    // so attempt to skip it
                    boundaryConfig.extractHeaderStrategy.skipHeader(chan);
                } else {
                    // boundary found, it means content end, saved position before
                    // parsing the boundary
                    end = saved;
                    break;
                }
            }

            mContent = chan.slice(start, end);
            // reset the sliced content to its beginning
            mContent.position(0);

            // chan position should be at the beginning of a boundary to keep
            // the basic rule true that accept must be called with channel
            // positioned at the beginning of header.
            chan.position(end);

        } catch (IOException ex) {
            SLogger.err(TAG, mSlotId, "IOException: " + ex);
            setCurrentState(ParserState.ERROR);
            return mCurrentState;
        }

        return mCurrentState;
    }

    private ParserState parseHeaders(SliceableByteChannel chan) {

        SLogger.dbg(TAG, mSlotId, "parseMimeHeaders");
        // loop over mimeHeaderConfig Map and run each config. In case runSingleHeaderConfig
        // returned true, then that MimeHeader is found so restart the loop
        // to ensure all headers will be parsed.
        Iterator<Map.Entry<HeaderDescriptor, HeaderConfig>> it =
                mHeaderConfigs.entrySet().iterator();

        // Restarting after each match lets headers come in any order and repeat. The loop ends
        // after a full pass with no match, which needs every match to consume input.
        while (it.hasNext()) {
            HeaderConfig mimeHeaderConfig = it.next().getValue();

            if (!mHeaderParseProcedures.runSingleHeaderConfig(mContainer, mimeHeaderConfig, chan)) {
                continue;
            }

            it = mHeaderConfigs.entrySet().iterator();
        }

        return mCurrentState;
    }

    @Override
    public ParserState getState() {
        SLogger.dbg(TAG, mSlotId, "getState: " + mCurrentState);
        return mCurrentState;
    }

    @Override
    public SliceableByteChannel getContent() {
        SLogger.dbg(TAG, mSlotId, "getContent");

        if (mCurrentState != ParserState.PARSING_CONTENT) {
            return null;
        }

        return mContent;
    }

    private ByteBuffer getMultipartBoundaryFromPacket() {
        // The boundary comes from the first Content-Type value of the enclosing packet, and only a
        // CPIM parent is handled.
        Header multipartHeader = getContentTypeHeader(mContainer.parent);
        // attributes of the first Content-Type value
        Map<ByteBuffer, ByteBuffer> attrVals = multipartHeader.attributeValueTexts.get(0);
        return attrVals.get(MsrpConstants.ATTR_BOUNDARY);
    }

    // ToDo static - make it non-static
    private static Header getContentTypeHeader(PacketContainer parent){
        switch (parent.type) {
            case CPIM:
                HeaderDescriptor contentTypeDesc =
                        CpimParserConfig.Header.CPIM_PARSER_CONTENT_TYPE.headerDescriptor();

                if (!parent.contains(contentTypeDesc)) {
                    // A CPIM parent without Content-Type throws instead of yielding an ERROR
                    // state.
                    throw new RuntimeException("ContentType is not present in container");
                }

                return parent.get(contentTypeDesc);

            default:
                // The method is static and has no slot, so -1 is logged.
                SLogger.err(TAG, -1, "Unexpected container " + parent);
                return null;
        }
    }

    private void setCurrentState(ParserState state) {
        SLogger.dbg(TAG, mSlotId, "setCurrentState from " + mCurrentState + " to " + state);
        mCurrentState = state;
    }
}
