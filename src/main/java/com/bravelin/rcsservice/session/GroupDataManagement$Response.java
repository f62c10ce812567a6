package com.bravelin.rcsservice.session;

import java.math.BigInteger;

/**
 * Holds the request id, response code and text of a group data response.
 */
public class GroupDataManagement$Response {

    public BigInteger id;
    public int responseCode;
    public String responseText;

    public GroupDataManagement$Response(BigInteger requestId, int responseCode,
                                       String responseText) {
        this.id = requestId;
        this.responseCode = responseCode;
        this.responseText = responseText;
    }

    /**
     * Defaults are request id 0, response code -1 and a null response text.
     */
    public GroupDataManagement$Response() {
        id = new BigInteger("0");
        responseCode = -1;
    }
}
