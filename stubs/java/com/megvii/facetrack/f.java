/*
 * Stand-in for Megvii facetrack's tracking result (shrunk name f): a() the frame images with
 * faces, b() the face images, d() a message when the frame is not usable (null when it is).
 */
package com.megvii.facetrack;

import java.util.List;

public class f {
    private final List<byte[]> images;
    private final List<byte[]> faces;
    private final String message;

    public f(List<byte[]> images, List<byte[]> faces, String message) {
        this.images = images;
        this.faces = faces;
        this.message = message;
    }

    public List<byte[]> a() {
        return images;
    }

    public List<byte[]> b() {
        return faces;
    }

    public String d() {
        return message;
    }
}
