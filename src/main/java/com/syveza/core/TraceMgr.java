/*
 * Provides one static trace facility for the whole process. Each message carries a numeric level,
 * and lower numbers are more important: a message is written only when its level is at or below
 * the global cutoff and, for class-tagged calls, at or below the per-class level. The first level
 * check runs init, which reads TraceMgr.properties from the conf directory, sets the console,
 * cutoff, enable, date and thread-id switches, and opens a log file. Output goes to standard out
 * and, once a writer is set, to that file; formatting runs under the class lock because it reuses
 * one shared buffer and date object.
 */
package com.syveza.core;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.rmi.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class TraceMgr {

    public static final boolean DEBUG = true;

    public static boolean mPrintDate = false;

    public static final boolean DEFAULT_CLASS_TRACE_ENABLED = true;

    /**
     * The default trace level is also 5, so plain trace calls pass by default. Level 6 messages,
     * such as the one init writes about its settings file, need a raised cutoff.
     */
    public static int DEFAULT_CUTOFF_LEVEL = 5;

    public static int DEFAULT_TRACE_LEVEL = 5;

    public static int DEFAULT_WARNING_LEVEL = 3;

    public static int DEFAULT_ERROR_LEVEL = 2;

    public static int DEFAULT_CLASS_LEVEL = 255;
    
    public static final String PROPERTIES_FILE_NAME = "TraceMgr.properties";

    protected static int cutoffLevel = DEFAULT_CUTOFF_LEVEL;
    
    protected static Date mDate = new Date();

    /**
     * Shared with mDate and mFormat by the synchronized trace methods. SimpleDateFormat is not
     * thread-safe, so all three are used only under the class lock.
     */
    protected static StringBuffer mMsg = new StringBuffer(1000);

    protected static SimpleDateFormat mFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss:SSS");

    protected static Properties mSettings = null; // lazy loading

    protected static boolean writeToConsole = true;

    protected static Writer mFileWriter = null;

    protected static boolean mEnable = true;
    
    protected static boolean mPrintThreadId = true;

    /**
     * Bootstrapper clears this before the root directory is set. When false, init only marks
     * itself done, and every class gets DEFAULT_CLASS_LEVEL.
     */
    protected static boolean loadSettings = true;

    protected static boolean writeToFile = true;

    protected static String logFileName = "default.log";
    
    protected static boolean mInitialized;
    
    public static void trace(String msg) {
        trace(msg, DEFAULT_TRACE_LEVEL);
    }

    public synchronized static void trace(String msg, int level) {

        // A disabled manager drops every message here, but the level check is evaluated first, so
        // init still runs.
        if (level > getCutoffLevel() || !mEnable) {
            return;
        }

        mMsg.setLength(0);

        if (mPrintDate) {
            mDate.setTime(System.currentTimeMillis());
            String date = mFormat.format(mDate);
            mMsg.append(date);
            mMsg.append(" : ");
        }
        
        if (mPrintThreadId){
            mMsg.append(Thread.currentThread().getName());
            mMsg.append(" : ");
        }

        mMsg.append(msg);

        msg = mMsg.toString();

        println(msg);

        // Each message goes to the console first, then to the log file with a CRLF ending and an
        // immediate flush.
        printLog(msg, true, true);

    }

    protected static void println(String str){
        if (writeToConsole ) System.out.println(str);
    }
    
    protected static void print(String str){
        if (writeToConsole ) System.out.print(str);
    }
    
    protected static void printLog(String str, boolean newLine, boolean flush){
        if (mFileWriter != null) {
            try {
                mFileWriter.write(str);
                if (newLine) mFileWriter.write("\r\n");
                if (flush) mFileWriter.flush();
            } catch (IOException x) {
                println("Failed to write to log file");
                x.printStackTrace();
            }
        }
    }
    
    public static int getCutoffLevel() {
		// Lazy setup: the first level query from any trace method loads the settings.
		if (!mInitialized)
			init();
		return cutoffLevel;
	}

	public static void setCutoffLevel(int cutoffLevel) {
        TraceMgr.cutoffLevel = cutoffLevel;
    }

    public static void setFileWriter(Writer writer) {

        mFileWriter = writer;
    }

    public static Writer getFileWriter() {
        return mFileWriter;
    }

    public static void newLine() {
        trace("");
    }

    public static void trace(Object obj, String msg) {
        trace(obj, msg, DEFAULT_TRACE_LEVEL);
    }

    /**
     * A null obj is silently ignored. Otherwise the runtime class of obj selects both the
     * per-class level and the tag.
     */
    public static void trace(Object obj, String msg, int level) {
        if (level > getCutoffLevel()) {
            return;
        }

        if (obj == null) {
            return;
        }

        Class cls = obj.getClass();

        trace(cls, msg, level);

    }

    public static void trace(Object obj, String msg, Throwable x) {
        trace(obj, msg, x, DEFAULT_ERROR_LEVEL);
    }

    public static void trace(Object obj, String msg, Throwable x, int level) {
        if (level > getCutoffLevel()) {
            return;
        }

        if (obj == null) {
            return;
        }

        Class cls = obj.getClass();

        trace(cls, msg, x);
    }

    public static void trace(Class cls, String msg) {
        trace(cls, msg, DEFAULT_TRACE_LEVEL);
    }

    // trace called directly by traceable object
    public static void trace(Class cls, String msg, int level) {
        // Order matters. getCutoffLevel is evaluated first and runs init, so mSettings exists
        // before getTraceLevel reads it, and a message above the cutoff skips the per-class
        // lookup.
        if (level > getCutoffLevel() || level > getTraceLevel(cls)) {
            return;
        }

        // A class com.syveza.core.Bootstrapper and the message "Java version: 1.6" give
        // "[com.syveza.core.Bootstrapper] Java version: 1.6". trace(String,int) then adds the date
        // and thread name when those are on.
        StringBuffer className = new StringBuffer(500);
        className.append("[");
        className.append(cls.getName());
        className.append("] ");
        className.append(msg);

        trace(className.toString(), level);
    }

    public static String className(Class cls, String msg) {
        StringBuffer className = new StringBuffer(500);
        className.append("[");
        className.append(cls.getName());
        className.append("] ");
        className.append(msg);
        return className.toString();
    }
    
    public static void trace(Class cls, String msg, Throwable x) {
        trace(cls, msg, x, DEFAULT_ERROR_LEVEL);
    }

    // trace called directly by traceable object
    public synchronized static void trace(Class cls, String msg, Throwable x, int level) {
        // Writes the message with an exception summary through the normal path, then repeats the
        // tagged message on standard error. The stack trace goes to both standard error and
        // standard out when console output is on, and to the log file when file output is on.
        if (level <= getCutoffLevel()) {
            trace(cls, getExceptionText(msg, x), level);

            if (getWriteToConsole()) {
                if (mPrintDate) {
                    mDate.setTime(System.currentTimeMillis());
                    String date = mFormat.format(mDate) + " : ";
                    System.err.print(date);
                }
                System.err.println(className(cls, msg));
            }

            if (getWriteToConsole()) {
                x.printStackTrace();
                x.printStackTrace(System.out);
            }

            if (writeToFile && mFileWriter != null)
                x.printStackTrace(new PrintWriter(mFileWriter));
        }
        
        // Flushing the shared writer is enough because the PrintWriter above writes straight into
        // it. This flush runs even when the level is above the cutoff.
        if (writeToFile && mFileWriter != null) {
            try {
                mFileWriter.flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void trace(String msg, Throwable x) {
        trace(msg, x, DEFAULT_ERROR_LEVEL);
    }

    public synchronized static void trace(String msg, Throwable x, int level) {
        if (level <= getCutoffLevel()) {
            mDate.setTime(System.currentTimeMillis());

            trace(getExceptionText(msg, x), level);

            if (getWriteToConsole()) {
                if (mPrintDate) {
                    String date = mFormat.format(mDate) + " : ";
                    System.err.print(date);
                }
                System.err.println(msg);
            }

            if (getWriteToConsole()) {
                x.printStackTrace();
                x.printStackTrace(System.out);
            }

            // Unlike the class-tagged variant, this one does not check writeToFile. It writes the
            // stack trace whenever a writer is set, through an auto-flushing PrintWriter.
            if (mFileWriter != null) {
                x.printStackTrace(new PrintWriter(mFileWriter, true));
            }
        }
    }

    public static String getExceptionText(String msg, Throwable x) {
        return getExceptionText(msg, x, true);
    }

    /**
     * A null x gives only a fixed notice and drops msg. An InvocationTargetException is unwrapped
     * to its target so the real cause is reported. In detailed mode, msg "Load failed" with an
     * IOException "disk full" gives "Load failed (Exception java.io.IOException, disk full)".
     * Otherwise a coarse category is added for java.net, RMI and java.sql exceptions, and the
     * exception's own message is added only when msg is empty.
     */
    public static String getExceptionText(String msg, Throwable x,
            boolean detailed) {
        if (x == null) {
            return " (No exception informtion is available)";
        }

        StringBuffer msgBuf = new StringBuffer(500);
        if (msg != null) msgBuf.append(msg);

        if (x instanceof InvocationTargetException) {
            InvocationTargetException ix = (InvocationTargetException) x;
            if (ix.getTargetException() != null) {
                x = ix.getTargetException();
            }
        }

        if (detailed) {
            msgBuf.append(" (Exception ");
            msgBuf.append(x.getClass().getName());
            if (x.getMessage() != null && x.getMessage().length() != 0) {
                msgBuf.append(", ");
                msgBuf.append(x.getMessage());
            }
            msgBuf.append(')');
        } else if (x.getClass().getName().startsWith("java.net")
                || x instanceof ConnectException) {
            msgBuf.append(" (network failure)");
        } else if (x.getClass().getName().startsWith("java.rmi")) {
            msgBuf.append(" (server error)");
        } else if (x.getClass().getName().startsWith("java.sql")) {
            msgBuf.append(" (Database error)");
        } else if (msg == null || msg.length() == 0) {
            msgBuf.append(x.getMessage());
        }

        return msgBuf.toString();
    }

    public static final int getTraceLevel(Object obj) {

        return getTraceLevel(obj.getClass());

    }

    // get trace level by class name, falling back to enclosing package names
    public static final int getTraceLevel(Class cls) {
        // Without settings every class gets DEFAULT_CLASS_LEVEL of 255, so only the global cutoff
        // filters.
        if (!loadSettings) return DEFAULT_CLASS_LEVEL;
        String name = cls.getName();
        String value = null;

        // Needs mSettings loaded. It tries the class name, then each enclosing package, and the
        // first match wins. For example, for com.syveza.core.TraceMgr it tries
        // com.syveza.core.TraceMgr, then com.syveza.core, com.syveza, com.
        while (true) {
            value = (String) mSettings.get(name);
            if (value != null)
                break;
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex == -1)
                break;
            name = name.substring(0, dotIndex);
        }

        // A non-numeric level is traced and treated as if no setting had matched.
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception x) {
                trace("Invalid trace level " + value, x);
            }
        }

        return DEFAULT_CLASS_LEVEL;
    }

    public static void loadSettings() throws Exception {
        if (mSettings == null) {
            mSettings = new Properties();
            String fileName = Utilities.getConfFullPath(PROPERTIES_FILE_NAME);
            FileInputStream fis = new FileInputStream(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            try {
                mSettings.load(bis);
            } finally {
                bis.close();
                fis.close();
            }
        }
    }

    protected  synchronized static void  init() {
    	if (mInitialized)
    		return;
    	// Marked done before any work because init itself calls trace, which calls getCutoffLevel;
    	// without this the first trace would recurse back into init.
    	mInitialized = true;
        
        if (!loadSettings) return;
        
        try {
            loadSettings();
            // Each switch changes its default only for one exact value. console, enable and
            // printThreadId turn off only on "false", printDate turns on only on "true", and any
            // other text leaves the default.
            String value = (String) mSettings.get("com.syveza.core.TraceMgr.console");
            if (value != null && value.equalsIgnoreCase("false")) {
            	writeToConsole = false;
            }
            value = (String) mSettings.get("com.syveza.core.TraceMgr.level");
            if (value != null) {
                try {
                    // The value is trimmed first. A non-numeric value leaves the cutoff unchanged
                    // and prints the stack trace.
                    setCutoffLevel(Integer.parseInt(value.trim()));
                } catch (NumberFormatException x) {
                    x.printStackTrace();
                }
            }
            value = (String) mSettings.get("com.syveza.core.TraceMgr.enable");
            if (value != null && value.equalsIgnoreCase("false")) {
                mEnable = false;
            }
            value = (String) mSettings.get("com.syveza.core.TraceMgr.printDate");
            if (value != null && value.equalsIgnoreCase("true")) {
                mPrintDate = true;
            }
            value = (String) mSettings.get("com.syveza.core.TraceMgr.printThreadId");
            if (value != null && value.equalsIgnoreCase("false")) {
                mPrintThreadId = false;
            }
        } catch (Exception x) {
            trace(
                    "[TraceMgr] Warning: failed to load Trace Manager properties. Make sure com.syveza.home system property is set using -D switch for java",
                    x);
        }

        String value = null;

        try {
            // The log directory may contain ${name} parameters, filled from system properties. For
            // example, "${user.home}/logs" with user.home=/srv/app becomes /srv/app/logs, and the
            // log file name is then appended with the platform separator.
            value = (String) mSettings.get("com.syveza.core.TraceMgr.logdir");
            value = StringUtilities.replaceParameters(value, System.getProperties());
            // A writer set earlier through setFileWriter takes precedence. The file is opened in
            // append mode, so restarts add to the same log.
            if (writeToFile && getFileWriter() == null && value != null) {
                value += (File.separatorChar + getLogFileName());
                if (writeToConsole) System.out.println("[TraceMgr] Opening log file " + value);
                mFileWriter = new BufferedWriter(new FileWriter(value, true));
            }
            String fileName = Utilities.getConfFullPath(PROPERTIES_FILE_NAME);
    	    trace("Read TraceMgr properties from file " + fileName, 6);
            value = (String)mSettings.get("com.syveza.core.TraceMgr.dumpSystemInfo");
            // When dumpSystemInfo is "true", every system property is traced at the default level
            // after the log file is opened, so the dump also reaches the file.
            if (value != null && value.equalsIgnoreCase("true"))
            	dumpSystemInfo();
        } catch (SecurityException x) {
            trace("[TraceMgr] Warning: failed to open log file for writing "
                    + value, x);
        } catch (Exception x) {
            trace("[TraceMgr] Warning: failed to open log file for writing "
                    + value, x);
        }
    }
    
    public static void dumpSystemInfo(){
		Properties props = System.getProperties();
		trace("SYSTEM PROPERTIES:");
		 final Enumeration i = props.keys();
		 while (i.hasMoreElements()) {
			 final String key = (String) i.nextElement();
			 trace(key + " = " + props.getProperty(key));
		}
    }
    
    /**
     * Takes effect only before the log file is opened, since init reads the name once when it
     * creates the writer.
     */
    public static void setLogFileName(String fileName) {
        logFileName = fileName;
    }
    
    public static String getLogFileName() {
    	return logFileName; 
    }

    public static void setLoadSettings(boolean load) {
 		loadSettings = load;
 	}
    
    public static void setWriteToFile(boolean write) {
		writeToFile = write;
	}

	public static boolean getWriteToFile() {
		return writeToFile;
	}

    public static void setWriteToConsole(boolean write) {
        writeToConsole = write;
    }
    
    public static boolean getWriteToConsole() {
        return writeToConsole;
    }
}
