/*
 * Keeps one registry per slot, inst[0] and inst[1], that maps each parser type to the class of its
 * header parse procedures and builds a fresh procedures object from that class on each
 * getProcedures call. The defaults come from the MSRP, CPIM, MIME and content parser configs and
 * are fixed when the class loads. Every registry starts from them, and the put, remove, replace,
 * reset and clear methods change only that slot's own map.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IHeaderParseProcedures;
import com.bravelin.rcsservice.log.SLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

final class HeaderParseProceduresRegistry {
    private static final String TAG = "[CONN][PRSR]";
    private static final Map<ParserType, Class<? extends IHeaderParseProcedures>> DEFAULT_PROCEDURES;
    /**
     * An EnumMap keyed by the enum ParserType. After reset(type) for a type with no default, a key
     * can map to null, and getProcedures handles that apart from a missing key.
     */
    private final EnumMap<ParserType, Class<? extends IHeaderParseProcedures>> registeredProcedures = new EnumMap<>(ParserType.class);
    private final int mSlotId;

    static {
        final Map<ParserType, Class<? extends IHeaderParseProcedures>> defaults = new HashMap<>();
        defaults.put(MsrpParserConfig.PARSER_TYPE, MsrpParserConfig.DEFAULT_CONFIG.HEADER_PARSE_PROCEDURES_CLASS);
        defaults.put(CpimParserConfig.CPIM_PARSER_TYPE, CpimParserConfig.DEFAULT_CONFIG.HEADER_PARSE_PROCEDURES_CLASS);
        defaults.put(MimeParserConfig.MIME_PARSER_TYPE, MimeParserConfig.DEFAULT_CONFIG.HEADER_PARSE_PROCEDURES_CLASS);
        defaults.put(ContentParserConfig.PARSER_TYPE, ContentParserConfig.DEFAULT_CONFIG.HEADER_PARSE_PROCEDURES_CLASS);

        DEFAULT_PROCEDURES = Collections.unmodifiableMap(defaults );
        SLogger.dbg(TAG, -1, "DEFAULT_PROCEDURES = " + DEFAULT_PROCEDURES);
    }

    /**
     * Must stay after the static block: static initializers run top to bottom, so
     * DEFAULT_PROCEDURES is already set when each constructor calls reset().
     */
    public static final HeaderParseProceduresRegistry[] inst = new HeaderParseProceduresRegistry[] {
        new HeaderParseProceduresRegistry(0),
        new HeaderParseProceduresRegistry(1)
    };

    private HeaderParseProceduresRegistry(int slotId) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        reset();
    }

    void putProcedures(final ParserType type,
                       final Class<? extends IHeaderParseProcedures> procedures) {
        SLogger.dbg(TAG, mSlotId, "putProcedures for " + type + " procedures: " + procedures);
        registeredProcedures.put(type, procedures);
    }

    void removeProcedures(final ParserType type) {
        SLogger.dbg(TAG, mSlotId, "removeProcedures for " + type);
        registeredProcedures.remove(type);
    }

    /**
     * Unlike putProcedures, Map.replace does nothing when the type has no entry, so it cannot add
     * a new type.
     */
    void replaceProcedures(final ParserType type,
                           final Class<? extends IHeaderParseProcedures> procedures) {
        SLogger.dbg(TAG, mSlotId, "replaceProcedures for " + type + " with: " + procedures);
        registeredProcedures.replace(type, procedures);
    }

    /**
     * Looks up the class and calls its public constructor that takes one primitive int, passing
     * this registry's slot id, so every call returns a new object. It logs and returns null when
     * the type is missing or maps to null, when no such public constructor exists, or when the
     * constructor cannot be run or throws.
     */
    public IHeaderParseProcedures getProcedures(final ParserType type) {
        if (!registeredProcedures.containsKey(type)) {
            SLogger.err(TAG, mSlotId, "Procedures not found for type " + type);
        } else {
            Class<? extends IHeaderParseProcedures> klass = registeredProcedures.get(type);
            if (klass == null) {
                SLogger.err(TAG, mSlotId, "Procedures class is null - cannot instantiate object!");
            } else {
                try {
                    final Constructor<? extends IHeaderParseProcedures> constructor = klass.getConstructor(Integer.TYPE);
                    IHeaderParseProcedures result = constructor.newInstance(mSlotId);
                    SLogger.dbg(TAG, mSlotId, "getProcedures returns " + result);
                    return result;
                } catch (final NoSuchMethodException e) {
                    SLogger.err(TAG, mSlotId, "getProcedures Couldn't find matching constructor!", e);
                } catch (final IllegalAccessException e) {
                    SLogger.err(TAG, mSlotId, "getProcedures Constructor is not accessible!", e);
                } catch (final InstantiationException e) {
                    SLogger.err(TAG, mSlotId, "getProcedures Executing constructor on an abstract class!", e);
                } catch (final InvocationTargetException e) {
                    SLogger.err(TAG, mSlotId, "getProcedures Exception was thrown in constructor!", e);
                }
            }
        }

        return null;
    }

    /**
     * Clears before copying, so types put by putProcedures but absent from the defaults are
     * dropped.
     */
    void reset() {
        SLogger.dbg(TAG, mSlotId, "reset to defaults");
        registeredProcedures.clear();
        registeredProcedures.putAll(DEFAULT_PROCEDURES);
    }

    /**
     * Sets the default class for one type. For a type with no default, the entry becomes null
     * rather than being removed.
     */
    void reset(final ParserType type) {
        SLogger.dbg(TAG, mSlotId, "reset to defaults for " + type);
        registeredProcedures.put(type, DEFAULT_PROCEDURES.get(type));
    }

    /**
     * Leaves the map empty, so every getProcedures call returns null until procedures are put or
     * reset() is called.
     */
    void clear() {
        SLogger.dbg(TAG, mSlotId, "clear all procedures");
        registeredProcedures.clear();
    }
}
