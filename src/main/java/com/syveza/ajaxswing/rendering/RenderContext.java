/*
 * Per-document render state: the container being rendered, windows recorded as blocked and keyed
 * by Integer, and error message fields that the document clears after each render. reset only
 * forgets the window container; blocked windows and error fields survive it.
 */
package com.syveza.ajaxswing.rendering;

import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class RenderContext {

	public RenderContext() {
		reset();
	}

	public Map blockedWindows = new HashMap();
	
	public String errorMessage;

	public String errorMessageAutoRefreshText;

	public String errorMessageTitle;

	public int errorRefreshTime;

	private Container windowContainer = null;

	/**
	 * Returns the window container itself if it is a window, otherwise its enclosing window.
	 */
	public Window getWindow() {
		// For a panel inside a frame this returns the frame; with no container, or no enclosing
		// window, the result is null.
		if (getWindowContainer() != null && !(getWindowContainer() instanceof Window)) {
			return (Window)SwingUtilities.getAncestorOfClass(Window.class, this.getWindowContainer());
		}
		return (Window)getWindowContainer();
	}

	public Container getWindowContainer() {
		return windowContainer;
	}

	public void reset() {
		windowContainer = null;
	}

	/**
	 * @param container
	 */
	public void setWindowContainer(Container container) {
		windowContainer = container;
	}

	/**
	 * @param w
	 */
	public boolean wasWindowBlocked(Integer w) {
		return blockedWindows.containsKey(w);
	}

}
