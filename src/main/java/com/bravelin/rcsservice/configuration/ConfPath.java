package com.bravelin.rcsservice.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Path of a node in the configuration tree, e.g. "/ap2002/SERVICES/ChatAuth".
 * Each segment is written after a '/'.
 */
public class ConfPath {
    private static final String SEPARATOR = "/";

    private final String mPath;

    public ConfPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConfPath)) {
            return false;
        }
        String other = ((ConfPath) o).mPath;
        return mPath == null ? other == null : mPath.equals(other);
    }

    @Override
    public int hashCode() {
        return mPath == null ? 0 : mPath.hashCode();
    }

    @Override
    public String toString() {
        return mPath;
    }

    /**
     * Builds a ConfPath segment by segment.
     */
    public static class Builder {
        private final List<String> mSegments = new ArrayList<>();

        public Builder append(String segment) {
            mSegments.add(segment);
            return this;
        }

        public ConfPath build() {
            StringBuilder sb = new StringBuilder();
            for (String segment : mSegments) {
                sb.append(SEPARATOR).append(segment);
            }
            return new ConfPath(sb.toString());
        }
    }

    /**
     * Root nodes of the configuration tree. The ordinal is stored as conf_type, the index is the
     * position of the root's updatable in the device or network list.
     */
    public enum Root {
        PROVISIONED_IMS("ap2001", 1),
        DEVICE_SOLUTION("solution", 0),
        DEVICE_TEST("test", 1),
        DEVICE_OPERATOR_PROFILE("operator", 2),
        PROVISIONED_RCS("ap2002", 0),
        ENRICHED_CALLING("enrichedcalling", 2),
        CAPABILITY_DISCOVERY("capdiscovery", 3);

        private final String mAppId;
        private final int mIndex;

        Root(String appId, int index) {
            mAppId = appId;
            mIndex = index;
        }

        public String getAppId() {
            return mAppId;
        }

        public int getIndex() {
            return mIndex;
        }
    }
}
