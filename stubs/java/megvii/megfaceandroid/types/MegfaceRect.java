/*
 * Stand-in for the Megvii face SDK's MegfaceRect.
 */
package megvii.megfaceandroid.types;

public class MegfaceRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public MegfaceRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
