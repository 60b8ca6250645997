/*
 * Computes the mean and standard deviation of the byte values in a face region cropped from an
 * NV21 image. It needs no model, so init and release do nothing.
 */
package megvii.megfaceandroid;

import android.content.Context;

import megvii.megfaceandroid.types.MegfaceImage;
import megvii.megfaceandroid.util.MegfaceUtil;

public class MegfaceAttributeBrightness extends MegfaceAttribute {

	public float brightness;
	public float std;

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
		MegfaceImage cropFace = MegfaceUtil.cropFaceNv21Image(face, image);
		getBrightness(cropFace.image);
	}
	
	@Override
	public MegfaceAttribute copyAttribute(){
		MegfaceAttributeBrightness mab = new MegfaceAttributeBrightness();
		mab.brightness = this.brightness;
		mab.std = this.std;
		return mab;
	}
	
	@Override
	public void release() {
	}

	/**
	 * Computes population statistics over every byte of the crop. For bytes 10 and 30: mean 20,
	 * mean of squares 500, variance 500−400=100, std 10. An empty buffer gives 0/0, so both fields
	 * become NaN.
	 */
	private void getBrightness(byte[] yuvImage) {
		float sum = 0;
		float sq = 0;
		for (int i = 0; i < yuvImage.length; i++) {
			// Masking turns the signed byte into its unsigned value, 0 to 255.
			int temp = yuvImage[i] & 0xFF;
			sum += temp;
			sq += temp * temp;
		}
		float mean = sum / yuvImage.length;
		float s2 = sq / yuvImage.length - mean * mean;
		brightness = mean;
		std = (float) Math.sqrt(s2);
	}

}
