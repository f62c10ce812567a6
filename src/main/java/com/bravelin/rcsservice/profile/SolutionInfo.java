/*
 * Loads a device solution description from a text stream of KEY:VALUE lines into an object holding
 * manufacturer and model codes plus a set of availability flags. The static fromSol factory
 * creates a fresh instance and fills fields as matching keys are read. It returns that instance
 * even when reading stops part way, leaving unset strings null and unset flags false.
 */
package com.bravelin.rcsservice.profile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SolutionInfo {
    /**
     * Each feature constant is a distinct single bit, so features combine by OR; for example CHAT
     * | FILETRANSFER is 0x6.
     */
    public static final int BITMASK_CAPABILITY = 0x0000_0001;
    public static final int BITMASK_CHAT = 0x0000_0002;
    public static final int BITMASK_FILETRANSFER = 0x0000_0004;
    public static final int BITMASK_IMAGESHARE = 0x0000_0008;
    public static final int BITMASK_VIDEOSHARE = 0x0000_0010;
    public static final int BITMASK_GEOLOCSHARE = 0x0000_0020;
    public static final int BITMASK_CHATBOT = 0x0000_0040;
    /**
     * Key names are compared with the whole first token of a line, case-sensitively and without
     * trimming.
     */
    private static final String NAME_MANUFACTURER = "MANUFACTURER";
    private static final String NAME_MODEL = "MODEL";
    private static final String NAME_AVAILABILITY = "AVAILABILITY";
    private static final String NAME_AVAILABILITY_CAPABILITY = "AVAILABILITYCAPABILITY";
    private static final String NAME_AVAILABILITY_CHAT = "AVAILABILITYCHAT";
    private static final String NAME_AVAILABILITY_FILETRANSFER = "AVAILABILITYFILETRANSFER";
    private static final String NAME_AVAILABILITY_IMAGESHARE = "AVAILABILITYIMAGESHARE";
    private static final String NAME_AVAILABILITY_VIDEOSHARE = "AVAILABILITYVIDEOSHARE";
    private static final String NAME_AVAILABILITY_GEOLOCSHARE = "AVAILABILITYGEOLOCSHARE";
    private static final String NAME_AVAILABILITY_CHATBOT = "AVAILABILITYCHATBOT";
    /**
     * Used as a StringTokenizer delimiter set, so a run of colons counts as one separator and
     * leading colons are skipped.
     */
    private static final String PAIR = ":";
    /**
     * Null until a matching key line is read.
     */
    private String mManufacturerCode;
    private String mModelCode;
    /**
     * False unless a matching line carries a value that parseBoolean accepts as true.
     */
    private boolean mAvailability;
    private boolean mAvailabilityCapability;
    private boolean mAvailabilityChat;
    private boolean mAvailabilityFiletransfer;
    private boolean mAvailabilityImageShare;
    private boolean mAvailabilityVideoShare;
    private boolean mAvailabilityGeolocShare;
    private boolean mAvailabilityChatbot;

    /**
     * Parses "KEY:VALUE" lines; stops at the first line that cannot be read or has no key.
     */
    static SolutionInfo fromSol(InputStream inputStream) {
        // The stream is decoded with the platform default charset by InputStreamReader.
        SolutionInfo info = new SolutionInfo();
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // "MODEL:X1" yields the tokens "MODEL" and "X1", and "::MODEL:X1" yields the same
                // two tokens.
                StringTokenizer tokenizer = new StringTokenizer(line, PAIR);
                // An empty line or a line of only colons throws NoSuchElementException here,
                // outside the inner catch, so the outer catch ends parsing.
                String key = tokenizer.nextToken();
                String value = "";
                try {
                    // Only the second token is kept: "MODEL:A:B" gives "A", and a line with no
                    // value leaves the empty string.
                    value = tokenizer.nextToken();
                    value = (value != null) ? value : "";
                } catch (NoSuchElementException ignored) {
                    // no operation
                }
                // Unknown keys match no case and are skipped, and a repeated key overwrites the
                // earlier value.
                switch (key) {
                    case NAME_MANUFACTURER -> info.mManufacturerCode = value;
                    case NAME_MODEL -> info.mModelCode = value;
                    // parseBoolean ignores case but not spaces, so "AVAILABILITY:TRUE" gives true
                    // while "AVAILABILITY: true" gives false.
                    case NAME_AVAILABILITY -> info.mAvailability = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_CAPABILITY -> info.mAvailabilityCapability = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_CHAT -> info.mAvailabilityChat = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_FILETRANSFER -> info.mAvailabilityFiletransfer = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_IMAGESHARE -> info.mAvailabilityImageShare = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_VIDEOSHARE -> info.mAvailabilityVideoShare = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_GEOLOCSHARE -> info.mAvailabilityGeolocShare = Boolean.parseBoolean(value);
                    case NAME_AVAILABILITY_CHATBOT -> info.mAvailabilityChatbot = Boolean.parseBoolean(value);
                }
            }
        } catch (Exception ignored) {
            // no operation
        }

        // Fields set before a failure stay set, so a partial result is returned.
        return info;
    }

    public String getManufacturerCode() {
        return mManufacturerCode;
    }

    public String getModelCode() {
        return mModelCode;
    }

    public boolean isAvailable() {
        return mAvailability;
    }

    public boolean isCapabilityAvailable() {
        return mAvailabilityCapability;
    }
}
