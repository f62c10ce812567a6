/*
 * Defines RCS capability flags as long bit masks; each nonzero constant sets one distinct bit, so
 * a capability set is built by ORing masks and a single capability is tested by ANDing with its
 * mask.
 */
package com.bravelin.rcsservice.datamodels.types.registration;

@SuppressWarnings("unused")
public interface RcsCapabilityBitMask {
    long IMSC_RCSC_CAP_STANDALONE_MSG = 0x00000001;
    long IMSC_RCSC_CAP_CHAT = 0x00000002;
    long IMSC_RCSC_CAP_GROUP_CHAT_SF = 0x00000004;
    long IMSC_RCSC_CAP_FILE_TRANSFER = 0x00000008;
    long IMSC_RCSC_CAP_FILE_TRANSFER_THUMB = 0x00000010;
    long IMSC_RCSC_CAP_FILE_TRANSFER_SF = 0x00000020;
    long IMSC_RCSC_CAP_FILE_TRANSFER_HTTP = 0x00000040;
    long IMSC_RCSC_CAP_IMAGE_SHARE = 0x00000080;
    /**
     * Listed before the 0x100 flag, but placement here has no effect; only the value decides the
     * bit.
     */
    long IMSC_RCSC_CAP_BI_DIRECTIONAL_VIDEO_SHARE = 0x00000200;
    long IMSC_RCSC_CAP_VIDEO_SHARE_NOVIDCAL = 0x00000100;
    long IMSC_RCSC_CAP_UNI_DIRECTIONAL_VIDEO_SHARE = 0x00000400;
    long IMSC_RCSC_CAP_CAP_DISC_VIA_PRESENCE = 0x00001000;
    long IMSC_RCSC_CAP_SOCIAL_PRESENCE = 0x00000800;
    long IMSC_RCSC_CAP_IP_VOICE_CALL_MMTEL = 0x00002000;
    long IMSC_RCSC_CAP_IP_VOICE_CALL_RCS = 0x00004000;
    long IMSC_RCSC_CAP_IP_VIDEO_CALL_MMTEL = 0x00008000;
    long IMSC_RCSC_CAP_IP_VIDEO_CALL_RCS = 0x00010000;
    long IMSC_RCSC_CAP_IP_VIDEO_CALL_RCS_NOREM = 0x00020000;
    long IMSC_RCSC_CAP_GEOLOCATION_PULL = 0x00040000;
    long IMSC_RCSC_CAP_GEOLOCATION_PULL_FT = 0x00080000;
    long IMSC_RCSC_CAP_GEOLOCATION_PUSH = 0x00100000;
    long IMSC_RCSC_CAP_GEOLOCATION_PUSH_SMS = 0x00200000;
    long IMSC_RCSC_CAP_CLOUDFILESHARING = 0x04000000;
    long IMSC_RCSC_CAP_SESS_CHAT_BOT = 0x20000000;
    long IMSC_RCSC_CAP_SA_CHAT_BOT = 0x40000000;
    long IMSC_RCSC_CAP_BURN_AFTER_READ = 0x00400000;
    /**
     * Bits above 31 need the L suffix, since an int literal cannot hold them.
     */
    long IMSC_RCSC_CAP_FT_SMS = 0x0000002000000000L;
    long IMSC_RCSC_CAP_SHARED_SKETCH = 0x0000001000000000L;
    long IMSC_RCSC_CAP_GROUP_MANAGE = 0x00800000;
    /**
     * Without L, 0x80000000 would be a negative int and widen to a long with all upper 32 bits
     * set, clashing with the higher flags.
     */
    long IMSC_RCSC_CAP_EXTENDER = 0x0000000080000000L;
    /**
     * Zero sets no bit, so ANDing it with any set gives zero; check for it by comparing the whole
     * value with 0.
     */
    long IMSC_RCSC_CAP_CAPABILITY_NOT_FOUND = 0;
    long IMSC_RCSC_CAP_EMOTICON_STORE = 0x01000000;
    long IMSC_RCSC_CAP_POSTCALL = 0x0000000400000000L;
    long IMSC_RCSC_CAP_SHARED_MAP = 0x0000000800000000L;
    long IMSC_RCSC_CAP_PUBLICMSG = 0x02000000;
    long IMSC_RCSC_CAP_CALLCOMPOSER_MSRP = 0x0000000100000000L;
    long IMSC_RCSC_CAP_CALLCOMPOSER_MMTEL = 0x0000000200000000L;
    long IMSC_RCSC_CAP_MULTI_DEVICE = 0x10000000;
    /**
     * Seven hex zeros make this bit 27, not bit 31.
     */
    long IMSC_RCSC_CAP_USER_OFFLINE = 0x8000000;
}
