/*
 * Shared string tags for content values, a selection with its arguments or values, ignoring null
 * fields, and a count.
 */
package com.bravelin.rcsservice.datamodels.database;

public interface CommonContentContract {

    String IGNORE_NULL_FIELDS_TAG = "IGNORE_NULL_FIELDS";
    String CONTENT_VALUES_TAG = "CONTENT_VALUES";
    String SELECTION_CONTENT_VALUES_TAG = "SELECTION_CONTENT_VALUES";
    String SELECTION_TAG = "SELECTION";
    String SELECTION_ARGS_TAG = "SELECTION_ARGS";
    String COUNT_TAG = "COUNT";
}
