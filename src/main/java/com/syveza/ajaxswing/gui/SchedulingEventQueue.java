/*
 * Replaces the AWT event queue to chain events, skip or handle some event types itself, and track
 * whether input is still being handled. scheduleEvent pairs a pending event with the event that
 * must dispatch first, and dispatchEvent posts the pending event in its finally block. A counter
 * of mouse and key events in dispatch, reset by getNextEvent, feeds isEmpty. Blocking and clearing
 * both drop all scheduled pairs.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.ValidateEvent;
import java.awt.WaitEvent;
import java.awt.event.AjaxSwingDragEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import sun.awt.AWTAutoShutdown;

public class SchedulingEventQueue extends EventQueue {
		/**
		 * Keyed by the dependent event, with the pending event as the value. Scheduling again on
		 * the same dependent event replaces the earlier pending event.
		 */
		private final Map<AWTEvent,AWTEvent> eventSchedule = new HashMap<AWTEvent,AWTEvent>();
		/**
		 * Counts mouse and key events inside dispatchEvent and is never allowed below zero.
		 */
		private int processing = 0;
		private boolean blocked = false;
		private boolean processingFileDownload = false;
		private EventQueue pushedQueue = null;
		/**
		 * Schedule event sequence by assigning a pending event a dependent event. The pending event
		 * will be posted when the dependent event is dispatched.
		 * @param event
		 * @param dependentEvent
		 */
		public void scheduleEvent(AWTEvent event, AWTEvent dependentEvent) {
			eventSchedule.put(dependentEvent,event);
		}

		protected void dispatchEvent (AWTEvent e) {
			try {
				if (e instanceof AjaxSwingDragEvent) {
					AjaxSwingDragEvent e1 = (AjaxSwingDragEvent)e;
					Point convertPoint = null;
					try {
						convertPoint = SwingUtilities.convertPoint ((Component)e.getSource(), e1.getX(), e1.getY(), null);
					}
					catch (Error x) {
					}
					// Shifts the drag point by how far the converted point is from the start
					// location. For example, with start (10,10), converted (15,12) and x=20, the
					// new x is 15.
					if (e1.getStartLocation() != null && e1.getStartLocation() != convertPoint) {
						e1.setX (e1.getX() - (convertPoint.x - e1.getStartLocation().x));
						e1.setY (e1.getY() - (convertPoint.y - e1.getStartLocation().y));
					}
				}
				if (e instanceof MouseEvent ||
						e instanceof KeyEvent) {
					processing++;
				}
				// WaitEvents are not dispatched and serve only to release their scheduled event in
				// the finally block.
				if (e instanceof WaitEvent) {
					// we use this only for causing a trigger for the scheduled event
				}
				else if (e.getSource() == AWTAutoShutdown.getInstance()) {
					// AWT stops idle event threads; the agent stops its own when it shuts down
				}
				else if (e instanceof ValidateEvent) {
					// A ValidateEvent validates its source component directly instead of going
					// through the normal dispatch.
					if (e.getSource() instanceof Component) ((Component)e.getSource()).validate();
				}
				else 
				{
					super.dispatchEvent(e);
				}
				if (e instanceof MouseEvent ||
						e instanceof KeyEvent) {
					processing--;
					if (processing < 0) processing = 0;
				}
			}
		    finally {
			    // Runs even when dispatch throws, so a scheduled follow-up event is still posted.
			    AWTEvent r = eventSchedule.remove(e);
			    if (r != null) {
			    	postEvent(r);
			    }
		    }
		}
		public AWTEvent getNextEvent() throws InterruptedException {
			// Resetting on every fetch keeps the counter from carrying over between events.
			processing = 0;
			return super.getNextEvent();
		}
		public boolean isEmpty() {
			// Checks only scheduled pairs and in-flight input, not events waiting in the
			// underlying queue.
			return eventSchedule.isEmpty() && processing == 0;
		}
		public boolean isBlocked() {
			return blocked;
		}
		/**
		 * Set this to true to block event queue 
		 * @param b
		 */
		public void setBlocked(boolean b) {
			// Blocking drops every scheduled pair and resets the counter. Unblocking only clears
			// the flag.
			if (b) {
	            Iterator<Map.Entry<AWTEvent, AWTEvent>> i = eventSchedule.entrySet().iterator();
	        	while (i.hasNext()){
	        		Map.Entry<AWTEvent,AWTEvent> e = i.next();
	        		if (e.getValue() instanceof WaitEvent) i.remove();
	        	}
	        	eventSchedule.clear();
	        	processing = 0;
			}
			blocked = b;
		}
		public boolean isProcessingFileDownload(){
			return processingFileDownload;
		}
		public void setProcessingFileDownload(boolean processingFileDownload){
			this.processingFileDownload = processingFileDownload;
		}
		/**
		 * Remove all events
		 */
		public void clearEvents() {
			eventSchedule.clear();
        	processing = 0;
		}
		
		/**
		 * Overriding push keeps this queue installed. The new queue is only recorded and traced.
		 */
		public void push(EventQueue newEventQueue) {
			TraceMgr.trace("Intercepted replace EvenQueue with "+ newEventQueue, 1);
			pushedQueue = newEventQueue;
		}
	}
