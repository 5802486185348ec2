package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key for a component; it accepts any value.
 */
public class AjaxSwingComponentHint extends RenderingHints.Key {
	 private static AjaxSwingComponentHint instance = new AjaxSwingComponentHint();

	 public AjaxSwingComponentHint() {
	  // RenderingHints.Key compares by identity, so this hint must be looked up through the shared
	  // getInstance() key.
	  super(0);
	 }

	 protected AjaxSwingComponentHint(int arg0) {
	  super(arg0);
	 }

	 /* (non-Javadoc)
	  * @see java.awt.RenderingHints.Key#isCompatibleValue(java.lang.Object)
	  */
	 public boolean isCompatibleValue(Object val) {
	  // Accepting every value means a put with this key is never rejected.
	  return true;
	 }

	 public static AjaxSwingComponentHint getInstance() {
		  return instance;
	 }
}
