package com.bravelin.rcsservice.interfaces.connection.msrp.parser.internal.objects;

/**
 * Parsed MSRP URI split into scheme, authority, host, port, session id and transport, with the
 * full text.
 */
public interface IMsrpUri {
    public String getScheme();

    public String getAuthority();

    public String getHost();

    public int getPort();

    public String getSessionId();

    public String getTransport();

    public String getUriText();
}
