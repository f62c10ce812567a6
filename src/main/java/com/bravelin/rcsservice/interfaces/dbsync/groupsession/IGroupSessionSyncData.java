/*
 * Single-method contract for writing a group session to the session table.
 */
package com.bravelin.rcsservice.interfaces.dbsync.groupsession;

public interface IGroupSessionSyncData {

    void updateSessionTable();
}
