/*
 * Scores face quality with a native attributor built from the quality.bin asset model and fed a
 * BGR image. The model is freed after the handle is made, release frees the handle, and
 * copyAttribute copies only the score.
 */
package megvii.megfaceandroid;

import android.content.Context;
import android.util.Log;

import megvii.megfaceandroid.types.MegfaceImage;
import megvii.megfaceandroid.util.MegfaceCV;

public class MegfaceAttributeQuality extends MegfaceAttribute {

	private long attributor;

	private native float getQuality(int[] tag, float[] points,
			byte[] bgrImage, int width, int height, long attributor);

	private native long initAttribute(long modelAddr, int fftSize);

	private native void release(long attributor);

	static {
		System.loadLibrary("megface-android");
	}

	public float quality;

	@Override
	public boolean init(Context context) {
		MegfaceModel model = MegfaceModel.initModel(context.getAssets(),
				"quality.bin");
		if (model == null) {
			Log.wtf("MegfaceAttribute", "init quality model failed!");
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
		byte[] bgrImage;
		// The BGR conversion is stored on the image itself. Later calls on the same frame, such as
		// the tracker's loop over several faces, reuse it instead of converting again.
		if (image.bgrimage == null) {
			bgrImage = MegfaceCV.convertNv21ToBGR(image.image, image.width, image.height);
			image.bgrimage = bgrImage;
		} else {
			bgrImage = image.bgrimage;
		}
		float quality = getQuality(face.landmark.tags, face.landmark.points,
				bgrImage, image.width, image.height, attributor);
		// A native result of -1 keeps the previous score, so the field changes only on other
		// results.
		if (quality != -1) {
			this.quality = quality;
		}
	}
	
	@Override
	public MegfaceAttribute copyAttribute(){
		MegfaceAttributeQuality maq = new MegfaceAttributeQuality();
		maq.quality = this.quality;
		return maq;
	}

	@Override
	public void release() {
		release(attributor);
	}

}
