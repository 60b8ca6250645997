/*
 * Estimates roll, pitch and yaw of a face with a native attributor built from the pose.bin asset
 * model. The model is freed once the handle exists, and release frees the handle.
 * MegfaceCompleteTracker keeps one instance for all tracked faces and reads the three angle fields
 * right after each retrieveAttribute call.
 */
package megvii.megfaceandroid;

import android.content.Context;
import android.util.Log;

import megvii.megfaceandroid.types.MegfaceImage;

public class MegfaceAttributePose extends MegfaceAttribute {

	private long attributor;

	private native float[] get3DPose(int[] tags, float[] points,
			byte[] imageData, int width, int height, long attributor);

	private native long initAttribute(long modelAddr, int fftDim);

	private native void release(long attributor);

	static {
		System.loadLibrary("megface-android");
	}

	public float roll;
	public float pitch;
	public float yaw;

	@Override
	public boolean init(Context context) {
		MegfaceModel model = MegfaceModel.initModel(context.getAssets(),
				"pose.bin");
		if (model == null) {
			Log.wtf("MegfaceAttribute", "init pose model failed!");
			return false;
		}
		attributor = initAttribute(model.modelAddr, 0);
		model.release();
		return true;
	}

	@Override
	public void retrieveAttribute(MegfaceFace face) {
		retrieveAttribute(face, face.image);

	}

	@Override
	public void retrieveAttribute(MegfaceFace face, MegfaceImage image) {
		float[] pose = get3DPose(face.landmark.tags, face.landmark.points,
				image.image, image.width, image.height, attributor);
		// A null native result leaves the angles from the previous call in place, so callers then
		// read the last face's pose.
		if (pose != null) {
			roll = pose[0];
			pitch = pose[1];
			yaw = pose[2];
		}

	}
	
	@Override
	public MegfaceAttribute copyAttribute(){
		MegfaceAttributePose map =  new MegfaceAttributePose();
		map.roll = this.roll;
		map.pitch = this.pitch;
		map.yaw = this.yaw;
		return map;
	}

	@Override
	public void release() {
		release(attributor);
	}
}
