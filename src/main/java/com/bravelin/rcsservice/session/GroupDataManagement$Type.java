package com.bravelin.rcsservice.session;

/**
 * Only the first three values have a message builder.
 */
public enum GroupDataManagement$Type {
    /**
     * NONE_CHANGE produces no XML.
     */
    ADMIN_CHANGE, SUBJECT_CHANGE, ICON_CHANGE, NONE_CHANGE,
}
