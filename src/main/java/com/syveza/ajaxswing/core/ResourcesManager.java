/*
 * Copies a classpath resource to basePath + name on disk, but only when that file does not exist
 * yet. The resource is looked up through the current ClientAgent's class loader first, then the
 * system class loader.
 */
package com.syveza.ajaxswing.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ResourcesManager {
	public static void registerResource(String clientName, String name, String basePath) {

		// The two strings are joined directly, so basePath needs its own trailing separator.
		String fileName = basePath + name;

		File f = new File(fileName);

		try {
			File parent = f.getParentFile();

			InputStream is = getSystemResourceAsStream(name);
			if (!f.exists() && is != null) {
				// A path with no parent makes parent null, and the resulting exception is rethrown
				// wrapped in a RuntimeException.
				if (parent.exists() || parent.mkdirs()) {
					if (f.createNewFile()) {
						FileOutputStream os = new FileOutputStream(f);
						int bytesRead = 0;
						byte[] buffer = new byte[256];
						while ((bytesRead = is.read(buffer)) > 0) {
							os.write(buffer, 0, bytesRead);
						}
						os.close();
						is.close();
					}
				}
			}
			if (is != null) is.close();

		} catch (Exception exc) {
			throw new RuntimeException("Error while extracted resource", exc);
		}

	}

	public static InputStream getSystemResourceAsStream(String resourceName) {
		try {
			// Any failure here, such as having no current agent, falls through to the system class
			// loader.
			InputStream resource = ClientAgent.getCurrentInstance().getClassLoader().getResourceAsStream(resourceName);
			if (resource != null) {
				return resource;
			}
		} catch (Exception ex) {
		}
		return ClassLoader.getSystemResourceAsStream(resourceName);
	}
}
