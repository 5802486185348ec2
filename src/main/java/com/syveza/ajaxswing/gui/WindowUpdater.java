package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.core.TraceMgr;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Keeps the component updaters registered per component class name.
 * <p>
 * Custom updaters are loaded from the agent properties by the {@link #initCustomUpdatersAndEmulators(ClientAgent)} method
 */
public class WindowUpdater {


    /**
     * Keys are fully qualified class names, taken from the property key after the "updater."
     * prefix.
     */
    protected HashMap<String, ComponentUpdater> componentUpdatersMap = new HashMap<String, ComponentUpdater>();

    /*
     * Given a class, returns the ComponentUpdater used for that class. For example
     * if searching for javax.swing.JEditorPane
     * the code will look for updater[x] where [x] is the first class name found in this sequence:
     * <ul>
     * <li>javax.swing.JEditorPane
     * <li>javax.swing.JTextComponent
     * <li>java.awt.Component
     * </ul>
     */
    public ComponentUpdater getComponentUpdater(final Class componentClass) {
        if (componentClass == null) {
            return null;
        }

        // is the updater for this class found in the map?
        final ComponentUpdater updater = componentUpdatersMap.get(componentClass.getName());

        if (updater != null) {
            // Re-stores the entry under the same key it was found with, so the map contents stay
            // as they were.
            componentUpdatersMap.put(componentClass.getName(), updater);
            return updater;
        }

        // not found: try again with parent
        if (componentClass.equals("java.lang.Object")) {
            return null;
        } else {
            // Object's superclass is null, which ends the recursion through the null check at the
            // top.
            return getComponentUpdater(componentClass.getSuperclass());
        }
    }

    /**
     * Loads customized update processors and JavaScript emulators if any class names are defined in the properties
     * under <code>[updater | emulator].[canonical class name]</code>
     */
    public void initCustomUpdatersAndEmulators(final ClientAgent agent) {
        TraceMgr.trace(this, "Initializing custom updaters and emulators...", 6);
        
        if (agent != null) {
            // check if the properties include custom updater/emulator declarations - if so, load updaters and emulators
            final Enumeration keys = agent.getProps().keys();
            
            boolean keepLoadingUpdaters = true;
            boolean keepLoadingEmulators = true;
            
            // An updater configured for JFileChooser in the properties takes precedence over this
            // default.
            if (!agent.getProps().containsKey("updater.javax.swing.JFileChooser")) {
                agent.getProps().put("updater.javax.swing.JFileChooser", "com.syveza.ajaxswing.v4.render.DefaultJFileChooserProcessor"); 
            }
            
            while (keys.hasMoreElements()) {
                final String key = (String)keys.nextElement();
                
                if (key.startsWith("updater.") && keepLoadingUpdaters) {
                    String updaterClassName = agent.getProps().getProperty(key);

                    TraceMgr.trace(this, "Loading custom updater " + updaterClassName, 6);

                    updaterClassName = updaterClassName.trim();
                    try {
                        Class updaterClass = agent.getClassLoader().loadClass(updaterClassName);
                        
                        Object updater = updaterClass.newInstance();
                        
                        if (!(updater instanceof ComponentUpdater)) {
                            throw new AjaxSwingException("Error: Custom updater "+updaterClassName+
                                    " does not implement interface ComponentUpdater");
                        }
                        
                        componentUpdatersMap.put(key.substring("updater.".length()),(ComponentUpdater)updater);
                    
                        TraceMgr.trace(this, "Sucessfully registered updater", 6);

                        // In limit mode only the first updater that loads successfully is
                        // registered; failed loads do not count.
                        if (AbstractDocumentRenderer.LIMIT_MODE) {
                            keepLoadingUpdaters = false;
                        }
                    }
                    catch (Throwable x) {
                        TraceMgr.trace(this, "Failed to load custom updater " + updaterClassName, x);
                    }
                }
                
                // Nothing left to load?
                if (!keepLoadingUpdaters && !keepLoadingEmulators) {
                    break;
                }
            }
            
            TraceMgr.trace(this, "Custom updaters and emulators initialized", 6);
            
        } else {
            TraceMgr.trace(this, "*** Warning: failed to determine the agent to load custom updaters and emulators", 
                                        3);
        }
    }

}
