/*
 * Backs an AWT checkbox with a Swing JToggleButton delegate, passing the label and on/off state
 * through to it.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.peer.CheckboxPeer;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * AjaxSwing CheckboxPeer implementation; 
 */

public class AjaxSwingCheckboxPeer extends AjaxSwingComponentPeer implements CheckboxPeer {

    /**
     * Filled in by createDelegate while the superclass constructor runs, before any setter here
     * can be called; it must stay without an initializer or that value is lost.
     */
    JToggleButton button;
    
    public AjaxSwingCheckboxPeer(Component target) {
        super(target);
    }

    @Override
    public JComponent createDelegate() {
        button= new JToggleButton();
        return button;
    }
    
    @Override
    public void setLabel(String label) {
        button.setText(label);
    }

    @Override
    public void setState(boolean state) {
        button.setSelected(state);
    }

    @Override
    public void setCheckboxGroup(CheckboxGroup g) {
        // TODO: create a corresponding Swing button group
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

}
