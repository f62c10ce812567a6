package com.bravelin.rcsservice.connection.msrp.parser.common;

/**
 * This is the root structure of a Packet.
 */
public final class Packet {

    /**
     * Root Container, child containers and headers.
     */
    public final PacketContainer root = new PacketContainer();
}
