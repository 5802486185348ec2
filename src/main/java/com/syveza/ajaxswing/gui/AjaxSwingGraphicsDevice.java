package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.GraphicsConfigTemplate;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;

/**
 * This is a non-running, just an empty implementation to trick the Swing toolkit
 * into thinking that there is a screen device.
 * 
 */

public class AjaxSwingGraphicsDevice extends GraphicsDevice 
{
	AjaxSwingGraphicsConfig config;
	
	/**
	 * The constructor
	 */
	protected AjaxSwingGraphicsDevice() 
	{
		super();
		TraceMgr.trace(this,"constructor");
		// Exactly one configuration per device, created with visual type 0. Every configuration
		// query returns this same object.
		config = new AjaxSwingGraphicsConfig(this,0);
		TraceMgr.trace(this,"Instantiated AjaxSwingGraphicsConfig "+config);
	}


	/**
	 * return the type, which is raster, which at least seems to work OK
	 */
	public int getType() 
	{
		TraceMgr.trace(this,"getType");
		return GraphicsDevice.TYPE_RASTER_SCREEN;
	}


	/**
	 * return an ID string
	 */
	public String getIDstring() 
	{
		TraceMgr.trace(this,"getIDString", 10);
		// The ID is built from hashCode(), so it can differ between device instances.
		return hashCode()+"";
	}


	/**
	 * return an array with the one and only config supported
	 */
	public GraphicsConfiguration[] getConfigurations() 
	{
		TraceMgr.trace(this,"getConfigurations");		
		return new GraphicsConfiguration[] { getDefaultConfiguration() };
	}


	/**
	 * return the one config we use. This is our "screen"
	 */
	public GraphicsConfiguration getDefaultConfiguration() 
	{
		TraceMgr.trace(this,"getDefaultConfiguration");
   		return config;
	}


	/**
	 * return the one config we use. This is our "screen"
	 */
	public GraphicsConfiguration getBestConfiguration(GraphicsConfigTemplate gct) 
	{
		TraceMgr.trace(this,"getBestConfig");
		GraphicsConfiguration gc[] = getConfigurations();
		// The template only ever sees the single default configuration to choose from.
		return gct.getBestConfiguration(gc);
	}

}
