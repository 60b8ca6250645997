/*
 * Scores a face through the native getMono call. retrieveAttribute crops an enlarged face region
 * at factor 0.5, converts it from NV21 to BGR, and passes it with a rectangle to native code. Init
 * loads nothing, release frees nothing, and copyAttribute copies just the score.
 */
package megvii.megfaceandroid;

import android.content.Context;

import megvii.megfaceandroid.types.MegfaceImage;
import megvii.megfaceandroid.types.MegfaceRect;
import megvii.megfaceandroid.util.MegfaceCV;
import megvii.megfaceandroid.util.MegfaceUtil;

public class MegfaceAttributeMono extends MegfaceAttribute {

	public float mono;

	static native float getMono(byte[] bgrImage, int width, int height,
			int left, int top, int right, int bottom);

	@Override
	public boolean init(Context context) {
		return true;
	}

	@Override
	public void retrieveAttribute(MegfaceFace face) {
		retrieveAttribute(face, face.image);
	}

	@Override
	public void retrieveAttribute(MegfaceFace face, MegfaceImage image) {

		// Starts zeroed and is filled, if at all, by cropBigFace; its edges then go to getMono as
		// they are.
		MegfaceRect outRect = new MegfaceRect(0, 0, 0, 0);
		MegfaceImage cropFace = MegfaceUtil.cropBigFace(face, image, 0.5f,
				outRect);
		mono = getMono(
				MegfaceCV.convertNv21ToBGR(cropFace.image, cropFace.width,
						cropFace.height), cropFace.width, cropFace.height, outRect.left,
				outRect.top, outRect.right, outRect.bottom);

	}

	@Override
	public MegfaceAttribute copyAttribute() {
		MegfaceAttributeMono mam = new MegfaceAttributeMono();
		mam.mono = this.mono;
		return mam;
	}

	@Override
	public void release() {
	}

}
