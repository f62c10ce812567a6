package com.bravelin.rcsservice.datamodels.types.gsma;

/**
 * Enumeration of the currently known RCS service versions.
 */
public class RcsService$Build$VersionCode {
    /**
     * Initial version.
     */
    public static final int BASE = 0;

    /**
     * Added features introduced in the Blackbird release.
     */
    public static final int BLACKBIRD = 1;

    /**
     * Added features introduced in the CPR release.
     */
    public static final int CPR = 2;
}
