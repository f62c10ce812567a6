package com.bravelin.rcsservice.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Static logging front end. Every level method funnels into printLog, which filters by priority,
 * redacts when SECURE, formats, prints to logcat under one fixed tag, then optionally records by
 * topic.
 */
public class SLogger {
    private static final String TAG = "SHANNON_RCS";
    private static final long END_SEQUENCE = 9999;
    private static final int PHONE_ID_START = 0;
    public static final int PHONE_ID_ANY = -1;
    /**
     * Shared across all threads. format() increments it, and it wraps after END_SEQUENCE, so
     * printed sequence numbers run 1..9999, then 0, 1, ...
     */
    private static final AtomicLong mSequence = new AtomicLong(0);

    /**
     * format() compares stack frame file names to this to skip frames that belong to the logger
     * itself.
     */
    private static final String LOGGER_FILE_NAME = SLogger.class.getSimpleName() + ".java";

    /**
     * Starts as SECURE, so messages and exceptions are redacted until the level is changed.
     */
    private static LogSecurityLevel sLogSecurityLevel = LogSecurityLevel.SECURE;

    private static LogPriorityFilter sLogPriorityFilter = LogPriorityFilter.DEBUG;

    /**
     * Method for setting the value of a logger setting
     *
     * @param settingType setting type class
     * @param level       index of the value to be set
     */
    public static void setSLoggerSetting(Enum<?> settingType, int level) {
        // Only the runtime type of settingType is used, to pick which setting changes; its own
        // constant value is ignored.
        if (settingType instanceof LogSecurityLevel) {
            // level is an ordinal into values(). A negative or too large level throws
            // ArrayIndexOutOfBoundsException.
            setLogSecurityLevel(LogSecurityLevel.values()[level]);
        } else if (settingType instanceof LogPriorityFilter) {
            setLogPriorityFilter(LogPriorityFilter.values()[level]);
        } else {
            SLogger.err(TAG, null, "Unexpected settingType: " + settingType);
        }
    }

    /**
     * Method for getting the value Number of logger setting
     *
     * @param settingType setting type class
     * @return value number
     */
    public static int getSLoggerSetting(Enum<?> settingType) {
        if (settingType instanceof LogSecurityLevel) {
            return getLogSecurityLevel().getLevel();
        } else if (settingType instanceof LogPriorityFilter) {
            return getLogPriorityFilter().getIndex();
        } else {
            SLogger.err(TAG, null, "Unexpected settingType: " + settingType);
            // An unrecognised type yields 0, the same as a setting whose value is 0.
            return 0;
        }
    }

    /**
     * Sets the log security level.
     *
     * @param logSecurityLevel The log security level to be set.
     */
    private static void setLogSecurityLevel(LogSecurityLevel logSecurityLevel) {
        sLogSecurityLevel = logSecurityLevel;
    }

    /**
     * Retrieves the log security level.
     *
     * @return The log security level.
     */
    private static LogSecurityLevel getLogSecurityLevel() {
        return sLogSecurityLevel;
    }

    /**
     * Sets the log priority filter that will be used for logging.
     *
     * @param logPriorityFilter The log priority filter to be applied.
     */
    private static void setLogPriorityFilter(LogPriorityFilter logPriorityFilter) {
        sLogPriorityFilter = logPriorityFilter;
    }

    /**
     * Retrieves the current log priority filter used for logging.
     * If no filter has been set, returns the default filter.
     *
     * @return The current log priority filter.
     */
    private static LogPriorityFilter getLogPriorityFilter() {
        return sLogPriorityFilter;
    }

    /**
     * Logs an error message with the given tag and phone ID.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The error message.
     */
    public static void err(String tag, Integer phoneId, String msg) {
        printLog(Log.ERROR, tag, phoneId, msg, null, null);
    }

    /**
     * Logs an error message for any phone, with no tag: the caller's package names it.
     *
     * @param msg The error message.
     */
    public static void err(String msg) {
        printLog(Log.ERROR, null, PHONE_ID_ANY, msg, null, null);
    }

    /**
     * Logs an error message with the given exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param e Error exception.
     */
    public static void err(String tag, Integer phoneId, Exception e) {
        printLog(Log.ERROR, tag, phoneId, null, e, null);
    }

    /**
     * Logs an error message with the given message and exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The error message.
     * @param e Error exception.
     */
    public static void err(String tag, Integer phoneId, String msg, Exception e) {
        printLog(Log.ERROR, tag, phoneId, msg, e, null);
    }

    /**
     * Logs an error message with the given message and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The error message.
     * @param topic Logger topic.
     */
    public static void err(String tag, Integer phoneId, String msg, LoggerTopic topic) {
        printLog(Log.ERROR, tag, phoneId, msg, null, topic);
    }

    /**
     * Logs an error message with the given exception and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param e Error exception.
     * @param topic Logger topic.
     */
    public static void err(String tag, Integer phoneId, Exception e, LoggerTopic topic) {
        printLog(Log.ERROR, tag, phoneId, null, e, topic);
    }

    /**
     * Logs a warning message with the given tag and phone ID.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The warning message.
     */
    public static void warn(String tag, Integer phoneId, String msg) {
        printLog(Log.WARN, tag, phoneId, msg, null, null);
    }

    /**
     * Logs a warning message with the given exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param e Warning exception.
     */
    public static void warn(String tag, Integer phoneId, Exception e) {
        printLog(Log.WARN, tag, phoneId, null, e, null);
    }

    /**
     * Logs a warning message with the given message and exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The warning message.
     * @param e Warning exception.
     */
    public static void warn(String tag, Integer phoneId, String msg, Exception e) {
        printLog(Log.WARN, tag, phoneId, msg, e, null);
    }

    /**
     * Logs a warning message with the given message and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The warning message.
     * @param topic Logger topic.
     */
    public static void warn(String tag, Integer phoneId, String msg, LoggerTopic topic) {
        printLog(Log.WARN, tag, phoneId, msg, null, topic);
    }

    /**
     * Logs an informational message with the given tag and phone ID.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The informational message.
     */
    public static void info(String tag, Integer phoneId, String msg) {
        printLog(Log.INFO, tag, phoneId, msg, null, null);
    }

    /**
     * Logs an informational message with the given exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param e Informational exception.
     */
    public static void info(String tag, Integer phoneId, Exception e) {
        printLog(Log.INFO, tag, phoneId, null, e, null);
    }

    /**
     * Logs an informational message with the given message and exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The informational message.
     * @param e Informational exception.
     */
    public static void info(String tag, Integer phoneId, String msg, Exception e) {
        printLog(Log.INFO, tag, phoneId, msg, e, null);
    }

    /**
     * Logs an informational message with the given message and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The informational message.
     * @param topic Logger topic.
     */
    public static void info(String tag, Integer phoneId, String msg, LoggerTopic topic) {
        printLog(Log.INFO, tag, phoneId, msg, null, topic);
    }

    /**
     * Logs a debug message with the given tag and phone ID.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The debug message.
     */
    public static void dbg(String tag, Integer phoneId, String msg) {
        printLog(Log.DEBUG, tag, phoneId, msg, null, null);
    }

    /**
     * Logs a debug message with the given exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param e Debug exception.
     */
    public static void dbg(String tag, Integer phoneId, Exception e) {
        printLog(Log.DEBUG, tag, phoneId, null, e, null);
    }

    /**
     * Logs a debug message with the given message and exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The debug message.
     * @param e Debug exception.
     */
    public static void dbg(String tag, Integer phoneId, String msg, Exception e) {
        printLog(Log.DEBUG, tag, phoneId, msg, e, null);
    }

    /**
     * Logs a debug message with the given message, exception, and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The debug message.
     * @param e Debug exception.
     * @param topic Logger topic.
     */
    public static void dbg(String tag, Integer phoneId, String msg, Exception e, LoggerTopic topic) {
        printLog(Log.DEBUG, tag, phoneId, msg, e, topic);
    }

    /**
     * Logs an intent for debugging purposes.
     *
     * @param tag The tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The message to log.
     * @param intent The intent to be logged.
     * @param topic Logger topic.
     */
    public static void dbg(String tag, Integer phoneId, String msg, Intent intent, LoggerTopic topic) {
        // msg must not be null. new StringBuilder(null) throws NullPointerException, and this is
        // outside the try.
        StringBuilder intentLog = new StringBuilder(msg);

        // A null intent or a failure while reading extras is caught. Text already appended is
        // kept, and the marker is appended directly after it with no separating space.
        try {
            intentLog.append(" Action:").append(intent.getAction());
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> bundleSet = bundle.keySet();
                for (String key : bundleSet) {
                    intentLog.append(" [").append(key).append(": ")
                            .append(bundle.get(key)).append(']');
                }
            }
        } catch (Exception e) {
            intentLog.append("Action:null[null]");
        }

        // Intent logs pass through the same priority filter, redaction and formatting as other
        // debug logs.
        printLog(Log.DEBUG, tag, phoneId, intentLog.toString(), null, topic);
    }

    /**
     * Logs an intent for debugging purposes.
     *
     * @param tag The tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The message to log.
     * @param intent The intent to be logged.
     */
    public static void dbg(String tag, Integer phoneId, String msg, Intent intent) {
        dbg(tag, phoneId, msg, intent, null);
    }

    /**
     * Logs a debug message with the given message and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The debug message.
     * @param topic Logger topic.
     */
    public static void dbg(String tag, Integer phoneId, String msg, LoggerTopic topic) {
        printLog(Log.DEBUG, tag, phoneId, msg, null, topic);
    }

    /**
     * Logs a verbose message with the given tag and phone ID.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The verbose message.
     */
    public static void vrb(String tag, Integer phoneId, String msg) {
        printLog(Log.VERBOSE, tag, phoneId, msg, null, null);
    }

    /**
     * Logs a verbose message with the given exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param e Verbose exception.
     */
    public static void vrb(String tag, Integer phoneId, Exception e) {
        printLog(Log.VERBOSE, tag, phoneId, null, e, null);
    }

    /**
     * Logs a verbose message with the given message and exception.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The verbose message.
     * @param e Verbose exception.
     */
    public static void vrb(String tag, Integer phoneId, String msg, Exception e) {
        printLog(Log.VERBOSE, tag, phoneId, msg, e, null);
    }

    /**
     * Logs a verbose message with the given message and logger topic.
     *
     * @param tag A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg The verbose message.
     * @param topic Logger topic.
     */
    public static void vrb(String tag, Integer phoneId, String msg, LoggerTopic topic) {
        printLog(Log.VERBOSE, tag, phoneId, msg, null, topic);
    }

    /**
     * Logs a verbose message line by line to logcat, without formatting.
     *
     * @param msg The message to log.
     */
    public static void vrbPlain(String msg) {
        // This path only applies the priority filter. It adds no sequence, prefix or location,
        // uses an empty logcat tag and records nothing.
        if (Log.VERBOSE < sLogPriorityFilter.getValue()) {
            return;
        }

        if (msg == null) {
            msg = "null";
        }

        // Each line becomes its own logcat entry. An empty string prints nothing.
        Scanner scanner = new Scanner(msg);
        while (scanner.hasNextLine()) {
            Log.v("", scanner.nextLine());
        }
        scanner.close();
    }

    /**
     * Prints a log message with the given level, tag, phone ID, message, and optional exception.
     *
     * @param level   The log level (Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
     * @param tag     A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg     The log message.
     * @param e       An optional exception to include in the log message.
     * @param topic   Logger topic.
     */
    private static void printLog(int level, String tag, Integer phoneId, String msg, Exception e, LoggerTopic topic) {
        // Filtering happens before format(), so dropped messages do not use up a sequence number.
        if (level < sLogPriorityFilter.getValue()) {
            return;
        }

        // Redaction runs before format(), so the added prefix and caller location are never passed
        // to redact. The recorded copy is the redacted one.
        if (sLogSecurityLevel == LogSecurityLevel.SECURE) {
            msg = SensitiveDataUtil.redact(msg);
            e = SensitiveDataUtil.redact(e);
        }

        msg = format(tag, phoneId, msg);

        // Logcat output comes first. The same formatted text and exception are then handed to
        // record().
        printLog(level, msg, e);
        record(level, tag, phoneId, msg, e, topic);
    }

    /**
     * Prints a log message with the given level, message, and optional exception.
     *
     * @param level The log level (Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
     * @param msg   The log message.
     * @param e     An optional exception to include in the log message.
     */
    private static void printLog(int level, String msg, Exception e) {
        // A level outside the five listed is dropped silently.
        switch (level) {
            case Log.VERBOSE:
                Log.v(TAG, msg, e);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg, e);
                break;
            case Log.INFO:
                Log.i(TAG, msg, e);
                break;
            case Log.WARN:
                Log.w(TAG, msg, e);
                break;
            case Log.ERROR:
                Log.e(TAG, msg, e);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stack trace of the given exception.
     *
     * @param e The exception to get the stack trace from.
     * @return The stack trace as a string.
     */
    private static String getStackTraceString(Exception e) {
        // The leading newline puts the trace on its own line after the message. A null exception
        // adds nothing.
        return e == null ? "" : "\n" + Log.getStackTraceString(e);
    }

    /**
     * Formats a log message with the given tag, phone ID, and message.
     *
     * @param tag     A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg     The log message.
     * @return The formatted log message.
     */
    private static String format(String tag, Integer phoneId, String msg) {
        long tempSequence;
        // The lock makes the increment and the wrap one step. Without it, two threads passing 9999
        // together could each see a value above END_SEQUENCE before either resets. Example: the
        // counter is at 9999, the next call gets 10000, and both the counter and the printed value
        // become 0.
        synchronized (mSequence) {
            tempSequence = mSequence.addAndGet(1);
            if (tempSequence > END_SEQUENCE) {
                tempSequence = PHONE_ID_START;
                mSequence.set(PHONE_ID_START);
            }
        }

        // Any failure below, such as a null frame file name or a class name with no package,
        // returns msg unformatted. The sequence number is already used.
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();

            // Index 4 skips the frames of the stack walk and of the logger's own internal calls.
            // The loop then steps past any further frames from this file, so an extra hop between
            // overloads still resolves to the real caller.
            int i = 4;
            while (stack[i].getFileName().equals(LOGGER_FILE_NAME)) {
                i++;
            }

            StringBuilder prefix = new StringBuilder();
            // The fully qualified name of the calling class, split on dots. The last part is the
            // class and the one before it is the innermost package.
            String[] className = stack[i].getClassName().split("\\.");

            /* log sequence number */
            prefix.append(String.format(Locale.ENGLISH, "%04d ", tempSequence));

            /* phone id*/
            if (phoneId == null || phoneId.equals(PHONE_ID_ANY)) {/* global or phone id any */
                // null or PHONE_ID_ANY prints "[*]", 0 or higher prints "[n]", and any other
                // negative value prints "[#]".
                prefix.append("[*]");
            } else if (phoneId >= 0) {/* phone id */
                prefix.append('[').append(phoneId).append(']');
            } else {/* unknown */
                prefix.append("[#]");
            }

            /* class name */
            if (tag == null || tag.isEmpty()) {
                // With no tag, the innermost package name is padded with '#' and cut to 4
                // upper-case characters. For example, package "maap" gives "maap####", which
                // becomes "MAAP", and package "db" becomes "DB##".
                String classNamePrefix = className[className.length - 2] + "####";
                classNamePrefix = classNamePrefix.substring(0, 4).toUpperCase(Locale.getDefault());
                prefix.append('[').append(classNamePrefix).append("] ");
            } else {
                prefix.append(tag).append(' ');
            }

            /* location */
            prefix.append(msg)
                    .append(" (").append(className[className.length - 1])
                    .append('%').append(stack[i].getMethodName())
                    .append(':').append(stack[i].getLineNumber())
                    .append(')');

            // Result shape: "0042 [1][MAAP] text (BotSyncData%updateIconLocation:<line>)".
            return prefix.toString();
        } catch (Exception e) {
            return msg;
        }
    }

    /**
     * Silently logs a message without actually printing it to the logcat.
     *
     * @param tag     A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg     The message to be logged.
     * @param topic   Topic for the logger.
     */
    public static void silent(String tag, Integer phoneId, String msg, LoggerTopic topic) {
        silent(tag, phoneId, msg, null, topic);
    }

    /**
     * Logs a message silently, without printing it to the output.
     *
     * @param tag     A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param msg     The log message.
     * @param e       An optional exception to include in the log message.
     * @param topic   Topic for the logger.
     */
    public static void silent(String tag, Integer phoneId, String msg, Exception e, LoggerTopic topic) {
        // Skips the priority filter and logcat and goes straight to recording at DEBUG. It still
        // uses a sequence number.
        if (sLogSecurityLevel == LogSecurityLevel.SECURE) {
            msg = SensitiveDataUtil.redact(msg);
            e = SensitiveDataUtil.redact(e);
        }
        String formatMsg = format(tag, phoneId, msg);
        record(Log.DEBUG, tag, phoneId, formatMsg, e, topic);
    }

    /**
     * Records a log message with the given level, tag, phone ID, log message, optional exception, and logger topic.
     *
     * @param level   The log level (Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
     * @param tag     A tag for the log message.
     * @param phoneId Phone ID to identify the source of the log.
     * @param logMsg  The formatted log message.
     * @param e       An optional exception to include in the log message.
     * @param topic   Logger topic ({@link LoggerTopic#MODULE} or {@link LoggerTopic#ABNORMAL_EVENT}).
     */
    private static void record(int level, String tag, Integer phoneId, String logMsg, Exception e, LoggerTopic topic) {
        // A message without a topic or a tag is only printed, never recorded.
        if (topic == null || tag == null) {
            return;
        }

        // For MODULE, the first six characters of the tag pick the category. "[MAAP]..." gives
        // "[MAAP]". A tag shorter than six characters throws StringIndexOutOfBoundsException back
        // to the caller.
        if (topic.equals(LoggerTopic.MODULE)) {
            // Module group in tag
            LoggerMonitor.getInstance(LoggerModule.getCategoryFromTag(tag.substring(0, RcsTags.TAG_LENGTH))).getContainer(phoneId)
                    .log(logMsg);
        } else if (topic.equals(LoggerTopic.ABNORMAL_EVENT)) {
            // Every ABNORMAL_EVENT goes to the SPECIFIC category regardless of tag, with the stack
            // trace appended.
            LoggerMonitor.getInstance(LoggerModule.SPECIFIC.getCategory()).getContainer(phoneId)
                    .log(logMsg + getStackTraceString(e), topic);
        } else {
            // Any other topic is not recorded. It is printed to logcat with a marker instead.
            printLog(level, "Invalid LoggerTopic : " + topic + ", " + logMsg, e);
        }
    }

    /**
     * Source-only marker, discarded at compile time and never visible at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)

    public @interface LogPriorityConstant {}
}
