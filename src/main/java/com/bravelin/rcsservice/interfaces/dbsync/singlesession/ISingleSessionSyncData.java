/*
 * Single-method contract for writing a single chat session to the session table.
 */
package com.bravelin.rcsservice.interfaces.dbsync.singlesession;

public interface ISingleSessionSyncData {

    void updateSessionTable();
}
