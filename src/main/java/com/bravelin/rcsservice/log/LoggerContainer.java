/*
 * Buffers the logs of one category and slot in memory and prints them on dump. A one-line
 * parameter map, a map of Traceable values and a general LocalLog are each created on first write,
 * while per-topic LocalLogs exist only for the SPECIFIC category. Every writer and dump
 * synchronize on the container, so a dump never sees a half-applied update.
 */
package com.bravelin.rcsservice.log;

import android.util.LocalLog;

import com.android.internal.util.IndentingPrintWriter;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Container for managing log
 */
public class LoggerContainer {
    /**
     * Each LocalLog keeps at most 100 lines and drops the oldest beyond that.
     */
    private final int MAX_LOGGER_SIZE = 100;

    int mSlotId;
    int mCategory;

    LinkedHashMap mParameters; // Use to store Parameters which need be printed as one line
    LinkedHashMap mTraceableParameters; // Use to store Parameters which need be printed with every changes
    LocalLog mFootPrint; // Use to store general log
    HashMap mSpecificLogs;

    public LoggerContainer(int category, int slotId) {
        mCategory = category;
        mSlotId = slotId;
        // Only SPECIFIC containers get the topic map, so log(msg, topic) requires a container of
        // that category.
        if (mCategory == LoggerModule.SPECIFIC.getCategory()) {
            mSpecificLogs = new HashMap();
        }
    }

    public synchronized void updateParameterList(LinkedHashMap map) {
        if (mParameters == null) {
            mParameters = new LinkedHashMap();
        }

        // putAll overwrites existing keys in place: with {a=1,b=2} stored, merging {a=9} gives
        // {a=9,b=2} in the original order.
        mParameters.putAll(map);
    }

    public synchronized void traceParameter(String tag, Traceable trace) {
        if (mTraceableParameters == null) {
            mTraceableParameters = new LinkedHashMap();
        }

        // A null tag or trace is dropped without notice, though the map is still created empty and
        // then makes dump print the [Parameters] heading.
        if (tag != null && trace != null) {
            mTraceableParameters.put(tag, trace);
        }
    }

    public synchronized void log(String msg) {
        if (mFootPrint == null) {
            mFootPrint = new LocalLog(MAX_LOGGER_SIZE);
        }
        mFootPrint.log(msg);
    }

    public synchronized void log(String msg, LoggerTopic topic) {
        if (!mSpecificLogs.containsKey(topic)) {
            mSpecificLogs.put(topic, new LocalLog(MAX_LOGGER_SIZE));
        }
        LocalLog logger = (LocalLog) mSpecificLogs.get(topic);
        logger.log(msg);
    }

    public synchronized void dump(PrintWriter pw) {
        IndentingPrintWriter ipw = new IndentingPrintWriter(pw, "   ");
        // PHONE_ID_ANY is shown as * instead of a number.
        ipw.println(" [SLOT:" + (mSlotId == SLogger.PHONE_ID_ANY ? "*" : mSlotId) +"]");

        if (mFootPrint != null) {
            ipw.increaseIndent();
            ipw.increaseIndent();

            mFootPrint.dump(ipw);

            ipw.decreaseIndent();
            ipw.decreaseIndent();
        }

        if (mParameters != null || mTraceableParameters != null) {
            ipw.increaseIndent();
            ipw.println("[Parameters]");
            ipw.increaseIndent();
            if (mParameters != null) {
                // Using print rather than println puts all plain parameters on one line, e.g. [a :
                // 1][b : 2].
                for (Map.Entry entry : (Set<Map.Entry>) mParameters.entrySet()) {
                    ipw.print("[" + entry.getKey() + " : " + entry.getValue() + "]");
                }
            }
            if (mTraceableParameters != null) {
                for (Map.Entry entry : (Set<Map.Entry>) mTraceableParameters.entrySet()) {
                    ipw.println(entry.getKey() + " = " + ((Traceable) entry.getValue()).toDumpString());
                }
            }
            ipw.decreaseIndent();
            ipw.decreaseIndent();
            ipw.println();
        }

        // Topics come out in HashMap order, not enum order, and each heads its own indented dump.
        if (mSpecificLogs != null && !mSpecificLogs.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) mSpecificLogs.entrySet()) {
                ipw.increaseIndent();

                ipw.println(((LoggerTopic) entry.getKey()).name());
                ipw.increaseIndent();
                ((LocalLog) entry.getValue()).dump(ipw);
                ipw.decreaseIndent();

                ipw.decreaseIndent();


            }
        }

        ipw.flush();

    }
}
