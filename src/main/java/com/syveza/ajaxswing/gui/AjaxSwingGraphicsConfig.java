package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;

/**
 * This is a non-running, just an empty implementation to trick the Swing toolkit
 * into thinking that there is a screen device.
 * 
 */

public class AjaxSwingGraphicsConfig extends GraphicsConfiguration 
{
	GraphicsDevice screen;
	int visual;

    /**
     * Created on the first getColorModel call and then shared by every later call.
     */
    ColorModel	RGBdefault;
	
	/**
	 * The constructor
	 */
	public AjaxSwingGraphicsConfig(GraphicsDevice device, int visualType) 
	{
		super();
		TraceMgr.trace(this,"constructor, device = "+device);
		screen = device;
        visual = visualType;

	}


	/**
	 * return a graphics image
	 */
	public BufferedImage createCompatibleImage(int w, int h) 
	{
        TraceMgr.trace(this,"createCompImage", 9);
        ColorModel colormodel = getColorModel();
        WritableRaster writableraster = colormodel.createCompatibleWritableRaster(w, h);
        return new BufferedImage(colormodel, writableraster, colormodel.isAlphaPremultiplied(), null);
	}


	/**
	 * return a graphics image
	 */
	public BufferedImage createCompatibleImage(int w, int h, int transparency) 
	{
        TraceMgr.trace(this,"createCompImageTransparency", 9);
        // Anything other than the three java.awt.Transparency values throws.
        switch(transparency)
        {
        case Transparency.OPAQUE:
            return createCompatibleImage(w, h);

        case Transparency.BITMASK:
        case Transparency.TRANSLUCENT:
        {
            ColorModel colormodel = getColorModel(transparency);
            WritableRaster writableraster = colormodel.createCompatibleWritableRaster(w, h);
            return new BufferedImage(colormodel, writableraster, colormodel.isAlphaPremultiplied(), null);
        }

        default:
            break;
        }
        throw new IllegalArgumentException("Unknown transparency type " + transparency);
	}


	/**
	 * return the DirectColorModel
	 */
	public ColorModel getColorModel() 
	{
        TraceMgr.trace(this, "getColorModel", 9);
		if(RGBdefault == null)
            RGBdefault = new DirectColorModel(32, 16711680, 65280, 255, -16777216);
        return RGBdefault;
	}

	
	/**
	 * return the DirectColorModel, this is a bit of a shortcut
	 */
	public ColorModel getColorModel(int i) 
	{
        // Guarded so the message concatenation is skipped unless tracing is at level 9 or above.
        if(TraceMgr.getCutoffLevel() >= 9) TraceMgr.trace(this, "getColorModel, i=" + i, 9);
        if(i == Transparency.OPAQUE)
            return getColorModel();
        // Bitmask transparency uses 24 colour bits plus a single alpha bit (mask 0x1000000), 25
        // bits in all.
        if(i == Transparency.BITMASK)
            return new DirectColorModel(25, 16711680, 65280, 255, 0x1000000);
        // Translucent shares the default ARGB model. Any other value returns null.
        if(i == Transparency.TRANSLUCENT)
            return getColorModel();
        else
            return null;
	}


	/**
	 * return the AffineTransform
	 */
	public AffineTransform getDefaultTransform() 
	{
        TraceMgr.trace(this,"getDefaultTransform", 9);
        return getNormalizingTransform();

	}


	/**
	 * return the device
	 */
	public GraphicsDevice getDevice() 
	{
		TraceMgr.trace(this,"getDevice", 9);
		return screen;

	}


	/**
	 * return the AffineTransform
	 */
	public AffineTransform getNormalizingTransform() 
	{
		TraceMgr.trace(this,"getNormalizaingTransform", 9);
		// Both resolutions are 72, so each scale is 72/72 = 1.0 and the normalizing and default
		// transforms are identity.
		double xTrans = getXResolution() / 72D;
        double yTrans = getYResolution() / 72D;
        return new AffineTransform(xTrans, 0.0D, 0.0D, yTrans, 0.0D, 0.0D);

	}

    // TODO - these resolution values should not be hardcoded
    private double getXResolution()
    {
        return 72;
    }
    private double getYResolution()
    {
        return 72;
    }

	@Override
	public Rectangle getBounds() {
		// The toolkit takes its screen size from these bounds, so they are fixed here: 1024x768
		// at 0,0, the screen the headless toolkit reports too.
		return new Rectangle(0, 0, 1024, 768);
	}


	@Override
	public VolatileImage createCompatibleVolatileImage(int width, int height) {
        TraceMgr.trace(this,"createCompatibleVolatileImage",9);
		// Volatile images are AjaxSwingVolatileImage instances bound to this configuration.
		return new AjaxSwingVolatileImage(this,width,height);
	}


	@Override
	public VolatileImage createCompatibleVolatileImage(int width, int height,
			int transparency) {
        TraceMgr.trace(this,"createCompatibleVolatileImageTransparency",9);
		return new AjaxSwingVolatileImage(this,width,height,transparency);
	}
	


}
