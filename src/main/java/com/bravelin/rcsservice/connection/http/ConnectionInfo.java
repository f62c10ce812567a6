/*
 * A mutable holder for a connection's reason phrase and cipher suite name. Both start as empty
 * strings, so the getters return empty text rather than null until a setter is called.
 */
package com.bravelin.rcsservice.connection.http;

public class ConnectionInfo {
    private String mReasonPhase = "";
    private String mCipherSuite = "";

    public String getReasonPhase() {
        return mReasonPhase;
    }

    public void setReasonPhase(String reasonPhase) {
        this.mReasonPhase = reasonPhase;
    }

    public String getCipherSuite() {
        return mCipherSuite;
    }

    public void setCipherSuite(String cipherSuite) {
        this.mCipherSuite = cipherSuite;
    }
}
