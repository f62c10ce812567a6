/*
 * Robolectric tests that push hand-built PIDF, multipart and RLMI bodies through the UCE decoders
 * and check what comes out: the capability mask broadcast for a contact, the state of each list
 * resource, the mask each builder keeps, and a CapInfo after a Parcel round trip. Each test builds
 * its own input, sharing only the pidf helper and the CONTACT number. RcsHost is reset before and
 * after every test, so host state cannot pass between tests.
 */
package com.bravelin.rcsservice.uce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.bravelin.rcsservice.datamodels.types.uce.RcsUceIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.host.RcsHost;

/**
 * The rules that capability discovery rests on: the mask that a NOTIFY's PIDF gives, the states
 * of a list NOTIFY's resources (a non-RCS contact is a terminated one), each contact's own mask,
 * and the capabilities as they cross the UCE binder.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityRulesTest {
    /**
     * Used bare as the expected phone-number extra, and with a "tel:" prefix as the PIDF entity
     * and resource URI.
     */
    private static final String CONTACT = "+15550111";

    @Before
    public void setUp() {
        // Clears host state left by earlier tests before this one runs.
        RcsHost.reset();
    }

    @After
    public void tearDown() {
        // Resets again afterwards, so this test's state does not reach later tests.
        RcsHost.reset();
    }

    /**
     * Builds a presence document with one open tuple per service id, each at version 1.0 and with
     * the entity as its contact. Two ids give tuples t0 and t1. With no ids the result is an empty
     * presence element. Entity and ids are concatenated as they are, so callers pass text with no
     * XML special characters.
     */
    private static String pidf(String entity, String... serviceIds) {
        StringBuilder pidf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\""
                + " xmlns:op=\"urn:oma:xml:prs:pidf:oma-pres\" entity=\"" + entity + "\">");
        // Counts upward so each tuple id in one document is unique.
        int id = 0;
        for (String serviceId : serviceIds) {
            pidf.append("<tuple id=\"t").append(id++).append("\"><status><basic>open</basic></status>"
                    + "<op:service-description><op:service-id>").append(serviceId)
                    .append("</op:service-id><op:version>1.0</op:version></op:service-description>"
                    + "<contact>").append(entity).append("</contact></tuple>");
        }
        return pidf.append("</presence>").toString();
    }

    @Test
    public void notifyPidfGivesTheMaskOfCapsUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fifth service id is one the decoder does not know, so it must add nothing to the
        // mask.
        PresenceInfo info = new PresenceInfoDecoder(0).parse(pidf("tel:" + CONTACT,
                "org.openmobilealliance:StandaloneMsg", "org.openmobilealliance:ChatSession",
                "org.openmobilealliance:File-Transfer", "org.openmobilealliance:File-Transfer-HTTP",
                "org.example:unknown-service").getBytes(StandardCharsets.UTF_8));
        // Copies the contact URI and feature tag of each decoded tuple into the PresTupleInfo form
        // that sendCapaViaIntent takes.
        List<PresTupleInfo> tuples = new ArrayList<>();
        for (PresenceTupleInfo tupleInfo : info.getTuples()) {
            PresTupleInfo tuple = new PresTupleInfo();
            tuple.setContactUri(tupleInfo.getContactUri());
            tuple.setFeatureTag(tupleInfo.getFeatureTag());
            tuples.add(tuple);
        }

        RcsCapaNotifier.getInstance(app, 0).sendCapaViaIntent(CONTACT, tuples);

        Intent update = null;
        // Iterates over a copy of the broadcast list. If several CAPS_UPDATE intents were sent,
        // the loop keeps the last one.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (RcsUceIntents.ACTION_CAPS_UPDATE.equals(intent.getAction())) {
                update = intent;
            }
        }
        assertNotNull(update);
        assertEquals(CONTACT, update.getStringExtra(RcsUceIntents.EXTRA_PHONE_NUMBERS));
        // Expected mask is the OR of the four known services; the unknown service adds no bit.
        int expected = RcsContactUceCapability.CAPABILITY_CHAT_STANDALONE
                | RcsContactUceCapability.CAPABILITY_CHAT_SESSION
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER
                | RcsContactUceCapability.CAPABILITY_FILE_TRANSFER_HTTP;
        // A default of -1 makes a missing extra fail, rather than passing as an empty mask.
        assertEquals(expected, update.getIntExtra(RcsUceIntents.EXTRA_CAPABILITIES, -1));
    }

    @Test
    public void listNotifyTellsEachResourceItsStateAndANonRcsContactIsTerminated() {
        String boundary = "b1";
        String rlmi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<list xmlns=\"urn:ietf:params:xml:ns:rlmi\" uri=\"sip:list@example.org\""
                + " version=\"3\" fullState=\"true\">"
                + "<resource uri=\"tel:" + CONTACT + "\"><instance id=\"i0\" state=\"active\"/></resource>"
                + "<resource uri=\"tel:+15550999\"><instance id=\"i1\" state=\"terminated\""
                + " reason=\"rejected\"/></resource></list>";
        // Two parts, RLMI first and then PIDF, each opened by "--b1" and ended with CRLF. The
        // closing "--b1--" ends the body.
        String body = "--" + boundary + "\r\nContent-Type: application/rlmi+xml\r\n\r\n" + rlmi + "\r\n"
                + "--" + boundary + "\r\nContent-Type: application/pidf+xml\r\n\r\n"
                + pidf("tel:" + CONTACT, "org.openmobilealliance:ChatSession") + "\r\n"
                + "--" + boundary + "--\r\n";

        List<PartialContent> parts = new MultipartRelatedContentDecoder(0)
                .parse(body.getBytes(StandardCharsets.UTF_8), boundary);
        // The closing delimiter must not count as a third part.
        assertEquals(2, parts.size());
        assertTrue(parts.get(0).getContentType().contains("application/rlmi+xml"));
        // Only the RLMI part is decoded; the PIDF part is checked just by the part count.
        ResourceListInfo list = new ResourceListInfoDecoder(0).parse(parts.get(0).getBody());

        assertEquals("sip:list@example.org", list.getMetaInfo().getUri());
        assertEquals(3, list.getMetaInfo().getVersion());
        assertTrue(list.getMetaInfo().isFullState());
        assertEquals(2, list.getResourceInfos().size());
        ResourceInfo rcs = list.getResourceInfos().get(0);
        assertEquals(ResourceInstanceInfo.State.ACTIVE, rcs.getInstanceInfo().getState());
        ResourceInfo nonRcs = list.getResourceInfos().get(1);
        assertEquals("tel:+15550999", nonRcs.getResUri());
        // The second resource has no PIDF part of its own and is terminated with reason
        // "rejected", which is how a non-RCS contact appears.
        assertEquals(ResourceInstanceInfo.State.TERMINATED, nonRcs.getInstanceInfo().getState());
        assertEquals("rejected", nonRcs.getInstanceInfo().getReason());
    }

    @Test
    public void everyContactKeepsItsOwnMask() {
        // Built through fromPresence, apart from both builders, to show its mask is its own.
        RcsContactUceCapability chat = RcsContactUceCapability.fromPresence(
                Uri.parse("tel:" + CONTACT), RcsContactUceCapability.CAPABILITY_CHAT_SESSION);
        RcsContactUceCapability.CapabilityBuilder first = new RcsContactUceCapability.CapabilityBuilder(CONTACT);
        first.add(RcsContactUceCapability.CAPABILITY_FILE_TRANSFER);
        RcsContactUceCapability.CapabilityBuilder second = new RcsContactUceCapability.CapabilityBuilder("+15550112");

        // The first builder holds only file transfer, and the second, with nothing added, gives 0.
        // Neither builder changes the other's mask.
        assertEquals(RcsContactUceCapability.CAPABILITY_FILE_TRANSFER, first.build());
        assertEquals(0, second.build());
        assertEquals(RcsContactUceCapability.CAPABILITY_CHAT_SESSION, chat.getCapabilityMask());
        // getSchemeSpecificPart drops the "tel:" scheme, leaving the bare number.
        assertEquals(CONTACT, chat.getContactUri().getSchemeSpecificPart());
    }

    /** CapInfoBase reads the chatbot flag before the RCS call flags: the writer keeps that order. */
    @Test
    public void capabilitiesCrossTheBinderUnchanged() {
        CapInfo capInfo = new CapInfo();
        capInfo.setImSupported(true);
        capInfo.setChatbotSupported(true);
        capInfo.setRcsIpVideoOnlyCallSupported(true);
        capInfo.setPostCallSupported(true);
        capInfo.setCapTimestamp(1234L);
        capInfo.setExts(new String[] {"+g.example"});
        OptionsCapInfo options = new OptionsCapInfo();
        options.setCapInfo(capInfo);

        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start. Without this, reading would begin past the written
        // data.
        parcel.setDataPosition(0);
        CapInfo read = OptionsCapInfo.CREATOR.createFromParcel(parcel).getCapInfo();
        parcel.recycle();

        assertTrue(read.isImSupported());
        assertTrue(read.isChatbotSupported());
        assertTrue(read.isRcsIpVideoOnlyCallSupported());
        // Voice call was never set, so it must read false. This shows the flags read back without
        // shifting into each other.
        assertEquals(false, read.isRcsIpVoiceCallSupported());
        assertTrue(read.isPostCallSupported());
        assertEquals(1234L, read.getCapTimestamp());
        // The extension array is written and read in the same order, so its first element comes
        // back unchanged.
        assertEquals("+g.example", read.getExts()[0]);
    }
}
