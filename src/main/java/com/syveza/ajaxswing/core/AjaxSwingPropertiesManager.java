/*
 * Loads AjaxSwing configuration files from a config directory into a map from lowercased
 * application name to merged properties, and keeps one shared instance of that map. A file is
 * taken only if its name ends in .properties and its first line contains "AjaxSwing properties";
 * the application name is the file name up to its first dot. A file's "parent" key names the file
 * it inherits from, default.properties when absent, and resolution copies the parent's merged
 * values first and the file's own values over them. getInstance builds the instance from
 * Utilities.getConfDir on first use, while init rebuilds it from any directory.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AjaxSwingPropertiesManager {
    /**
     * Trace level passed to TraceMgr for this class's routine messages.
     */
    private static int _TRACE_LEVEL=6;  // trace level of this class
    /**
     * Set only by init; getInstance calls init while it is still null.
     */
    private static AjaxSwingPropertiesManager instance=null;
    /**
     * Lowercased application name to resolved AjaxSwingProperties, assigned only after every entry
     * has been resolved.
     */
    private HashMap propertiesMap;

    private AjaxSwingPropertiesManager (HashMap props) {
        propertiesMap = props;
    }

    /** Creates a new instance of AjaxSwingPropertiesManager */
    private AjaxSwingPropertiesManager(String configDirectoryFileName) {
        TraceMgr.trace(this, "constructor, config directory = "+configDirectoryFileName, _TRACE_LEVEL);

        //looks at a directory of files
        File configDir = new File(configDirectoryFileName);
        // A missing path or a path that is not a directory fails at once with AjaxSwingException.
        if (!configDir.exists()) throw new AjaxSwingException("Config directory <"+configDirectoryFileName+"> does not exist");
        if (!configDir.isDirectory()) throw new AjaxSwingException("File <"+configDirectoryFileName+"> is not a directory ");
        String [] propFiles = configDir.list(new FilenameFilter() {
            //check for the .properties extension and our custom comment
            @Override
            public boolean accept(File dir, String name) {
                if (!name.toLowerCase().endsWith(".properties")) {
                    return false;
                } else {
                    // Only the first line is read, as raw bytes through RandomAccessFile.readLine;
                    // a file that cannot be read is traced and skipped rather than failing the
                    // load.
                    RandomAccessFile file = null;
                    try {
                        file = new RandomAccessFile(new File(dir, name), "r");
                        String header = file.readLine();
                        if (header!=null && header.indexOf("AjaxSwing properties")!=-1) return true;
                        else return false;
                    } catch (Exception x) {
                        TraceMgr.trace(this, "Failed to read properties file "+name, x);
                        return false;
                    } finally {
                        try {
                            if (file!=null) file.close();
                        } catch (Exception x) {
                            TraceMgr.trace(this, "Failed to close properties file "+name, x);
                        }
                    }
                }
            }
        });
        HashMap props = new HashMap();
        for (int i=0; i<propFiles.length; i++) {
            try {
                String fileName = configDirectoryFileName + File.separatorChar + propFiles[i];
                // Example: "MyApp.properties" and "myapp.ui.properties" both give the key "myapp",
                // so whichever comes later in list order replaces the other.
                String appName = propFiles[i].substring(0, propFiles[i].indexOf('.'));
                // now we are ready to create the application properties class
                props.put(appName.toLowerCase(), new AjaxSwingProperties( fileName ));
            }
            catch (Exception e) {
                TraceMgr.trace(this, "constructor, property file <"+propFiles[i]+"> can not be read.", e);
                // Unlike a failed header check, a file that passes the filter but cannot be loaded
                // aborts the whole construction.
                throw new AjaxSwingException("Property file <"+propFiles[i]+"> can not be read.",e);
            }
        }
        TraceMgr.trace(this, "total number of properties = "+propFiles.length, _TRACE_LEVEL);
        // Missing parents and circular parent chains throw here, before the map is published.
        prepareProperies(props);
        propertiesMap=props;
        // getAppProperties throws if there is no default entry, including when the directory held
        // no matching files.
        AjaxSwingProperties.humanComponentNames = getAppProperties("default").getBooleanProperty(AjaxSwingProperties.HTML_HUMAN_COMPONENT_NAMES, false);
    }

    /**
     * The first call builds the instance; it holds the same lock as init, so concurrent first
     * calls build one.
     */
    public static synchronized AjaxSwingPropertiesManager getInstance() {
        if (instance==null) init(Utilities.getConfDir());
        return instance;
    }

    /**
     * Replaces any existing instance; if construction throws, the previous instance stays in
     * place.
     */
    public static synchronized void init(String configDirectoryFileName) {
        instance=new AjaxSwingPropertiesManager(configDirectoryFileName);
    }

    /**
     * Each application starts with an empty call stack, so cycle detection covers only its own
     * parent chain; the resolver overwrites existing keys only, so this iteration over props is
     * not disturbed.
     */
    protected static void prepareProperies(HashMap props) {
        HashMap resolvedProps= new HashMap();
        for (Iterator i=props.keySet().iterator(); i.hasNext();) {
            String appName= (String)i.next();
            AjaxSwingProperties appProps= (AjaxSwingProperties)props.get(appName);
            ArrayList callStack = new ArrayList();
            resolvePropertiesTree(appName, appProps, props, resolvedProps, callStack);
        }
    }

    /**
     * Example: with a.properties holding parent=b and b.properties holding none, resolving a
     * recurses into b, which merges default then b; a then receives that merged set with its own
     * keys copied over it. For a chain a to b to a, the recursion into b finds a on the call stack
     * and throws.
     */
    protected static void  resolvePropertiesTree(String appName, AjaxSwingProperties appProps, HashMap allProps, HashMap resolvedProps, ArrayList callStack) {
        //get the parent name, or if none defined then revert to default properties
        String parentName=appProps.getParentName();
        if (parentName==null) parentName="default";
        else parentName=parentName.toLowerCase();
        AjaxSwingProperties parentProps= (AjaxSwingProperties)allProps.get(parentName);
        // A missing parent is reported before the cycle check.
        if (parentProps==null) throw new AjaxSwingException("Configuration file "+appName+".properties refers to a parent property file \""+parentName+".properties\" that does not exist in the config directory.");
        //parent name cannot be the same as self, otherwise stack blow-up!
        if (callStack.contains(parentName)) throw new AjaxSwingException("Configuration file "+appName+".properties refers to a parent property file \""+parentName+".properties\" that contains a circular reference to "+appName);
        callStack.add(appName);
        //now lets get the parent properties or resolve them
        AjaxSwingProperties resolvedParentProps=null;
        // default is taken as loaded rather than resolved further, which also ends every chain.
        if (parentName.equals("default")) resolvedParentProps=parentProps; //default properties just stand alone
        else {
            //non-default property file
            //get the parent properties
            resolvedParentProps=(AjaxSwingProperties)resolvedProps.get(parentName);
            if (resolvedParentProps==null) {
                //unresolved yet, lets do it
                resolvePropertiesTree(parentName, parentProps, allProps, resolvedProps, callStack);
                resolvedParentProps=(AjaxSwingProperties)resolvedProps.get(parentName);
                if (resolvedParentProps==null) throw new AjaxSwingException("Internal error, failed to resolve properties for parent "+parentName);
            }
        }
        AjaxSwingProperties resolvedAppProps= new AjaxSwingProperties();
        // The parent's values go in first so the application's own keys override them.
        resolvedAppProps.putAll(resolvedParentProps);
        resolvedAppProps.putAll(appProps);
        resolvedAppProps.init(appName);
        resolvedAppProps.setAppName(appName);
        allProps.put(appName, resolvedAppProps); //this is the important line where we replace the pointer to unresolved appProps on the main list to resolved ones
        resolvedProps.put(appName, resolvedAppProps);
    }

    /**
     * The lookup ignores case; an unknown name throws instead of returning null.
     */
    public AjaxSwingProperties getAppProperties (String appName) {
        AjaxSwingProperties props=(AjaxSwingProperties)propertiesMap.get(appName.toLowerCase());
        if (props==null) throw new AjaxSwingException("Failed to find application properties file for app "+appName);
        return props;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap getPropertiesMap() {
        return propertiesMap;
    }

}
