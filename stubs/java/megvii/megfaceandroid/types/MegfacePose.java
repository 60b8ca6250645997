/*
 * Stand-in for the Megvii face SDK's MegfacePose (head angles).
 */
package megvii.megfaceandroid.types;

public class MegfacePose {
	public float roll;
	public float pitch;
	public float yaw;

	public MegfacePose(float roll, float pitch, float yaw) {
		this.roll = roll;
		this.pitch = pitch;
		this.yaw = yaw;
	}
}
