/*
 * Process-wide static store for two lists of byte arrays, images and thumbnails, shared by any
 * code that reads or replaces them.
 */
package com.zenbetec.maixiaopu;

import java.util.ArrayList;
import java.util.List;

public class FaceDataHolder {

    private static List<byte[]> cachedImages;
    private static List<byte[]> cachedThumbs;

    static {
        cachedImages = new ArrayList<byte[]>();
        cachedThumbs = new ArrayList<byte[]>();
    }

    /**
     * Returns the live shared list, so a caller that changes it changes what every other reader
     * sees.
     */
    public static List<byte[]> getCachedImages() {
        return cachedImages;
    }

    /**
     * Copies the elements into the existing list, so earlier getter results stay valid and see the
     * new content. The arrays themselves are shared by reference, not duplicated.
     */
    public static void setCachedImages(List<byte[]> cachedImages) {
        List<byte[]> copy = new ArrayList<byte[]>(cachedImages);
        FaceDataHolder.cachedImages.clear();
        FaceDataHolder.cachedImages.addAll(copy);
    }

    public static List<byte[]> getCachedThumbs() {
        return cachedThumbs;
    }

    public static void setCachedThumbs(List<byte[]> cachedThumbs) {
        List<byte[]> copy = new ArrayList<byte[]>(cachedThumbs);
        FaceDataHolder.cachedThumbs.clear();
        FaceDataHolder.cachedThumbs.addAll(copy);
    }
}
