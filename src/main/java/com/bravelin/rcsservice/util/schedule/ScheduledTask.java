/*
 * A unit of work for ScheduleManager: getId keys alarms and lookups, and onTime runs when the
 * alarm is due.
 */
package com.bravelin.rcsservice.util.schedule;

public interface ScheduledTask {
    String getId();
    void onTime();
}
