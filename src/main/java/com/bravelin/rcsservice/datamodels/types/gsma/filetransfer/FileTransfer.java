package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

/**
 * Holds no members. The file transfer enums are separate types in this package.
 */
public class FileTransfer {}
