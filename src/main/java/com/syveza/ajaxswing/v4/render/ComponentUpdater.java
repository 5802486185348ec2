package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;

/**
 * Updates a component represented by an {@link ActionData} element of a client request.
 */
public interface ComponentUpdater {

    /**
     * Attempts to update the target component with the value passed from the client.
     * 
     * @param _action {@link ActionData} associated with
     *          target component id and its new value coming from the client if any.
     * @param _reqData instance of the request data coming from the client.
     * 
     * @throws Exception
     */
    public boolean updateComponent(ActionData _action, HttpRequestData _reqData) throws Exception;
}
