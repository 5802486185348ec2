/*
 * Replaces the X11 graphics environment with one that reports a single screen built as an
 * AjaxSwingGraphicsDevice, has no printer job, calls its display local and maps every XLFD font
 * name to the font manager's default font file. Both createFontConfiguration overloads follow the
 * same order. Unless the default app properties set agent.usePlatformFontConfiguration to false,
 * they load the Windows and then the Motif font configuration class by reflection. They fall back
 * to AjaxSwingFontConfiguration when neither class loads or building one fails.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.core.TraceMgr;

import java.awt.GraphicsDevice;
import java.lang.reflect.Constructor;

import sun.awt.FontConfiguration;
import sun.awt.X11GraphicsEnvironment;
import sun.font.FontManagerFactory;
import sun.font.SunFontManager;
import sun.java2d.SunGraphicsEnvironment;

public class AjaxSwingGraphicsEnvironment extends X11GraphicsEnvironment
{

  /**
   * Constructs a <code>AjaxSwingGraphicsEnvironment</code>
   * 
   */
  public AjaxSwingGraphicsEnvironment()
  {
    super();
    TraceMgr.trace(this, "constructor");
  }

  protected int getNumScreens()
  {
    TraceMgr.trace(this, "getNumScreens");
    // With a count of one, a single screen device is expected; makeScreenDevice ignores its index,
    // which is only logged.
    return 1;
  }

  protected GraphicsDevice makeScreenDevice(int i)
  {
    TraceMgr.trace(this, "makeScreenDevice, i = " + i);
    return new AjaxSwingGraphicsDevice();
  }

  public java.awt.print.PrinterJob getPrinterJob()
  {
    TraceMgr.trace(this, "getPrinterJob");
    // With no printer job available, callers get null instead of a print service.
    return null;
  }


  protected FontConfiguration createFontConfiguration()
  {
	try
	{
		// The flag defaults to true, so the platform classes are tried unless the default app
		// properties turn them off.
		boolean usePlatformFontConfiguration = AjaxSwingPropertiesManager.getInstance()
			.getAppProperties("default").getBooleanProperty("agent.usePlatformFontConfiguration",true);
		if(usePlatformFontConfiguration)
		{
			// The Windows class is tried first and Motif only if it is absent; the first one found
			// must have a public constructor taking SunGraphicsEnvironment, otherwise
			// getConstructor throws and the fallback below is used.
			Class fncClass = loadClassIfExists("sun.awt.windows.WFontConfiguration");
			if(fncClass == null)
				fncClass = loadClassIfExists("sun.awt.motif.MFontConfiguration");
			if(fncClass != null)
			{
				// use the platform font configuration
				Constructor c = fncClass.getConstructor(SunGraphicsEnvironment.class);
				return (FontConfiguration)c.newInstance(this);
			}
		}
	} catch(Exception x)
	{
		// A missing constructor, or a constructor that throws, ends up here, and the code falls
		// through to the bundled configuration instead of propagating the error.
		TraceMgr.trace(this, "Warning: failed to load platform form configuration", x);
	}
	// Otherwise use the default AjaxSwingFontConfiguration
    TraceMgr.trace(this, "createFontConfiguration(), returning AjaxSwingFontConfiguration()");
	return new AjaxSwingFontConfiguration((SunFontManager)FontManagerFactory.getInstance());

  }


  public static class NameHelper { }
  @Override
  public String getFileNameFromXLFD( String fontName )
  {
      SunFontManager sfm = (SunFontManager) FontManagerFactory.getInstance();
      // Every XLFD name resolves to the same file, the font manager's default, whatever font was
      // requested.
      return sfm.getDefaultFontFile();
  }
  public static String getClassName() {
      final NameHelper c = new NameHelper();
      final String name = c.getClass().getName();
      // The nested class name is
      // "com.syveza.ajaxswing.gui.AjaxSwingGraphicsEnvironment$NameHelper", so cutting at '$'
      // yields the enclosing class's full name.
      return name.substring( 0, name.indexOf( '$' ) );  
  }

  @Override
  public boolean isDisplayLocal() {
      return true;
  }
  
  public FontConfiguration createFontConfiguration(boolean preferLocaleFonts, boolean prefferProportionalFonts)
  {
	  try
		{
			boolean usePlatformFontConfiguration = AjaxSwingPropertiesManager.getInstance()
				.getAppProperties("default").getBooleanProperty("agent.usePlatformFontConfiguration",true);
			if(usePlatformFontConfiguration)
			{
				Class fncClass = loadClassIfExists("sun.awt.windows.WFontConfiguration");
				if(fncClass == null)
					fncClass = loadClassIfExists("sun.awt.motif.MFontConfiguration");
				// This overload needs a (SunGraphicsEnvironment, boolean, boolean) constructor and
				// passes the locale and proportional-font preferences through.
				if(fncClass != null)
				{
					// use the platform font configuration
					Constructor c = fncClass.getConstructor(SunGraphicsEnvironment.class, boolean.class, boolean.class);
					return (FontConfiguration)c.newInstance(this, preferLocaleFonts, prefferProportionalFonts);
				}
			}
		} catch(Exception x)
		{
			TraceMgr.trace(this, "Warning: failed to load platform form configuration", x);
		}
		// Otherwise use the default AjaxSwingFontConfiguration
	    TraceMgr.trace(this, "createFontConfiguration(), returning AjaxSwingFontConfiguration(...)");
		// The fallback gets the same two preferences, so the choice of fonts carries over
		// whichever configuration is built.
		return new AjaxSwingFontConfiguration((SunFontManager)FontManagerFactory.getInstance(), preferLocaleFonts, prefferProportionalFonts);

  }
  
  /**
   * Returns null when the class is absent; only ClassNotFoundException is caught, so linkage or
   * initialiser errors still propagate.
   */
  protected Class loadClassIfExists(String cls)
	{
		Class mClass = null;
		try{
			mClass = Class.forName(cls);
			TraceMgr.trace(this, "Loaded font configuration class " + cls);
		}catch(ClassNotFoundException e){
		
			//we don't handle this, it's ok we'll just load our own private font's configuration
		}
		
		return mClass;
	}



  
}
