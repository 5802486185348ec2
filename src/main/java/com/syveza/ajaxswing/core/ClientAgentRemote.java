package com.syveza.ajaxswing.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

/**
 * A standard RMI interface to communicate between JVM router side and a remote process running a client agent.
 */
public interface ClientAgentRemote extends Remote {

    /**
     * Initializes this agent.
     * @param agentInitData agent initialization data.
     * @param request HTTP request data received at the router when the connection for this agent was initiated
     * @throws Exception if initialization failed
     * @throws RemoteException
     */
    public void init(AgentInitData agentInitData, HttpRequestData request) throws Exception, RemoteException;

    /**
     * Shutdown the agent.
     * @throws RemoteException 
     */
    public void shutdown() throws RemoteException;

    /**
     * Tells whether the given file is allowed for downloading.
     *
     * @param fullFileName full name of the file that is being downloaded
     * @return true if this file is allowed, false otherwise.
     * @throws RemoteException
     */
    public boolean isDownloadAllowed(String fullFileName) throws RemoteException;

    /**
     * Runs the application.
     * @param wait whether to wait for the application completion
     * @throws AjaxSwingException
     * @throws RemoteException
     */
    public void runApp(boolean wait) throws AjaxSwingException, RemoteException;

    /**
     * Processes an HTTP request.
     * @param request HTTP request data.
     * @return HTTP response data.
     * @throws Exception
     * @throws RemoteException
     */
    public HttpResponseData processHttpRequest(HttpRequestData request) throws Exception, RemoteException;

    /**
     * Renders the Swing windows.
     * @param request HTTP request data.
     * @return HTTP response data.
     * @throws Exception if something fails
     * @throws RemoteException
     */
    public HttpResponseData renderWindows(HttpRequestData request) throws Exception, RemoteException;

    /**
     * Checks that the agent is alive.
     * @throws Exception
     * @throws RemoteException
     */
    public void ping() throws Exception, RemoteException;

    /**
     * Sets the session timeout.
     */
    public void setSessionTimeout(long timeout) throws RemoteException;

    /**
     * Counterpart of setSessionTimeout. This interface fixes no unit, so callers must agree with
     * whoever sets it. Like every method here it runs over RMI and can throw RemoteException when
     * the agent process cannot be reached.
     */
    public long getSessionTimeout() throws RemoteException;

    /** Sets the exit URL to be used when user leaves the application. */
    public void setExitPage(String exitPage) throws RemoteException;

    /**
     * Returns the exit URL to be used when user leaves the application. */
    public String getExitPage() throws RemoteException;

    /** Returns the list of temporary files, such as files the user may have uploaded.
     */
    public List getTempFiles() throws RemoteException;

    /** Returns the locale of the user */
    public Locale getUserLocale() throws RemoteException;

    /** Sets the locale to use for this UI */
    public void setUserLocale(Locale locale) throws RemoteException;

    /**
     * Returns the properties of the application run by this agent.
     */
    public AjaxSwingProperties getProps() throws RemoteException;
    
    /** 
     * Returns the locale as received in headers from the browser.
     */
    public String getBrowserLocale() throws RemoteException;
    /**
     *  Sets the locale as received in headers from the browser.
     *  @param browserLocale
     * @throws RemoteException
     */
    public void setBrowserLocale(String browserLocale) throws RemoteException;
}
