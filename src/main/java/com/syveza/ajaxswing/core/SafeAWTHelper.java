/*
 * Static forwarders to java.awt.AWTHelper for event-queue and dispatch-thread access.
 * getDispatchThread casts the result to Thread.
 */
package com.syveza.ajaxswing.core;

import java.awt.AWTHelper;
import java.awt.EventQueue;

public class SafeAWTHelper
{
	public static void setPrimeThread(EventQueue eq, AjaxSwingThread thr)
	{
		AWTHelper.setPrimeThread(eq, thr);
	}

	public static Thread getDispatchThread(EventQueue eq)
	{
		return (Thread) AWTHelper.getDispatchThread(eq);
	}

	public static EventQueue getEventQueue(Thread thr)
	{
		return AWTHelper.getEventQueue(thr);
	}
}
