/*
 * Callback that receives a response as a raw byte array.
 */
package com.bravelin.rcsservice.connection.sim;

public interface ISimApplication {

    void onResponse(byte[] data);
}
