/*
 * Encodes call composer data to an XML string with CallComposerEncoding, then decodes that
 * string's UTF-8 bytes with CallComposerDecoding and checks each field that comes back. One test
 * sets every field. The other sets only the composer id, so it shows how the decoder reports parts
 * the sender left out.
 */
package com.bravelin.rcsservice.enrichedcalling.callcomposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallComposerCodingTest {

    @Test
    public void composerDataSentToThePeerDecodesAsGiven() throws Exception {
        Location location = new Location("");
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        CallComposerData sent = new CallComposerData();
        sent.setSubject("Dinner?");
        sent.setIsImportant(true);
        sent.setLocation(location);
        sent.setComposerId("cid-7");
        sent.setImageFqdn("https://content.example/pic.jpg");

        String xml = new CallComposerEncoding(0).encodeCallComposerMsrpData(sent);
        // The decoder reads bytes rather than a string, so the encoded XML is turned into UTF-8
        // bytes first.
        CallComposerData got = new CallComposerDecoding(xml.getBytes(StandardCharsets.UTF_8))
                .decodeCallComposerData();

        assertEquals("Dinner?", got.getSubject());
        assertTrue(got.isImportanceValid());
        assertTrue(got.isImportant());
        // A delta of 0 demands exact equality, so the coordinates must survive the trip through
        // XML text without rounding, 48.1 in and 48.1 out.
        assertEquals(48.1, got.getLocation().getLatitude(), 0);
        assertEquals(11.5, got.getLocation().getLongitude(), 0);
        assertEquals("cid-7", got.getComposerId());
        assertEquals("https://content.example/pic.jpg", got.getImageFqdn());
    }

    @Test
    public void optionalPartsLeftOutStayAbsent() throws Exception {
        CallComposerData sent = new CallComposerData();
        sent.setComposerId("cid-8");

        String xml = new CallComposerEncoding(0).encodeCallComposerMsrpData(sent);
        CallComposerData got = new CallComposerDecoding(xml.getBytes(StandardCharsets.UTF_8))
                .decodeCallComposerData();

        assertNull(got.getSubject());
        assertNull(got.getLocation());
        assertNull(got.getImageFqdn());
        // Importance was never set on the sender's side, yet the decoder reports it as valid and
        // false rather than as unknown.
        assertTrue(got.isImportanceValid());
        assertFalse(got.isImportant());
    }
}
