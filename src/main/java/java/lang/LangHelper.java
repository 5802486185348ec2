package java.lang;

import java.lang.reflect.Field;

public class LangHelper {

	/**
	 * Access to the member nUnstartedThreads that holds the number of
	 * threads not started yet within a ThreadGroup.
	 * 
	 * @param threadGroup The ThreadGroup of a thread.
	 * 
	 * @return The number of active threads plus the number of unstarted threads
	 */
	public static int getThreadCount(ThreadGroup threadGroup) {
		int nUnstartedThreads = 0;

		try {
			// Looked up on ThreadGroup itself, which declares the field for every subclass. A
			// failure counts as zero unstarted threads.
			Field f = ThreadGroup.class.getDeclaredField("nUnstartedThreads");
			if (f != null) {
				nUnstartedThreads = ((Integer) f.get(threadGroup)).intValue();
			}
		} catch (Throwable th) {
			// SecurityException
			// NoSuchFieldException
			// IllegalArgumentException
			// IllegalAccessException
			nUnstartedThreads = 0;
		}
		// The result is activeCount plus unstarted threads, or activeCount alone when the field
		// cannot be read.
		return threadGroup.activeCount() + nUnstartedThreads;
	}

	/**
	 * Access to the member groups that holds the ThreadGroups attached
	 * to this ThreadGroup.
	 * 
	 * @param threadGroup The ThreadGroup of a thread
	 * 
	 * @return all the child ThreadGroups, or null if they cannot be read
	 */
	public static ThreadGroup[] getThreadGroups(ThreadGroup threadGroup) {
		ThreadGroup[] groups = null;

		try {
			// The internal array is returned as read, not copied. Any failure returns null.
			Field f = ThreadGroup.class.getDeclaredField("groups");
			if (f != null) {
				groups = (ThreadGroup[]) f.get(threadGroup);
			}
		} catch (Throwable th) {
			// SecurityException
			// NoSuchFieldException
			// IllegalArgumentException
			// IllegalAccessException
			groups = null;
		}

		return groups;
	}

}
