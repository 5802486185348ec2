/*
 * Toolkit image that, whenever its buffered form is requested, registers that buffered image with
 * AjaxSwingToolkit under the source it came from, so the source can be looked up later.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;

import sun.awt.image.ToolkitImage;

/**
 * Implementation of Image interface for AjaxSwingToolkit. Supports extraction
 * of original image for scaled images.
 */
public class AjaxSwingImage extends ToolkitImage {

	public AjaxSwingImage(ImageProducer producer) {
		super(producer);
	}

	public BufferedImage getBufferedImage() {
		BufferedImage img = super.getBufferedImage();
		String hc = AjaxSwingToolkit.getImageUrl(this);
		
		// The URL takes precedence; the file name is only consulted when no URL is known.
		if (hc == null)
			hc = AjaxSwingToolkit.getImageFileName(this);
			
		if (hc != null)
			AjaxSwingToolkit.registerImage(img, hc);
		else
			TraceMgr.trace(this,
					"*** WARNING: failed to determine the source of the original image before scaling "
							+ this, 3);
		return img;
	}

}
