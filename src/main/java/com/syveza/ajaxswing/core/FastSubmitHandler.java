package com.syveza.ajaxswing.core;

/** The event handler that allows to process onkeyup events on the browser
 * and asynchronously deliver the changed parameter value from the browser to the application.
 */
public interface FastSubmitHandler {
    /** Enables processing of a onkeyup event on the browser component for the Swing component
     * It is up to the application to call any of the standard Swing methods to execute this event.
     * @param clientAgent the client agent the event is handled for
     * @param requestData object from the current request, allows to get it's parameters and other explicit info
     * @param clientId identifier of the browser component
     */
    public void handle(ClientAgent clientAgent, HttpRequestData requestData, String clientId);
}
