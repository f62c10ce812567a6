/*
 * Keeps one registry per slot, with exactly two slots (0 and 1). Each registry maps a ParserType
 * to a parser class and builds a new parser instance on every getParser call. Both slots start
 * from the defaults taken from the four parser configs, and reset restores them. putParser,
 * removeParser and replaceParser change only one slot's map and never the shared defaults.
 * getParser instantiates the class through a constructor that takes the int slot id, and returns
 * null if the type is absent, mapped to null, or fails to construct.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal;

import com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common.ParserType;
import com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.IPacketizingParser;
import com.bravelin.rcsservice.log.SLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ParserRegistry {
    private static final String TAG = "[CONN][PRSR]";
    /**
     * Shared by both slots and read-only, so reset always restores the same four entries.
     */
    private static final Map DEFAULT_PARSERS;

    static {
        Map aMap = new HashMap();
        aMap.put(MsrpParserConfig.PARSER_TYPE, MsrpParserConfig.DEFAULT_CONFIG.PARSER_CLASS);
        aMap.put(CpimParserConfig.CPIM_PARSER_TYPE, CpimParserConfig.DEFAULT_CONFIG.PARSER_CLASS);
        aMap.put(MimeParserConfig.MIME_PARSER_TYPE, MimeParserConfig.DEFAULT_CONFIG.PARSER_CLASS);
        aMap.put(ContentParserConfig.PARSER_TYPE, ContentParserConfig.DEFAULT_CONFIG.PARSER_CLASS);
        DEFAULT_PARSERS = Collections.unmodifiableMap(aMap);
        SLogger.dbg(TAG, -1, "DEFAULT_PARSERS = " + DEFAULT_PARSERS);
    }

    /**
     * The array index is the slot id passed to the constructor, so only slots 0 and 1 exist.
     */
    public static final ParserRegistry[] inst = new ParserRegistry[2];

    static {
        // This block must come after the one that fills DEFAULT_PARSERS, because the constructor
        // calls reset(), which copies that map.
        ParserRegistry.inst[0] = new ParserRegistry(0);
        ParserRegistry.inst[1] = new ParserRegistry(1);
    }

    /**
     * A type can be present with a null value, as happens after reset(type) for a type that has no
     * default.
     */
    private final EnumMap supportedParsers;
    private final int mSlotId;

    private ParserRegistry(int aSlotId) {
        supportedParsers = new EnumMap(ParserType.class);
        SLogger.dbg(TAG, aSlotId, "Constructor");
        mSlotId = aSlotId;
        reset();
    }

    void putParser(ParserType aParserType, Class<? extends IPacketizingParser> aClass) {
        SLogger.dbg(TAG, mSlotId, "putParser of type " + aParserType + " " + aClass);
        supportedParsers.put(aParserType, aClass);
    }

    void removeParser(ParserType aParserType) {
        SLogger.dbg(TAG, mSlotId, "removeParser " + aParserType);
        supportedParsers.remove(aParserType);
    }

    void replaceParser(ParserType aParserType, Class<? extends IPacketizingParser> aClass) {
        SLogger.dbg(TAG, mSlotId, "replaceParser for " + aParserType + " with: " + aClass);
        // Map.replace changes only a type that is already present; for an absent type this does
        // nothing, and putParser is needed instead.
        supportedParsers.replace(aParserType, aClass);
    }

    public IPacketizingParser getParser(ParserType aParserType) {
        IPacketizingParser aParser = null;
        Class<? extends IPacketizingParser> aParserClass;
        // containsKey separates "absent" from "mapped to null". Both return null, but each logs
        // its own error.
        if (!supportedParsers.containsKey(aParserType)) {
            SLogger.err(TAG, mSlotId, "Parser not found for type " + aParserType);
            return aParser;
        }

        aParserClass = (Class<? extends IPacketizingParser>) supportedParsers.get(aParserType);
        if (aParserClass == null) {
            SLogger.err(TAG, mSlotId, "Parser class is null - cannot instantiate object!");
        } else {
            try {
                // Every call creates a fresh parser bound to this slot. Any reflective failure is
                // logged and leaves aParser null.
                aParser = (IPacketizingParser) aParserClass.getDeclaredConstructor(int.class).newInstance(mSlotId);
                SLogger.dbg(TAG, mSlotId, "getParser, returns " + aParser);
            } catch (NoSuchMethodException e) {
                SLogger.err(TAG, mSlotId, "getParser, Couldn't find matching constructor!", e);
            } catch (IllegalAccessException e) {
                SLogger.err(TAG, mSlotId, "getParser, Constructor is not accessible!", e);
            } catch (InstantiationException e) {
                SLogger.err(TAG, mSlotId, "getParser, Executing constructor on an abstract class!", e);
            } catch (InvocationTargetException e) {
                SLogger.err(TAG, mSlotId, "getParser, Exception was thrown in constructor!", e);
            }
        }
        return aParser;
    }

    void reset() {
        SLogger.dbg(TAG, mSlotId, "reset to defaults");
        supportedParsers.clear();
        supportedParsers.putAll(DEFAULT_PARSERS);
    }

    void reset(ParserType aParserType) {
        SLogger.dbg(TAG, mSlotId, "reset to defaults for " + aParserType);
        Class<? extends IPacketizingParser> aParserClass;
        // If aParserType has no default, this stores null. The type is then present but unusable,
        // so getParser logs "class is null" and returns null.
        aParserClass = (Class<? extends IPacketizingParser>) DEFAULT_PARSERS.get(aParserType);
        supportedParsers.put(aParserType, aParserClass);
    }

    /**
     * After this, every getParser returns null until putParser or reset adds entries.
     */
    void clear() {
        SLogger.dbg(TAG, mSlotId, "clear all parsers");
        supportedParsers.clear();
    }
}
