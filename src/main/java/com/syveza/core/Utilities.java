/*
 * Resolves file paths against a root directory and runs external commands, copying their output to
 * the console. The root comes from the system property named by SYVEZA_ROOT, or from setRootDir.
 * It is cached in shared static state that every path method reads through getRootDir. When no
 * root is known, paths stay relative to the working directory. The execProcess overloads start a
 * process and hand it to execProcessImpl, where a background thread copies the process's stdout
 * and stderr to System.out.
 */
package com.syveza.core;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class Utilities 
{
  /**
   * Name of the system property read for the root directory.
   */
  public static final String SYVEZA_ROOT = "com.syveza.home";
  /**
   * Cached root; null means no root has been resolved yet.
   */
  private static String rootDir = null;
  
  private Utilities()
  {
  }

  public static String getRootDir() 
  {
    // The property is read only while the cache is null, so once a value is cached, later property
    // changes are ignored; an unset property is looked up again on each call.
    if (rootDir == null)  rootDir = System.getProperty(SYVEZA_ROOT);
    return rootDir;
  }

  public static String getConfDir() 
  {
    String lRoot = getRootDir();
    // No root gives "conf"; a root of "/opt/s" gives "/opt/s/conf" where the separator is '/'.
    if (lRoot == null)  return "conf";
    
    return lRoot + File.separatorChar + "conf";
  }

  public static String getFullPath(String fileName)
  {
    String lRoot = getRootDir();
    // Without a root the name is returned unchanged.
    if (lRoot == null)  return fileName;
    lRoot += File.separatorChar; 
    lRoot += fileName; return lRoot;
  }

  public static String getConfFullPath(String fileName)
  {
    // With no root, "a.xml" becomes "conf/a.xml" where the separator is '/'.
    return getConfDir() + File.separatorChar + fileName;
  }
  
  public static void setRootDir(String dir) {    
    // Passing null makes the next getRootDir read the system property again.
    rootDir = dir;
  }
  
  public static void execProcess(String[] cmdParams, boolean wait) throws Exception 
  {
    TraceMgr.trace(Utilities.class, "execProcess, executing: "+Arrays.toString(cmdParams), 4);
    // Each array element is passed as one argument, so spaces inside an element are kept.
    Process process = Runtime.getRuntime().exec(cmdParams);

    TraceMgr.trace(Utilities.class, "execProcess, command executed: "+Arrays.toString(cmdParams), 4);
    execProcessImpl(process, wait);
  }

  public static void execProcess(String cmdLine, boolean wait) throws Exception 
  {
    TraceMgr.trace(Utilities.class, "execProcess, executing: "+cmdLine, 4);
    // Runtime.exec splits this string on whitespace, so an argument cannot contain a space.
    Process process = Runtime.getRuntime().exec(cmdLine);

    TraceMgr.trace(Utilities.class, "execProcess, command executed: "+cmdLine, 4);
    execProcessImpl(process, wait);
  }

  /**
   * Returns right after starting the copy thread when wait is false; the thread keeps printing
   * while the process runs.
   */
  public static void execProcessImpl(final Process process, boolean wait) throws Exception 
  {
    final InputStream iStream = process.getInputStream();            
    final InputStream eStream = process.getErrorStream();

    // copies the process output to the console until the process exits
    Thread aT = new Thread() 
    {
      public void run() 
      {
        try 
        {
          while (true) 
          {
            try 
            {
              // Throwing while the process runs or output is left drives the copy branch below, so
              // what the process wrote just before exiting is still printed.
              if (process.isAlive() || iStream.available()>0 || eStream.available()>0) throw new IllegalThreadStateException();
              break;
            } catch (Exception x) 
            {
              while (iStream.available()>0) 
              {
                int ch = iStream.read();
                // read returns -1 at end of stream, which ends this inner loop.
                if (ch==-1) break;
                System.out.print((char)ch);
              }

              while (eStream.available()>0) 
              {
                int ch = eStream.read();
                if (ch==-1) break;
                System.out.print((char)ch);
              }
              // Output is polled once a second.
              Thread.sleep(1000);
            }
          }
          // the process has ended and its output is read: its pipes are closed
          iStream.close();
          eStream.close();
          process.getOutputStream().close();
        }catch (Exception x) 
        {
        }
        // Printed even when copying stopped with an exception, since the catch above ignores it.
        System.out.println("Finished reading output");
      }
    };
    aT.start();            
    

    if (wait) {
      TraceMgr.trace(Utilities.class, "execProcess, waiting for the process...");
      // Waits only for the process, not the copy thread, so output may still print after this
      // returns.
      process.waitFor();
    }
    TraceMgr.trace(Utilities.class, "execProcess, Success");
  }
  
  
  public static Exception wrapThrowable(Throwable x)
  {
    // Exceptions pass through unchanged; other throwables, such as Errors, are wrapped in a
    // RuntimeException.
    if (x instanceof Exception) return (Exception)x;          
    return new RuntimeException(x);
  }
}
