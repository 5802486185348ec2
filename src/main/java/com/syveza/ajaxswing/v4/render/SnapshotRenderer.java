package com.syveza.ajaxswing.v4.render;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders a component with all its children as one image, for components such as charts that are
 * only looked at; the children are not rendered again.
 */
public class SnapshotRenderer extends DefaultComponentProcessor {

    protected void paint(Component _comp, Graphics _g) throws Exception {
        // Component.paint draws the children too, and isChildrenRendered returning false keeps
        // them from being drawn twice.
        _comp.paint(_g);
    }

    public boolean isChildrenRendered() {
        return false;
    }
}
