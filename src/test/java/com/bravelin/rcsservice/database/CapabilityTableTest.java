package com.bravelin.rcsservice.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.uce.UserCapInfo;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.RcsHost;

/**
 * The capability table as the capability discovery writes it and the chat and capability
 * services read it, through the GSMA provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityTableTest {
    private static final String CONTACT = "+15550001";

    @Before
    public void setUp() {
        RcsHost.reset();
    }

    @After
    public void tearDown() {
        RcsHost.reset();
    }

    @Test
    public void latestCapabilitiesOfAContactAreKeptInItsOneRow() {
        Context context = RuntimeEnvironment.getApplication();
        ICapabilityTable table = ICapabilityTable.getInstance(context, 0);

        // IM and file transfer over HTTP, then IM only.
        table.updateCapabilityDbRow(CONTACT, UserCapInfo.from(0x2L | 0x40L));
        table.updateCapabilityDbRow(CONTACT, UserCapInfo.from(0x2L));

        try (Cursor cursor = table.getCursorEntireRowInTable()) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, table.queryIntegerSingleFieldWithNonPK("contact", CONTACT,
                "capability_im_session"));
        assertEquals(0, table.queryIntegerSingleFieldWithNonPK("contact", CONTACT,
                "capability_http_file_transfer"));

        // A non-RCS answer clears the flags and keeps the time of the answer.
        table.updateCapabilityTableSingleRow(CONTACT, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1234L, 0L, 0, 0, 0, 0, 0, null, 0, 0L, CONTACT, 0, 0);
        assertEquals(0, table.queryIntegerSingleFieldWithNonPK("contact", CONTACT,
                "capability_im_session"));
        assertEquals(1234L, table.queryLongSingleFieldWithPK(CONTACT, "timestamp"));
    }
}
