/*
 * Parses a semicolon-separated descriptor string into an RCS version, a profile version and an
 * optional tag, falling back to RCS53 and CRANE when parsing fails. The parsed values are then
 * used to build a profile file name and a log text.
 */
package com.bravelin.rcsservice.profile;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.StringUtil;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class RcsProfileDescriptor {
    private final static String TAG = "[PROF]";

    RcsVersion mVersion;
    RcsProfileVersion mProfileVersion;
    /**
     * Stays "" unless a third token of the form name=value with "tag" in its name is parsed.
     */
    String mTag = "";

    private RcsProfileDescriptor() {
    }

    /**
     * The format of descriptor string will looks like:
     * <pre>
     * descriptor-version;profile-version[;tag=tag]
     * </pre>
     *
     * slotId is only used for logging.
     */
    public static RcsProfileDescriptor from(int slotId, String descriptorString) {
        RcsProfileDescriptor profileDescriptor = new RcsProfileDescriptor();

        try {
            // Example: "3;4;tag=op" gives RCS53, CRANE and tag "op". A null string throws
            // NullPointerException here and an empty one fails at the first nextToken, both ending
            // in the fallback; unknown numbers do not throw, so "9;99" gives RCS53 and
            // UNSPECIFIED.
            StringTokenizer tokenizer = new StringTokenizer(descriptorString, ";");
            String descriptorVersion = tokenizer.nextToken();
            String profileVersion = tokenizer.nextToken();

            // descriptor version
            profileDescriptor.mVersion = RcsVersion.from(Integer.parseInt(descriptorVersion));
            // profile version
            profileDescriptor.mProfileVersion =
                    RcsProfileVersion.fromBuildVersionCode(Integer.parseInt(profileVersion));

            // tag
            if (tokenizer.hasMoreTokens()) {
                String optional = tokenizer.nextToken();
                if (optional.contains("=")) {
                    // "tag=" yields a single token, so the second nextToken throws and the whole
                    // descriptor falls back to defaults, discarding versions already parsed;
                    // tokens after the third are ignored.
                    StringTokenizer optionalTokenizer = new StringTokenizer(optional, "=");
                    String tagName = optionalTokenizer.nextToken();
                    String tagValue = optionalTokenizer.nextToken();
                    if (tagName.contains("tag")) {
                        profileDescriptor.mTag = tagValue;
                    }
                }
            }

        } catch (NoSuchElementException | IllegalArgumentException | NullPointerException exception) {
            // Only the log text changes here; mTag is assigned last in the try block, so on
            // fallback it is always "".
            descriptorString = (descriptorString == null || descriptorString.isEmpty())
                    ? "UNSPECIFIED" : "UNKNOWN";
            descriptorString += " Default RcsProfileDescriptor is set";

            profileDescriptor.mVersion = RcsVersion.RCS53;
            profileDescriptor.mProfileVersion = RcsProfileVersion.CRANE;
        }

        SLogger.dbg(TAG, slotId, "from: " + descriptorString + ", result: " + profileDescriptor.toString(), LoggerTopic.MODULE);
        return profileDescriptor;
    }

    /**
     * Builds the profile file name from the version, the profile name and
     * the part of the tag before '#'.
     */
    public String getFileName() {
        // Example: RCS53, CRANE and tag "op#2" give "RCS53_Crane_op.xml"; UNSPECIFIED with no tag
        // gives "RCS53.xml".
        String name = this.mVersion.toString()
                + (mProfileVersion.mName.isEmpty() ? "" : "_" + mProfileVersion.mName)
                + (StringUtil.isEmpty(mTag) ? "" : "_" + mTag.split("#")[0])
                + ".xml";
        return name;
    }

    @Override
    public String toString() {
        return mVersion.toString() + " " + mProfileVersion.toString() + " " + mTag;
    }
}
