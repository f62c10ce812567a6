package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Splits a multipart/related payload into parts, each with a content type, a content ID and a
 * body.
 */
public class MultipartRelatedContentDecoder {
    private static final String TAG = "[UCE#]";
    private final int mSlotId;

    /**
     * Every line, including the last, gets "\n" appended, whatever line ending the input used.
     */
    private static String processMessageBody(BufferedReader reader) throws IOException {
        StringBuilder body = new StringBuilder();
        String l;
        while ((l = reader.readLine()) != null) {
            body.append(l).append("\n");
        }
        return body.toString();
    }

    public ArrayList<PartialContent> parse(byte[] payload, String boundary) {
        ArrayList<PartialContent> contents = null;
        // Decoded with the platform default charset.
        String str = new String(payload);
        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse payload: " + str);
        // split takes a regular expression, so boundary characters from this set are escaped. For
        // example, "a.b" becomes "a\.b".
        String boundaryDelim = boundary.replaceAll("([-\\[\\]{}()*+?.,^$|#])","\\\\$1");
        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse boundary: " + boundaryDelim);
        try {
            String[] tmp = str.split("--"+ boundaryDelim);
            contents = new ArrayList<>();
            // split may return an empty str as 0 element
            for (int i = 1; i < tmp.length - 1; ++i) {
                String allParts = tmp[i].trim();
                BufferedReader br = new BufferedReader(new StringReader(allParts));
                String line;

                PartialContent pc = new PartialContent();
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("Content-Type:")) {
                        // 13 is the length of "Content-Type:". The header match is case-sensitive.
                        pc.setContentType(line.substring(13).trim());
                        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse content type: " + pc.getContentType());
                        continue;
                    }
                    if (line.startsWith("Content-ID:")) {
                        // 11 is the length of "Content-ID:". The angle brackets around the ID are
                        // removed.
                        pc.setContentId(line.substring(11).replaceFirst("<","").replace(">","").trim());
                        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse content id: " + pc.getContentId());
                        continue;
                    }
                    // The first empty line ends the headers. processMessageBody consumes the rest
                    // of the part, so the loop ends right after this.
                    if (line.isEmpty()) {
                        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse message body detected");
                        pc.setBody(processMessageBody(br).getBytes());
                        continue;
                    }
                    // others ignored...
                    SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse line: " + line);
                }
                contents.add(pc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }

    public MultipartRelatedContentDecoder(int slotId) { mSlotId = slotId; }
}
