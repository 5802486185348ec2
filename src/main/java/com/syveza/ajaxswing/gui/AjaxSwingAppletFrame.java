/*
 * Hosts an applet as the centre component of a top-level AWT frame whose title and size come from
 * the client agent's properties, and ends the whole JVM when the window is closed. Painting is
 * overridden in two stages. A non-opaque frame first fills its whole area with its background
 * colour. Then, while showing, each child is painted through its own translated and clipped
 * graphics copy that carries the component as a rendering hint.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AjaxSwingComponentHint;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An AjaxSwing Applet frame.
 */
public class AjaxSwingAppletFrame extends Frame
{
	public AjaxSwingAppletFrame(ClientAgent agent, Applet applet) throws Exception
	{
    setTitle(agent.getProps().getProperty("applet.title"));
    Dimension size = applet.getPreferredSize();
	  // A zero width or height falls back to 300x200, and the applet.width and applet.height
	  // properties then override either side; for example, preferred 0x150 becomes 300x200, and
	  // with applet.width=640 the frame is 640x200.
	  if(size.getWidth() == 0 || size.getHeight() == 0)
      size.setSize(300,200);
    size.width = agent.getProps().getIntProperty("applet.width", size.width);
    size.height = agent.getProps().getIntProperty("applet.height", size.height);
    setSize(size);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt){
        TraceMgr.trace(this, "Exiting applet");
        // System.exit stops the whole JVM, not just this frame, so everything else running in that
        // process ends with it.
        System.exit(0);
      }
    });

    add(applet, BorderLayout.CENTER);
	}

  /**
   * The Paint is overridden to allow for transparency
   */
  public void paint(Graphics g) {
    if(!isOpaque()) {
      Graphics gg = g.create();
      try {
        if (gg instanceof Graphics2D) {
          Color bgColor = getBackground();
          gg.setColor(bgColor);
          ((Graphics2D) gg).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
          gg.fillRect(0, 0, getWidth(), getHeight());
        }
      }
      finally {
        gg.dispose();
      }
    }
    if (isShowing()) {
      for(int i = 0; i<getComponentCount(); i++){
        Component comp = getComponent(i);
        // Each child gets a fresh copy so translation and clip never build up across children; a
        // child at (10,20) sized 100x50 paints in its own 0..100 by 0..50 space.
        Graphics g2 = g.create();
        if(g2 != null)
        {
          Rectangle bounds = comp.getBounds();
          g2.translate(bounds.x,bounds.y);
          g2.setClip(0,0,bounds.width,bounds.height);
          // added for transparency
          if(g2 instanceof Graphics2D)
            ((Graphics2D)g2).setRenderingHint(AjaxSwingComponentHint.getInstance(), comp);
          try
          {
            comp.paint(g2);
          } finally
          {
            // The hint is cleared in the finally block, so it is reset even when the child's paint
            // throws.
            if(g2 instanceof Graphics2D)
                ((Graphics2D)g2).setRenderingHint(AjaxSwingComponentHint.getInstance(), null);
            g2.dispose();
          }
        }
      }
    }
  }

  
}
