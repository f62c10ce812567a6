package com.bravelin.rcsservice.configuration;

/**
 * A configuration value together with its path.
 */
class ConfPathValue {
    final ConfPath mPath;
    final String mValue;

    ConfPathValue(ConfPath path, String value) {
        mPath = path;
        mValue = value;
    }
}
