/*
 * Plain AWT event with id 0 that NativeEmulator places at the tail of its queued event chains.
 */
package java.awt;

public class WaitEvent extends AWTEvent {

	public WaitEvent(Object source) {
		super(source, 0);
	}
}
