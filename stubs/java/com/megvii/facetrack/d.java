/*
 * Stand-in for Megvii facetrack's tracking callback (shrunk name d): a(f) gets each result.
 */
package com.megvii.facetrack;

public interface d {
    void a(f result);
}
