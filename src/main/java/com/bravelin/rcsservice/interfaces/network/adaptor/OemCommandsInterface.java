/*
 * Declares OEM radio command hooks: Handlers register and unregister for connect, disconnect and
 * unsolicited events under a chosen what code, raw byte requests go out with a reply Message, and
 * detach is also declared.
 */
package com.bravelin.rcsservice.interfaces.network.adaptor;

import android.os.Handler;
import android.os.Message;

public interface OemCommandsInterface {

    /**
     * {@hide}
     */
    public void registerForOemRilConnected(Handler h, int what);

    /**
     * {@hide}
     */
    public void unregisterForOemRilConnected(Handler h);

    /**
     * {@hide}
     */
    public void registerForOemRilDisconnected(Handler h, int what);

    /**
     * {@hide}
     */
    public void unregisterForOemRilDisconnected(Handler h);

    /**
     * {@hide}
     */
    public void registerForUnsolicitedMessage(Handler h, int what, Object obj);

    /**
     * {@hide}
     */
    public void unregisterForUnsolicitedMessage(Handler h);

    /**
     * {@hide}
     */
    public void invokeRequestRaw(int requestId, byte[] raw, Message result);


    public void detach();


}
