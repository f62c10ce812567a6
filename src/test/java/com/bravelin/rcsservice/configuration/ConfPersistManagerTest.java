/*
 * Drives the per-slot configuration store as a client would. startStore gets the slot's manager,
 * inits it and idles the host so its queued loading finishes; values are then written and read by
 * ConfPath through the access interface. Other tests send a SIM-loaded telephony event through
 * TelephonyProxy so an operator profile is chosen for the slot. Others read raw rows through the
 * content provider to see how private values are kept, or push a decoded provisioning document
 * through the manage interface and export it again. setUp resets the host before each test, and
 * each test takes its own slot number.
 */
package com.bravelin.rcsservice.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;

import com.bravelin.rcsservice.compatibility.devprov.DevProvRule51;
import com.bravelin.rcsservice.compatibility.devprov.DevProvRule60;
import com.bravelin.rcsservice.interfaces.configuration.IConfPersistManager;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.profile.RcsProfileVersion;
import com.bravelin.rcsservice.util.telephony.TelephonyEvent;
import com.bravelin.rcsservice.util.telephony.TelephonyEventData;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.RcsHost;

/**
 * The configuration store of a slot, as ShannonRcsService starts it: defaults from the assets,
 * values by ConfPath, private values encrypted, and the operator profile of the SIM's PLMN.
 * Each test uses its own slot, as the store, the profiles and the SIM state are kept per slot.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfPersistManagerTest {
    /**
     * The Robolectric application, used for the store, the content resolver and the profile
     * manager alike.
     */
    private Context mContext;

    @Before
    public void setUp() {
        // Taken before the reset; the stores built later in the test are made with this
        // application.
        mContext = RuntimeEnvironment.getApplication();
        // stores and profiles of earlier tests hold their own application
        RcsHost.reset();
    }

    @Test
    public void valueSetByPathReadsBackAfterTheStoreIsReopened() throws Exception {
        int slot = 0;
        IConfPersistAccessible access = startStore(slot).getAccessInterface();
        // Paths under PROVISIONED_RCS come from the access interface's builder for that root,
        // while validity is built by a bare Builder with no root.
        ConfPath chatAuth = access.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("SERVICES").append("ChatAuth").build();
        ConfPath validity = new ConfPath.Builder().append("VERS").append("validity").build();
        ConfPath acsUrl = access.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("Ext").append("AcsUrl").build();
        ConfPath groupChat = access.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("SERVICES").append("GroupChatAuth").build();

        // Each setter returns true when the write was stored; the four values cover Integer, Long,
        // String and Boolean.
        assertTrue(access.setValue(chatAuth, Integer.valueOf(1)));
        assertTrue(access.setValue(validity, Long.valueOf(604800L)));
        assertTrue(access.setValue(acsUrl, "https://acs.example.test"));
        assertTrue(access.setValue(groupChat, Boolean.FALSE));
        // a second write updates the row
        assertTrue(access.setValue(chatAuth, Integer.valueOf(0)));

        // closes the database, and opens a new store on it
        try (ContentProviderClient client =
                mContext.getContentResolver().acquireContentProviderClient(ConfContract.AUTHORITY)) {
            ((ConfProvider) client.getLocalContentProvider()).shutdown();
        }
        // A new manager on the same slot, built directly rather than with getInstance, so the
        // reads below must come from the reopened database; it goes through init and idle like
        // startStore.
        ConfPersistManager reopened = new ConfPersistManager(mContext, slot);
        reopened.init();
        RcsHost.idle();
        IConfPersistAccessible again = reopened.getAccessInterface();

        // The later write of 0 is what reads back, not the first 1.
        assertEquals(Integer.valueOf(0), again.getIntegerObjectValue(chatAuth));
        assertEquals(604800L, again.getLongValue(validity));
        assertEquals("https://acs.example.test", again.getStringValue(acsUrl));
        // The default TRUE is passed so that a false result shows the stored FALSE was found
        // rather than the default.
        assertFalse(again.getBooleanObjectValue(groupChat, Boolean.TRUE));
        // A path that was never written gives back the default passed in.
        assertEquals("default", again.getStringValue(
                access.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS).append("none").build(),
                "default"));
    }

    @Test
    public void privateValueIsStoredEncryptedAndReadsBack() throws Exception {
        int slot = 1;
        IConfPersistManager manager = startStore(slot);
        IConfPersistAccessible access = manager.getAccessInterface();
        // EncryptPrivateData of the solution defaults
        assertTrue(ConfEncryptionHelper.isEncryptionEnabled(mContext, slot));
        ConfPath serverFqdn = access.getConfPathBuilder(ConfPath.Root.DEVICE_TEST)
                .append("DeviceProvisioning").append("ServerFqdn").build();
        ConfPath plain = access.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("SERVICES").append("ChatAuth").build();
        // The ServerFqdn path is in the set of private paths, which is what gets it encrypted;
        // ChatAuth is the plain case to compare with.
        assertTrue(manager.getManageInterface().getPrivateDataPathSet().contains(serverFqdn));

        String secret = "acs.private.example.test";
        assertTrue(access.setValue(serverFqdn, secret));
        assertTrue(access.setValue(plain, "1"));

        // Reads the raw row through the content provider, around the access interface, to see what
        // is stored on disk.
        try (Cursor cursor = query(slot, serverFqdn)) {
            assertTrue(cursor.moveToFirst());
            String plaintext = cursor.getString(cursor.getColumnIndexOrThrow("conf_value_plaintext"));
            byte[] ciphertext = cursor.getBlob(cursor.getColumnIndexOrThrow("conf_value_ciphertext"));
            // The plaintext column may be null or hold anything but the secret. The ciphertext
            // must be a non-empty blob that does not contain the secret either; ISO-8859-1 maps
            // every byte to one character, so the search covers the raw bytes.
            assertFalse(plaintext != null && plaintext.contains(secret));
            assertNotNull(ciphertext);
            assertTrue(ciphertext.length > 0);
            assertFalse(new String(ciphertext, StandardCharsets.ISO_8859_1).contains(secret));
        }
        try (Cursor cursor = query(slot, plain)) {
            assertTrue(cursor.moveToFirst());
            // A non-private value is kept in the plaintext column just as written.
            assertEquals("1",
                    cursor.getString(cursor.getColumnIndexOrThrow("conf_value_plaintext")));
        }
        // Reading through the access interface gives the original string back from the encrypted
        // row.
        assertEquals(secret, access.getStringValue(serverFqdn));
    }

    @Test
    public void simPlmnSelectsItsOperatorProfileAndRules() throws Exception {
        int slot = 2;
        IConfPersistAccessible access = startStore(slot).getAccessInterface();

        // Subscription 12 with MCC 001 and MNC 01 is loaded after the store has been started.
        loadSim(slot, 12, "001", "01");

        IRcsProfile profile = IRcsProfileManager.getInstance(mContext, slot).getProfile();
        // "001*01;" maps to "4;7": RCS 6.0, Universal Profile 2.2
        assertEquals(RcsProfileVersion.UNIVERSAL_PROFILE_22, profile.getProfileVersion());
        // The rule object's class shows which rule set the profile version brought in.
        assertEquals(DevProvRule60.class, profile.getDeviceProvisioningRule().getClass());
        // read from profiles/RCS60_UniversalProfile2.2.xml, stored under the SIM's PLMN
        assertEquals(1, profile.getDeviceProvisioningRule().getPreferredMechanism());
        // The expected FQDN is built from the PLMN, with the two-digit MNC 01 written as mnc001
        // next to mcc001.
        assertEquals("config.rcs.mnc001.mcc001.pub.3gppnetwork.org", access.getStringValue(
                access.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                        .append("ACSFqdn").build()));
    }

    @Test
    public void unknownPlmnFallsBackToTheDefaultProfile() throws Exception {
        int slot = 3;
        IConfPersistAccessible access = startStore(slot).getAccessInterface();

        // A PLMN with no operator entry, to reach the fallback.
        loadSim(slot, 13, "999", "99");

        IRcsProfile profile = IRcsProfileManager.getInstance(mContext, slot).getProfile();
        // an empty descriptor gives RCS 5.3 and Crane, whose rules fall back to the defaults
        assertEquals(RcsProfileVersion.CRANE, profile.getProfileVersion());
        assertEquals(DevProvRule51.class, profile.getDeviceProvisioningRule().getClass());
        // read from profiles/RCS53_Crane.xml: the ACS, at no address of its own (derived from the
        // PLMN)
        assertEquals(1, profile.getDeviceProvisioningRule().getPreferredMechanism());
        // For this profile no ACS FQDN is stored at all, so the read gives null.
        assertEquals(null, access.getStringValue(
                access.getConfPathBuilder(ConfPath.Root.DEVICE_OPERATOR_PROFILE)
                        .append("ACSFqdn").build()));
    }

    @Test
    public void provisioningDocumentIsStoredAndExported() throws Exception {
        int slot = 4;
        IConfPersistManager manager = startStore(slot);
        IConfPersistAccessible access = manager.getAccessInterface();
        loadSim(slot, 14, "001", "01");
        // Before any document is stored the configuration reads as not valid, even though the SIM
        // is loaded.
        assertFalse(access.isValid());

        // A minimal document: VERS with version and validity, and an APPLICATION characteristic
        // holding AppID, AppRef and a nested SERVICES characteristic.
        String xml = "<?xml version=\"1.0\"?><wap-provisioningdoc version=\"1.1\">"
                + "<characteristic type=\"VERS\"><parm name=\"version\" value=\"3\"/>"
                + "<parm name=\"validity\" value=\"86400\"/></characteristic>"
                + "<characteristic type=\"APPLICATION\"><parm name=\"AppID\" value=\"ap2002\"/>"
                + "<parm name=\"AppRef\" value=\"RCS\"/>"
                + "<characteristic type=\"SERVICES\"><parm name=\"ChatAuth\" value=\"1\"/>"
                + "</characteristic></characteristic></wap-provisioningdoc>";
        // The decoder turns the XML stream into a ConfDocument; update then stores its parameters
        // for this slot, after which isValid turns true.
        ConfDocument document = ConfDocumentDecoder.get().run(
                new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        manager.getManageInterface().update(document);

        assertTrue(access.isValid());
        // The nested parm reads back as an int from PROVISIONED_RCS, SERVICES, ChatAuth, a path
        // with no APPLICATION step.
        assertEquals(1, access.getIntValue(access.getConfPathBuilder(ConfPath.Root.PROVISIONED_RCS)
                .append("SERVICES").append("ChatAuth").build()));
        // the stored rows give the document back, the AppID as an APPLICATION characteristic
        String exported = manager.getManageInterface().exportProvisionedAsString();
        // The checks expect each characteristic's opening tag to be followed by a newline before
        // its first parm.
        assertTrue(exported, exported.contains("<characteristic type=\"APPLICATION\">\n"
                + "<parm name=\"AppID\" value=\"ap2002\"/>"));
        assertTrue(exported, exported.contains("<characteristic type=\"SERVICES\">\n"
                + "<parm name=\"ChatAuth\" value=\"1\"/>"));
        assertTrue(exported, exported.contains("<parm name=\"validity\" value=\"86400\"/>"));
    }

    /**
     * init starts the store's loading and idle runs the queued work, so the store is ready when
     * this returns.
     */
    private IConfPersistManager startStore(int slot) {
        IConfPersistManager manager = IConfPersistManager.getInstance(mContext, slot);
        manager.init();
        RcsHost.idle();
        return manager;
    }

    /** The SIM event that the subscription listener sends when the slot's SIM is loaded. */
    private void loadSim(int slot, int subId, String mcc, String mnc) {
        // Slot and subscription id tie the event to that slot's store and profile, and state
        // LOADED with the MCC and MNC is what the profile choice reads.
        TelephonyEventData data = new TelephonyEventData();
        data.putInteger("shannon.rcsservice.userequipment.ed_slotId", slot);
        data.putInteger("shannon.rcsservice.userequipment.sim.ed.subscriptionId", subId);
        data.putString("shannon.rcsservice.userequipment.sim.ed_simState", "LOADED");
        data.putString("shannon.rcsservice.userequipment.sim.ed_mcc", mcc);
        data.putString("shannon.rcsservice.userequipment.sim.ed_mnc", mnc);
        TelephonyEvent event = new TelephonyEvent("shannon.rcsservice.userequipment.sim.e_simStateChanged");
        event.setData(data);
        // Sent through the telephony proxy's notifiable, as the subscription listener would, then
        // idle runs the profile selection the event starts.
        TelephonyProxy.get().getNotifiable().notifySimEvent(() -> event);
        RcsHost.idle();
    }

    /**
     * Rows are selected by slot and path string, so a row with the same path in another slot is
     * not returned.
     */
    private Cursor query(int slot, ConfPath path) {
        return mContext.getContentResolver().query(ConfContract.CONTENT_URI,
                ConfProviderHelper.PROJECTION, "slot_id=? AND conf_path=?",
                new String[] {String.valueOf(slot), path.getPath()}, null);
    }
}
