package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects;

import com.bravelin.rcsservice.connection.msrp.parser.internal.objects.ChunkMarker;

import java.nio.ByteBuffer;

/**
 * One MSRP boundary: its full line text, its value bytes and its ChunkMarker.
 */
public interface IMsrpBoundary {

    public ChunkMarker getChunkMarker();

    public ByteBuffer getBoundaryValueText();

    public String getBoundaryLine();
}
