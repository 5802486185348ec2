package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.v4.render.DefaultJFileChooserProcessor;
import com.syveza.core.TraceMgr;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class SaveDialogPeer extends AjaxSwingDialogPeer {

	public SaveDialogPeer(Dialog target) { super(target); }

	/**
	 * The dialog is not shown: once its modal loop runs, its chooser saves on the user's machine.
	 */
	public void show() {
		TraceMgr.trace(this, "show (not shown, saves on the client), t = "+Thread.currentThread());
		// Assumes the chooser is the first child of the dialog's content pane; any other layout
		// fails the cast.
		final JFileChooser chooser = (JFileChooser)((JDialog)target).getContentPane().getComponent(0);
		// This runs on the event thread after show() has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultJFileChooserProcessor.saveOnClient(chooser);
			}
		});
	}

	/**
	 * Nothing was displayed, so there is nothing to hide.
	 */
	public void hide() {
		TraceMgr.trace(this, "hide (do nothing), t = "+Thread.currentThread());
	}
}
