package com.syveza.ajaxswing.router;

import com.syveza.ajaxswing.core.AgentInitData;
import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentFactory;
import com.syveza.ajaxswing.core.ClientAgentImpl;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.HttpResponseData;
import com.syveza.ajaxswing.servlet.AjaxSwingServlet;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.ajaxswing.servlet.AppDescImpl;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.Part;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The router: serves every application configured in conf/ at /&lt;appName&gt;, with one client
 * agent per browser session and application. The first request of a session starts the agent and
 * answers with its page; later requests (the page's form posts, pings, __Download) go to it.
 */
public class RouterServlet extends HttpServlet implements AjaxSwingServlet {

	/**
	 * Guarded by synchronizing on appDescs itself.
	 */
	protected HashMap appDescs = new HashMap(); // lower-case application name -> AppDesc
	/**
	 * Client ids start at 1 and are unique within this process. They name each client's temporary
	 * directory.
	 */
	protected AtomicInteger clientIds = new AtomicInteger();

	public void init() throws ServletException {
		try {
			AjaxSwingPropertiesManager.init(Utilities.getConfDir());
			AppDesc.initLicense();
			ClientAgentFactory.init(this);
		} catch (Exception x) {
			throw new ServletException(x);
		}
	}

	public ClientAgent createClientAgent(String appName) throws Exception {
		return new ClientAgentImpl(appName, appName);
	}

	/** Ends every session's agent, the session managers and the agent factory. */
	public void destroy() {
		synchronized (appDescs) {
			for (Iterator i = appDescs.values().iterator(); i.hasNext();) {
				AppDesc appDesc = (AppDesc) i.next();
				// Iterates over a copy of the session keys, so changes to agents during
				// sessionExpired cannot disturb the loop.
				for (Iterator s = new ArrayList(appDesc.agents.keySet()).iterator(); s.hasNext();)
					appDesc.sessionExpired(s.next());
				appDesc.getSessionManager().shutdown();
				appDesc.getSessionManager().interrupt();
			}
			appDescs.clear();
		}
		// The factory may not exist, for instance when init failed.
		if (ClientAgentFactory.getInstance() != null)
			ClientAgentFactory.getInstance().shutdown();
		// no agent is left to keep from exiting: System.exit ends the JVM again
		AjaxSwingSecurityManager.setCheckExit(false);
	}

	/**
	 * Returns the application's descriptor, created on its first request, or null when conf/ has
	 * no such application. Past AppDesc.APPS_LIMIT applications it throws the edition's message.
	 */
	public AppDesc getAppDesc(String appName) throws Exception {
		// Names are case-insensitive: /MyApp and /myapp share one descriptor. "default" holds
		// shared settings and is never served.
		String name = appName.toLowerCase();
		if (name.equals("default") || !AjaxSwingPropertiesManager.getInstance().getPropertiesMap().containsKey(name))
			return null;
		synchronized (appDescs) {
			AppDesc appDesc = (AppDesc) appDescs.get(name);
			if (appDesc == null) {
				// Descriptors are removed only in destroy, so the limit counts every application
				// requested since start.
				if (appDescs.size() >= AppDesc.APPS_LIMIT)
					throw new AjaxSwingException(AjaxSwingSecurityManager.MAX_APP_TEXT, false);
				appDesc = new AppDescImpl(name);
				appDescs.put(name, appDesc);
			}
			return appDesc;
		}
	}

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		// For example, "/myapp/x" gives "myapp". An empty path or "/" gives "", which is answered
		// with 404.
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		String appName = path.replaceFirst("^/", "").split("/")[0];
		String submitURL = req.getContextPath() + "/" + appName;
		AppDesc appDesc;
		try {
			appDesc = appName.length() == 0 ? null : getAppDesc(appName);
		} catch (Exception x) {
			writeMessage(resp, x);
			return;
		}
		if (appDesc == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No application " + appName + " is configured");
			return;
		}
		HttpSession session = req.getSession(true);
		String key = session.getId();
		// Locking on the interned session id runs one session's requests one at a time, including
		// agent start and first render. Different sessions proceed in parallel.
		synchronized (key.intern()) {
			ClientAgentRemote agent;
			synchronized (appDesc) {
				agent = appDesc.getAgent(key);
			}
			String download = req.getParameter("__Download");
			if (download != null) {
				// A download is answered before any request data is built. It neither advances the
				// request id nor counts as activity.
				sendDownload(resp, agent, (String) session.getAttribute("ajaxswing.tempDir." + appDesc.getAppName()), download);
				return;
			}
			try {
				HttpRequestData data = createRequestData(req, session, appDesc.getAppName(), agent == null);
				HttpResponseData response;
				if (agent == null && data.isActionPing()) {
					// the page outlived its agent: it refreshes and so starts a new one
					response = new HttpResponseData(HttpResponseData.STATUS_OK);
					response.setHtmlPage("update");
				} else if (agent == null) {
					agent = startAgent(req, session, appDesc, data, submitURL);
					response = agent.renderWindows(data);
				} else {
					response = agent.processHttpRequest(data);
				}
				appDesc.getSessionManager().actionPerformed(key); // idle from the last answer on
				writeResponse(resp, response, appDesc, session, submitURL);
			} catch (Throwable x) {
				writeMessage(resp, x);
			}
		}
	}

	protected HttpRequestData createRequestData(HttpServletRequest req, HttpSession session, String appName, boolean newSession) throws Exception {
		HttpRequestData data = new HttpRequestData();
		HashMap params = new HashMap();
		// multipart text parts are parameters too (the servlet's multipart configuration), file parts are below
		for (Iterator i = req.getParameterMap().entrySet().iterator(); i.hasNext();) {
			Map.Entry param = (Map.Entry) i.next();
			// Only the first value of a repeated parameter is kept.
			params.put(param.getKey(), ((String[]) param.getValue())[0]);
		}
		// an uploaded file is stored in the session's temporary directory, its parameter is the file's path
		String tempDir = (String) session.getAttribute("ajaxswing.tempDir." + appName);
		// A null content type becomes "null", which is not multipart. Files are stored only once
		// the session's agent has created its temporary directory. Empty file fields are skipped.
		if (tempDir != null && String.valueOf(req.getContentType()).startsWith("multipart/"))
			for (Part part : req.getParts())
				if (part.getSubmittedFileName() != null && part.getSize() > 0) {
					// getName keeps only the last segment of the submitted name, so the file lands
					// directly in tempDir. A later upload with the same name overwrites the
					// earlier one.
					File file = new File(tempDir, new File(part.getSubmittedFileName()).getName()).getAbsoluteFile();
					part.write(file.getPath());
					params.put(part.getName(), file.getPath());
				}
		data.setParams(params);
		HashMap<String, String> headers = new HashMap<String, String>();
		for (Enumeration names = req.getHeaderNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// Header names are lower-cased and only the first value of each is kept.
			headers.put(name.toLowerCase(), req.getHeader(name));
		}
		data.setHeaders(headers);
		data.setAction(params.get("__Action") == null ? "" : (String) params.get("__Action"));
		data.setHasClientChanges("true".equals(params.get("__ClientChanges")));
		data.setNewSession(newSession);
		data.setAppName(appName);
		// Request ids count per session from 1, so a session's third request gets 3.
		Long requestId = (Long) session.getAttribute("ajaxswing.requestId");
		data.setRequestId(requestId == null ? 1 : requestId.longValue() + 1);
		session.setAttribute("ajaxswing.requestId", Long.valueOf(data.getRequestId()));
		return data;
	}

	/**
	 * Creates the session's agent in this process or in an agent JVM, registers it with the
	 * application (which refuses clients past the edition's limit), initializes it and runs the
	 * program. An agent that is refused or fails is shut down.
	 */
	protected ClientAgentRemote startAgent(HttpServletRequest req, HttpSession session, AppDesc appDesc, HttpRequestData data, String submitURL) throws Exception {
		String appName = appDesc.getAppName();
		String language = req.getHeader("Accept-Language");
		// For example, "de-DE,de;q=0.9" gives "de-DE". A missing header gives a null locale.
		String locale = language == null ? null : language.split("[,;]")[0].trim();
		ClientAgentRemote agent = appDesc.isInProcess() ? createClientAgent(appName) : ClientAgentFactory.getInstance().createNewAgent(appName, locale);
		try {
			// A missing header becomes "null", which matches no browser mark and so yields an
			// unknown browser.
			String userAgent = String.valueOf(req.getHeader("User-Agent"));
			AgentInitData initData;
			// The count is read and the agent added under one lock, so two sessions starting
			// together never see the same count.
			synchronized (appDesc) {
				initData = createInitData(userAgent, appDesc.isInProcess(), appDesc.getAgentsCount());
				appDesc.addAgent(session.getId(), agent);
			}
			initData.setURLs(submitURL, req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath() + "/");
			initData.setServletContextPath(req.getContextPath());
			initData.setClientId(clientIds.incrementAndGet());
			// 1024x768 is used until the page's size() reports the browser's real size through a
			// resize action.
			initData.setClientWidth(1024);
			initData.setClientHeight(768);
			// One directory per client, e.g. <ajaxswing.home>/temp/7/, with a trailing separator.
			String tempDir = System.getProperty("ajaxswing.home") + File.separator + "temp" + File.separator + initData.getClientId() + File.separator;
			new File(tempDir).mkdirs();
			initData.setTempDirPath(tempDir);
			session.setAttribute("ajaxswing.tempDir." + appName, tempDir);
			TimeZone timeZone = TimeZone.getDefault();
			initData.gmtTimeZone = timeZone;
			// The offset in milliseconds at this instant, daylight saving included when it is in
			// effect.
			initData.gmtOffest = timeZone.getOffset(System.currentTimeMillis());
			initData.gmtHasDaylight = timeZone.useDaylightTime();
			initData.setLocale(locale);
			agent.init(initData, data);
			agent.runApp(true);
			return agent;
		} catch (Exception x) {
			// Deregistered first, so the session's next request starts a new agent.
			synchronized (appDesc) {
				appDesc.removeAgent(session.getId());
			}
			ClientAgentFactory.getInstance().shutdownAgent(agent, appName);
			throw x;
		}
	}

	/**
	 * Order matters. Opera's User-Agent also contains "Chrome/", and others contain "Version/".
	 * For example, "... Chrome/120.0 ... OPR/106.0" gives Opera 106.0.
	 */
	protected static final String[] BROWSER_MARKS = {"OPR/", "Opera/", "Chrome/", "Firefox/", "MSIE ", "Version/"};
	protected static final int[] BROWSER_IDS = {AgentInitData.BROWSER_OPERA, AgentInitData.BROWSER_OPERA, AgentInitData.BROWSER_CHROME,
			AgentInitData.BROWSER_NS, AgentInitData.BROWSER_IE, AgentInitData.BROWSER_SAFARI};

	/** Browser and version from the User-Agent header, e.g. Chrome 120.0 from "... Chrome/120.0.6099.71 ...". */
	protected static AgentInitData createInitData(String userAgent, boolean inProcess, int agentsCount) {
		for (int i = 0; i < BROWSER_MARKS.length; i++) {
			// Takes the major version and at most one minor part: "120.0.6099.71" gives 120.0.
			Matcher version = Pattern.compile(Pattern.quote(BROWSER_MARKS[i]) + "(\\d+(\\.\\d+)?)").matcher(userAgent);
			if (version.find())
				return new AgentInitData(BROWSER_IDS[i], Float.parseFloat(version.group(1)), inProcess, agentsCount);
		}
		return new AgentInitData(AgentInitData.BROWSER_UNKNOWN, 0.0f, inProcess, agentsCount);
	}

	/**
	 * The program's exit ends the session: its agent is shut down and the browser goes to the
	 * exit page.
	 */
	protected void writeResponse(HttpServletResponse resp, HttpResponseData response, AppDesc appDesc, HttpSession session, String submitURL) throws IOException {
		if (response.getStatus() == HttpResponseData.STATUS_EXIT) {
			// The agent is ended before the session is invalidated. The redirect URL is used when
			// the response has one.
			appDesc.sessionExpired(session.getId());
			session.invalidate();
			if (response.getRedirectURL() == null)
				writePage(resp, "Application ended", "The application has ended. <a href=\"" + StringUtilities.escapeHtml(submitURL) + "\">Start it again</a>");
			else
				resp.sendRedirect(response.getRedirectURL());
		} else if (response.getStatus() == HttpResponseData.STATUS_ERROR) {
			writePage(resp, "Error", response.getErrorMessage());
		} else if (response.getRedirectURL() != null) {
			resp.sendRedirect(response.getRedirectURL());
		} else {
			resp.setContentType("text/html; charset=UTF-8");
			// The page mirrors the agent's current state, so the browser must not store it.
			resp.setHeader("Cache-Control", "no-store");
			// Null page bytes give an empty 200 response.
			if (response.getHtmlPageBytes() != null)
				resp.getOutputStream().write(response.getHtmlPageBytes());
		}
	}

	/** The message may hold HTML, as the edition's limit messages do. */
	protected void writeMessage(HttpServletResponse resp, Throwable x) throws IOException {
		// An AjaxSwingException that asks for no stack trace is logged as a single message at
		// level 3.
		if (!(x instanceof AjaxSwingException) || ((AjaxSwingException) x).traceStack())
			TraceMgr.trace(this, "Request failed", x);
		else
			TraceMgr.trace(this, "Request refused: " + x.getMessage(), 3);
		writePage(resp, "Error", x.getMessage() != null ? x.getMessage() : x.toString());
	}

	protected void writePage(HttpServletResponse resp, String title, String message) throws IOException {
		// The title and message are written as given, including any HTML.
		resp.setContentType("text/html; charset=UTF-8");
		resp.getWriter().write("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h3>"
				+ title + "</h3>\n<p>" + message + "</p></body></html>\n");
	}

	/** Sends a file of the session's temporary directory that the agent allows to download. */
	protected void sendDownload(HttpServletResponse resp, ClientAgentRemote agent, String tempDir, String name) throws IOException {
		// A download needs a started agent and its temporary directory. Without either the answer
		// is 404.
		if (agent == null || tempDir == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else if (!agent.isDownloadAllowed(name)) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
		} else if (!new File(tempDir, name).isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else {
			// The content type comes from the file name, with application/octet-stream as the
			// fallback.
			String type = getServletContext().getMimeType(name);
			resp.setContentType(type != null ? type : "application/octet-stream");
			Files.copy(new File(tempDir, name).toPath(), resp.getOutputStream());
		}
	}
}
