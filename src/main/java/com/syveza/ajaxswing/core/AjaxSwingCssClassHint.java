package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key for a CSS class; it accepts any value.
 */
public class AjaxSwingCssClassHint extends RenderingHints.Key {
	 private static AjaxSwingCssClassHint instance = new AjaxSwingCssClassHint();

	 public AjaxSwingCssClassHint() {
	  // RenderingHints.Key compares by identity, so this hint must be looked up through the shared
	  // getInstance() key.
	  super(0);
	 }

	 protected AjaxSwingCssClassHint(int arg0) {
	  super(arg0);
	 }

	 /* (non-Javadoc)
	  * @see java.awt.RenderingHints.Key#isCompatibleValue(java.lang.Object)
	  */
	 public boolean isCompatibleValue(Object val) {
	  // Accepting every value means a put with this key is never rejected.
	  return true;
	 }

	 public static AjaxSwingCssClassHint getInstance() {
		  return instance;
	 }
}
