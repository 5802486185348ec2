/*
 * Backs an AWT button with a Swing JButton delegate, copying the AWT label into it on construction
 * and on each later label change.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Button;
import java.awt.Component;
import java.awt.peer.ButtonPeer;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * AjaxSwing ButtonPeer implementation
 */

public class AjaxSwingButtonPeer extends AjaxSwingComponentPeer implements ButtonPeer {

    /**
     * Set by createDelegate during the superclass constructor; adding an initializer here would
     * reset it to null afterwards.
     */
    JButton button;
    
    public AjaxSwingButtonPeer(Component target) {
        super(target);
        
        if (target instanceof Button) {
            button.setText(((Button)target).getLabel());
        }
    }

    @Override
    public JComponent createDelegate() {
        button= new JButton();
        return button;
    }
    
    @Override
    public void setLabel(String label) {
        button.setText(label);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
