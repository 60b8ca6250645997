/*
 * Stand-in for the Megvii face SDK's MegfaceImage: an NV21 frame with its size and orientation.
 */
package megvii.megfaceandroid.types;

public class MegfaceImage {
	public byte[] image;
	public int width;
	public int height;
	public int rotation;
	public boolean mirror;
	public byte[] bgrimage;

	public MegfaceImage() {
	}

	public MegfaceImage(byte[] image, int width, int height, int rotation, boolean mirror) {
		this.image = image;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.mirror = mirror;
	}
}
