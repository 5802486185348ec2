/*
 * Runs before the main kernel starts. It points Utilities at the home directory named by the
 * ajaxswing.home system property and compares the running Java version with the one recorded in a
 * conf file. On a mismatch it runs a version-specific setup script and then records the current
 * version. Any failure is traced and ends the JVM with exit code 1.
 */
package com.syveza.core;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
* Preliminary initilization before AjazSwing kernel is initialized
*/
public class Bootstrapper {
    private static final String LAST_KNOWN_JDK_VERSION_FILE = "lastKnownJdkVersion.txt";
    
    public static void main(String []args){
    	try {
    		TraceMgr.loadSettings = false; // At this point logging subsystem is not initialized
    		String root = System.getProperty("ajaxswing.home");
    		if (root == null)
    			throw new Exception("Initialization property ajaxswing.home is not specified. Use -Dajaxswing.home=dir switch to java command line");
    		// Must happen before readLastKnownJdkVersion, which resolves the record file through
    		// Utilities.getConfFullPath.
    		Utilities.setRootDir(root);
    		String javaVersion = System.getProperty("java.version");
    		String lastKnownJdkVersion = readLastKnownJdkVersion();
    		
    		TraceMgr.trace(Bootstrapper.class, "Java version: " + javaVersion);
    		TraceMgr.trace(Bootstrapper.class, "Last version: " + lastKnownJdkVersion);
    		// With no record file the last version is the empty string, so the first run always
    		// runs the script. The version is written only after the script call returns, so a
    		// failed run is tried again on the next start.
    		if (javaVersion != null && !javaVersion.equals(lastKnownJdkVersion)){
    			TraceMgr.trace(Bootstrapper.class, "Last compatible Java version " + lastKnownJdkVersion + 
    					" doesn't match current JDK version " + javaVersion + ", running compatibility script...", 3);
    			enableCompatibleJdk();
    			writeLastKnownJdkVersion();
    			TraceMgr.trace(Bootstrapper.class, "AjaxSwing is now compatible with the current JDk version", 3);
    		}
    	} catch (Exception x){
    		TraceMgr.trace("Failed to bootstrap AjaxSwing", x);
    		System.exit(1);
    	}
    }
    
    private static void enableCompatibleJdk() throws Exception {
        String cmdLine = Utilities.getFullPath("bin" + File.separator + "setup" + File.separator);
        String jdkVersion = VersionHelper.getCurrentJdkVersion();
        String[] numbers = (jdkVersion.split("\\."));
        
        // Joins the first two dot-separated parts. If the version string is "1.6.0_20", the parts
        // are "1" and "6", and the script name becomes enableJdk16.
        String majorVersion = numbers[0] + numbers[1];
        cmdLine += "enableJdk" + majorVersion;
        // Any os.name containing "indows", such as "Windows 7", selects the .bat script; every
        // other system gets .sh.
        if ( System.getProperty("os.name").indexOf("indows") != -1 )
     	    cmdLine += ".bat";
        else 
     	    cmdLine += ".sh";
        
        Utilities.execProcess(new String[]{ cmdLine }, true);
    }
    
    private static String readLastKnownJdkVersion()  throws Exception{
    	String lastKnownJdkVersion = "";
    	String fileName = Utilities.getConfFullPath(LAST_KNOWN_JDK_VERSION_FILE);
    	File file = new File(fileName);
    	if (file.exists() && file.canRead()){
    		// Only the first line is read. An empty file makes readLine return null, which never
    		// equals the current version.
    		BufferedReader reader = new BufferedReader(new FileReader(fileName));
    		lastKnownJdkVersion = reader.readLine();
    		reader.close();
    	}
    	return lastKnownJdkVersion;
    }
    
    private static void writeLastKnownJdkVersion() throws IOException{
    	String javaVersion = System.getProperty("java.version");
    	String fileName = Utilities.getConfFullPath(LAST_KNOWN_JDK_VERSION_FILE);
		FileWriter file = new FileWriter(fileName);
		file.write(javaVersion);
		file.close();
    }
}
