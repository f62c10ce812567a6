package com.bravelin.rcsservice.chat.participant;

/**
 * Empty; the capability and support enums sit in their own $-named types.
 */
public class ParticipantCapability {
}
