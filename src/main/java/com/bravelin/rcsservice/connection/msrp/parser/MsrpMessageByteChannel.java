/*
 * Implements an in-memory SliceableByteChannel whose bytes live in a List of boxed Byte values,
 * with a single cursor shared by reads and writes and an open flag checked by most operations.
 * Writes overwrite from the cursor, append past the end, then move the cursor; reads copy from the
 * cursor into a ByteBuffer. Slices expose a sub-range either as a read-only view over the same
 * list or as an independent writable copy, and a channel accepts writes only while its list is an
 * ArrayList. Closing only flips the flag, so describeContents still works afterwards.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.SliceableByteChannel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MsrpMessageByteChannel implements SliceableByteChannel {

    /**
     * Raw List of Byte; an ArrayList means writable, while the unmodifiable view held by a shallow
     * slice makes every write method throw UnsupportedOperationException.
     */
    private List mData;
    /**
     * Index of the next byte read and the next byte overwritten; position() can set it beyond the
     * list size.
     */
    private int mPosition;
    private boolean mIsOpen;

    public MsrpMessageByteChannel() {
        mData = new ArrayList();
        mPosition = 0;
        mIsOpen = true;
    }

    private MsrpMessageByteChannel(List data, int position, boolean deep) {
        mIsOpen = true;
        mPosition = position;
        // A shallow slice wraps the parent's subList view read-only and so shares storage with the
        // parent; a deep slice copies into an ArrayList and is writable and independent.
        mData = deep ? new ArrayList(data) : Collections.unmodifiableList(data);
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        checkIfOpen();

        int counter = 0;
        // Copying stops at the end of data or when dst is full; -1 is returned whenever no byte
        // was copied, which covers both a cursor at the end and a dst with no remaining space.
        int toRead = dst.remaining();
        while (mPosition < mData.size() && counter < toRead) {
            dst.put((byte) mData.get(mPosition));
            mPosition++;
            counter++;
        }
        return counter > 0 ? counter : -1;
    }

    @Override
    public int write(ByteBuffer source) throws IOException {
        checkIfOpen();
        checkIfWriteable();

        // Copying through a read-only duplicate leaves the source buffer's position unchanged, and
        // the exactly sized heap buffer supplies a backing array holding just those bytes.
        ByteBuffer copy = source.asReadOnlyBuffer();
        ByteBuffer heapCopy = ByteBuffer.allocate(copy.remaining());
        heapCopy.put(copy);
        return write(heapCopy.array());
    }

    public int write(InputStream is) throws IOException {
        checkIfOpen();
        checkIfWriteable();

        // Only as many bytes as available() reports are taken, in a single read call, and the
        // count passed on is what that read returned, which can be smaller than the array.
        byte[] array = new byte[is.available()];
        int read = is.read(array);

        return write(array, read);
    }

    public int write(byte[] array) throws IOException {
        return write(array, array.length);
    }

    private int write(byte[] array, int length) throws IOException {
        checkIfOpen();
        checkIfWriteable();

        ArrayList data = (ArrayList) (mData);
        // Example: size 5, cursor 3, writing 4 bytes overwrites indices 3 and 4, appends the other
        // 2, leaves size 7 and moves the cursor to 7.
        data.ensureCapacity(mPosition + length);

        int arrIter = 0;
        int currentEnd = Math.min(data.size(), mPosition + length);
        for (int iter = mPosition; iter < currentEnd; iter++, arrIter++) {
            data.set(iter, array[arrIter]);
        }
        for (; arrIter < length; arrIter++) {
            data.add(array[arrIter]);
        }
        position(mPosition + length);
        return length;
    }

    public void write(List srcChannels) throws IOException {
        checkIfOpen();
        checkIfWriteable();

        ArrayList data = (ArrayList) (mData);

        // The first pass sizes the list capacity from the sum of source sizes and the shared
        // buffer from the largest source, so one buffer can hold any single source.
        long dataSize = 0;
        long maxSize = 0;
        Iterator iterator = srcChannels.iterator();
        while (iterator.hasNext()) {
            SliceableByteChannel sliceableChannel =
                    (SliceableByteChannel) iterator.next();
            dataSize += sliceableChannel.size();
            maxSize = Math.max(maxSize, sliceableChannel.size());
        }
        data.ensureCapacity((int) (mPosition + dataSize));

        ByteBuffer bb = ByteBuffer.allocate((int) maxSize);

        iterator = srcChannels.iterator();
        while (iterator.hasNext()) {
            SliceableByteChannel sliceableChannel =
                    (SliceableByteChannel) iterator.next();

            // Each source is read once from its own current position; the buffer is then limited
            // to the bytes actually read and rewound so write(ByteBuffer) takes exactly those, and
            // a source already at its end adds nothing.
            sliceableChannel.read(bb);
            bb.limit(bb.position());
            bb.rewind();

            write(bb);

            // Restoring position and limit lets the same buffer be reused for the next source.
            bb.rewind();
            bb.limit(bb.capacity());
        }
    }

    public void write(SliceableByteChannel srcChannel) throws IOException {

        write(Collections.singletonList(srcChannel));
    }

    @Override
    public long position() {
        return mPosition;
    }

    @Override
    public SliceableByteChannel position(long newPosition)
            throws ClosedChannelException {
        checkIfOpen();

        // The cursor is stored as an int, so values above Integer.MAX_VALUE are rejected;
        // positions past the end are allowed.
        if (newPosition < 0) {
            throw new IllegalArgumentException("Position cannot be negative");
        }
        if (newPosition > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "Position bigger than Integer.MAX_VALUE not supported");
        }
        mPosition = (int) newPosition;
        return this;
    }

    @Override
    public long size() throws IOException {
        checkIfOpen();

        return mData.size();
    }

    @Override
    public SliceableByteChannel truncate(long newSize)
            throws IllegalArgumentException {

        if (newSize < 0) {
            throw new IllegalArgumentException("Size cannot be negative");
        }
        // Growing leaves the data unchanged; otherwise the prefix is copied into a new ArrayList,
        // which makes even a truncated shallow slice writable, and the cursor is pulled back to
        // the new end. Example: size 10, cursor 8, truncate(5) leaves 5 bytes and cursor 5. The
        // open flag is not checked.
        List desired =
                (newSize > mData.size()) ? mData
                        : new ArrayList(mData.subList(0, (int) newSize));
        mData = desired;
        mPosition = Math.min(mPosition, mData.size());

        return this;
    }

    @Override
    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public void close() {
        // Only the flag changes; the data is kept, and later reads, writes, size and slicing throw
        // ClosedChannelException.
        mIsOpen = false;
    }

    @Override
    public SliceableByteChannel slice(long index, long length)
            throws ClosedChannelException, IllegalArgumentException {

        return slice(index, length, false);
    }

    @Override
    public SliceableByteChannel slice(long index,
                                      long length,
                                      boolean deep)
            throws ClosedChannelException, IllegalArgumentException {

        checkIfOpen();

        if (index > Integer.MAX_VALUE || length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Indexes bigger than "
                    + "Integer.MAX_VALUE not supported");
        }

        // The second argument is used as subList's end index, not as a count: slice(2, 5) covers
        // bytes 2, 3 and 4.
        List desiredList = mData.subList((int) index, (int) length);

        // The cursor is mapped relative to the slice start and clamped to its bounds: with
        // slice(2, 5), cursor 4 becomes 2, cursor 1 becomes 0 and cursor 9 becomes 3.
        long mappedPosition = Math.max(0, mPosition - index);
        mappedPosition = Math.min(desiredList.size(), mappedPosition);

        return new MsrpMessageByteChannel(desiredList, (int) mappedPosition, deep);
    }

    public boolean containsReadableData() {
        boolean ret = false;
        try {
            // A closed channel makes size() throw, which is caught so the method reports false;
            // the cursor is ignored, so bytes already read still count as readable.
            ret = size() > 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void checkIfOpen() throws ClosedChannelException {
        if (!isOpen()) {
            throw new ClosedChannelException();
        }
    }

    private void checkIfWriteable() {
        if (mData instanceof ArrayList) {
            return;
        }
        throw new UnsupportedOperationException(
                "MsrpMessageByteChannel is read only");
    }

    @Override
    public String describeContents() {
        return describeContents(Integer.MAX_VALUE);
    }

    @Override
    public String describeContents(int maxSize) {
        // Reads from index 0 regardless of the cursor and without checking the open flag; bytes
        // are decoded with the platform default charset, and with 10 bytes and maxSize 4 the first
        // 4 bytes are decoded and followed by (...).
        int toReturn = Math.min(mData.size(), maxSize);
        byte[] byteArray = new byte[toReturn];
        for (int i = 0; i < toReturn; i++) {
            byteArray[i] = (byte) mData.get(i);
        }
        String ret = new String(byteArray);
        return mData.size() > toReturn ? ret.concat("(...)") : ret;
    }

    public byte[] describeContentsAsByteArray(int maxSize) {
        // Same selection as describeContents, but returns the raw bytes with no truncation marker.
        int toReturn = Math.min(mData.size(), maxSize);
        byte[] byteArray = new byte[toReturn];
        for (int i = 0; i < toReturn; i++) {
            byteArray[i] = (byte) mData.get(i);
        }
        return byteArray;
    }
}
