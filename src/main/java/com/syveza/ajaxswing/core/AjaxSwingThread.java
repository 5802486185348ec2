/*
 * A pooled worker thread that runs one task at a time for its group's client agent. The task is
 * either invoking a public no-argument method by reflection or replaying a request against a page.
 * runMethod or emulateRequest stores the task, and execute starts the thread the first time or
 * wakes it after that. Each pass of the loop makes this thread the prime thread of its group and
 * of the event queue, and installs the agent's class loader and repaint manager. It then runs the
 * task, restores the previous prime thread and dispatch-thread loader, wakes waiters on the flag,
 * and pushes itself back onto the group's idle stack before parking.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.lang.reflect.Method;

import javax.swing.RepaintManager;

public class AjaxSwingThread extends Thread {
	public AjaxSwingThread(AjaxSwingThreadGroup threadGroup) {
		// A null Runnable is passed because run is overridden; the thread does nothing until
		// execute calls start.
		super(threadGroup, (Runnable) null);
		TraceMgr.trace(this, "constructor");
	}

	public void run() {
		// keepRunning is cleared by shutdown or by a ThreadDeath caught below.
		while (keepRunning) {

			// The previous prime thread is saved so that a task run while another worker is prime
			// hands the role back afterwards.
			AjaxSwingThread oldPrimeThread = getAjaxSwingThreadGroup()
					.getPrimeThread();
			ClassLoader oldContextClassLoader = null;
			try {
				getAjaxSwingThreadGroup().setPrimeThread(this);
				ClassLoader clientAgentClassLoader = getAjaxSwingThreadGroup()
						.getClientAgent().getClassLoader();
				if (clientAgentClassLoader != null) {
					setContextClassLoader(clientAgentClassLoader);
				}
				if (getClientAgent().getEventQueue() != null) {
					AWTHelper.setPrimeThread(getClientAgent().getEventQueue(),
							this);
					if (clientAgentClassLoader != null) {
						// The dispatch thread's loader is saved only when it is about to be
						// replaced, so the finally block restores it only in that case.
						oldContextClassLoader = SafeAWTHelper
								.getDispatchThread(
										getClientAgent().getEventQueue())
								.getContextClassLoader();
						SafeAWTHelper.getDispatchThread(
								getClientAgent().getEventQueue())
								.setContextClassLoader(clientAgentClassLoader);
					}
				}
				RepaintManager
						.setCurrentManager(getClientAgent().getRepaintManager());
				// An unknown operation code runs nothing, but the pass still goes through the full
				// restore-and-release cycle.
				switch (operation) {
				case VOID_METHOD_VOID: {
					doVoidMethodVoid();
					break;
				}
				case EMULATE_REQUEST: {
					getClientAgent().emulateRequest(page, requestData);
					break;
				}
				}

			} catch (final Throwable x1) {
				// ThreadDeath wakes waiters and is rethrown, so the thread ends without reaching
				// releaseThread and never returns to the pool.
				if (x1 instanceof ThreadDeath) {
					raiseFlag();
					keepRunning = false;
					throw (ThreadDeath) x1;
				}
				// Any other failure is stored on the agent for the caller to collect, and the
				// thread carries on and parks as usual.
				ClientAgent ca = getClientAgent();

				if (ca != null) {
					ca.setException(x1);
				} else
					TraceMgr.trace("Thread chrashed", x1);
			} finally {
				if (oldContextClassLoader != null && getClientAgent() != null
						&& getClientAgent().getEventQueue() != null) {
					SafeAWTHelper.getDispatchThread(
							getClientAgent().getEventQueue())
							.setContextClassLoader(oldContextClassLoader);
				}

			}

			getAjaxSwingThreadGroup().setPrimeThread(oldPrimeThread);
			if (getClientAgent() != null
					&& getClientAgent().getEventQueue() != null) {
				AWTHelper.setPrimeThread(getClientAgent().getEventQueue(),
						oldPrimeThread);
			}
			// running is cleared before raiseFlag, so a waiter woken by the flag sees the task as
			// finished.
			running = false;
			TraceMgr.trace(this, "running = false, raising flag...",
					6);
			raiseFlag();

			// Reset before the release: once released, another thread may hand this one its next
			// operation.
			resetData();
			getAjaxSwingThreadGroup().releaseThread(this);
			if (!keepRunning)
				break;
			// Parks until execute() sets running and notifies; an execute() that came first is not
			// waited for. An interrupt from shutdown() ends the loop.
			synchronized (this) {
				try {
					// If execute has already set running, wait is skipped; the loop also absorbs
					// spurious wakeups.
					while (!running)
						wait();
					running = true;
					TraceMgr.trace(this, "running = true", 6);
				} catch (Exception x) {
					break;
				}
			}

		}
	}

	/**
	 * The thread must be idle, otherwise AjaxSwingException is thrown. methodName must name a
	 * public method with no parameters on the object's runtime class; a failure there is reported
	 * through setException on the agent.
	 */
	public void runMethod(ClientAgent clientAgent, Object object,
			String methodName) throws Exception {
		if (isRunning()) {
			TraceMgr
					.trace(
							this,
							"This thread = " + toString()
									+ ", currentThread = "
									+ Thread.currentThread().toString(),
							1);
			Thread.currentThread().dumpStack();
			throw new AjaxSwingException(
					"Internal error in runMethod, the thread is already running");
		}
		operation = VOID_METHOD_VOID;
		this.object = object;
		this.methodName = methodName;
		execute();
	}

	public void emulateRequest(AbstractDocument page,
			HttpRequestData requestData) throws Exception {
		if (isRunning()) {
			TraceMgr
					.trace(
							this,
							"This thread = " + toString()
									+ ", currentThread = "
									+ Thread.currentThread().toString(),
							1);
			Thread.currentThread().dumpStack();
			throw new AjaxSwingException(
					"Internal error in emulateRequest, the thread is already running");
		}
		TraceMgr.trace(this, "emulateRequest on " + this.getName());
		operation = EMULATE_REQUEST;
		this.page = page;
		this.requestData = requestData;
		execute();
	}

	/**
	 * running is set and notifyAll is called under this thread's own monitor, which the parked
	 * loop waits on; the first call starts the thread instead.
	 */
	private synchronized void execute() {
		running = true;

		if (this.isAlive()) {
			this.notifyAll();
		} else {
			this.start();
		}
	}

	private final void doVoidMethodVoid() throws Exception {
		if (TraceMgr.getCutoffLevel() > 5)
			TraceMgr.trace(this, "->" + this + " do void method " + methodName,
					6);

		// Passing null as the parameter types means no parameters. getMethod also finds inherited
		// public methods.
		Method method = object.getClass().getMethod(methodName, null);

		method.invoke(object, null);
		if (TraceMgr.getCutoffLevel() > 5)
			TraceMgr.trace(this, "<-" + this + " do void finished",
					6);

	}

	/**
	 * Nested calls are counted: calls of true, true, false leave the count at 1, and the thread
	 * stays registered with the agent. It is added only on the 0 to 1 step and removed when the
	 * count is 0. Extra false calls keep the count at 0. Blocking also raises the flag so that
	 * waiters notice.
	 */
	public void setBlocked(boolean flag) {
		if (TraceMgr.getCutoffLevel() > 4)
			TraceMgr.trace(this, "setBlocked = " + flag + ", this = " + this
					+ ", count = " + blockedCount);
		ClientAgent ca = getClientAgent();
		if (flag) {
			blockedCount++;
			if (blockedCount == 1 && ca != null) {
				getClientAgent().addBlockedThread(this);
			}
			raiseFlag();
		} else {
			if (blockedCount > 0)
				blockedCount--;
			if (blockedCount == 0 && ca != null)
				getClientAgent().removeBlockedThread(this);
		}
		if (TraceMgr.getCutoffLevel() > 4)
			TraceMgr.trace(this, "setBlocked = " + flag + " returned");
	}

	public boolean isBlocked() {
		return blockedCount > 0;
	}

	public boolean isRunning() {
		return running;
	}

	public Object getFlag() {
		return flag;
	}

	/**
	 * The flag is a separate monitor from this thread's own, so callers waiting for results never
	 * compete with the park and wake handshake.
	 */
	public void raiseFlag() {
		TraceMgr.trace(this, "raiseFlag");
		synchronized (getFlag()) {
			getFlag().notifyAll();
		}
		TraceMgr.trace(this, "raiseFlag returned");

	}

	public ClientAgent getClientAgent() {
		return ((AjaxSwingThreadGroup) getThreadGroup()).getClientAgent();
	}

	/**
	 * Drops the task references so that they can be collected. It lowers the blocked count only
	 * once.
	 */
	public void resetData() {
		object = null;
		page = null;
		requestData = null;
		setBlocked(false);
	}

	public String toString() {
		return "AjaxSwing" + super.toString();
	}

	public AjaxSwingThreadGroup getAjaxSwingThreadGroup() {
		return (AjaxSwingThreadGroup) super.getThreadGroup();
	}

	/**
	 * The interrupt wakes a parked thread out of wait, and the InterruptedException then ends the
	 * loop.
	 */
	public void shutdown() {
		TraceMgr.trace(this, "Shutting down thread " + toString());
		keepRunning = false;
		interrupt();
	}

	public static class ThreadFlag {
	}

	private int blockedCount = 0;
	private boolean running = false;
	private Object flag = new ThreadFlag();
	private int operation;
	private String methodName;
	private Object object;
	private AbstractDocument page;
	private HttpRequestData requestData;
	private boolean keepRunning = true;

	public static final int VOID_METHOD_VOID = 0;
	public static final int EMULATE_REQUEST = 1;

}
