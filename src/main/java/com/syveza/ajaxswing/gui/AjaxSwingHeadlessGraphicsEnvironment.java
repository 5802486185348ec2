/*
 * Headless variant whose screen queries all answer with one AjaxSwingGraphicsDevice made in the
 * constructor. Because of that, getScreenDevices, getDefaultScreenDevice and getCenterPoint always
 * agree on the same device, while makeScreenDevice still builds a fresh one per call. Font
 * configuration skips the platform class lookup and takes the configuration the shared
 * SunFontManager already holds.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;

import sun.awt.FontConfiguration;
import sun.font.FontManagerFactory;
import sun.font.SunFontManager;

/**
 * A headless graphics environment
 */
public class AjaxSwingHeadlessGraphicsEnvironment extends AjaxSwingGraphicsEnvironment {
  AjaxSwingGraphicsDevice ajaxSwingGraphicsDevice;
  
  /**
   * Constructs a <code>AjaxSwingHeadlessGraphicsEnvironment</code>
   * 
   */
  public AjaxSwingHeadlessGraphicsEnvironment() {
    // The JDK's HeadlessGraphicsEnvironment is final, so this extends the full environment.
    super();
    TraceMgr.trace(this, "constructor");
    // This device, not the ones from makeScreenDevice, is what getScreenDevices and
    // getDefaultScreenDevice return.
    ajaxSwingGraphicsDevice=new AjaxSwingGraphicsDevice();
  }

  protected int getNumScreens() {
    TraceMgr.trace(this, "getNumScreens");
    return 1;
  }

  protected GraphicsDevice makeScreenDevice(int i) {
    TraceMgr.trace(this, "makeScreenDevice, i = " + i);
    return new AjaxSwingGraphicsDevice();
  }

  public java.awt.print.PrinterJob getPrinterJob() {
    TraceMgr.trace(this, "getPrinterJob");
    return null;
  }

  protected FontConfiguration createFontConfiguration() {
    // Both overloads return the shared SunFontManager's existing configuration, whatever
    // preferences are passed.
    return ((SunFontManager) FontManagerFactory.getInstance()).getFontConfiguration();
  }

  public static class NameHelper {
  }

  public static String getClassName() {
    final NameHelper c = new NameHelper();
    final String name = c.getClass().getName();
    // As in the parent, cutting the nested class name at '$' leaves this class's full name.
    return name.substring(0, name.indexOf('$'));
  }

  public FontConfiguration createFontConfiguration(boolean preferLocaleFonts, boolean prefferProportionalFonts) {
    return ((SunFontManager) FontManagerFactory.getInstance()).getFontConfiguration();
  }

  protected Class loadClassIfExists(String cls) {
    Class mClass = null;
    try {
      mClass = Class.forName(cls);
      TraceMgr.trace(this, "Loaded font configuration class " + cls);
    } catch (ClassNotFoundException e) {

      // a missing class is not an error here
    }

    return mClass;
  }
  
  @Override
  public GraphicsDevice[] getScreenDevices() throws HeadlessException {
    // The array always holds exactly the one device built in the constructor.
    return new GraphicsDevice[]{getDefaultScreenDevice()};
  }

  public GraphicsDevice getDefaultScreenDevice() {
    return ajaxSwingGraphicsDevice;
  }

  public Point getCenterPoint() throws HeadlessException {
    GraphicsConfiguration config=ajaxSwingGraphicsDevice.getDefaultConfiguration();
    Rectangle r=config.getBounds();
    // With AjaxSwingGraphicsConfig's fixed bounds of 1024x768 at 0,0, the centre comes out as
    // (512,384).
    return new Point((int)r.getCenterX(),(int)r.getCenterY());
  }

}
