/*
 * Registers one monitor per category in a static map and, inside each, one LoggerContainer per
 * slot id, each made on first request, so callers that share a category and slot write to the same
 * container. dump prints the category's module names as a heading, then each slot's container in
 * ascending slot order.
 */
package com.bravelin.rcsservice.log;

import com.android.internal.util.IndentingPrintWriter;

import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stores the log containers of one category, per slot, so that they can be dumped.
 */
public class LoggerMonitor {
    private static final HashMap sMe = new HashMap();

    private Map mModuleLogMap; // <Slot id, LoggerContainer>
    private final int mCategory; // Category of module


    private LoggerMonitor(int category) {
        // TreeMap sorted by slot id
        mModuleLogMap = new TreeMap(Comparator.comparingInt(slotKey -> (Integer) slotKey));
        mCategory = category;
    }

    public synchronized static LoggerMonitor getInstance(int category) {
        return (LoggerMonitor) sMe.computeIfAbsent(category, categoryKey -> new LoggerMonitor(category));
    }

    public synchronized LoggerContainer getContainer(int slotId) {
        return (LoggerContainer) mModuleLogMap.computeIfAbsent(slotId, slotKey -> new LoggerContainer(mCategory, slotId));
    }

    public synchronized void dump(PrintWriter pw) {
        // A monitor without containers prints nothing, not even its heading.
        if (!mModuleLogMap.isEmpty()){
            IndentingPrintWriter ipw = new IndentingPrintWriter(pw, "   ");
            ipw.println();
            ipw.println(LoggerModule.getFullNameFromTag(mCategory));
            ipw.flush();

            for (Object container : mModuleLogMap.values()) {
                ((LoggerContainer) container).dump(ipw);
            }
        }

    }
}
