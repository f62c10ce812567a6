/*
 * Keeps one registry per slot, inst[0] and inst[1], that maps each parser type to its header
 * configs in insertion order, each config stored as its own key. Every registry starts from copies
 * of the default header maps of the MSRP, CPIM, MIME and content parser configs, and the add,
 * reset and clear methods change only that slot's maps. Callers read through
 * getHeaderConfigsByOwner, which hands out clones instead of the stored configs.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.connection.msrp.parser.common.HeaderDescriptor;
import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class HeaderRegistry {
    private static final String TAG = "[CONN][PRSR]";
    private static final Map<ParserType, Map<HeaderDescriptor, HeaderConfig>> DEFAULT_HEADERS;
    private final Map<ParserType, Map<HeaderDescriptor, HeaderConfig>> headers = new HashMap<>();
    private final int mSlotId;

    static {
        final Map<ParserType, Map<HeaderDescriptor, HeaderConfig>> defaults = new HashMap<>();
        defaults.put(MsrpParserConfig.PARSER_TYPE, MsrpParserConfig.DEFAULT_CONFIG.HEADERS);
        defaults.put(CpimParserConfig.CPIM_PARSER_TYPE, CpimParserConfig.DEFAULT_CONFIG.HEADERS);
        defaults.put(MimeParserConfig.MIME_PARSER_TYPE, MimeParserConfig.DEFAULT_CONFIG.HEADERS);
        defaults.put(ContentParserConfig.PARSER_TYPE, ContentParserConfig.DEFAULT_CONFIG.HEADERS);

        DEFAULT_HEADERS = Collections.unmodifiableMap(defaults);
        SLogger.dbg(TAG, -1, "DEFAULT_HEADERS = " + DEFAULT_HEADERS);
    }

    /**
     * Must stay after the static block, because each constructor calls reset(), which reads
     * DEFAULT_HEADERS.
     */
    public static final HeaderRegistry[] inst = new HeaderRegistry[] {
        new HeaderRegistry(0),
        new HeaderRegistry(1)
    };

    private HeaderRegistry(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        reset();
    }

    /**
     * Only logs and returns when the config's owner is not the given type; ParserType is an enum,
     * so != compares its values. A config equal to an existing key replaces that value, and the
     * LinkedHashMap keeps the old position.
     */
    void addHeaderConfig(final ParserType type, final HeaderConfig config) {
        SLogger.dbg(TAG, mSlotId, "addHeaderConfig " + config);
        if (type != config.owner) {
            SLogger.err(TAG, mSlotId, "Owner mismatch");
            return;
        }

        if (!headers.containsKey(type)) {
            headers.put(type, new LinkedHashMap<>());
        }

        headers.get(type).put(config, config);
    }

    /**
     * Every config is checked before any is stored, so one wrong owner rejects the whole batch and
     * leaves the map unchanged.
     */
    void addHeaderConfigs(final ParserType type, final Collection<HeaderConfig> configs) {
        SLogger.dbg(TAG, mSlotId, "addHeaderConfigs for " + type + " configs: " + configs);
        // Make sure all headers belong to this owner
        for (HeaderConfig headerConfig : configs) {
            if (!headerConfig.owner.equals(type)) {
                SLogger.err(TAG, mSlotId, "Expected owner " + type + " for header " + headerConfig);
                return;
            }
        }

        if (!headers.containsKey(type)) {
            headers.put(type, new LinkedHashMap<>());
        }
        final Map<HeaderDescriptor, HeaderConfig> headerConfigs = headers.get(type);
        configs.forEach((header) -> headerConfigs.put(header, header));
    }

    public Map<HeaderDescriptor, HeaderConfig> getHeaderConfigsByOwner(final ParserType type) {
        SLogger.dbg(TAG, mSlotId, "getHeaderConfigsByOwner: " + type);
        final Map<HeaderDescriptor, HeaderConfig> headers = this.headers.get(type);
        // An unknown type gives an immutable empty map. A known type gives a fresh map of clones,
        // which the caller may change without touching this registry.
        return headers != null ? HeaderConfig.cloneHeaderConfigs(headers) : Collections.emptyMap();
    }

    void reset() {
        SLogger.dbg(TAG, mSlotId, "reset to defaults");
        headers.clear();
        // Each default map is copied into a new LinkedHashMap, so later adds go to the copy and
        // not to the shared default, though the HeaderConfig objects themselves are shared with
        // the defaults.
        DEFAULT_HEADERS.forEach((parserType, headerConfigs) -> {
            headers.put(parserType, new LinkedHashMap<>(headerConfigs));
        });
    }

    void reset(final ParserType type) {
        SLogger.dbg(TAG, mSlotId, "reset to defaults for " + type);
        // A type with no default passes null to the LinkedHashMap copy constructor, which throws
        // NullPointerException.
        headers.put(type, new LinkedHashMap<>(DEFAULT_HEADERS.get(type)));
    }

    void clear() {
        SLogger.dbg(TAG, mSlotId, "clear all headers");
        headers.clear();
    }

    /**
     * Removes the type's entry, after which getHeaderConfigsByOwner returns an empty map for it
     * until configs are added or a reset is done.
     */
    void clear(final ParserType type) {
        SLogger.dbg(TAG, mSlotId, "clear headers for " + type);
        headers.remove(type);
    }
}
