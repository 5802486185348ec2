package com.syveza.ajaxswing.router;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import jakarta.servlet.MultipartConfigElement;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

/**
 * Starts the router on an embedded Jetty: every application in conf/ is served at
 * http://localhost:&lt;port&gt;/&lt;appName&gt;. The port is the first argument, else
 * router.port of conf/default.properties (8080). Stopping the server (or the JVM) stops the
 * agents.
 */
public class Router {

	protected Server server;
	protected RouterServlet servlet = new RouterServlet();

	public Router(int port) {
		server = new Server(port);
		// Sessions are enabled because RouterServlet keys each agent by its HttpSession id.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = new ServletHolder(servlet);
		holder.setInitOrder(0); // initialized, and applications preloaded, when the server starts
		// An empty location and no size limits. This configuration is needed for getParts() and
		// for the multipart text fields to appear as parameters.
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(""));
		// Every path reaches the servlet, which reads the first path segment as the application
		// name.
		context.addServlet(holder, "/*");
		server.setHandler(context);
		// At JVM shutdown the server is stopped, so the servlet's destroy ends the agents.
		server.setStopAtShutdown(true);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: AjaxSwingPropertiesManager.getInstance().getAppProperties("default").getIntProperty("router.port", 8080);
		Router router = new Router(port);
		try {
			router.server.start();
		} catch (Exception x) {
			// the threads and ports a failed start left behind would keep the JVM up serving nothing
			x.printStackTrace();
			router.server.stop();
			// Turned off so that the following System.exit is allowed to end the JVM.
			AjaxSwingSecurityManager.setCheckExit(false);
			System.exit(1);
		}
		TraceMgr.trace(Router.class, "Serving the applications in " + Utilities.getConfDir() + " at http://localhost:" + port + "/<application>", 3);
		// Keeps main alive until the server stops.
		router.server.join();
	}
}
