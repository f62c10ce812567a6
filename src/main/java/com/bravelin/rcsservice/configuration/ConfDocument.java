/*
 * Holds the top-level components of a decoded provisioning document and finds components anywhere
 * in their trees, by exact name or by regular expression. It also keeps the version and validity
 * numbers taken from a version characteristic. searchComponentsInternal passes each name test
 * along as a Comparable, where compareTo returning 0 means a match.
 */
package com.bravelin.rcsservice.configuration;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;

public class ConfDocument {

    private static final String TAG = "[CONF]";
    /**
     * Top-level components are kept in insertion order. getComponents returns this list itself,
     * not a copy.
     */
    private final List<ConfComponent> mComponents = new ArrayList<>();

    /**
     * Both values stay 0 until setVersionComponent finds a parseable value, and they go back to 0
     * when parsing fails.
     */
    private int mVersVersion;
    private long mVersValidity;

    public void addComponent(ConfComponent component) {
        mComponents.add(component);
    }

    public List<ConfComponent> getComponents() {
        return mComponents;
    }

    public List getComponentsByName(String name) {
        // A null name returns null rather than an empty list.
        if (name == null) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "getComponentsByName, name is null",
                    LoggerTopic.MODULE);
            return null;
        }

        SLogger.dbg(
                TAG,
                -1,
                "getComponentsByName, name is " + name,
                LoggerTopic.MODULE);

        return searchComponentsInternal(
                target -> {
                    // Returning 0 marks a match for searchComponentsInternal; -1 rejects the
                    // component.
                    if (name.equals(((ConfComponent) target).getName())) {
                        return 0;
                    } else {
                        return -1;
                    }
                });
    }

    public List getComponentsByNamePattern(String pattern) {
        if (pattern == null) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "getComponentsByNamePattern, pattern is null",
                    LoggerTopic.MODULE);
            return null;
        }

        return searchComponentsInternal(
                target -> {
                    // String.matches needs the whole name to match. For example, "Pub.*" matches
                    // "PublishTimer" but "Pub" does not.
                    if (((ConfComponent) target).getName().matches(pattern)) {
                        return 0;
                    } else {
                        return -1;
                    }
                });
    }

    /**
     * For each top-level component it tests the component itself, then appends whatever that
     * component's own searchComponents returns. So each match is followed by the matches found
     * under it.
     */
    private List searchComponentsInternal(Comparable compare) {
        List result = new ArrayList<>();

        for (ConfComponent pc : this.mComponents) {
            if (compare.compareTo(pc) == 0) {
                result.add(pc);
            }

            List tmp = pc.searchComponents(compare);
            if (tmp != null && tmp.size() != 0) {
                result.addAll(tmp);
            }
        }

        return result;
    }

    /**
     * Only direct ConfParm children named exactly "version" or "validity" are used. If a name
     * repeats, the later one overwrites the earlier one.
     */
    public void setVersionComponent(ConfComponent component) {
        List<ConfComponent> childComponents = component.getChildComponents();
        for (ConfComponent pc : childComponents) {
            if (!(pc instanceof ConfParm)) {
                continue;
            }

            ConfParm cp = (ConfParm) pc;
            String name = cp.getName();
            if (name == null) {
                continue;
            }

            switch (name) {
                case "version":
                    procVersVersion(cp);
                    break;

                case "validity":
                    procVersValidity(cp);
                    break;
                default:
                    break;
            }
        }
    }

    private void procVersVersion(ConfParm param) {
        try {
            // For example, "12" gives 12, while a non-numeric or missing value logs and gives 0.
            mVersVersion = Integer.parseInt(param.getValue());
        } catch (NumberFormatException | NullPointerException e) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "procVersVersion, version value is not number: " + param.getValue(),
                    LoggerTopic.ABNORMAL_EVENT);
            mVersVersion = 0;
        }
    }

    private void procVersValidity(ConfParm param) {
        try {
            // This parses as a long. A non-numeric or missing value falls back to 0, the same as
            // the version field.
            mVersValidity = Long.parseLong(param.getValue());
        } catch (NumberFormatException | NullPointerException e) {
            SLogger.dbg(
                    TAG,
                    -1,
                    "procVersValidity, validity value is not number: " + param.getValue(),
                    LoggerTopic.ABNORMAL_EVENT);
            mVersValidity = 0;
        }
    }

    public int getVersVersion() {
        return mVersVersion;
    }

    public long getVersValidity() {
        return mVersValidity;
    }
}
