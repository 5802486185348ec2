/*
 * Holds VERSION, set to VersionHelper.JDK_170.
 */
package com.syveza.ajaxswing.gui;

public interface SupportedJavaVersion {
	public static String VERSION = VersionHelper.JDK_170;
}
