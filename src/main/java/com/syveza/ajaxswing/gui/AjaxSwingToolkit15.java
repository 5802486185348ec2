/*
 * Extends the 142 toolkit, giving its own class name and re-declaring keyboard focus peer
 * creation.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.peer.KeyboardFocusManagerPeer;

import sun.awt.AjaxSwingKeyboardFocusManagerPeerImpl;

public class AjaxSwingToolkit15 extends AjaxSwingToolkit142 {


	/**
	 * This class declares its own Dummy, so the trimmed name is this class's name.
	 */
	public static String getClassName() {
        Dummy d = new Dummy();
        String name = d.getClass().getName();
        return name.substring(0, name.indexOf('$'));
    }

    static class Dummy {
    }

	public AjaxSwingToolkit15() {
		super();
	}

    /**
     * Does the same as the inherited method: it traces at level 8 and wraps kfm in a new peer.
     */
    public KeyboardFocusManagerPeer createKeyboardFocusManagerPeer(KeyboardFocusManager kfm) throws HeadlessException {
		TraceMgr.trace(this,"createKeyboardFocusManagerPeer",8);
		return new AjaxSwingKeyboardFocusManagerPeerImpl(kfm);
    }  	

}
