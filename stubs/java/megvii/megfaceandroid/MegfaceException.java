/*
 * Stand-in for the Megvii face SDK's MegfaceException.
 */
package megvii.megfaceandroid;

public class MegfaceException extends Exception {
	public MegfaceException(String message) {
		super(message);
	}
}
