/*
 * Extends the 130 toolkit with an undecorated check for frames and dialogs, and gives its own
 * class name.
 */
package com.syveza.ajaxswing.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import sun.awt.motif.MToolkit;

public class AjaxSwingToolkit142 extends AjaxSwingToolkit130 implements MToolkit {

    public AjaxSwingToolkit142() {
	super();
    }

    /**
     * This class declares its own Dummy, so the result names this class and not its parent.
     */
    public static String getClassName() {
        Dummy d = new Dummy();
        String name = d.getClass().getName();
        return name.substring(0, name.indexOf('$'));
    }

    static class Dummy {
    }

    /**
     * Returns false for any container that is neither a Frame nor a Dialog.
     */
    public boolean isUndecorated(Container window) {
        if (window instanceof Frame) {
            return ((Frame)window).isUndecorated();
        } else if (window instanceof Dialog) {
            return ((Dialog)window).isUndecorated();
        }
        return false;
    }
}
