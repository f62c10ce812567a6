package com.bravelin.rcsservice.datamodels.types.gsma;

/** Build.VERSION_CODES */
public class RcsService$Build {
        /**
         * Codename of this RCS service.
         */
        public static final String API_CODENAME = "GSMA";

}
