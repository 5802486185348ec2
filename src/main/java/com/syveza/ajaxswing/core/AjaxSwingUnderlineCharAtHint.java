/*
 * A rendering hint key that accepts any value, shared through getInstance, with key id 0 unless
 * the protected constructor is used.
 */
package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

public class AjaxSwingUnderlineCharAtHint extends RenderingHints.Key {
	
	private static AjaxSwingUnderlineCharAtHint instance = new AjaxSwingUnderlineCharAtHint();
	
	public AjaxSwingUnderlineCharAtHint() {
		super(0);
	}
	
	protected AjaxSwingUnderlineCharAtHint(int key) {
		super(key);
	}
	
	public boolean isCompatibleValue(Object val) {
    return true;
  }
	
	public static AjaxSwingUnderlineCharAtHint getInstance() {
		return instance;
	}
	
}
