/*
 * Single-method contract for updating a message's stored chat mode.
 */
package com.bravelin.rcsservice.interfaces.dbsync.message;

public interface IRcsMessageSyncData {

    void updateChatMode();
}
