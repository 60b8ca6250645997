/*
 * Stand-in for the Megvii face SDK's MegfaceFace: one tracked face (filled by the native tracker).
 */
package megvii.megfaceandroid;

import java.util.HashMap;
import java.util.Map;

import megvii.megfaceandroid.MegfaceAttribute.MegfaceAttributeType;
import megvii.megfaceandroid.types.MegfaceImage;
import megvii.megfaceandroid.types.MegfacePose;
import megvii.megfaceandroid.types.MegfaceRect;

public class MegfaceFace {
	public MegfaceRect rect;
	public MegfaceImage image;
	public MegfaceLandmark landmark;
	public MegfacePose pose;
	public Map<MegfaceAttributeType, MegfaceAttribute> attributes = new HashMap<MegfaceAttributeType, MegfaceAttribute>();
}
