package com.syveza.ajaxswing.core;

/** The event handler for keep alive events sent by the browser.
 */
public interface KeepAliveEventHandler {

    /** Handles a keep alive event
     * @param clientAgent the event handler shall know what agent it is handling for the case of
     * multiple agents invoking an event handler
     * @param request request object, allows to get it's parameters and other explicit info
     * @param keepAliveEvent the keep alive event
     */
    public void handle(ClientAgent clientAgent, HttpRequestData request, KeepAliveEvent keepAliveEvent);
}
