/*
 * Stand-in for the Megvii face SDK's MegfaceAttribute: base of the per-face attribute handles.
 */
package megvii.megfaceandroid;

import android.content.Context;

import megvii.megfaceandroid.types.MegfaceImage;

public abstract class MegfaceAttribute {

	public enum MegfaceAttributeType {
		POSE, EYESTATUS, QUALITY, BRIGHTNESS, MONO
	}

	public abstract boolean init(Context context);

	public abstract void retrieveAttribute(MegfaceFace face);

	public abstract void retrieveAttribute(MegfaceFace face, MegfaceImage image);

	public abstract MegfaceAttribute copyAttribute();

	public abstract void release();
}
