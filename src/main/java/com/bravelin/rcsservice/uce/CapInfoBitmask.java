/*
 * Defines long bit masks, one capability per bit, for packing a capability set into one 64-bit
 * value. Bits 0 through 37 are each used by exactly one single-bit constant.
 */
package com.bravelin.rcsservice.uce;

public class CapInfoBitmask {
  static final long BIT_CAP_STANDALONE_MSG = (1 << 0);
  static final long BIT_CAP_CHAT = (1 << 1);
  static final long BIT_CAP_GROUP_CHAT_STRFWD = (1 << 2);
  static final long BIT_CAP_FILE_TRANSFER = (1 << 3);
  static final long BIT_CAP_FILE_TRANSFER_THUMB = (1 << 4);
  static final long BIT_CAP_FILE_TRANSFER_STRFWD = (1 << 5);
  static final long BIT_CAP_FILE_TRANSFER_HTTP = (1 << 6);
  static final long BIT_CAP_IMAGE_SHARE = (1 << 7);
  static final long BIT_CAP_VIDEO_SHARE_NOVIDCALL = (1 << 8);
  static final long BIT_CAP_VIDEO_SHARE = (1 << 9);
  static final long BIT_CAP_UNI_VIDEO_SHARE = (1 << 10);
  static final long BIT_CAP_SOCIAL_PRESENCE = (1 << 11);
  static final long BIT_CAP_CAP_DISC_VIA_PRESENCE = (1 << 12);
  /**
   * Declaration order does not follow bit order here: 14 comes before 13, and 16 and 17 come
   * before 15.
   */
  static final long BIT_CAP_IP_VOICE_CALL_RCS = (1 << 14);
  static final long BIT_CAP_VOICE_CALL_MMTEL = (1 << 13);
  static final long BIT_CAP_IP_VIDEO_CALL_RCS = (1 << 16);
  static final long BIT_CAP_IP_VIDEO_CALL_RCS_NORMV = (1 << 17);
  static final long BIT_CAP_VIDEO_CALL_MMTEL = (1 << 15);
  static final long BIT_CAP_GEOLOCATION_PULL = (1 << 18);
  static final long BIT_CAP_GEOLOCATION_PULL_FT = (1 << 19);
  static final long BIT_CAP_GEOLOCATION_PUSH = (1 << 20);
  static final long BIT_CAP_GEOLOCATION_PUSH_SMS = (1 << 21);
  static final long BIT_CAP_FILE_TRANSFER_SMS = (1L << 37);
  /**
   * Combines bits 29 and 30, so a test like (mask & BIT_CAP_IS_CHATBOT) != 0 is true when either
   * chatbot bit is set.
   */
  static final long BIT_CAP_IS_CHATBOT = (1 << 29) | (1 << 30);
  static final long BIT_CAP_SA_CHAT_BOT = (1 << 30);
  static final long BIT_CAP_SESS_CHAT_BOT = (1 << 29);
  static final long BIT_CAP_MULTI_DEVICE = (1 << 28);

  /**
   * Zero has no bits set, so it matches only an empty mask by equality, never by an AND test.
   */
  static final long BIT_CAP_CAPABILITY_NOT_FOUND = (0);
  /**
   * Written with 1L because the int 1 << 31 is negative and would sign-extend into bits 32 to 63
   * when widened to long. Every constant at bit 31 or higher needs the L suffix.
   */
  static final long BIT_CAP_CAPABILITY_EXTENDED = (1L << 31);

  static final long BIT_CAP_EMOTICON_STORE = (1 << 24);
  static final long BIT_CAP_CLOUDFILESHARING = (1 << 26);
  static final long BIT_CAP_GROUP_MANAGE = (1 << 23);
  static final long BIT_CAP_POSTCALL = (1L << 34);
  static final long BIT_CAP_BURN_AFTER_READ = (1 << 22);
  static final long BIT_CAP_PUBLICMSG = (1 << 25);
  static final long BIT_CAP_USER_OFFLINE = (1 << 27);
  static final long BIT_CAP_CALLCOMPOSER_MSRP = (1L << 32);
  static final long BIT_CAP_CALLCOMPOSER_MMTEL = (1L << 33);
  static final long BIT_CAP_SHARED_MAP = (1L << 35);
  static final long BIT_CAP_SHARED_SKETCH = (1L << 36);
}
