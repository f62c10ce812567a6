package com.bravelin.rcsservice.datamodels.types.gsma.chat;

/**
 * Has no members; the group chat codes are defined in the GroupChat$ enums.
 */
public class GroupChat {
}
