/*
 * Checked exception carrying only a caller-supplied message; callers must declare or catch it.
 */
package com.bravelin.rcsservice.connection.msrp.parser;

public class ParseUnknownHeaderException extends Exception {
  public ParseUnknownHeaderException(String message) {
    super(message);
  }
}
