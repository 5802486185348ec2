package com.syveza.ajaxswing.core;

import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implementation of the class loader for AjaxSwing agents.
 */
public class AjaxSwingClassLoader extends URLClassLoader {

	/**
	 * Constructor to be used by the Ajax Swing engine.
	 */
	public AjaxSwingClassLoader(URL[] urls, ClassLoader parentClassLoader) {
		super(urls, parentClassLoader);
		// urls must not be null; a null result of getClassPathURLs fails in this loop.
		for(int i = 0; i < urls.length; i++)
			TraceMgr.trace(this, "Initialized with URLs = " + urls[i].toString());			
	}
	
	/**
	 * Method to create and return URL array to be used in the constructor
	 * of the class loader.
	 * 
	 * @param  classPath String with the class path e.g. strings separated by ';'
	 * @return the URL array created, or null for a null or empty class path
	 * @throws Exception 
	 */
	public static URL[] getClassPathURLs(String classPath) throws Exception {
		// Callers must handle the null result before passing it to the constructor.
		if (classPath == null || classPath.length() == 0) return null;
    	// Replacement happens before splitting, so any ';' it introduces also separates entries.
    	classPath = StringUtilities.replaceParameters(classPath, System.getProperties());
    	List list = new ArrayList();
    	// Only ';' separates entries, whatever the platform. Empty entries are skipped, so "a;;b"
    	// yields two URLs.
    	StringTokenizer tok = new StringTokenizer(classPath, ";");
    	while(tok.hasMoreTokens())
    		list.add(tok.nextToken());
    	URL[] urls = new URL[list.size()];
    	for(int i = 0; i < list.size(); i++)
    		urls[i] = new File(list.get(i).toString()).toURL();
    	return urls;
	}
	
}
