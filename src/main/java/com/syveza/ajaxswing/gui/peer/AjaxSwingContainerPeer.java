/*
 * Container peer on top of the component peer, reporting fixed zero insets and treating
 * validation, layout, restacking and paint cancelling as no-ops.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Container;
import java.awt.Insets;
import java.awt.peer.ContainerPeer;

/**
 * Equivalent to AWT ContainerPeer but for Swing components. No need for an emulation ( JavaScript rendering ) layer
 */

public class AjaxSwingContainerPeer extends AjaxSwingComponentPeer implements ContainerPeer {

   public AjaxSwingContainerPeer(Container c) {
    super(c);    
}

@Override
    public Insets getInsets() {
        // Returns the shared zero-inset object itself, so a caller changing its fields changes
        // what later calls report.
        return insets;
    }

    @Override
    public void beginValidate() {
    }

    @Override
    public void endValidate() {
    }

    public Insets insets() {
        // Older AWT name for getInsets.
        return getInsets();
    }

    @Override
    public void beginLayout() {
    }

    @Override
    public void endLayout() {
    }

    public boolean isPaintPending() {
        return false;       
    }

    public boolean isRestackSupported() {
        return false;
    }

    protected Insets insets= new Insets(0,0,0,0);
    
    public void restack() {
    }

    public void cancelPendingPaint(int x, int y, int width, int height) {
    }
 
}
