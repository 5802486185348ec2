package com.syveza.ajaxswing.core;

/**
 * value is an Object, so implementations must check its type before casting.
 */
public interface URLParameterHandler
{

 /** 
  * Handles a URL parameter.
  * @param agent       the client agent
  * @param requestData the request data
  * @param name        the parameter name
  * @param value       the parameter value
  */
 public void handle(ClientAgent agent, HttpRequestData requestData, String name, Object value);  
}
