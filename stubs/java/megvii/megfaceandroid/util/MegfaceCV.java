/*
 * Small working replacement for the Megvii face SDK's MegfaceCV: NV21 to packed BGR in Java.
 */
package megvii.megfaceandroid.util;

public class MegfaceCV {

	public static byte[] convertNv21ToBGR(byte[] nv21, int width, int height) {
		byte[] bgr = new byte[width * height * 3];
		int frame = width * height;
		for (int y = 0; y < height; y++) {
			int uv = frame + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				int l = Math.max((nv21[y * width + x] & 0xff) - 16, 0) * 1192;
				int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
				int i = (y * width + x) * 3;
				bgr[i] = clamp(l + 2066 * u);
				bgr[i + 1] = clamp(l - 833 * v - 400 * u);
				bgr[i + 2] = clamp(l + 1634 * v);
			}
		}
		return bgr;
	}

	private static byte clamp(int value) {
		return (byte) Math.min(Math.max(value >> 10, 0), 255);
	}
}
