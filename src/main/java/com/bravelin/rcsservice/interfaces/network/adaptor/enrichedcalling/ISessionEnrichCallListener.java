/*
 * Callbacks that an enriched call session receives: the SIP response with MSRP info, integer
 * request statuses, termination notices and MSRP session status.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor.enrichedcalling;

import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.enrichedcalling.enrichcallsession.EnrichCallSipResponse;

public interface ISessionEnrichCallListener  {
    void onIndEnrichCallRsp(EnrichCallSipResponse sipResponse, MsrpInfo msrpInfo);

    void onReqEnrichCallRsp(int status);

    void onReqEnrichCallMtRsp( int status);

    void onReqMsrpSessionStatusRsp(int status);

    /**
     * reasonText is a string here, unlike the integer codes of the other callbacks.
     */
    void onIndEnrichCallTermMt(int status, int reasonCode, String reasonText);

    void onIndEnrichCallTermRsp(int status);

    /**
     * The MSRP status arrives as an MsrpSessionCpStatus object, not as the int that
     * onReqMsrpSessionStatusRsp gets.
     */
    void onIndEnrichCallMsrpStatus(MsrpSessionCpStatus msrpStatus);
}
