/*
 * Field extractor that extracts nothing. accept succeeds for every input, null included, and all
 * three getters return the same immutable empty list. It holds no state, so the shared inst and
 * its clones behave the same.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.strategy;

import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.strategy.IHeaderExtractFieldsStrategy;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class NoopExtractFieldsStrategy implements IHeaderExtractFieldsStrategy {

    public static final IHeaderExtractFieldsStrategy inst = new NoopExtractFieldsStrategy();

    private NoopExtractFieldsStrategy() {
    }

    @Override
    public boolean accept(ByteBuffer headerValueByteBuffer) {
        return true;
    }

    @Override
    public List getValueTexts() {
        // EMPTY_LIST is immutable, so a caller that adds to the result gets
        // UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    @Override
    public List getAttributeNameTexts() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public List getAttributeValueTexts() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public IHeaderExtractFieldsStrategy clone() {
        return new NoopExtractFieldsStrategy();
    }
}
