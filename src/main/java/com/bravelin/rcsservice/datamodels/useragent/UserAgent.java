package com.bravelin.rcsservice.datamodels.useragent;

import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * User-Agent (set during registration).
 * <p>
 * Format:
 * User-Agent/Platform1-info/app-version (Platform2-info)
 * User-Agent: MyRCSClient/1.0  (Platform1-info)
 * User-Agent: MyRCSClient/1.0  (Platform2-info)
 * <p>
 * Product = User-Agent/Platform1-info
 * Product[1] = MyRCSClient/1.0 rcse/5.1
 * <p>
 * @see UserAgentIdentifier, UserAgentProduct, UserAgentComment
 */
public class UserAgent {

    private static final String TAG = "[DATM]";

    /**
     * Holds UserAgentIdentifier items in output order; the first is always the product passed to
     * the constructor.
     */
    private final List mIdentifiers; // see UserAgentProduct or UserAgentComment

    // ---Constructor--- //

    public UserAgent(UserAgentProduct userAgentProduct) {
        SLogger.dbg(TAG, -1, "Constructor, product: " + userAgentProduct);
        mIdentifiers = new ArrayList<>();
        // The product is added first so it leads the header, ahead of any added identifier.
        mIdentifiers.add(userAgentProduct);
    }

    // ---Public Methods--- //

    public void addIdentifier(UserAgentIdentifier identifier) {
        SLogger.dbg(TAG, -1, "addIdentifier");
        // No null check here; a null entry makes toString throw NullPointerException.
        mIdentifiers.add(identifier);
    }

    @Override
    public String toString() {

        // Items are joined by single spaces, e.g. "MyRCSClient/1.0 (abc)".
        StringJoiner sj = new StringJoiner(" ");

        for (UserAgentIdentifier identifier : (List<UserAgentIdentifier>) mIdentifiers) {
            sj.add(identifier.toString());
        }
        return sj.toString();
    }
} // End UserAgent
