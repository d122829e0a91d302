package com.talberel.service.qrscan;

/**
 * Bridge to the native ZBar decoder.
 */
public class ZbarManager {
    public native String decode(byte[] image, int width, int height, boolean isCrop, int x, int y, int cwidth, int cheight);

    static {
        // Loads the native zbar library when the class is first initialized. If it is missing,
        // UnsatisfiedLinkError is thrown then.
        System.loadLibrary("zbar");
    }

}
