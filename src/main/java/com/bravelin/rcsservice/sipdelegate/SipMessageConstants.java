package com.bravelin.rcsservice.sipdelegate;

public class SipMessageConstants {
    //Supported Sip Messages
    protected static final String INVITE_HEADER = "INVITE";
    protected static final String MESSAGE_HEADER = "MESSAGE";
    protected static final String SIP_METHOD = "SIP";
    protected static final String BYE_HEADER = "BYE";
    //Required SIP header keys
    protected static final String CALL_ID_HEADER = "Call-ID:";
    protected static final String C_SEQ_HEADER = "CSeq:";
    protected static final String VIA_HEADER = "Via:";
    protected static final String ACCEPT_CONTACT_HEADER = "Accept-Contact:";
    protected static final String CONTACT_HEADER = "Contact:";
    protected static final String ACCEPT_CONTACT_HEADER_SHORTHAND = "a:";
    protected static final String P_PREFERRED_HEADER = "P-Preferred-Service:";
    //Feature tag keyword which must start each feature tag value string
    protected static final String FEATURE_TAG_START = "+";
    //Feature tag instance values, presence is optional since it comes as part of a param value.
    protected static final String TERMINATOR = ";";
    //A param value string inside of a tag value.
    protected static final String BRANCH_PARAM = "branch";
    //Expected length of reason code in status line - "SIP/2.0 200 OK"
    protected static final int REASON_CODE_LENGTH = 3;
    //Allowed reason codes from Sip responses
    protected static final int TRYING_CODE = 100;
    protected static final int RINGING_CODE = 180;
    protected static final int SUCCESS_CODE = 200;
    //Separator used to find codes from response string
    protected static final String CRLF = "\r\n";
    //Invalid reason code to indicate it is a request
    protected static final int REQUEST_MSG = -1;
}
