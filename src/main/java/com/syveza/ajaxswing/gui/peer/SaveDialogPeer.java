package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.TraceMgr;

import java.awt.Dialog;

public class SaveDialogPeer extends AjaxSwingDialogPeer {

	public SaveDialogPeer(Dialog target) { super(target); }

	public void show() {
		TraceMgr.trace(this, "show (do nothing), t = "+Thread.currentThread());
	}

	public void hide() {
		TraceMgr.trace(this, "hide (do nothing), t = "+Thread.currentThread());
	}
}
