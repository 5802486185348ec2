package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.v4.ComponentGraphics;

import java.awt.Component;

/**
 * Represents an arbitrary component renderer that renders a component
 * into a {@link ComponentGraphics}.
 */
public interface ComponentRenderer {

    /**
     * Initializes the renderer.
     */
    public void initialize();

    /**
     * Called to pass the instance of {@link ComponentGraphics} holding the image and its 
     * description for further processing.
     * 
     * @param _compGraphics instance of {@link ComponentGraphics} representing an output destination.
     * @param _comp target component to render. 
     * @throws Exception
     */
    public void renderComponent(ComponentGraphics _compGraphics, Component _comp) throws Exception;
}
