package com.bravelin.rcsservice.interfaces.authentication;

/**
 * Result callback for AKA calls. The two onAuthenticated overloads differ only in arity: res with
 * msk, or res with ck and ik. A resync case arrives separately through onSynchronizationFailed.
 */
public interface IAkaOperationsHandler {

    /**
     *  called when GBA Bootstrapping Authentication success
     *  @param res
     *  @param msk
     */
    public abstract void onAuthenticated(byte res[],byte msk[]);

    /**
     *  called when IMS AKA success
     *  @param res
     *  @param ck
     *  @param ik
     */
    public abstract void onAuthenticated(byte res[], byte ck[], byte ik[]);

    /**
     *  called when UMTS bootstrapping authentication failed
     *  @param  reason
     */
    public abstract void onFailed(String reason);

    /**
     *  called when AUTS has been received to send to Server
     *  @param  auts Re-Synchronize token
     */
    public abstract void onSynchronizationFailed(byte auts[]);

}
