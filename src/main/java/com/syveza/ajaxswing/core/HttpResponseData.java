package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Data structure that is used to deliver response data from the App Server
 * to the Router.
 */
public class HttpResponseData implements Serializable{

    /**
     * The default constructor leaves status at 0, which is STATUS_OK.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_EXIT = 2;
    public static final int STATUS_INTERNAL_REDIRECT = 3;

    protected int status;
    
    /** If not null, redirects the client to this page */
    protected String redirectURL;

    /** The error message that we can send back without rendering the page */
    protected String errorMessage;

    /** Html page as a UTF-8 byte array that client passes back to the Router */
    protected byte[] htmlPageBytes;

    /** The page URL that will be send back to the browser.
     */
    protected String submitURL;

    /**
     * An additional map of parameters that should be sent to the router as part of the
     * response. For example an action that the router must execute.
     */
    protected HashMap params = new HashMap();

    /** Sent from agent to router if the file is requested for downloaded in this response */
    protected String downloadFileName;

    public HttpResponseData(){
    }
    public HttpResponseData(int status){
        this.status = status;
    }

    /**
     * Never returns null. Missing bytes give an empty string. "UTF8" is Java's alias for UTF-8.
     */
    public String getHtmlPage() throws UnsupportedEncodingException {
        if (htmlPageBytes != null){
            return new String(htmlPageBytes, "UTF8"); // NOI18N
        }else{
            return new String();
        }
    }
    /**
     * A null page throws NullPointerException, because the fallback call fails as well.
     */
    public void setHtmlPage(String htmlPage){
        try {
            htmlPageBytes = htmlPage.getBytes("UTF8"); // NOI18N
        } catch (Exception x) {
            TraceMgr.trace(this, "Failed to get bytes from string", x);
            // The fallback uses the platform default charset, while getHtmlPage always decodes as
            // UTF-8.
            htmlPageBytes = htmlPage.getBytes();
        }
    }

    public int getStatus() {
        return status;
    }
    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

   
    public String getSubmitURL() {
        return submitURL;
    }

    public void setSubmitURL(String submitURL) {
        this.submitURL = submitURL;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the live map, which starts non-null, so callers add entries to it directly.
     */
    public HashMap getParams() {
        return params;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public byte[] getHtmlPageBytes() {
        return htmlPageBytes;
    }

    /**
     * Stored without a copy, so later changes to the array show through.
     */
    public void setHtmlPageBytes(byte[] htmlPageBytes) {
        this.htmlPageBytes = htmlPageBytes;
    }
}
