/*
 * Holds permission name strings as compile-time constants in a nested class, so callers refer to
 * them as Manifest.permission fields; these constants only name permissions and do not check or
 * grant them.
 */
package com.bravelin.rcsservice;

public final class Manifest {

    public static final class permission {

        public static final String RCS = "com.garvivan.services.permission.RCS";

        public static final String READ = "com.bravelin.rcsservice.permission.READ";
        public static final String WRITE = "com.bravelin.rcsservice.permission.WRITE";

        public static final String UCE = "com.bravelin.rcsservice.ext.permission.UCE";
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION
                = "com.bravelin.rcsservice.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

        public static final String SHANNON_RCS_SERVICE_CAPABILITY
                = "com.bravelin.rcsservice.permission.SHANNON_RCS_SERVICE_CAPABILITY";

    }
}
