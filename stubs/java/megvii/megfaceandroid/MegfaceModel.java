/*
 * Stand-in for the Megvii face SDK's MegfaceModel: JNI entry points of the native library
 * "megface-android", which the classes using them load.
 */
package megvii.megfaceandroid;

import android.content.res.AssetManager;

public class MegfaceModel {
	public long modelAddr;

	public static native MegfaceModel initModel(AssetManager assets, String name);

	public native void release();
}
