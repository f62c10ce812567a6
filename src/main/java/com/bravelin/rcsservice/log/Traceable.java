package com.bravelin.rcsservice.log;

/** Interface representing objects that support logging for dump purposes. */
public interface Traceable {
    /** Returns a string representation of this object for dumps. */
    String toDumpString();
}
