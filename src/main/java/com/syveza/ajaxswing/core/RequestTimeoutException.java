/*
 * Subclass of AjaxSwingException that adds only a message constructor.
 */
package com.syveza.ajaxswing.core;

public class RequestTimeoutException extends AjaxSwingException
{

  public RequestTimeoutException(String message)
  {
    super(message);
  }
}
