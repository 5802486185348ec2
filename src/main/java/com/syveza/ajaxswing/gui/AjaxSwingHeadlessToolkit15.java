/*
 * Headless variant of the AjaxSwing toolkit that answers AWT screen queries with fixed values
 * instead of consulting a display: zero insets, 96 dots per inch and a 1024 by 768 screen. It also
 * supplies the AjaxSwing frame peer and keyboard focus manager peer, and reports undecoration for
 * frames and dialogs.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.gui.peer.AjaxSwingFramePeer;
import com.syveza.core.TraceMgr;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Insets;

import sun.awt.AjaxSwingKeyboardFocusManagerPeerImpl;

/**
 * The toolkit class for headless JVMs.
 */
public class AjaxSwingHeadlessToolkit15 extends AjaxSwingToolkit15 {

	/**
	 * Determines whether specified frame or dialog is undecorated.
	 */
	public boolean isUndecorated(Container c) {
		// Any container that is neither a Frame nor a Dialog counts as decorated, so this returns
		// false.
		if (c instanceof Frame)
			return ((Frame) c).isUndecorated();
		else if (c instanceof Dialog)
			return ((Dialog) c).isUndecorated();
		else
			return false;
	}

	public static String getClassName() {
		// The nested class name, e.g. com.syveza.ajaxswing.gui.AjaxSwingHeadlessToolkit15$Dummy,
		// is cut before the '$' to yield the enclosing class name.
		Dummy d = new Dummy();
		String cn = d.getClass().getName();
		return cn.substring(0, cn.indexOf('$'));
	}

	public java.awt.peer.KeyboardFocusManagerPeer createKeyboardFocusManagerPeer(
			java.awt.KeyboardFocusManager manager) throws HeadlessException {
		TraceMgr.trace(this, "createKeyboardFocusManagerPeer", 8);
		return new AjaxSwingKeyboardFocusManagerPeerImpl(manager);
	}

	static class Dummy {
	}

	public Insets getScreenInsets(GraphicsConfiguration gc)
			throws HeadlessException {
		return new Insets(0, 0, 0, 0);
	}

	public int getScreenResolution() throws HeadlessException {
		return 96;
	}

	public Dimension getScreenSize() throws HeadlessException {
		return new Dimension(1024, 768);
	}

	public java.awt.peer.FramePeer createFrame(Frame frame)
			throws HeadlessException {
		return new AjaxSwingFramePeer(frame);
	}

}
