/*
 * Internal frame listener that asks the client agent to update the browser whenever an internal
 * frame opens, closes, activates, deactivates, iconifies or deiconifies. The flag is only raised
 * while no request is active on the agent.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class AjaxSwingInternalFrameListener implements InternalFrameListener {

	protected ClientAgent agent;
	
	public AjaxSwingInternalFrameListener(ClientAgent agent) {
		this.agent = agent;
	}
	
	public void internalFrameActivated(InternalFrameEvent e) {
		checkUpdateBrowser();
	}

	public void internalFrameClosed(InternalFrameEvent e) {
		checkUpdateBrowser();
		
	}

	/**
	 * Closing does nothing; the update waits for internalFrameClosed.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
		checkUpdateBrowser();
		
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
		checkUpdateBrowser();
		
	}

	public void internalFrameIconified(InternalFrameEvent e) {
		checkUpdateBrowser();
		
	}

	public void internalFrameOpened(InternalFrameEvent e) {
		checkUpdateBrowser();
	}

	protected void checkUpdateBrowser() {
		System.out.println("*** CALLED");
		// The agent must be non-null here, as it is dereferenced on every handled event.
		if (!agent.isRequestActive()) {
			agent.setUpdateBrowser(true);
		}
	}
}
