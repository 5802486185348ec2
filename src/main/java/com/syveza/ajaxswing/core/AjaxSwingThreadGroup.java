/*
 * Holds a client agent's worker threads, keeps the idle ones on a stack for reuse, and records
 * which worker is currently prime. allocateThread pops an idle worker or creates a new one, and
 * each worker pushes itself back through releaseThread after every task. shutdown stops the idle
 * workers, waits a second and stops the group.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.util.Stack;

public class AjaxSwingThreadGroup extends ThreadGroup {

	public AjaxSwingThreadGroup(ClientAgent ca) {
		// The counter is shared by all groups and numbers their names, so the first group is named
		// AjaxSwingThreadGroup1.
		super("AjaxSwingThreadGroup" + (++instances));
		setClientAgent(ca);
	}

	public ClientAgent getClientAgent() {
		return clientAgent;
	}

	public void setClientAgent(ClientAgent clientAgent) {
		this.clientAgent = clientAgent;
	}

	public AjaxSwingThread getPrimeThread() {
		return primeThread;
	}

	public void setPrimeThread(AjaxSwingThread primeThread) {
		if (TraceMgr.getCutoffLevel() >= 6)
			TraceMgr.trace(this, "setPrimeThread to " + primeThread);
		this.primeThread = primeThread;
	}

	/**
	 * Last in, first out: the most recently released worker is reused first.
	 */
	public synchronized AjaxSwingThread allocateThread() {
		AjaxSwingThread newThread = null;
		if (!threads.empty()) {
			newThread = (AjaxSwingThread) threads.pop();
		} else {
			newThread = new AjaxSwingThread(this);
		}
		return newThread;
	}

	public synchronized void releaseThread(Thread thread) {
		threads.push(thread);
	}

	/**
	 * Only workers idle on the stack are shut down here; the one-second sleep gives them time to
	 * leave their loops before stop.
	 */
	public void shutdown() {
		TraceMgr.trace(this, "Shutting down, threads in stack = "
				+ threads.size());
		while (!threads.empty()) {
			AjaxSwingThread thread = (AjaxSwingThread) threads.pop();
			thread.shutdown();
		}

		try {
			Thread.currentThread().sleep(1000);
		} catch (Exception x) {
			TraceMgr.trace(this,
					"Unexpected interrupt", x);
		}
		clientAgent = null;
		primeThread = null;
		this.stop();
	}

	private static int instances = 0;
	private ClientAgent clientAgent;
	private AjaxSwingThread primeThread;
	private Stack threads = new Stack();
}
