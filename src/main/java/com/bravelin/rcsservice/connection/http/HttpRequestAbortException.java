package com.bravelin.rcsservice.connection.http;

/**
 * An exception that is thrown to indicate that an HTTP request has been aborted.
 */
public class HttpRequestAbortException extends Exception {
}
