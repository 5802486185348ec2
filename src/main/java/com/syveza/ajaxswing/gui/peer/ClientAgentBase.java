/*
 * Holds static edition and connection-limit constants and builds license properties. initLicense
 * loads "ajaxswing.lic" from the configuration path and adds the local host's name and address.
 * Any Throwable, from reading the file or from the host lookup, makes it return null instead.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.net.InetAddress;

/**
 * base class for ClientAgent
 */
public class ClientAgentBase {

	
	private final static int NO_WINDOW_IN_FOCUS = 1;
	

	public static int DUMMY = 3;
	
	public static int CONNECTIONS_LIMIT = 3;
	
	public static int EDITION_TYPE = 0;
	
	public static int EDITION_STD = 0;
	
	public static int EDITION_PRO = 1;
	
	public static int EDITION_ENT = 3;
	
	public static int EDITION_UNL = 5;
	
	
	
	public static AppProperties initLicense(boolean trace) {
		AppProperties props = null;
		
		try {
			props = new AppProperties(Utilities.getConfFullPath("ajaxswing.lic"),false);
			// The host name and address come from the JVM's local host lookup and are stored under
			// the "localhost.name" and "localhost.address" keys.
			InetAddress localhost = InetAddress.getLocalHost();
			props.put("localhost.name",localhost.getHostName());
			props.put("localhost.address",localhost.getHostAddress());
			
			if (trace) {
				TraceMgr.trace("localhost.name=" + props.get("localhost.name"));
				TraceMgr.trace("localhost.address=" + props.get("localhost.address"));
				TraceMgr.trace("Determined all server properties");
			}			
			
		} catch (Throwable x) {
			
			// On failure the method returns null rather than partial properties, so callers must
			// check for null.
			if (trace) TraceMgr.trace("Determined server properties");
			return null;
		}
		
		
		return props;
		
	}
	
}  // end class ClientAgentBase
