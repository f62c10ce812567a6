/*
 * Runs capability discovery for one contact through the registered service and checks what lands
 * in the capability table. setUp resets the host and installs a modem whose UCE answers can be
 * changed through mUce. It then starts the host, waits for the SIM profile and registers the IMS
 * app. The test changes the contact's services in mUce, discovers again and polls the table until
 * the new flags show.
 */
package com.bravelin.rcsservice.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.bravelin.rcsservice.connection.msrp.MsrpSessionTest;
import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.registration.RegistrationTest;
import com.bravelin.rcsservice.uce.CapabilityJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubs.host.RcsHost;
import stubs.host.ShadowSimCard;
import stubs.modem.SipDelegateAnswers;
import stubs.modem.StandInModem;
import stubs.modem.UceAnswers;

/**
 * The capability table as the capability exchange writes it, the network asked again by the
 * discovery broadcast for each answer, and as the chat and capability services read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSimCard.class)
public class CapabilityTableTest {
    private static final String CONTACT = "+15550001";

    private Application mApp;
    private UceAnswers mUce;
    private StandInModem mModem;

    @Before
    public void setUp() {
        RcsHost.reset();
        mApp = RuntimeEnvironment.getApplication();
        // IM and file transfer over HTTP
        mUce = new UceAnswers(Map.of(CONTACT, 0x2L | 0x40L));
        mModem = StandInModem.install(
                new SipDelegateAnswers(RegistrationTest.PUBLIC_USER_IDENTITY), mUce);
        new RcsHost(mApp).start();
        MsrpSessionTest.loadSim();
        RegistrationTest.registerImsApp(mApp);
    }

    @After
    public void tearDown() {
        mModem.close();
        RcsHost.reset();
    }

    /**
     * Reads one integer column of the contact's row, found through the "contact" column rather
     * than through the primary key.
     */
    private int flag(String column) {
        return ICapabilityTable.getInstance(mApp, 0).queryIntegerSingleFieldWithNonPK("contact",
                CONTACT, column);
    }

    @Test
    public void latestCapabilitiesOfAContactAreKeptInItsOneRow() {
        ICapabilityTable table = ICapabilityTable.getInstance(mApp, 0);
        CapabilityJobsTest.discover(mApp, CONTACT);
        // Polled rather than read once, because the table is written some time after discover
        // returns.
        RegistrationTest.runUntil(() -> flag("capability_http_file_transfer") == 1);

        // IM only now
        mUce.setServices(CONTACT, 0x2L);
        CapabilityJobsTest.discover(mApp, CONTACT);
        RegistrationTest.runUntil(() -> flag("capability_http_file_transfer") == 0);
        // Counts every row in the table whose contact matches. The second discovery must update
        // the existing row, not add one, so the count must be 1.
        int rows = 0;
        try (Cursor cursor = table.getCursorEntireRowInTable()) {
            while (cursor.moveToNext()) {
                rows += CONTACT.equals(cursor.getString(cursor.getColumnIndexOrThrow("contact")))
                        ? 1 : 0;
            }
        }
        assertEquals(1, rows);
        assertEquals(1, flag("capability_im_session"));

        // A non-RCS answer clears the flags and keeps the time of the answer.
        mUce.setServices(CONTACT, null);
        // Taken before the third discovery, so the timestamp stored for the non-RCS answer can be
        // no earlier than this.
        long asked = System.currentTimeMillis();
        CapabilityJobsTest.discover(mApp, CONTACT);
        RegistrationTest.runUntil(() -> flag("capability_im_session") == 0);
        assertTrue(table.queryLongSingleFieldWithPK(CONTACT, "timestamp") >= asked);
    }
}
