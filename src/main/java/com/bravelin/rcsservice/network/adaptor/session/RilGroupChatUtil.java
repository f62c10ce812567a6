package com.bravelin.rcsservice.network.adaptor.session;

/**
 * Empty owner type; each holder type below takes an instance of it in its constructor.
 */
public class RilGroupChatUtil {
}
