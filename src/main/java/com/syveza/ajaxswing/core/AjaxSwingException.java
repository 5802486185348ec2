package com.syveza.ajaxswing.core;

/**
 * The runtime exception used by the Ajax Swing server. It carries an optional code
 * and a flag telling whether its stack trace should be traced.
 */
public class AjaxSwingException extends RuntimeException {
    private int code;
    public AjaxSwingException(String message) {
        // When not given, code defaults to 0 and traceStack to true.
        this(message, 0, null);
    }
    public AjaxSwingException(String message, boolean traceStack) {
        this(message, 0, null, traceStack);
    }
    public AjaxSwingException(String message, Throwable nested) {
        this(message, 0, nested);
    }
    public AjaxSwingException(String message, Throwable nested, boolean traceStack) {
        this(message, 0, nested, traceStack);
    }
    public AjaxSwingException(String message, int code) {
        this(message, code, null);
    }
    public AjaxSwingException(String message, int code, Throwable nested) {
    	// Every constructor ends in this one, so traceStack is always set by its argument.
    	this(message, code, nested, true);
    }
    public AjaxSwingException(String message, int code, Throwable nested, boolean traceStack) {
        super(message, nested);
        this.code = code;
        this.traceStack = traceStack;
    }
    public int getCode() {
        return code;
    }
    public boolean  traceStack() {
        return traceStack;
    }
    /**
     * This initializer runs before the constructor body, so the constructor's assignment always
     * replaces it.
     */
    private boolean traceStack = true;
    //exit codes
    public static final int EXIT_VM = 1;
}
