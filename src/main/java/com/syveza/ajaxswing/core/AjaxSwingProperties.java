/*
 * Holds one application's configuration as a property set and resolves per-component settings from
 * it. A component setting is looked up first in the Swing client properties of the component, or
 * of the root pane for a JFrame or JDialog. It is then looked up in a per-class cache, and then by
 * walking the component's class, its directly declared interfaces and its superclasses for keys
 * shaped component.<className>.<property>, with component.*.<property> as the last resort. A value
 * found by the walk is cached per class and copied back into the component's client properties
 * under an "ajaxswing." prefix, so later lookups for that same component stop at the first step.
 * The session ping interval is computed on first request from the keep-alive settings and then
 * kept.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Class which extends the AppProperties to provide AjaxSwing specific functionality
 */
public class AjaxSwingProperties extends AppProperties {
    /**
     * Maps "class name#property" keys, such as "class javax.swing.JButton#cssStyle"
     * (Class.toString form), to the value the hierarchy walk found, or to the EMPTY marker when it
     * found nothing. Repeat lookups for the same class and property therefore skip the walk, and
     * properties added later are not seen for that pair while its entry remains. Every access
     * synchronizes on the map itself.
     */
    public HashMap<String, String> classPropertyCache = new HashMap<String, String>();

    /**
     * This constructor and the defaults constructor call init with null, which leaves
     * humanComponentNames untouched.
     */
    public AjaxSwingProperties() {
        super();
        init(null);
    }

    public AjaxSwingProperties(Properties defaults) throws Exception {
        super(defaults);
        init(null);
    }

    /**
     * Package-private; AjaxSwingPropertiesManager passes the full path of each matching
     * .properties file here, while merged copies are built through the no-argument constructor.
     */
    AjaxSwingProperties(String fileName) throws Exception {
        super(fileName);
        init(fileName);
    }

    /**
     * Only a name equal to "default", ignoring case, has an effect: html.humanComponentNames
     * (false when absent) is copied into the static humanComponentNames flag shared by every
     * instance. The manager calls this with each application name after merging parent values.
     */
    public void init(String appName) {
        if ("default".equalsIgnoreCase(appName)) {
            TraceMgr.trace(this, "Reading global properties from default.properties");
            humanComponentNames = getBooleanProperty("html.humanComponentNames", false);
            TraceMgr.trace(this, "humanComponentNames = " + humanComponentNames, 6);
        }
    }

    /**
     * Cached when no value exists; the return statement compares by reference, so only this exact
     * instance is turned back into null.
     */
    private static final String EMPTY = "empty";

    /**
     * Value of the "parent" key; the manager treats null as inheriting from default.
     */
    public String getParentName() {
        return getProperty(PARENT_PROPERTIES_FILE);
    }

    public boolean isDefaultTablePagination() {
        return defaultTablePagination;
    }

    /**
     * Gets AjaxSwing specific property set on individual component or its class. This is the property of type
     * component.className.propertyname = propertyvalue
     */
    public String getComponentProperty(Object component, String property) {
        // component must not be null: getClientProperty accepts null, but getClass below would
        // throw.
        String value = getClientProperty(component, property);
        boolean iteratedInterfaces = false;
        int iteratedInterfaceNum = 0;
        Class originalClass = component.getClass();
        String classPropertyValue = null;
        String classPropertyName = null;
        // A client property set directly on the component wins over any class-level setting; a
        // client value of NULL_VALUE comes back as null here, so the search continues.
        if (value == null) {
            classPropertyName = originalClass + CLASS_PROPERTY_SEPARATOR + property;
            synchronized (classPropertyCache) {
                classPropertyValue = classPropertyCache.get(classPropertyName);
            }
            value = classPropertyValue;
        }
        // Runs only on a cache miss; a cached EMPTY is non-null, so it skips this block and is
        // converted to null at the return.
        if (value == null) {
            StringBuilder buffer = new StringBuilder(100);
            Class cls = component.getClass();
            // Example: for MyButton extends JButton implements Runnable and property cssStyle, the
            // keys tried are component.MyButton.cssStyle, component.java.lang.Runnable.cssStyle,
            // component.javax.swing.JButton.cssStyle and so on up to
            // component.java.lang.Object.cssStyle; the loop ends when Object's superclass is null.
            while (cls != null) {
                String className = cls.getName();
                buffer.append("component.").append(className);
                // A property given as ".x" is appended as is, so "x" and ".x" produce the same
                // key.
                if (!property.startsWith(".")) {
                    buffer.append(".");
                }
                buffer.append(property);
                value = getProperty(buffer.toString());
                if (value != null) {
                    break;
                }
                // Only the interfaces declared on the component's own class are tried, in
                // declaration order; interfaces of superclasses or of those interfaces are not.
                if (!iteratedInterfaces) {
                    if (originalClass.getInterfaces().length > iteratedInterfaceNum) {
                        cls = originalClass.getInterfaces()[iteratedInterfaceNum];
                        iteratedInterfaceNum++;
                    } else {
                        iteratedInterfaces = true;
                        cls = originalClass.getSuperclass();
                    }
                } else {
                    cls = cls.getSuperclass();
                }
                buffer.setLength(0);
            }
            // The wildcard key is tried only after the whole class chain has come up empty.
            if (value == null) {
                buffer.setLength(0);
                buffer.append("component.*"); //if not found, try all of them
                if (!property.startsWith(".")) {
                    buffer.append(".");
                }
                buffer.append(property);
                value = getProperty(buffer.toString());
            }
            // A null classPropertyValue means the cache missed, so the outcome is recorded whether
            // or not a value was found.
            if (classPropertyValue == null) {
                synchronized (classPropertyCache) {
                    classPropertyCache.put(classPropertyName, value == null ? EMPTY : value);
                }
            }
            // The prefixed client property written here is found by getClientProperty on the next
            // call for this same component, before the cache is consulted.
            if (value != null && component instanceof Component) {
                setClientProperty((Component) component, property, value);
            }
        }
        return value == EMPTY ? null : value;
    }

    /**
     * Throws NumberFormatException if the found value is not a decimal integer; defaultValue
     * applies only when no value exists at all.
     */
    public int getComponentProperty(Object component, String key, int defaultValue) {
        String value = getComponentProperty(component, key);
        return (value != null) ? Integer.parseInt(value) : defaultValue;
    }

    /**
     * Any found value other than "true", ignoring case, gives false rather than defaultValue.
     */
    public boolean getComponentProperty(Object component, String key, boolean defaultValue) {
        String value = getComponentProperty(component, key);
        return (value != null) ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Frames and dialogs are represented by their root pane, so their client properties live
     * there; any other object gives null, and the client-property methods then do nothing.
     */
    public static JComponent getJComponent(Object component) {
        JComponent jComp = null;
        if (component instanceof JComponent) {
            jComp = (JComponent) component;
        } else {
            if (component instanceof JDialog) {
                jComp = ((JDialog) component).getRootPane();
            } else {
                if (component instanceof JFrame) {
                    jComp = ((JFrame) component).getRootPane();
                }
            }
        }
        return jComp;
    }

    /**
     * Tries the bare property name first, then the "ajaxswing."-prefixed name that
     * setClientProperty writes; values are returned through toString.
     */
    public static String getClientProperty(Object component, String property) {
        String value = null;
        JComponent jComp = getJComponent(component);
        if (jComp != null) {
            Object clientValue = jComp.getClientProperty(property);
            if (clientValue == null) {
                //lookup using prefix
                clientValue = jComp.getClientProperty("ajaxswing." + property);
            }
            if (clientValue != null) {
                if (NULL_VALUE.equals(clientValue)) {
                    value = null;
                } else {
                    value = clientValue.toString();
                }
            }
        }
        return value;
    }

    /**
     * Always writes under the "ajaxswing." prefix; a null value is stored as NULL_VALUE because
     * putClientProperty with null would remove the key instead.
     */
    public static void setClientProperty(Component component, String property, Object value) {
        JComponent jComp = getJComponent(component);
        if (jComp != null) {
            if (value == null) {
                jComp.putClientProperty("ajaxswing." + property, NULL_VALUE);
            } else {
                jComp.putClientProperty("ajaxswing." + property, value);
            }
        }
    }

    /**
     * -1 marks the value as not yet computed.
     */
    private int sessionPingSeconds = -1;

    /**
     * Example: with keepAlive true and router.sessionTimeout 300 the result is 300 - 30 = 270; a
     * timeout of 30 or less is kept as is because the subtraction must leave a positive number. A
     * keepAliveInterval other than -1 replaces the result outright, and with neither flag set the
     * result is 0. A computed -1, as from a timeout of -1, looks uncomputed and is recalculated on
     * every call.
     */
    public int getSessionPingSeconds() {
        if (sessionPingSeconds == -1) {
            boolean keepAlive = getBooleanProperty("window.*.session.keepAlive", false);
            boolean notify = getBooleanProperty("window.*.session.notifyBeforeExpiration", false);
            if ((keepAlive || notify)) {
                sessionPingSeconds = getIntProperty(ROUTER_SESSION_TIMEOUT, 300);
                int notificationLeadTime = 30;
                if (sessionPingSeconds - notificationLeadTime > 0) {
                    sessionPingSeconds = sessionPingSeconds - notificationLeadTime;
                }
                int keepAliveInterval = getIntProperty("window.*.session.keepAliveInterval", -1);
                if (keepAliveInterval != -1) {
                    sessionPingSeconds = keepAliveInterval;
                }
            } else {
                sessionPingSeconds = 0;
            }
            if (TraceMgr.getCutoffLevel() >= 6) {
                TraceMgr.trace(this, "sessionPingSeconds = " + sessionPingSeconds);
            }
        }
        return sessionPingSeconds;
    }

    private boolean defaultTablePagination;

    //global flag to make it easier to figure out what is the object on the Swing end
    public static boolean humanComponentNames = false;

    //Property names
    public static final String AJAXSWING_HOME = "ajaxswing.home";
    public static final String COMMON_CLASSPATH = "common.classPath";

    //Agent Specific Properties
    public static final String AGENT_START_CLASS_NAME = "agent.appStartClass";
    public static final String AGENT_APP_PARAMS = "agent.appParams";
    public static final String AGENT_ALLOW_LF_CHANGE = "agent.allowLFChange";
    public static final String AGENT_CLASSPATH = "agent.classPath";
    public static final String AGENT_REQUEST_TIMEOUT = "agent.requestTimeout";
    //specifies if AjaxSwing Fonts.config file is to be used
    public static final String AGENT_USE_AJAXSWING_FONTS_CONFIG_FILE = "agent.useAjaxSwingFontsConfigFile";

    public static final String AGENT_RUN_AS_APPLET = "agent.runAsApplet";
    public static final String AGENT_PRODUCTION_MODE = "agent.productionMode";
    public static final String AGENT_ALLOW_TEXT_SELECTION = "agent.allowTextSelection";

    public static final String AGENT_DEFAULT_LOCALE = "agent.defaultLocale";
    public static final String AGENT_FORCE_JVM_LOCALE = "agent.forceJvmLocale";
    public static final String AGENT_USE_BROWSER_LOCALE = "agent.useBrowserLocale";
    public static final String AGENT_SCROLL_DYNAMIC_EVENTS = "agent.scrollDynamicEvents";

    //Applet Specific Properties
    public static final String APPLET_TITLE = "applet.title";
    public static final String APPLET_DOCUMENT_BASE = "applet.documentBase";
    public static final String APPLET_CODE_BASE = "applet.codeBase";
    public static final String APPLET_WIDTH = "applet.width";
    public static final String APPLET_HEIGHT = "applet.height";
    public static final String APPLET_PARAM = "applet.param.";

    //Router Specific Properties
    public static final String ROUTER_IN_PROCESS = "router.inProcess";
    public static final String ROUTER_PRELOAD_APP = "router.preloadApp";
    public static final String ROUTER_PRELOAD_WAIT_FOR_APP = "router.preloadWaitForApp";
    public static final String ROUTER_AGENT_WAIT_TIMEOUT = "router.agentWaitTimeout";
    /**
     * Read by getSessionPingSeconds, which assumes 300 seconds when it is absent.
     */
    public static final String ROUTER_SESSION_TIMEOUT = "router.sessionTimeout";
    public static final String ROUTER_AUTO_SUBMIT = "router.autoSubmit";
    public static final String ROUTER_REGISTRY_PORT = "router.registryPort";
    public static final String ROUTER_REGISTRY_PORT_RANGE = "router.registryPortRange";
    public static final String ROUTER_CHARACTER_ENCODING = "router.characterEncoding";
    public static final String ROUTER_CLIENTS_PER_JVM = "router.clientsPerJVM";
    public static final String ROUTER_RETIRE_JVM_AFTER_CLIENTS = "router.retireJVMAfterClients";
    public static final String ROUTER_HTTP_REQUEST_DATA_LEVEL = "router.httpRequestDataLevel";

    //HTML-Related Properties
    public static final String HTML_SUBMIT_URL = "html.submitURL";
    public static final String HTML_DOCS_URL = "html.docsURL";
    public static final String HTML_DOCS_REAL_PATH = "html.docsRealPath";
    public static final String HTML_THEME = "html.theme";

    public static final String HTML_EXIT_PAGE_URL = "html.exitPageURL";
    public static final String HTML_ERROR_PAGE_URL = "html.errorPageURL";
    public static final String HTML_INITIALIZATION_PAGE_URL = "html.initializationPageURL";
    /**
     * AjaxSwingPropertiesManager reads this from the default application into humanComponentNames.
     */
    public static final String HTML_HUMAN_COMPONENT_NAMES = "html.humanComponentNames";

    //URL Parameters
    public static final String HTTP_URL_LOCALE = "http.url.locale";

    //Component related Properties
    public static final String COMPONENT_UNDECORATE_WINDOW = "undecorateWindow";
    public static final String COMPONENT_BROWSE_CLIENT = "browseClient";
    public static final String COMPONENT_OPEN_CLIENT = "openOnClient";
    public static final String COMPONENT_SAVE_CLIENT = "saveOnClient";
    public static final String COMPONENT_CSS_STYLE = "cssStyle";
    public static final String COMPONENT_CSS_CLASS = "cssClass";
    public static final String COMPONENT_TABLE_OBJECT = "tableObject";

    public static final String COMPONENT_ALWAYS_DIRTY = "alwaysDirty";

    public static final String AGENT_MONITOR_ASYNCHRONOUS_UPDATES_DURATION = "agent.monitorAsynchronousUpdates.duration";
    public static final String AGENT_MONITOR_ASYNCHRONOUS_UPDATES_INTERVAL = "agent.monitorAsynchronousUpdates.interval";
    public static final String AGENT_MONITOR_ASYNCHRONOUS_UPDATES_UPDATE_ON_REPAINT = "agent.monitorAsynchronousUpdates.updateOnRepaint";

    //Special properties
    public static final String PARENT_PROPERTIES_FILE = "parent";
    //Special property values
    public static final String REQUEST_DATA_NONE = "none";
    public static final String REQUEST_DATA_INFO = "info";
    public static final String REQUEST_DATA_DEBUG = "debug";

    /**
     * Joins the class and the property name in classPropertyCache keys.
     */
    private static final String CLASS_PROPERTY_SEPARATOR = "#";
    /**
     * Stored as a client property to stand for an explicit null, and read back as null by
     * getClientProperty; any client value equal to this string is treated the same way.
     */
    public static final String NULL_VALUE = "NULL";
}
