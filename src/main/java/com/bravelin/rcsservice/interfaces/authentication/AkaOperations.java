package com.bravelin.rcsservice.interfaces.authentication;

/**
 * SIM-side AKA operations. Only authenticate returns the SIM's answer directly; every other call
 * is void and reports through the IAkaOperationsHandler it is given. Each of the GSM, UMTS and IMS
 * schemes comes in two forms: one takes rand as a String, the other takes rand and autn as byte
 * arrays.
 */
public interface AkaOperations {

    /**
     * Base log tag. GbaOperations appends its own suffix to it, so changing it also changes the
     * GBA log prefix.
     */
    static public final String TAG = "[AUTH]";


    /**
     * authenticate
     * @param iSubId subId
     * @param appType is USIM APPTYPE_USIM or ISIM APPTYPE_ISIM
     * @param rand is rand to send to SIM
     * @return Response parcel from SIM
     */
    public abstract byte[] authenticate(int iSubId, int appType, String rand);

    /**
     * authenticate GSM
     * @param iSubId subId
     * @param rand rand to send to SIM
     * @param handler handler to get the result
     */
    public abstract void authenticateGsm(int iSubId, String rand,
                                      IAkaOperationsHandler handler);

    /**
     * authenticate GSM
     * @param iSubId subId
     * @param rand rand to send to SIM
     * @param autn autn to identify the network
     * @param handler handler to get the result
     */
    public abstract void authenticateGsm(final int iSubId, final byte[] rand,
                                      final byte autn[], final IAkaOperationsHandler handler);

    /**
     * authenticate UMTS
     * @param iSubId subId
     * @param rand rand to send to SIM
     * @param handler handler to get the result
     */
    public abstract void authenticateUmts(int iSubId, String rand,
                                           IAkaOperationsHandler handler);

    /**
     * authenticate UMTS
     * @param iSubId subId
     * @param rand rand to send to SIM
     * @param autn autn to identify the network
     * @param handler handler to get the result
     */
    public abstract void authenticateUmts(final int iSubId, final byte[] rand,
                                          final byte autn[], final IAkaOperationsHandler handler);

    /**
     * authenticate IMS
     * @param iSubId subId
     * @param rand rand to send to SIM
     * @param handler handler to get the result
     */
    public abstract void authenticateIms(int iSubId, String rand,
                                          IAkaOperationsHandler handler);

    /**
     * authenticate IMS
     * @param iSubId subId
     * @param rand rand to send to SIM
     * @param autn autn to identify the network
     * @param handler handler to get the result
     */
    public abstract void authenticateIms(final int iSubId, final byte[] rand,
                                          final byte autn[], final IAkaOperationsHandler handler);
}
