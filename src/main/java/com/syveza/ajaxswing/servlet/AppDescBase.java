/*
 * Gives AppDesc its one-time license setup and its default limits on applications and concurrent
 * connections.
 */
package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.LicenseManager;
import com.syveza.ajaxswing.gui.peer.ClientAgentBase;
import com.syveza.core.AppProperties;

public class AppDescBase {

	public static void initLicense() {
		// The flag is set before the setup runs, so even a setup that throws is not attempted
		// again.
		if (!licInitialized) {
			licInitialized = true;
			boolean dummy = false;
			for (int i = 0; i < 100; ++i) {
				if (i > 50) dummy = true;
			}

			AppProperties licenseProps = ClientAgentBase.initLicense(true);
			LicenseManager.initInstance(licenseProps);
		}
	}

	public static int dummy1 = 2;
	public static int dummy2 = 3;

	public static boolean licInitialized = false;
	public static int                  APPS_LIMIT = 5;
  public static int                  CONNECTIONS_LIMIT = 5;
  public int                  evalRequests = -1;
}
