package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.io.File;
import java.io.Serializable;
import java.util.TimeZone;

/**
 Internal class to hold agent initialization data
*/

public class AgentInitData implements Serializable {
	/**
	 * The only constructor overwrites this default.
	 */
	public int    browserID      = BROWSER_UNKNOWN;
	public float  browserVersion = 0.0f;
	public boolean inProcess;
	public int     agentsCount;
	public String  submitURL;
	public String  serverURL;
	public String  servletContextPath;
	/**
	 * The <code>errorMessage</code> field holds the error message to be rendered
	 * in the client browser.
	 * 
	 * @see #setErrorMessage(String)
	 */
	protected String errorMessage;

	/**
	 * The <code>errorMessageTitle</code> setting specifies a title of the error dialog.
	 * 
	 * @see #setErrorMessageTitle(String)
	 */
	protected String errorMessageTitle;

	/**
	 * The <code>errorMessageAutoRefreshText</code> setting specifies a message displayed
	 * in the error dialog.
	 * 
	 * @see #setErrorMessageAutoRefreshText(String)
	 */
	protected String errorMessageAutoRefreshText;

	/**
	 * The <code>errorRefreshTime</code> setting holds the error message refresh time.
	 * 
	 * @see #setErrorRefreshTime(int)
	 */
	protected int errorRefreshTime;

	public  String webappRealPath;
	public  String tempDirPath;
	public  String locale;
	public int clientWidth;
	public int clientHeight;
	public int clientId;
	public int gmtOffest;
	public boolean gmtHasDaylight;
	public TimeZone gmtTimeZone;
	// ==========  Browser Identification Constants ==========
	public static final int BROWSER_UNKNOWN     = 0;
	public static final int BROWSER_NS          = 1;
	public static final int BROWSER_IE          = 2;
	public static final int BROWSER_OPERA       = 3;
	public static final int BROWSER_SAFARI       = 4;
	public static final int BROWSER_CHROME       = 5;

	/**
	 * Return a browser name specified in the <code>browserId</code>
	 * @see #BROWSER_CHROME
	 * @see #BROWSER_IE
	 * @see #BROWSER_NS
	 * @see #BROWSER_UNKNOWN
	 * @param browserId
	 * @return a string with browser's name 
	 */
	public static String getBrowserName(int browserId) {
		// Any id outside 1..5, including BROWSER_UNKNOWN and negatives, yields "Unknown".
		if (browserId == BROWSER_NS) return "Mozilla";
		if (browserId == BROWSER_IE) return "Internet Explorer";
		if (browserId == BROWSER_OPERA) return "Opera";
		if (browserId == BROWSER_SAFARI) return "Safari";
		if (browserId == BROWSER_CHROME) return "Google Chrome"; 
		return "Unknown";
	}

	/**
	 * @return Returns the browserID.
	 */
	public int getBrowserID() {
		return browserID;
	}
	/**
	 * @param browserID The browserID to set.
	 */
	public void setBrowserID(int browserID) {
		this.browserID = browserID;
	}
	/**
	 * @return Returns the browserVersion.
	 */
	public float getBrowserVersion() {
		return browserVersion;
	}
	/**
	 * @param browserVersion The browserVersion to set.
	 */
	public void setBrowserVersion(float browserVersion) {
		this.browserVersion = browserVersion;
	}
	/**
	 * @return Returns the inProcess.
	 */
	public boolean isInProcess() {
		return inProcess;
	}
	/**
	 * @param inProcess The inProcess to set.
	 */
	public void setInProcess(boolean inProcess) {
		this.inProcess = inProcess;
	}
	
	/**
	 * @return Returns the agentsCount.
	 */
	public int getAgentsCount() {
		return agentsCount;
	}
	/**
	 * @param agentsCount The agentsCount to set.
	 */
	public void setAgentsCount(int agentsCount) {
		this.agentsCount = agentsCount;
	}
	/**
	 * @return Returns the submitURL.
	 */
	public String getSubmitURL() {
		return submitURL;
	}
	/**
	 * @param submitURL The submitURL to set.
	 */
	public void setSubmitURL(String submitURL) {
		this.submitURL = submitURL;
	}
	/**
	 * @return Returns the serverURL.
	 */
	public String getServerURL() {
		return serverURL;
	}
	/**
	 * @param serverURL The serverURL to set.
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	/**
	 * @return Returns the servletContextPath.
	 */
	public String getServletContextPath() {
		return servletContextPath;
	}
	/**
	 * @param servletContextPath The servletContextPath to set.
	 */
	public void setServletContextPath(String servletContextPath) {
		this.servletContextPath = servletContextPath;
	}

	
	public int getClientWidth() {
		return clientWidth;
	}
	public void setClientWidth(int clientWidth) {
		this.clientWidth = clientWidth;
	}
	public int getClientHeight() {
		return clientHeight;
	}
	public void setClientHeight(int clientHeightt) {
		this.clientHeight = clientHeightt;
	}
	public int getClientId() {
		return clientId;
	}
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
	public String getWebappRealPath() {
		return webappRealPath;
	}
	
	/**
	 * This overrides the path derived in setWebappRealPath; whichever setter runs last wins.
	 */
	public void setTempDirPath(String tempDirPath) {
		this.tempDirPath = tempDirPath;
	}

	// ==========  Constructors and Initializers ==========
	public AgentInitData(int browserID, float browserVersion, boolean inProcess, 
		int agentsCount) {
		// All other fields keep their defaults (null, 0, false) until their setters run.
		this.browserID = browserID;
		this.browserVersion = browserVersion;
		this.inProcess = inProcess;
		this.agentsCount = agentsCount;
	}
	/**
	 * Set the URLs.
	 */
	public void setURLs(String submitURL, String serverURL) {
		this.submitURL = submitURL;
		this.serverURL = serverURL;
		// The message is built only at trace level 5 or above, so lower levels skip the string
		// concatenation.
		if(TraceMgr.getCutoffLevel() >= 5)
			TraceMgr.trace(this, "submitURL = " + submitURL + ", serverURL = " + serverURL);
	}
	
	/**
	 * Set the error message that will be rendered in the client browser. 
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Returns current error message string.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Sets a string for a title of the error dialog. 
	 */
	public void setErrorMessageTitle(String errorMessage) {
		this.errorMessageTitle = errorMessage;
	}
	
	/**
	 * Returns current error message title.
	 */
	public String getErrorMessageTitle() {
		return this.errorMessageTitle;
	}

	/**
	 * Sets a string for a message displayed in the error dialog. 
	 */
	public void setErrorMessageAutoRefreshText(String errorMessage) {
		this.errorMessageAutoRefreshText = errorMessage;
	}
	
	/**
	 * Returns current error message auto refresh text.
	 */
	public String getErrorMessageAutoRefreshText() {
		return this.errorMessageAutoRefreshText;
	}
	
	/**
	 * Sets web-application real path and derives the temporary folder path from it
	 */
	public void setWebappRealPath(String webAppRealPath){
		this.webappRealPath = webAppRealPath;
		
		// The result always ends with a separator, e.g. "/srv/app" becomes "/srv/app/temp/" on
		// Unix, so file names can be appended directly. A null path becomes "null/temp/". The
		// directory itself is not created here.
		StringBuffer fileName = new StringBuffer();
		fileName.append(webAppRealPath);
		fileName.append(File.separatorChar);
		fileName.append("temp");
		fileName.append(File.separatorChar);
		this.tempDirPath = fileName.toString();
	}
	
	/**
	 * Returns temporary folder path
	 * @return the tempDirPath
	 */
	public String getTempDirPath() {
		return tempDirPath;
	}

	/**
	 * Returns error refresh time
	 * @see #errorRefreshTime
	 * 
	 * @return the errorRefreshTime
	 */
	public int getErrorRefreshTime() {
		return errorRefreshTime;
	}

	/**
	 * Sets error refresh time
	 * @see #errorRefreshTime
	 * 
	 * @param errorRefreshTime the errorRefreshTime to set
	 */
	public void setErrorRefreshTime(int errorRefreshTime) {
		// It stays 0 until this setter is called.
		this.errorRefreshTime = errorRefreshTime;
	}

	/**
	 * Sets locale of the agent
	 * @param locale
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	/**
	 * Returns locale of the agent
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

}
