/*
 * Builds a session the way the router would: Chrome init data for a 1024 by 768 client, a new
 * temporary directory, the program started, and a first page rendered. Each act sends one request
 * and keeps its response, so page, click and id always read the latest page. Components are found
 * by matching the page's HTML with regular expressions, so they depend on the exact markup of
 * component elements.
 */
package com.syveza.ajaxswing.core;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One browser session with an in-process agent, driven as the router drives it.
 */
public class AgentSession {

    public final ClientAgentImpl agent;
    /**
     * Replaced by every act; page, click and id read only this last response.
     */
    public HttpResponseData response;

    public AgentSession(String app) throws Exception {
        agent = new ClientAgentImpl("test", app);
        AgentInitData init = new AgentInitData(AgentInitData.BROWSER_CHROME, 120, true, 0);
        init.setURLs("/" + app, "http://localhost/");
        init.setClientWidth(1024);
        init.setClientHeight(768);
        // Files.createTempDirectory throws if target does not exist under the working directory.
        init.setTempDirPath(Files.createTempDirectory(Paths.get("target"), "agent") + "/");
        // The empty-action request only supplies params and headers; the first page comes from
        // renderWindows, not from an action.
        agent.init(init, request(""));
        agent.runApp(true);
        response = agent.renderWindows(request(""));
    }

    /** fields: name, value, name, value... */
    public static HttpRequestData request(String action, String... fields) {
        HttpRequestData request = new HttpRequestData();
        HashMap params = new HashMap();
        // Fields are taken in pairs, so an odd count throws ArrayIndexOutOfBoundsException: ("c3",
        // "Ann") gives {c3=Ann}.
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        request.setParams(params);
        request.setHeaders(new HashMap<String, String>());
        request.setAction(action);
        // A request without fields reports no client changes, so nothing typed is applied.
        request.setHasClientChanges(fields.length > 0);
        return request;
    }

    public String act(String action, String... fields) throws Exception {
        response = agent.processHttpRequest(request(action, fields));
        return page();
    }

    public String page() throws Exception {
        return response.getHtmlPage();
    }

    /**
     * The action of a click on the component id names, 5 pixels inside it: mouse actions name
     * the window the element lies in and the point in that window. x and y are in the component.
     */
    public String click(String event, String text) throws Exception {
        return click(event, text, 5, 5);
    }

    public String click(String event, String text, int x, int y) throws Exception {
        return click(page(), event, text, x, y);
    }

    public static String click(String page, String event, String text, int x, int y) {
        String id = id(page, text);
        // Matches a component element with its offset, any other opening div, or a closing div, so
        // the stack follows the nesting.
        Matcher m = Pattern.compile("<div id=\"(c\\d+)\" class=\"([^\"]*)\" style=\"left:(-?\\d+)px;top:(-?\\d+)px|<div|</div>").matcher(page);
        Deque<Object[]> open = new ArrayDeque<Object[]>();
        while (m.find()) {
            if (m.group().equals("</div>")) {
                open.pop();
                continue;
            }
            if (m.group(1) == null) {
                // A div without an id gets a zero offset so that its closing tag pops its own
                // entry.
                open.push(new Object[] {"", "", 0, 0});
                continue;
            }
            open.push(new Object[] {m.group(1), m.group(2), Integer.valueOf(m.group(3)), Integer.valueOf(m.group(4))});
            if (!m.group(1).equals(id)) continue;
            // The deque iterates from the component outward, adding each offset until the first
            // window, whose own offset is left out: a component at 10,20 in a panel at 5,5 in
            // window c1 turns 5,5 into "/click/c1/20/30#0".
            for (Object[] e : open) {
                if (((String)e[1]).contains(" window")) return "/" + event + "/" + e[0] + "/" + x + "/" + y + "#0";
                x += (Integer)e[2];
                y += (Integer)e[3];
            }
        }
        // Also reached when the element exists but has no window ancestor.
        throw new AssertionError(text + " is in no window");
    }

    /** The id of the element of the component whose image shows this text, or of this class. */
    public String id(String text) throws Exception {
        return id(page(), text);
    }

    public static String id(String page, String text) {
        // The image's alt text is tried first, then the class; the first match in page order wins.
        Matcher m = Pattern.compile("<div id=\"(c\\d+)\" class=\"c [^\"]*\"[^>]*><img [^>]*alt=\"" + Pattern.quote(text) + "\"").matcher(page);
        if (m.find()) return m.group(1);
        // The trailing space or quote matches whole class names only: "JList" finds "c JList x"
        // but not "c JListBox".
        m = Pattern.compile("<div id=\"(c\\d+)\" class=\"c " + Pattern.quote(text) + "[ \"]").matcher(page);
        if (m.find()) return m.group(1);
        throw new AssertionError(text + " is not in the page");
    }
}
