package java.awt.event;

public class AwtEventHelper {

	/**
	 * Grants access to the protected field 'notifier' that holds who's going to
	 * be woken up when the runnable completes.
	 * 
	 * @return The field notifier
	 */
	public static Object getInvocationEventNotifier(InvocationEvent invocationEvent) {
		// Lives in java.awt.event so it can read this protected field directly.
		return invocationEvent.notifier;
	}

}
