/*
 * Supplies the AWT toolkit behaviour for AjaxSwing by answering most native feature queries with
 * null, false or nothing. Tray, desktop, robot and input-method support are all reported absent,
 * and window grab and ungrab calls are ignored. Encoding and cursor queries are traced through
 * TraceMgr. The constructor creates the cursor manager that getGlobalCursorManager hands out.
 * Keyboard focus manager peers are built fresh on each request.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.GraphicsDevice;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.im.InputMethodHighlight;
import java.awt.im.spi.InputMethodDescriptor;
import java.awt.peer.DesktopPeer;
import java.awt.peer.KeyboardFocusManagerPeer;
import java.awt.peer.RobotPeer;
import java.awt.peer.SystemTrayPeer;
import java.awt.peer.TrayIconPeer;
import java.util.Map;

import sun.awt.AjaxSwingKeyboardFocusManagerPeerImpl;
import sun.awt.GlobalCursorManager;
import sun.awt.motif.MToolkit;

/**
 * This class provides an implementation of an AjaxSwing toolkit.
 *  
 */

public class AjaxSwingToolkit130 extends AjaxSwingToolkit implements MToolkit {

	/**
	 * Reads the name of the nested Dummy class and cuts it at '$', so this static method can
	 * return its own class name without an instance. For example,
	 * "com.syveza.ajaxswing.gui.AjaxSwingToolkit130$Dummy" becomes
	 * "com.syveza.ajaxswing.gui.AjaxSwingToolkit130".
	 */
	public static String getClassName() {
        Dummy d = new Dummy();
        String name = d.getClass().getName();
        return name.substring(0, name.indexOf('$'));
    }

    /**
     * Exists only so getClassName has a nested class whose name contains '$'.
     */
    static class Dummy {
    }

	/**
	 * Returns the manager created in the constructor, so every caller on this toolkit shares one
	 * instance.
	 */
	public GlobalCursorManager getGlobalCursorManager() {
		TraceMgr.trace(this,"getGlobalCursorManager");
		return cursorManager;
	}
	
	/**
	 * Both encoding queries trace the call and return null, so callers get no default encoding
	 * from this toolkit.
	 */
	public String getDefaultUnicodeEncoding() {
		TraceMgr.trace(this,"getDefaultUnicodeEncoding");
		return null;
	}

	public String getDefaultCharacterEncoding() {
		TraceMgr.trace(this,"getDefaultCharacterEncoding");
		return null;
	}

	/**
	 * Returns null, so no input method adapter is offered.
	 */
	public InputMethodDescriptor getInputMethodAdapterDescriptor()
			throws AWTException {
		return null;
	}

	/**
	 * Returns null, so no Robot peer is created.
	 */
	public RobotPeer createRobot(Robot target, GraphicsDevice screen)
			throws AWTException {
		return null;
	}

    public Map mapInputMethodHighlight(InputMethodHighlight highlight) {
        return null;
    }
	
	protected GlobalCursorManager cursorManager;

	/**
	 * cursorManager is assigned only after super() returns, so code run by the superclass
	 * constructor sees it as null.
	 */
	public AjaxSwingToolkit130() {
		super();
		cursorManager = new AjaxSwingCursorManager();
	}

    public SystemTrayPeer createSystemTray(SystemTray target){
		return null;
    }

    public TrayIconPeer createTrayIcon(TrayIcon target) throws HeadlessException, AWTException{
		return null;
    }

    /**
     * Does nothing.
     */
    public void grab(Window w){
    }
    /**
     * Desktop, tray and native queue sync are all reported as unavailable.
     */
    public boolean isDesktopSupported(){
		return false;
    }
    public boolean isTraySupported(){
		return false;
    }
    protected boolean syncNativeQueue(){
		return false;
    }
    protected boolean syncNativeQueue(long timeout){
		return false;
    }
    /**
     * Builds a new peer bound to the given manager on every call and traces at level 8.
     */
    public java.awt.peer.KeyboardFocusManagerPeer createKeyboardFocusManagerPeer(KeyboardFocusManager kfm) throws HeadlessException {
		TraceMgr.trace(this,"createKeyboardFocusManagerPeer",8);
		return new AjaxSwingKeyboardFocusManagerPeerImpl(kfm);
    }
    
    /**
     * Does nothing.
     */
    public void ungrab(Window w){
    }
    
    public DesktopPeer createDesktopPeer(Desktop target) throws HeadlessException{
		return null;
    }
    
    /**
     * Window opacity, shaping and translucency are all reported as unsupported.
     */
    public boolean isWindowOpacityControlSupported() {
    	return false;
    }
    public boolean isWindowShapingSupported() {
    	return false;
    }
    public boolean isWindowTranslucencySupported() {
    	return false;
    }
    
	/**
	 * Builds a new peer with no manager attached, one per call.
	 */
	public KeyboardFocusManagerPeer getKeyboardFocusManagerPeer()
			throws HeadlessException {
		return new AjaxSwingKeyboardFocusManagerPeerImpl();
	}
}
