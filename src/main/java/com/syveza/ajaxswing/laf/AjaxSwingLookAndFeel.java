package com.syveza.ajaxswing.laf;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The look and feel every agent's program gets unless agent.allowLFChange is true: Swing's
 * Metal, which paints the same on any server, with or without a display.
 */
public class AjaxSwingLookAndFeel extends MetalLookAndFeel {
}
