/*
 * A SecurityException carrying a message or an integer code; code stays UNSPECIFIED (0) unless
 * given, and SYSTEM_EXIT is 1.
 */
package com.syveza.ajaxswing.core;

public class AjaxSwingSecurityException extends SecurityException {

    public AjaxSwingSecurityException(String text) {
        super(text);
    }

    public AjaxSwingSecurityException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
    private int code = 0;

    public final static int UNSPECIFIED=0;
    public final static int SYSTEM_EXIT=1;

}
