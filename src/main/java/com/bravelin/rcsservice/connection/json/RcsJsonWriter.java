/*
 * Builds JSON text in memory by forwarding calls to an Android JsonWriter that writes into a
 * StringWriter. Callers emit tokens in order: open an object, add names and fields, close it, then
 * read the text with getJsonDataInString. Each IOException is printed and swallowed, so every
 * method returns normally.
 */
package com.bravelin.rcsservice.connection.json;

import android.util.JsonWriter;

import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.StringWriter;

public class RcsJsonWriter {
    private static final String TAG = "[CONN][JSON]";
    /**
     * Every method writes through this stream, and its output collects in mWriter.
     */
    JsonWriter mJsonWriter;
    private final StringWriter mWriter;

    /**
     * The slot id is used only in the log line.
     */
    public RcsJsonWriter(int slotId) {
        SLogger.dbg(TAG, Integer.valueOf(slotId), "Constructor");
        this.mWriter = new StringWriter();
        this.mJsonWriter = new JsonWriter(this.mWriter);
    }

    public void addField(String key, String value) {
        try {
            this.mJsonWriter.name(key).value(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addField(String key, long value) {
        try {
            this.mJsonWriter.name(key).value(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addField(String key, double value) {
        try {
            this.mJsonWriter.name(key).value(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addObject() {
        try {
            this.mJsonWriter.beginObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only a name, so the next call must supply its value, for example addObject for a
     * nested object.
     */
    public void addName(String key) {
        try {
            this.mJsonWriter.name(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeObject() {
        try {
            this.mJsonWriter.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addArray(String key, String value) {
        try {
            this.mJsonWriter.beginArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeArray(String key, String value) {
        try {
            this.mJsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushing moves buffered tokens into mWriter first; call after the outermost closeObject to
     * get a complete document.
     */
    public String getJsonDataInString() {
        try {
            this.mJsonWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.mWriter.toString();
    }
}
