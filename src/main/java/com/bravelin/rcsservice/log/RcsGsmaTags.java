/*
 * Defines log tags for GSMA feature areas by appending a bracketed four-character code to the
 * [GSMA] prefix, e.g. FILE_UPLOAD becomes "[GSMA][FU##]". None equals a LoggerModule tag, so
 * getCategoryFromTag maps each of them to -1.
 */
package com.bravelin.rcsservice.log;

public class RcsGsmaTags {
    public static final String GSMA                 = "[GSMA]";
    public static final String GROUPDELIVERY        = GSMA + "[GRP#]";
    public static final String HISTORY              = GSMA + "[HIST]";
    public static final String INCALL_SHAREDMAP     = GSMA + "[INSP]";
    public static final String INCALL_SHAREDSKETCH  = GSMA + "[INSK]";
    public static final String FILE_UPLOAD          = GSMA + "[FU##]";
    public static final String CALLCOMPOSER         = GSMA + "[CPSR]";
    public static final String ENCALL               = GSMA + "[ENCL]";
    public static final String POSTCALL             = GSMA + "[PCAL]";
    public static final String CONTACT              = GSMA + "[CONT]";
    public static final String INCALL               = GSMA + "[INCL]";
    public static final String CHAT                 = GSMA + "[CHAT]";
    /**
     * Shares the "[FT##]" code with RcsTags.FILETRANSFER, yet the prefix keeps the two strings
     * distinct.
     */
    public static final String FILETRANSFER         = GSMA + "[FT##]";
    public static final String MAAP                 = GSMA + "[MAAP]";
    public static final String CAPABILITY           = GSMA + "[CAPA]";
}
