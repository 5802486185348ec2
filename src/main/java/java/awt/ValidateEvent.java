/*
 * Plain AWT event with id 0 that NativeEmulator queues between a drag's last move and its release.
 */
package java.awt;

public class ValidateEvent extends AWTEvent {

	public ValidateEvent(Object source) {
		super(source, 0);
	}

}
