package com.bravelin.rcsservice.datamodels.types.gsma.filetransfer;

import java.util.Collection;
import java.util.Set;

/**
 * File types that may not be transferred: extensions, in lower case, of executable and
 * installable files.
 */
public final class FileTransferBlackList {
    public static final Collection<String> FILE_TYPE_BLACKLIST =
            Set.of("apk", "exe", "msi", "bat", "cmd", "com", "jar", "sh", "vbs");

    private FileTransferBlackList() {
    }
}
