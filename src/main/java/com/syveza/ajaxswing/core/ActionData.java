package com.syveza.ajaxswing.core;

/**
 * Holder class for an action performed by the browser
 */

public class ActionData {
	/** Event's name, not-null */ 
	protected String eventType;
	/** Modifiers as string or null */ 
	protected String modifiers;
	/** Parameters of the request split on '/', or null if the action string is not well formed. */ 
	protected String[] params;
	/** Agent who reported that action. */ 
	protected ClientAgent agent;
	/** Component to which the event is reported. */ 
	protected java.awt.Component component;
	/** Parameters of the request as a single string, not null. */ 
	protected String paramsStr; 
	/** String representing the action. */ 
	protected String actionString;
	
	/**
	 * Create an ActionData object from its actionString representation
	 * and its target AWT Component.
	 *
	 * The expected format is "/eventType/segment/paramsString": the segment following
	 * the event type is skipped and the paramsString is split on '/' into the params.
	 *
	 * If the paramsString contains a '#' char (after its first character) and the event
	 * type is not "type", the substring following the first '#' is taken as the keyboard
	 * modifiers and removed from the paramsString.
	 * 
	 * If the actionString does not start with '/' or contains no other '/', the event type
	 * and the paramsString are empty and the params stay null.
	 * 
	 * @param actionString string to be used to build the action data 
	 * @param target component to which the action was performed
	 * @param agent reporting the action
	 */
	public ActionData(String actionString, java.awt.Component target, ClientAgent agent) {
		// actionString must not be null, since startsWith is called on it.
		this.agent = agent;
		this.actionString = actionString;
		this.component = target;
		this.eventType = "";
		this.paramsStr = "";
		if(actionString.startsWith("/")) {
			this.eventType = actionString.substring(1);
			// Without a second '/', eventType keeps everything after the leading '/' and params
			// stays null, e.g. "/click" gives "click".
			int i = eventType.indexOf("/");
			if(i > 0) {
				this.eventType = eventType.substring(0, i);
				// i is counted in the string without the leading '/', so the slash after the event
				// type sits at i + 1 and the search from i + 2 finds the slash after the skipped
				// segment. For example, "/click/x/a/b#2" gives paramsStr "a/b#2".
				int j = actionString.indexOf("/", i + 2);
				// When no slash follows the segment, paramsStr is "" and params becomes a
				// one-element array holding "".
				this.paramsStr = (j > 0? actionString.substring(j + 1) : "");
				j = paramsStr.indexOf("#");
				// A '#' at index 0 is kept in the params, and for "type" events every '#' stays
				// there. In the example above, modifiers becomes "2" and paramsStr becomes "a/b".
				if(j > 0 && !eventType.equalsIgnoreCase("type")) {
					this.modifiers = paramsStr.substring(j + 1);
					this.paramsStr = paramsStr.substring(0, j);
				}
				// split drops trailing empty strings, so "a/b/" gives {"a", "b"}.
				this.params = paramsStr.split("/");
			}
		}
	}
	
	/**
	 * @return Returns the actionString.
	 */
	public String getActionString() {
		return actionString;
	}
	/**
	 * @return Returns the agent.
	 */
	public ClientAgent getAgent() {
		return agent;
	}
	/**
	 * @return Returns the component.
	 */
	public java.awt.Component getComponent() {
		return component;
	}
	/**
	 * @return Returns the eventType.
	 */
	public String getEventType() {
		return eventType;
	}
	/**
	 * @return Returns the modifiers.
	 */
	public String getModifiers() {
		return modifiers;
	}
	/**
	 * @return Returns the params.
	 */
	public String[] getParams() {
		return params;
	}
	/**
	 * @return Returns the paramsStr.
	 */
	public String getParamsStr() {
		return paramsStr;
	}
}
