/*
 * Builds patched copies of selected JDK classes. For each class it reads a replacement class from
 * lib/boot/asboot.jar under the root directory and loads the running JDK's own class with ASM. It
 * then swaps the named methods in the JDK class for the replacement's methods and writes the
 * result as a .class file into the lib/boot directory tree. The root comes from the
 * com.syveza.home system property, and main needs the JDK version from VersionHelper to choose
 * which Component methods are swapped.
 */
package com.syveza.core;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class ClassPatcher {
	public static String rootDir = System.getProperty("com.syveza.home");
	
	public static void main(String [] args) throws Exception {
		VersionHelper.init(false);
		VersionHelper.checkJdkVersion();
		
		// On a 1.5 JDK, isRequestFocusAccepted is left out of the Component patch; every other
		// version swaps all three methods.
		if (VersionHelper.CURRENT_JDK_VERSION.startsWith("1.5"))
			patchClass("java.awt.Component", new String[]{"getTreeLock",  "getFont" });
		else
			patchClass("java.awt.Component", new String[]{"getTreeLock",  "getFont", "isRequestFocusAccepted" });
		patchClass("javax.swing.JComponent", new String[]{"paint",  "paintChildren" });
		patchClass("javax.swing.UIManager",  new String[]{"setLookAndFeel"          });
		patchClass("java.awt.GraphicsEnvironment", new String[]{"isHeadless", "checkHeadless" });
		patchClass("java.awt.AWTEvent",      new String[]{"setSource"                });
		// An empty method list copies the JDK class unchanged into lib/boot when asboot.jar has an
		// entry for it, and does nothing when it has none.
		patchClass("java.awt.AWTEvent$1",      new String[]{  });
		patchClass("java.awt.AWTEvent$2",      new String[]{  });
		
	}
	
	private static void patchClass(String className, String[] methodNames) throws Exception {
		
	    String zipFileName = rootDir + "/lib/boot/asboot.jar";
	    ZipFile zipFile = new ZipFile(zipFileName);
	    
	    InputStream inputStream = getPatchInputStream(className, zipFile);
	    if ( inputStream == null && methodNames.length==0 ) { zipFile.close(); return; }
	    
	    ClassNode patchClass = new ClassNode();
	    ClassReader patchReader = new ClassReader(inputStream);
	    // ClassReader reads the whole stream into memory in its constructor, so the zip can be
	    // closed right after it.
	    zipFile.close();
	    patchReader.accept(patchClass, 0);
	    
	    ClassNode targetClass = new ClassNode();
	    // Reading by class name loads the bytes as a resource of the running JVM, so the target is
	    // the JDK that runs this tool.
	    ClassReader reader = new ClassReader(className);
	    reader.accept(targetClass, 0);
	
	    for (int i = 0; i < methodNames.length; i++) {
	        patchMethods(patchClass, targetClass, methodNames[i]);
	    }
	
	    // Passing the reader lets ASM copy the original constant pool into the output. With flags
	    // 0 nothing is recomputed, so stack sizes and frames are written as they stand in each
	    // swapped method.
	    ClassWriter writer = new ClassWriter(reader, 0);
	    targetClass.accept(writer);
	
	    writePatchedClass(zipFileName, className, writer);
	}
	
	private static InputStream getPatchInputStream(String className, ZipFile patchZipFile) throws IOException {
	    String patchEntryName = className.replace('.', '/') + ".class";
	    ZipEntry patchEntry = patchZipFile.getEntry(patchEntryName);
	    
	    if (patchEntry == null) return null;
	    
	    return patchZipFile.getInputStream(patchEntry);
	}
	
	/**
	 * Replaces the target method in place, keeping method order. Both classes must contain a
	 * method of that name, or findMethodIndex throws.
	 */
	private static void patchMethods(ClassNode patchClass, ClassNode targetClass, String methodName) {
	    int patchMethodIndex = findMethodIndex(patchClass, methodName);
	    int targetMethodIndex = findMethodIndex(targetClass, methodName);
	
	    MethodNode patchMethod = patchClass.methods.get(patchMethodIndex);
	    targetClass.methods.set(targetMethodIndex, patchMethod);
	}
	
	/**
	 * Matches on name only and ignores the descriptor, so among overloads the first one in
	 * declaration order is found.
	 */
	private static int findMethodIndex(ClassNode classNode, String methodName) {
	    for (int i = 0; i < classNode.methods.size(); i++) {
	        MethodNode method = classNode.methods.get(i);
	        
	        if (methodName.equals(method.name)) {
	            return i;
	        }
	    }
	
	    throw new IllegalArgumentException("Class " + classNode.name + " does not have method " + methodName);
	}
	
	private static String getSimpleClassName(String className) {
	    int lastDot = className.lastIndexOf('.');
	    if (lastDot != -1) {
	        className = className.substring(lastDot + 1);
	    }
	    return className;
	}
	
	private static void writePatchedClass(String zipFileName, String className, ClassWriter writer) throws Exception {
		// Each package part becomes a subdirectory, so java.awt.AWTEvent$1 is written to
		// lib/boot/java/awt/AWTEvent$1.class.
		String [] dirs = className.split("\\.");
		
		File bootDir = new File(rootDir + "/lib/boot");
		File dir = bootDir;
		for ( int i=0; i < dirs.length-1; i++ ){
			dir = new File(dir, dirs[i]);
			if ( !dir.exists() && !dir.mkdir() )				
				throw new RuntimeException("Failed to create subdirectory " + dir);
		}
	    String simpleClassName = getSimpleClassName(className);
	    File classFile = new File(dir, simpleClassName + ".class");
	    System.out.println("Writing patched file to " + classFile.getAbsolutePath());
	    byte[] bytes = writer.toByteArray();
		FileOutputStream fileWriter = new FileOutputStream(classFile);
	    fileWriter.write(bytes);
	    fileWriter.close();
	}
}
