/*
 * Implements the AWT component peer contract by pairing an AWT component with a Swing delegate
 * instead of a native widget. The constructor stores the target, gets the delegate from the
 * overridable createDelegate, then makes a 1x1 RGB image for getGraphics. Size, enabling, font and
 * bounds go to the delegate, with bounds copied from the target's own geometry; most paint, buffer
 * and visibility calls only trace or do nothing.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.TraceMgr;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.AWTHelper;
import java.awt.BufferCapabilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.NativeEmulator;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.PaintEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.VolatileImage;
import java.awt.peer.ComponentPeer;
import java.awt.peer.ContainerPeer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import sun.java2d.pipe.Region;

/**
 * Equivalent to AWT ComponentPeer but for Swing components. No need for an emulation ( JavaScript rendering ) layer
 */

public class AjaxSwingComponentPeer implements ComponentPeer {
    
    protected Component target;
    /**
     * Swing counterpart of the target; preferred and minimum sizes, enabled state, font and bounds
     * all pass through it.
     */
    protected JComponent delegate; 
    protected BufferedImage image;
    
   public AjaxSwingComponentPeer(Component target) {
       super();
       
       TraceMgr.trace(this, "constructor", 6);
       
       this.target= target;
       
       // Runs during construction, before a subclass's own field initializers and constructor
       // body; the button and checkbox peers rely on this to fill their typed fields.
       delegate= createDelegate();
       // With this 1x1 image in place, getGraphics works from the start, before any size is known.
       image = (BufferedImage)createImage(1,1); // so that we always have an image..
   }
    
   /**
    * Default delegate is a plain JPanel; subclasses override this to give the Swing counterpart of
    * their AWT component.
    */
   public JComponent createDelegate() {
       try {
           return new JPanel();
       } catch (Throwable x) { return null; }
   }
   
   /**
    * Same field as setDelegate and getDelegate below; both pairs read and write the one delegate.
    */
   public void setDelegateComponent(JComponent jc) {
       this.delegate= jc;
   }

   public JComponent getDelegateComponent() {
       return this.delegate;
   }
 
   @Override
   public void setVisible(boolean b) {
       TraceMgr.trace(this, "setVisible = "+b, 6);
       if (b == true) { show(); } else { hide(); }
   }
    
    @Override
    public void setEnabled(boolean b) {
        delegate.setEnabled(b);
    }

    @Override
    public void paint(Graphics g) {
        TraceMgr.trace(this, "paint", 10);
    }

    public void repaint(long tm, int x, int y, int width, int height) {
        TraceMgr.trace(this, "repaint", 10);
    }

    @Override
    public void print(Graphics g) {
    }

    public void setBounds(int x, int y, int width, int height) {
        // Forwards with the SET_BOUNDS mode of ComponentPeer; the five-argument form then takes
        // its values from the target anyway.
        setBounds(x, y, width, height, SET_BOUNDS);
    }

    @Override
    public void handleEvent(AWTEvent e) {
        TraceMgr.trace(this, "handleEvent "+e, 10);
    }
    
    /**
     * @return the absolute on-screen coordinates by adding up the chain of parent bounds.
     * AWT code implies that this method always returns absolute coordinates even if some of
     * the components in the chain are lightweight.
     * @see java.awt.Component#getLocationOnScreen
     */
    @Override
    public Point getLocationOnScreen() {
        // Adds each component's position within its parent, walking up until and including the
        // first Window, whose own location is already on screen. Example: a button at (10,5)
        // inside a panel at (20,30) inside a window at (100,200) gives (130,235). Without a Window
        // the walk ends at the topmost parent.
        Point pt= new Point();
        Component c= target;
        while (c != null) {
            pt.x += c.getX();
            pt.y += c.getY();
            if (c instanceof Window) break; // stop
            c= c.getParent();
        }
        
        return pt;
    }

    @Override
    public Dimension getPreferredSize() {
        TraceMgr.trace(this, "getPreferredSize", 10);
        // AWT layout sees the sizes the delegate's Swing UI computes, not anything measured on the
        // AWT side.
        return delegate.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        TraceMgr.trace(this, "getMinimumSize", 10);
        return delegate.getMinimumSize();
    }

    @Override
    public ColorModel getColorModel() {
        TraceMgr.trace(this, "getColorModel", 6);
        // Color model and font metrics come from the installed default toolkit, not from the
        // delegate.
        return getToolkit().getColorModel();
    }

    public Toolkit getToolkit() {
        return Toolkit.getDefaultToolkit();
    }
    
    @Override
    synchronized public Graphics getGraphics() {
        // Each call returns a new Graphics on the image made in the constructor, so drawing
        // through it is clipped to that one pixel; synchronized on this peer.
        return this.image.createGraphics();
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        TraceMgr.trace(this, "getFontMetrics", 6);
        return getToolkit().getFontMetrics(font);
    }

    @Override
    public void dispose() {
        TraceMgr.trace(this, "dispose");
    }

    /**
     * Foreground and background are not passed to the delegate; only the font is.
     */
    @Override
    public void setForeground(Color c) {
    }

    @Override
    public void setBackground(Color c) {
    }

    @Override
    public void setFont(Font font) {
        delegate.setFont(font);
    }

    public void setCursor(Cursor cursor) {
        // TODO: set cursor on the client browser
    }

    public void requestFocus() {
        // TODO: focus the corresponding delegate component
    }

    public boolean isFocusTraversable() {
        return false; // <<< to be overriden by the actual peer
    }

    public Image createImage(ImageProducer producer) {
        TraceMgr.trace(this, "createImage, producer", 6);
        return getToolkit().createImage(producer);
    }

    @Override
    public Image createImage(int width, int height) {
        // The cutoff check skips building the message string when level-6 tracing would be dropped
        // anyway.
        if (TraceMgr.getCutoffLevel()  > 5 ) { 
            TraceMgr.trace(this, "createImage, w = "+width+", h = "+height, 6); 
        }
        // TYPE_INT_RGB has no alpha channel, so the image cannot hold transparency and starts out
        // black.
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Image preparation and status checks are answered by the default toolkit.
     */
    public boolean prepareImage(Image img, int w, int h, ImageObserver o) {
        // todo: generate client side action for this...
        return Toolkit.getDefaultToolkit().prepareImage(img, w, h, o);
    }

    public int checkImage(Image img, int w, int h, ImageObserver o) {
        return Toolkit.getDefaultToolkit().checkImage(img, w, h, o);
    }

    /**
     * Older AWT method names such as preferredSize, minimumSize and reshape forward to their
     * current counterparts.
     */
    public Dimension preferredSize() {
        return getPreferredSize();
    }

    public Dimension minimumSize() {
        return getMinimumSize();
    }

    public void show() {
        TraceMgr.trace(this, "show", 6);
        // todo: set delegate visible
    }

    public void hide() {
        TraceMgr.trace(this, "hide", 6);
    }

    public void enable() {
        TraceMgr.trace(this, "enable", 6);
    }

    public void disable() {
        TraceMgr.trace(this, "disable", 6);
    }

    public void reshape(int x, int y, int width, int height) {
        // Goes through setBounds, so these arguments are likewise replaced by the target's
        // geometry.
        setBounds(x,y,width,height);
    }

    @Override
    public boolean isObscured() {
        return false;
    }

    @Override
    public boolean canDetermineObscurity() {
        return false;
    }

    @Override
    public void updateCursorImmediately() {
    }

    public boolean requestFocus(Component lightweightChild, boolean temporary,
            boolean focusedWindowChangeAllowed, long time) {
        // Hands the child straight to AWTHelper as global focus owner and always reports success.
        AWTHelper.setGlobalFocusOwner(lightweightChild); // temporary implementation
        return true;
    }

    @Override
    public boolean isFocusable() {
        // Base peers answer no; the button and checkbox peers override this to return true.
        return false;
    }

    @Override
    public VolatileImage createVolatileImage(int width, int height) {
        return null;
    }

    @Override
    public boolean handlesWheelScrolling() {
        return false;
    }

    @Override
    public void createBuffers(int numBuffers, BufferCapabilities caps)
            throws AWTException {
    }

    @Override
    public Image getBackBuffer() {
        return null;
    }

    public void flip(BufferCapabilities.FlipContents flipAction) {
    }

    @Override
    public void destroyBuffers() {
    }

    @Override
    public GraphicsConfiguration getGraphicsConfiguration() {
        // should get this from the delegate component..
        return null;
    }

    @Override
    public void coalescePaintEvent(PaintEvent e) {
    }

    public JComponent getDelegate() {
        return delegate;
    }

    public void setDelegate(JComponent delegate) {
        this.delegate = delegate;
    }

    public Image getImage() {
        return image;
    }

    public Component getTarget() {
        return target;
    }

    public void setTarget(Component target) {
        this.target = target;
    }
    
    public void setBounds(Rectangle bounds) {
        // The rectangle is ignored; the target's current x, y, width and height are forwarded
        // instead.
        setBounds(target.getX(),target.getY(),target.getWidth(),target.getHeight());
    }

    public Rectangle getBounds() {
        // Read from the delegate, whose bounds setBounds keeps equal to the target's at the time
        // of the last call.
        return getDelegateComponent().getBounds();
    }


    @Override
    public void setBounds(int x, int y, int w, int h, int mode) {
        TraceMgr.trace(this, "setBounds", 10);
        // Every argument, mode included, is ignored: the delegate copies the target's position and
        // size as they stand at call time, so the target must already hold its new geometry.
        getDelegateComponent().setBounds(target.getX(),target.getY(),target.getWidth(),target.getHeight());
    }
    
    @Override
    public void layout() {
    }
    
    @Override
    public boolean isReparentSupported() {
        return false;
    }

    @Override
    public void reparent(ContainerPeer newContainer) {
    }

    @Override
    public boolean requestFocus(final Component lightweightChild,
            boolean temporary, boolean focusedWindowChangeAllowed, long time,
            FocusEvent.Cause cause) {
        // TODO: this has to go separately to the client browser

        // The focus emulation runs on the event dispatch thread: directly when already there,
        // otherwise it is posted to the event queue
        if (SwingUtilities.isEventDispatchThread()) {
            NativeEmulator.emulateFocusNative(lightweightChild);
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() { NativeEmulator.emulateFocusNative(lightweightChild); }
            });
        }
        // Reports success at once, even when the emulation has only been queued.
        return true;
    }

    @Override
    public void applyShape(Region shape) {
    }

    @Override
    public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) {
    }

    @Override
    public boolean updateGraphicsData(GraphicsConfiguration gc) {
        return false;
    }

    @Override
    public void setZOrder(ComponentPeer above) {
    }

    public GraphicsConfiguration getAppropriateGraphicsConfiguration(GraphicsConfiguration gc) {
        return gc;
    }
    
}
