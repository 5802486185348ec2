/*
 * A request filter that appends one entry to HooksApp.calls at each stage it is called, so a test
 * can read the order of the stages from that list. Alongside the stage name it records the
 * action's event type and the number of windows. The only change it makes to the output is a
 * marker comment appended to the rendered HTML.
 */
package com.syveza.ajaxswing.test;

import com.syveza.ajaxswing.core.AbstractAgentRequestFilter;
import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpResponseData;

import java.util.List;

/**
 * agent.requestFilterClass of the hooks application: records each stage in HooksApp.calls.
 */
public class RecordingFilter extends AbstractAgentRequestFilter {

    public HttpResponseData preProcessRequest(ClientAgent agent) {
        HooksApp.calls.add("preProcessRequest");
        return null;
    }

    public boolean preEmulateAction(ClientAgent agent, ActionData action) {
        HooksApp.calls.add("preEmulateAction " + action.getEventType());
        return true;
    }

    public void postEmulateAction(ClientAgent agent, ActionData action) {
        HooksApp.calls.add("postEmulateAction");
    }

    public void preRenderWindows(ClientAgent agent, List windows) {
        HooksApp.calls.add("preRenderWindows " + windows.size());
    }

    public String postRenderWindows(ClientAgent agent, List windows, String html) {
        HooksApp.calls.add("postRenderWindows");
        // The marker in the page shows that the HTML this method returns is the HTML that gets
        // sent.
        return html + "<!-- filtered -->";
    }

    public void postProcessRequest(ClientAgent agent, HttpResponseData response) {
        HooksApp.calls.add("postProcessRequest");
    }
}
