/*
 * Provides a fixed, read-only table from content encoding names to lists of content transforms.
 * Each of the three names, binary, 7bit and 8bit, maps to a one-element list holding the
 * pass-through transform.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.internal.transform.PassThroughContentTransform;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.transform.IContentTransform;
import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContentEncodingRegistry {

    /**
     * The keys are ByteBuffers, whose equals and hashCode compare the remaining bytes. A lookup
     * key must therefore hold exactly the encoding name between its position and limit.
     */
    static final Map<ByteBuffer, List<IContentTransform>> DEFAULT_TRANSFORMS;

    static {
        final Map<ByteBuffer, List<IContentTransform>> transforms = new HashMap<>();

        transforms.put(StringUtil.u8bWrap("binary"),
                new ArrayList<>(Arrays.asList(PassThroughContentTransform.inst)));

        transforms.put(StringUtil.u8bWrap("7bit"),
                new ArrayList<>(Arrays.asList(PassThroughContentTransform.inst)));

        transforms.put(StringUtil.u8bWrap("8bit"),
                new ArrayList<>(Arrays.asList(PassThroughContentTransform.inst)));

        DEFAULT_TRANSFORMS = Collections.unmodifiableMap(transforms);
    }

    private ContentEncodingRegistry() {
    }

}
