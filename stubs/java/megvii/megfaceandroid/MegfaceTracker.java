/*
 * Stand-in for the Megvii face SDK's MegfaceTracker: JNI entry points of the native library
 * "megface-android", which MegfaceCompleteTracker loads.
 */
package megvii.megfaceandroid;

public class MegfaceTracker {
	public static native long initTracker(long modelAddr, int options);

	public static native void releaseTracker(long tracker);
}
