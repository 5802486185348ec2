package com.syveza.ajaxswing.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data structure that is used to deliver http request parameters from the Router to the App Server.
 */
public class HttpRequestData implements Serializable{
    /** An action that is sent as a parameter instead of a normal http submit */
    protected String action = "";
    /** Error message to pass along with the request */
    protected String errorMessage;

    /** Request identifier */
    protected long requestId;

    /** An extra parameter that we may need in special cases.
     * This is usually an unparsed original request.*/
    protected Object httpRequest;

    /** The request parameter map */
    protected HashMap params;

    /**
     * The request headers
     */
    protected Map<String, String> headers;

    /** Tells the client agent that it is a first request from this client. */
    protected boolean newSession;

    /** This is the name of the application, stored in lower case */
    protected String appName;

    /** Instructs client agent to disable AjaxSwing and fall back to a regular http submit mode */
    protected boolean disableAjax;
    /** Set to true if the browser has any significant changes in the state of the controls */
    protected boolean hasClientChanges;    

    protected boolean reloadPage;

	/** Name of the Accept-Language header from HTTP request. */
	public static final String ACCEPT_LANGUAGE_HEADER = "accept-language";

	public boolean isReloadPage() {
		return reloadPage;
	}
	public void setReloadPage(boolean reloadPage) {
		this.reloadPage = reloadPage;
	}
	/**
	 * Stored as given, with no copy. isFastSubmit reads this map, so it must be set before that
	 * call.
	 */
	public void setParams(HashMap params) {
        this.params = params;
    }

    public HashMap getParams() {
        return params;
    }    

    public long getRequestId(){
        return this.requestId;
    }
    public void setRequestId(long id){
        this.requestId = id;
    }
    public boolean isNewSession() {
        return newSession;
    }
    public void setNewSession(boolean newSession) {
        this.newSession = newSession;
    }

    public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        // Always stored in lower case. A null name throws NullPointerException here.
        this.appName = appName.toLowerCase();
    }    
    
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }

    public boolean isFastSubmit(){
        // Only the presence of a non-null value counts; any value, even empty, marks a fast
        // submit. Throws NullPointerException if params were never set.
        return getParams().get("__FastSubmit") != null;
    }

    public boolean isActionPing(){
        // Case-insensitive, and a null action gives false.
        return "ping".equalsIgnoreCase(getAction());
    }
    public boolean isActionRefresh(){
        return "refresh".equalsIgnoreCase(getAction());
    }
    public boolean isActionResize(){
        // Unlike ping and refresh, this is a case-sensitive prefix match, so "resizeX" matches and
        // "Resize" does not.
        return getAction() != null && getAction().startsWith("resize");
    }


    public boolean hasClientChanges() {
        return hasClientChanges;
    }
    public void setHasClientChanges(boolean hasClientChanges) {
        this.hasClientChanges = hasClientChanges;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMsg) {
        this.errorMessage = errorMsg;
    }

    public Object getHttpRequest() {
        return httpRequest;
    }
    public void setHttpRequest(Object httpRequest) {
        this.httpRequest = httpRequest;
    }
	/**
	 * Returns the map as set, not a copy. Lookups with ACCEPT_LANGUAGE_HEADER only match if keys
	 * were stored in lower case.
	 */
	public Map<String,String> getHeaders() {
		return headers;
	}
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}
}
