/*
 * Parses one MSRP packet from a SliceableByteChannel using a per-instance state machine.
 * setContainer moves the parser from INIT to READY. accept then scans the whole input for a
 * boundary line and returns INCOMPLETE_STREAM when none is found. When a boundary exists, accept
 * rewinds, fills the shared PacketContainer with headers using the slot's registered header
 * configs and parse procedures, and then either stops at DONE because the boundary was met among
 * the headers, or searches on for the boundary and slices out the body bytes before it. getContent
 * returns that body only in DONE. Calls must go setContainer then accept; any other order leaves
 * the parser in ERROR.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.Header;
import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.connection.msrp.parser.common.PacketContainer;
import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.ChunkMarker;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.MsrpConstants;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IHeaderParseProcedures;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects.IMsrpBoundary;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance handles one packet: the state only moves forward from INIT, and no method here
 * resets it, so each packet needs a new parser.
 */
class MsrpParser implements IPacketizingParser {
  private static final String TAG = "[CONN][PRSR]";
  private static final ParserType PARSER_TYPE = MsrpParserConfig.PARSER_TYPE;

  /**
   * Set by setContainer; accept stores parsed headers in it and reads the request line and
   * boundary back from it.
   */
  private PacketContainer mMsrpParserPacketContainer = null;
  /**
   * Header configs registered for the MSRP parser type on this slot; parseHeaders walks them in
   * the map's iteration order, and the boundary entry is looked up by descriptor.
   */
  private final Map<HeaderDescriptor, HeaderConfig> mMsrpParserHeaderConfigs;
  private final IHeaderParseProcedures mMsrpParserHeaderParseProcedures;
  /**
   * Every public method checks or reports this value; it starts at INIT and changes only through
   * setCurrentState, which logs each transition.
   */
  private ParserState mMsrpParserCurrentParserState = ParserState.INIT;
  /**
   * Body slice produced by parseBoundary; set to null on a wrong-state call to accept and when the
   * packet ends without a body.
   */
  private SliceableByteChannel mContent;
  private final int mSlotId;

  /**
   * Reads the slot's registries at construction, so later registry changes do not reach an
   * existing parser; an out-of-range slotId throws on the array index.
   */
  MsrpParser(int slotId) {
    SLogger.dbg(TAG, slotId, "Constructor");
    mSlotId = slotId;
    mMsrpParserHeaderConfigs = HeaderRegistry.inst[slotId].getHeaderConfigsByOwner(PARSER_TYPE);

    mMsrpParserHeaderParseProcedures =
        HeaderParseProceduresRegistry.inst[slotId].getProcedures(PARSER_TYPE);
  }

  /**
   * Accepted only in INIT: the state becomes READY and the container is kept for header storage.
   * In any other state the container is ignored and the parser goes to ERROR.
   */
  @Override
  public void setContainer(PacketContainer packetContainer) {
    SLogger.dbg(TAG, mSlotId, "setContainer");
    switch (mMsrpParserCurrentParserState) {
        case INIT:
            break;
        default:
            SLogger.err(TAG, mSlotId, "Error. Wrong parser state: " + mMsrpParserCurrentParserState
                    + ", expected: " + ParserState.INIT);
            setCurrentState(ParserState.ERROR);
            return;
    }
    setCurrentState(ParserState.READY);
    mMsrpParserPacketContainer = packetContainer;
  }

  /**
   * Returns the resulting state. INCOMPLETE_STREAM means the data holds no boundary line; DONE
   * means headers, and any body, are available; ERROR means a wrong call order, an IOException or
   * a failed boundary check.
   */
  @Override
  public ParserState accept(SliceableByteChannel content) {
    SLogger.dbg(TAG, mSlotId, "accept");

    if (mMsrpParserCurrentParserState != ParserState.READY) {
      SLogger.err(TAG, mSlotId, "Error. Wrong parser state: " + mMsrpParserCurrentParserState);
      mContent = null;
      setCurrentState(ParserState.ERROR);
      return mMsrpParserCurrentParserState;
    }

    // Pre-scan, so nothing is stored in the container when the data cannot complete a packet; on
    // success it restores READY and rewinds content to 0 for the real parse.
    checkIfContainsBoundary(content);
    if (mMsrpParserCurrentParserState == ParserState.INCOMPLETE_STREAM) {
      return mMsrpParserCurrentParserState;
    }
    if (mMsrpParserCurrentParserState == ParserState.ERROR) {
      return mMsrpParserCurrentParserState;
    }
    setCurrentState(ParserState.PARSING_HEADER);
    setCurrentState(parseHeaders(content));
    if (mMsrpParserCurrentParserState == ParserState.ERROR) {
      return mMsrpParserCurrentParserState;
    }
    SLogger.dbg(TAG, mSlotId, "parseHeaders OK");

    // A boundary reached during the header pass means the packet has no body, so nothing is sliced
    // and getContent returns null even in DONE.
    if (mMsrpParserPacketContainer.contains(MsrpParserConfig.Header.MSRP_PARSER_BOUNDARY.headerDescriptor())) {
      setCurrentState(ParserState.DONE);
      mContent = null;
      return mMsrpParserCurrentParserState;
    }

    // parseBoundary takes the channel's current position, where header parsing stopped, as the
    // body start.
    setCurrentState(ParserState.PARSING_CONTENT);
    setCurrentState(parseBoundary(content));
    if (mMsrpParserCurrentParserState == ParserState.ERROR) {
      return mMsrpParserCurrentParserState;
    }
    SLogger.dbg(TAG, mSlotId, "parseBoundary OK");

    return mMsrpParserCurrentParserState;
  }

  /**
   * Tries each config against the current position, and restarts from the first config whenever
   * runSingleHeaderConfig returns true, so headers may come in any order. It stops once the
   * boundary is in the container or a full pass returns false for every config. E.g. configs [A,
   * B, C] and input "B, A": A fails, B succeeds and restarts, A succeeds and restarts, then A, B
   * and C all fail. It returns the state unchanged.
   */
  private ParserState parseHeaders(SliceableByteChannel content) {
    SLogger.dbg(TAG, mSlotId, "parseHeaders");
    Iterator<Map.Entry<HeaderDescriptor, HeaderConfig>> it = mMsrpParserHeaderConfigs.entrySet().iterator();
    while (it.hasNext()) {
      if (isBoundaryParsed()) {
        break;
      }
      HeaderConfig headerConfig = it.next().getValue();
      if (mMsrpParserHeaderParseProcedures.runSingleHeaderConfig(mMsrpParserPacketContainer, headerConfig, content)) {
        it =  mMsrpParserHeaderConfigs.entrySet().iterator();
      }
    }
    return mMsrpParserCurrentParserState;
  }

  /**
   * Needs a boundary config registered for this slot. Walks line by line: at each step it tries
   * the boundary name plus an extraction, otherwise skips one header, and stops at the end or when
   * skipHeader reports it cannot advance. Both outcomes rewind to 0; an IOException sets ERROR and
   * leaves the position where it failed.
   */
  private void checkIfContainsBoundary(SliceableByteChannel content) {
    SLogger.dbg(TAG, mSlotId, "checkIfContainsBoundary");
    final HeaderDescriptor boundaryDescriptor = MsrpParserConfig.Header.MSRP_PARSER_BOUNDARY.headerDescriptor();
    final HeaderConfig boundaryConfig = mMsrpParserHeaderConfigs.get(boundaryDescriptor);

    try {
      while (content.position() < content.size()) {
        if (mMsrpParserHeaderParseProcedures.matchName(boundaryConfig, content) &&
              mMsrpParserHeaderParseProcedures.extractHeader(boundaryConfig, content) != null) {
          SLogger.dbg(TAG, mSlotId, "input stream does contain boundary, change status to READY");
          setCurrentState(ParserState.READY);
          content.position(0);
          return;
        }
        if (!boundaryConfig.extractHeaderStrategy.skipHeader(content)) {
          break;
        }
      }

      SLogger.dbg(TAG, mSlotId, "input stream does not contain boundary");
      setCurrentState(ParserState.INCOMPLETE_STREAM);
      content.position(0);
    } catch (IOException e) {
      SLogger.err(TAG, mSlotId, "IOException: " + e);
      setCurrentState(ParserState.ERROR);
    }
  }

  /**
   * Needs the request line in the container, because its first value text is the transaction id
   * that the boundary must repeat. Returns INCOMPLETE_STREAM when no boundary follows; ERROR on a
   * missing header, an id mismatch or an IOException; and DONE after slicing the body.
   */
  private ParserState parseBoundary(SliceableByteChannel content) {
    SLogger.dbg(TAG, mSlotId, "parseBoundary");
    final Header requestLineHeader = mMsrpParserPacketContainer
            .get(MsrpParserConfig.Header.MSRP_PARSER_REQUEST_LINE.headerDescriptor());
    if (requestLineHeader == null) {
      SLogger.dbg(TAG, mSlotId, "Request line header not stored in container");
      return ParserState.ERROR;
    }
    final ByteBuffer firstTransactionId = requestLineHeader.valueTexts.get(0);
    final HeaderDescriptor boundaryDescriptor = MsrpParserConfig.Header.MSRP_PARSER_BOUNDARY.headerDescriptor();
    final HeaderConfig boundaryConfig = mMsrpParserHeaderConfigs.get(boundaryDescriptor);

    long boundaryIndex = -1;
    try {
      long contentBeginIndex = content.position();
      // The position is saved before each attempt because a successful run moves the channel past
      // the boundary line, and the slice must end where that line starts.
      long lastPosition = content.position();
      boolean boundaryFound = false;
      while (content.position() < content.size()) {
        lastPosition = content.position();
        boundaryFound = mMsrpParserHeaderParseProcedures.runSingleHeaderConfig(mMsrpParserPacketContainer, boundaryConfig, content);
        if (boundaryFound) {
          boundaryIndex = lastPosition;
          break;
        }
        // Moves past one line so the next attempt starts on the following line.
        boundaryConfig.extractHeaderStrategy.skipHeader(content);
      }

      if (!boundaryFound) {
        SLogger.dbg(TAG, mSlotId, "Boundary header not found.");
        return ParserState.INCOMPLETE_STREAM;
      }

      final Header boundaryHeader = mMsrpParserPacketContainer.get(boundaryDescriptor);
      if (boundaryHeader == null) {
        SLogger.dbg(TAG, mSlotId, "Boundary header not stored in container");
        return ParserState.ERROR;
      }

      final ByteBuffer boundaryTransactionId = boundaryHeader.valueTexts.get(0);
      // ByteBuffer.equals compares the remaining bytes of both buffers, so the ids must match byte
      // for byte from their current positions.
      if (!boundaryTransactionId.equals(firstTransactionId)) {
        SLogger.dbg(TAG, mSlotId, "TransactionID does not match, expected: " + StringUtil.u8bToStr(firstTransactionId) +
                ", found: " + StringUtil.u8bToStr(boundaryHeader.valueTexts.get(0)));
        return ParserState.ERROR;
      }

      // For LAST_CHUNK the body ends exactly where the boundary line starts; for any other marker
      // the bytes of PRSR_CRLF before the boundary are excluded. E.g. a boundary at index 120 and
      // a PRSR_CRLF capacity of 2 gives end 118, while LAST_CHUNK keeps 120.
      ChunkMarker chunkMarker = ((IMsrpBoundary) boundaryHeader.values.get(0)).getChunkMarker();
      long contentEndIndex = chunkMarker == ChunkMarker.LAST_CHUNK ? boundaryIndex
                                                                    : boundaryIndex - MsrpConstants.PRSR_CRLF.capacity();
      sliceContent(content, contentBeginIndex, contentEndIndex);

    } catch (IOException e) {
      SLogger.err(TAG, mSlotId, "IOException: " + e);
      return ParserState.ERROR;
    }

    return ParserState.DONE;
  }

  /**
   * The slice is rewound so readers of getContent start at its first byte.
   */
  private void sliceContent(SliceableByteChannel content, long begin, long end) throws IOException {
    mContent = content.slice(begin, end);
    mContent.position(0);
  }

  /**
   * True once the boundary header is in the container, whether the header pass or parseBoundary
   * stored it.
   */
  private boolean isBoundaryParsed() {
    final HeaderDescriptor boundaryDescriptor = MsrpParserConfig.Header.MSRP_PARSER_BOUNDARY.headerDescriptor();
    final Header boundaryInfo = mMsrpParserPacketContainer.get(boundaryDescriptor);
    return boundaryInfo != null;
  }

  @Override
  public ParserState getState() {
    SLogger.dbg(TAG, mSlotId, "getState: " + mMsrpParserCurrentParserState);
    return mMsrpParserCurrentParserState;
  }

  /**
   * Null unless the state is DONE; even in DONE it is null when the packet had no body.
   */
  @Override
  public SliceableByteChannel getContent() {
    SLogger.dbg(TAG, mSlotId, "getContent");
    return mMsrpParserCurrentParserState != ParserState.DONE ? null : mContent;
  }

  private void setCurrentState(ParserState state) {
      SLogger.dbg(TAG, mSlotId, "setCurrentState from " + mMsrpParserCurrentParserState + " to " + state);
      mMsrpParserCurrentParserState = state;
  }
}
