/*
 * Maps three image resize choices to the fixed int codes 0, 1 and 2, and back.
 */
package com.bravelin.rcsservice.gsma.filetransfer;

public enum ImageResizeOption {
    ALWAYS_RESIZE(0),
    ALWAYS_ASK(1),
    NEVER_RESIZE(2);

    private final int value;

    private ImageResizeOption(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    public static ImageResizeOption getEnumByInt(int value) {
        // Any code with no match, such as 5 or -1, falls back to ALWAYS_RESIZE instead of null or
        // an exception.
        ImageResizeOption result = ALWAYS_RESIZE;
        ImageResizeOption[] arr = ImageResizeOption.values();
        for (ImageResizeOption msg : arr) {
            if (msg.value == value) {
                result = msg;
                break;
            }
        }
        return result;
    }
}
