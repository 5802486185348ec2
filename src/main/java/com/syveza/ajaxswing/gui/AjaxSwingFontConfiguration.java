package com.syveza.ajaxswing.gui;

import sun.font.FcFontConfiguration;
import sun.font.SunFontManager;

/**
 * Font configuration used when no platform font configuration class can be loaded: the fonts
 * fontconfig reports.
 */
public class AjaxSwingFontConfiguration extends FcFontConfiguration
{
  /**
   * Both constructors only pass through to FcFontConfiguration and add no behaviour.
   */
  public AjaxSwingFontConfiguration(SunFontManager fontManager)
  {
    super(fontManager);
  }

  public AjaxSwingFontConfiguration(SunFontManager fontManager, boolean preferLocaleFonts, boolean preferProportionalFonts)
  {
    super(fontManager, preferLocaleFonts, preferProportionalFonts);
  }
}
