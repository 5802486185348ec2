package com.syveza.ajaxswing.gui;

import com.syveza.core.TraceMgr;

import java.awt.AWTHelper14;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * AjaxSwing versioning management.
 * The job of this class is to make sure that you can NOT accidentally start the server using 
 * the wrong version of JDK.
 * 
 */

public class VersionHelper {
    public static Class fontPropertiesClass;
    
    public static String CURRENT_JDK_VERSION;
    
    public static String SUPPORTED_JDK_VERSION;
    public static String JDK_15 = "1.5";
    public static String JDK_16 = "1.6";
    public static String JDK_17 = "1.7";
    public static String JDK_170 = "17";
    
    public static String TOOLKIT_CLASS_NAME;
    
    private static boolean initialized = false; // make sure we initialize the class once
    
    public static final int AJAXSWING_VERSION_ID = 40;

    
    /**
     * Forces GUI initialization, so the toolkit name is set before it is returned.
     */
    public static String getToolkitClassName() {
        init(true);
        return TOOLKIT_CLASS_NAME;
    }
    
    /**
     * Runs once per class; a failing version check leaves initialized false, so a later call
     * repeats the whole sequence and throws again.
     */
    public static void init(boolean initGUI) {
        if (initialized) {
            return; // nothing to do
        }
        if (initGUI) {
            // The headless toolkit replaces the regular one whenever the JVM reports no display.
            TOOLKIT_CLASS_NAME= AjaxSwingToolkit15.getClassName();
            if (GraphicsEnvironment.isHeadless()) {
                TOOLKIT_CLASS_NAME= AjaxSwingHeadlessToolkit15.getClassName();
            }

            new AWTHelper14();
        }
        
        // make sure JDK is supported
        SUPPORTED_JDK_VERSION= SupportedJavaVersion.VERSION;
        // Stays before initialized is set so a rejected JDK never marks the class as ready.
        checkJdkVersion(); // may throw
        
        initialized= true;
    }

    
    /**
     * Ensures that the current version of JVM is supported by this AjaxSwing build
     * @throws {@link RuntimeException} if the current version of JVM is not supported.
     */
    public static void checkJdkVersion() {

        CURRENT_JDK_VERSION= getCurrentJdkVersion();
        
        // The check is a prefix match, so with a supported version of "1.6" any "1.6.x_yy" build
        // passes while "1.7.0" fails.
        if (!CURRENT_JDK_VERSION.startsWith(SUPPORTED_JDK_VERSION)) {
                throw new RuntimeException("AjaxSwing initialization error.<br> " +
                        "This version of AjaxSwing libraries is built for JDK "+SUPPORTED_JDK_VERSION+" while you are running " +
                        "JVM "+CURRENT_JDK_VERSION+". " +
                        "<br><br>If this version of JDK is supported you need to run the appropriate enableJdkXX <br>" +
                        " script from AjaxSwing's bin/setup directory.<br>" +
                        " If this version of JDK is not supported by AjaxSwing, you will have to install a version <br>" +
                        " that is supported and set JAVA_HOME environment variables to point to the correct JDK"); 
            
        }
    }
    

    /**
     * @return java.version property of the currently running JDK.
     */
    public static String getCurrentJdkVersion() {
        // Leading non-digit characters are skipped, so a value such as "x1.6.0_45" yields
        // "1.6.0_45"; an all-letter value yields an empty string after a warning is traced.
        String javaVersion = System.getProperty("java.version");
        int versionNumberStart = 0;
        while (versionNumberStart < javaVersion.length() && !Character.isDigit(javaVersion.charAt(versionNumberStart))) versionNumberStart++;
        if (versionNumberStart == javaVersion.length()) {
            TraceMgr.trace("WARNING: failed to parse java version string for version number", 1);
        }
        javaVersion = javaVersion.substring(versionNumberStart);

        return javaVersion;
    }
    
    /**
     * Determines the version of AjaxSwing used by the server, based on the version number specified in the 
     * jar manifest of ajaxswing.jar
     * @return AjaxSwing Version or "" if it can't be determined
     */
    public static String getAjaxSwingVersion() {
        try {
          // first construct the path for this class' MANIFEST.MF file
          Class clazz = VersionHelper.class; // this version helper  
          String className = clazz.getSimpleName() + ".class";
          String classPath = clazz.getResource(className).toString();
          // The manifest URL is built from the text up to the last "!" of a jar URL; for a class
          // loaded from a directory there is no "!" and the path starts with "/META-INF".
          String manifestPath = classPath.substring(0,classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
          
          InputStream manifestStream = new URL(manifestPath).openStream();
          Manifest manifest = new Manifest(manifestStream);
          manifestStream.close();
          Attributes attr= manifest.getMainAttributes();
          // A missing attribute makes trim throw, which lands in the catch and yields "".
          return attr.getValue("AjaxSwing-Version").trim();
          
        } catch (Exception ex) {
            TraceMgr.trace("WARN: Failed to read AjaxSwing version", ex);
        }
        return "";
    }
    

}
