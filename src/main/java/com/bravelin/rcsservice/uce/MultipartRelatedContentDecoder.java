/*
 * Splits a multipart text payload on its boundary and turns each enclosed part into a
 * PartialContent holding its Content-Type, Content-ID and body. parse splits the decoded text,
 * then reads each part line by line as headers until the first empty line. At that line,
 * processMessageBody drains the rest of that part's reader as the body. The only state is the slot
 * id, used just to tag log output.
 */
package com.bravelin.rcsservice.uce;

import com.bravelin.rcsservice.log.SLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class MultipartRelatedContentDecoder {
    private static final String TAG = "[UCE#]";
    private final int mSlotId;

    /**
     * Consumes every remaining line of the reader, so the caller's read loop ends right after it;
     * lines are rejoined with "\n", turning CRLF endings into LF and leaving one trailing "\n".
     */
    private static String processMessageBody(BufferedReader reader) throws IOException {
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            body.append(line).append("\n");
        }
        return body.toString();
    }

    public ArrayList<PartialContent> parse(byte[] payload, String boundary) {
        ArrayList<PartialContent> contents = null;
        String payloadText = new String(payload);
        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse payload: " + payloadText);
        // Backslash-escapes the listed characters so split matches the boundary literally; for
        // example "a.b-c" becomes "a\.b\-c".
        String boundaryDelim = boundary.replaceAll("([-\\[\\]{}()*+?.,^$|#])","\\\\$1");
        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse boundary: " + boundaryDelim);
        try {
            // The closing delimiter leaves its trailing "--" and any epilogue in the last element,
            // so only indices 1 to length-2 are parts; a payload without the delimiter yields one
            // element and an empty list.
            String[] parts = payloadText.split("--"+ boundaryDelim);
            contents = new ArrayList<>();
            // split may return an empty str as 0 element
            for (int i = 1; i < parts.length - 1; ++i) {
                // Trimming drops the line break after each delimiter, so the first line read is a
                // header rather than an empty line that would start the body.
                String allParts = parts[i].trim();
                BufferedReader br = new BufferedReader(new StringReader(allParts));
                String line;

                PartialContent part = new PartialContent();
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("Content-Type:")) {
                        // 13 is the length of "Content-Type:"; header names match case-sensitively
                        // and only at the start of a line.
                        part.setContentType(line.substring(13).trim());
                        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse content type: " + part.getContentType());
                        continue;
                    }
                    if (line.startsWith("Content-ID:")) {
                        // 11 is the length of "Content-ID:"; the first "<" and every ">" are
                        // removed, so "<x@y>" becomes "x@y".
                        part.setContentId(line.substring(11).replaceFirst("<","").replace(">","").trim());
                        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse content id: " + part.getContentId());
                        continue;
                    }
                    if (line.isEmpty()) {
                        SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse message body detected");
                        // The body is encoded with the platform default charset.
                        part.setBody(processMessageBody(br).getBytes());
                        continue;
                    }
                    // others ignored...
                    SLogger.dbg("[UCE#]", Integer.valueOf(mSlotId), "parse line: " + line);
                }
                contents.add(part);
            }
        } catch (IOException e) {
            // An IOException returns the list with the parts added so far.
            e.printStackTrace();
        }
        return contents;
    }

    public MultipartRelatedContentDecoder(int slotId) { mSlotId = slotId; }
}
