/*
 * Presents a BufferedImage as a VolatileImage so rendering code expecting volatile images draws
 * into plain memory. Each constructor creates a compatible image from the AjaxSwing graphics
 * config, then registers that image's SurfaceManager for this object. Size, property, graphics and
 * snapshot calls go to the backing image. The contents are never reported lost, and validation
 * always returns IMAGE_OK.
 */
package com.syveza.ajaxswing.gui;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;

import sun.awt.image.PublicManageable;
import sun.awt.image.SurfaceManager;

/**
 * A VolatileImage implementation backed by a BufferedImage.
 */

public class AjaxSwingVolatileImage extends VolatileImage 	implements PublicManageable {

    protected AjaxSwingGraphicsConfig graphicsConfig;
    protected BufferedImage image;
    protected ImageCapabilities imageCapabilities;
    
	public AjaxSwingVolatileImage (AjaxSwingGraphicsConfig graphicsConfig, int w, int h) {
		this.graphicsConfig = graphicsConfig;
		image = graphicsConfig.createCompatibleImage(w, h);
		initSurfaceManager();
	}
	

	public AjaxSwingVolatileImage (AjaxSwingGraphicsConfig graphicsConfig_, int w, int h, int transparency) {
		graphicsConfig = graphicsConfig_;
		image = graphicsConfig.createCompatibleImage(w, h, transparency);
		initSurfaceManager();
	}

	/**
	 * Sharing the backing image's SurfaceManager makes drawing to this object reach the
	 * BufferedImage's surface.
	 */
	protected void initSurfaceManager() {
	    SurfaceManager surfaceManager = SurfaceManager.getManager (image);
        SurfaceManager.setManager(this, surfaceManager);		
	}


    public Object getProperty(String name, ImageObserver observer) {
		return image.getProperty(name, observer);
	}

    public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getHeight(ImageObserver anObserver) {
		return image.getHeight (anObserver);
	}

    public int getWidth(ImageObserver anObserver) {
		return image.getWidth (anObserver);
	}

	public Graphics2D createGraphics() {
		return image.createGraphics();
	}

	public boolean contentsLost() {
		return false;
	}

	public int validate(GraphicsConfiguration gc) {
		return VolatileImage.IMAGE_OK;
	}

	/**
	 * Returns the backing image itself, so drawing on it changes this image.
	 */
	public BufferedImage getSnapshot() {
		return image;
	}
	
	/**
	 * Created lazily on first call, with acceleration reported as false.
	 */
	public ImageCapabilities getCapabilities() {
		if (imageCapabilities == null) {
			imageCapabilities = new ImageCapabilities (false);
		}
		return imageCapabilities;
	}

	public SurfaceManager getSurfaceManager() {
        return SurfaceManager.getManager (image);
	}

}
