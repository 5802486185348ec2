/*
 * Holds string helpers: parameter substitution from a Properties table, builders created on first
 * append, HTML escaping, and a null-or-empty test.
 */
package com.syveza.core;

import java.util.Properties;

public class StringUtilities {
    /**
     * Replaces ${key}, and the older {key}, with values from params. {{ and }} stand for literal
     * braces, and a $ not followed by { is copied as is. For example, "Hi ${name}}}" with name=Bob
     * gives "Hi Bob}": the $ case sees {, falls through with startWithDollar set and reads up to
     * the first }, and the trailing }} becomes one }. Null text gives null; a missing } or a key
     * with no value throws IllegalArgumentException.
     */
    public static String replaceParameters(String text, Properties params)
            throws IllegalArgumentException {
        if (text == null) return null;
        
        int i = 0;
        
        StringBuffer output = new StringBuffer(text.length());
        
        while (i < text.length()) {
        	boolean startWithDollar = false;
        	switch (text.charAt(i)) {
	            case '$': { // Does the string contain '${' at this position?
	            	// i now points past the $, so the check below and any fall-through look at the
	            	// next character.
	            	i++;
            		if (!(i < text.length() && text.charAt(i) == '{')){
            			// this is just a single '$' character
    	            	output.append('$');
    	                continue;
            		}
	            	// Note that the following statements fall into the '{' case as well
            		startWithDollar = true;
            	}
	            case '{': { // Does the string contain '{{' at this position?
	            	// After a $, the text "${{" is emitted as "${" and both braces are skipped.
	            	if (i < text.length() - 1 && text.charAt(i + 1) == '{') {
	            		if (startWithDollar) output.append("$");
	            		output.append('{');
	            		i += 2;
	            		continue;
	            	}
	            	
	            	// The key ends at the first } after the opening brace, and scanning resumes
	            	// just past that }.
	            	int paramEnd = text.indexOf('}', i);
	            	if (paramEnd == -1)
	            		throw new IllegalArgumentException("No matching closing } found for parameter started at position " + i);
	            	
	            	String param = text.substring(i + 1, paramEnd);
	            	// getProperty also consults the table's defaults, so when passed
	            	// System.getProperties() any system property can be named.
	            	String value = params.getProperty(param);
	            	if (value == null)
	            		throw new IllegalArgumentException("No value found for parameter " + param);
	            	
	            	if (!startWithDollar)
	            		TraceMgr.trace("Use ${key} syntax instead of {key} for parameter " + param
	            				+ ". Format {key} is deprecated and will be deleted in futures releases. Key - "
	            				+ param, 3);
	            	
	            	output.append(value);
	            	i = paramEnd + 1;
	            	break;
	            }
	            // A lone } is copied unchanged; only a doubled one collapses to one.
	            case '}': { // Does the string contain '}}' at this position?
	            	if (i < text.length() - 1 && text.charAt(i + 1) == '}'){
		            	output.append('}');
		            	i += 2;
	            	} else
	            		output.append(text.charAt(i++));
	            	break;
	            }
	            default:
	            	output.append(text.charAt(i++));
        	}
        }
        
        return output.toString();
        
    }

    /**
     * Lets callers keep a null buffer until the first append is needed. The caller must keep the
     * returned builder, since a new one is made when buffer is null.
     */
    public static StringBuilder appendToLazyBuffer(StringBuilder buffer, char ch,
            int initialLength) {
        if (buffer == null) {
            buffer = new StringBuilder(initialLength);
        }

        buffer.append(ch);
        return buffer;
    }

    public static StringBuilder appendToLazyBuffer(StringBuilder buffer,
            String string, int initialLength) {
        if (buffer == null) {
            buffer = new StringBuilder(initialLength);
        }

        buffer.append(string);
        return buffer;
    }
    
    /**
     * Text for HTML: &amp;, &lt;, &gt; and &quot; escaped, so it can stand in an element or an
     * attribute value. Null gives "".
     */
    public static String escapeHtml(String text) {
        if (text == null) return "";
        // The 16 extra characters of capacity leave room for a few entity expansions before the
        // builder has to grow.
        StringBuilder output = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': output.append("&amp;"); break;
                case '<': output.append("&lt;"); break;
                case '>': output.append("&gt;"); break;
                case '"': output.append("&quot;"); break;
                default: output.append(ch);
            }
        }
        return output.toString();
    }

    public static boolean isEmpty(String str) {
    	return (str == null || str.length() == 0);
    }
}
