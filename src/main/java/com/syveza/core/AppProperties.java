/*
 * Loads a Properties table from a file path at construction and adds boolean and int accessors
 * that take a default. Lookups go through getProperty, so a table built over defaults also falls
 * back to them. fileName is set only by the constructors that load a file.
 */
package com.syveza.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class AppProperties extends Properties {

    private static final long serialVersionUID = 599352569124903942L;

    protected String fileName;
    protected String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public AppProperties(String fileName) {
        this(fileName, true);
    }

    /**
     * Reads the whole file during construction. A missing, unreadable or malformed file surfaces
     * as an unchecked RuntimeException that wraps the cause, while a failure to close the stream
     * is only traced.
     */
    public AppProperties(String fileName, boolean trace) {
        if (trace)
            TraceMgr.trace(this, "Constructor, fileName = " + fileName);
        this.fileName = fileName;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            load(fis);
        } catch (Exception x) {
            throw new RuntimeException(x);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    TraceMgr.trace("Failed to close input stream", e);
                }
            }
        }
    }

    public AppProperties(Properties defaults) throws Exception {
        super(defaults);
    }

    public AppProperties() {
    }

    /**
     * Only the text "true", in any letter case, gives true. Any other stored value, such as "yes"
     * or "1", gives false, and defValue is used only when the key is absent.
     */
    public boolean getBooleanProperty(String key, boolean defValue) {
        String value = getProperty(key);
        if (value == null)
            return defValue;
        return (value.equalsIgnoreCase("true"));
    }

    public void setBooleanProperty(String key, boolean value) {
        setProperty(key, value ? "true" : "false");
    }

    /**
     * A value that is present but not numeric throws NumberFormatException instead of falling back
     * to defValue.
     */
    public int getIntProperty(String key, int defValue) {
        String value = getProperty(key);
        if (value == null)
            return defValue;
        return Integer.parseInt(value);
    }

    public void setIntProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public String getFileName() {
        return fileName;
    }
}
