/*
 * Assembles the byte string fed to the key derivation function. It starts with one FC byte taken
 * from the algorithm type, then holds each added parameter's P bytes followed by its L bytes, in
 * the order they were added. The length is summed as parameters arrive, so toByteArray can
 * allocate an exact buffer.
 */
package com.bravelin.rcsservice.authentication;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputString {

    public enum AlgorithmType {
        GBA((byte) 0x01),
        GBA_U((byte) 0x01);

        byte mFc;

        AlgorithmType(byte fc) {
            mFc = fc;
        }

        public byte getFc() {
            return mFc;
        }
    }

    private final AlgorithmType mAlgorithmType;
    private final List mParameters;
    private int mLength;

    public InputString(AlgorithmType algType) {
        mAlgorithmType = algType;
        mParameters = new ArrayList<InputParameter>();

        // The `AlgorithmType.getFc()` length is always 1.
        mLength = 1;
    }

    public void add(InputParameter inputParam) {
        mParameters.add(inputParam);
        // Kept in step with toByteArray. For example, a P of 4 bytes and an L of 2 bytes adds 6,
        // giving 7 with the FC byte.
        mLength += inputParam.getP().length + inputParam.getL().length;
    }

    public int getLength() {
        return mLength;
    }

    public byte[] toByteArray() {
        final ByteBuffer buffer = ByteBuffer.allocate(mLength);
        buffer.put(mAlgorithmType.getFc());
        Iterator iter = mParameters.iterator();
        while (iter.hasNext()) {
            final InputParameter param = (InputParameter) iter.next();
            buffer.put(param.getP());
            buffer.put(param.getL());
        }
        return buffer.array();
    }
}
