/*
 * Writes a blocked number through the slot-0 RcsBlockedTable and reads it back two ways. The first
 * is the table's own existence check; the second is the app's ContentResolver, queried with the
 * number appended to the blocked-content URI. RcsHost.reset runs before and after the test.
 */
package com.bravelin.rcsservice.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.RcsHost;

/**
 * The service's common tables, written and read through CommonContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonContentProviderTest {

    @Before
    public void setUp() {
        RcsHost.reset();
    }

    @After
    public void tearDown() {
        RcsHost.reset();
    }

    @Test
    public void blockedNumberIsWrittenAndReadThroughTheCommonProvider() {
        Context context = RuntimeEnvironment.getApplication();
        RcsBlockedTable table = RcsBlockedTable.getInstance(context, 0);

        table.insertBlocked("tel:+15550001");

        assertTrue(table.checkIfValueExist(RcsBlockedTable.URI, "tel:+15550001"));
        // Queries through the resolver rather than the table, so the read goes through the
        // provider's URI matching for a single number.
        try (Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(RcsBlockedTable.BLOCKED_CONTENT_URI, "tel:+15550001"),
                null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
