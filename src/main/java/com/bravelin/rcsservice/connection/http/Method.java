package com.bravelin.rcsservice.connection.http;

/**
 * Defines the HTTP methods supported by the client.
 */
public enum Method {
    /**
     * Only POST and PUT make HttpRequest open an output stream and send a body.
     */
    GET, POST, PUT
}
