/*
 * Wraps a native eye-state attributor. Init loads the eye_status.bin asset model, builds the
 * native handle from it and frees the model; retrieveAttribute runs the handle on a face's
 * landmarks and image, and release frees the handle. Results land in leftEye and rightEye, and
 * copyAttribute snapshots only those two values, so a copy's attributor stays 0.
 */
package megvii.megfaceandroid;

import android.content.Context;
import android.util.Log;

import megvii.megfaceandroid.types.MegfaceImage;

public class MegfaceAttributeEyeStatus extends MegfaceAttribute {

	private long attributor;

	private native int[] getEyeStatus(int[] tags, float[] points,
			byte[] imageData, int width, int height, long attributor);

	private native long initAttribute(long modelAddr, int fftSize);

	private native void release(long attributor);

	static {
		System.loadLibrary("megface-android");
	}

	public int leftEye;
	public int rightEye;

	@Override
	public boolean init(Context context) {
		MegfaceModel model = MegfaceModel.initModel(context.getAssets(),
				"eye_status.bin");
		if (model == null) {
			Log.wtf("MegfaceAttribute", "init eye model failed!");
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

	/**
	 * Only the first two entries of the native result are read, left first and then right.
	 */
	@Override
	public void retrieveAttribute(MegfaceFace face, MegfaceImage image) {
		int[] eyeStatus = getEyeStatus(face.landmark.tags, face.landmark.points,
				image.image, image.width, image.height, attributor);
		leftEye = eyeStatus[0];
		rightEye = eyeStatus[1];
	}
	
	@Override
	public MegfaceAttribute copyAttribute(){
		MegfaceAttributeEyeStatus maes = new MegfaceAttributeEyeStatus();
		maes.leftEye = this.leftEye;
		maes.rightEye = this.rightEye;
		return maes;
	}

	@Override
	public void release() {
		release(attributor);
	}
}
