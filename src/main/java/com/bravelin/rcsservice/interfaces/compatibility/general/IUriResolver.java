/*
 * Gives one contact identity in MSISDN, tel, SIP, E.164 SIP and default URI forms, and tests
 * whether a URI is this contact's.
 */
package com.bravelin.rcsservice.interfaces.compatibility.general;

import java.util.List;

public interface IUriResolver {
    public String getMsisdnFromUri();
    public String getTelUri();
    public String getSipUri();
    public String getE164SipUri();
    public String getDefaultUri();
    public List getSipUris();
    public boolean isMyContactUri(String uri);
}
