package com.syveza.ajaxswing.v4;

import java.awt.image.BufferedImage;

/**
 * The output a {@link com.syveza.ajaxswing.v4.render.ComponentRenderer} renders a component into:
 * the component's image, if it has one, and its description, the page fragment that shows it.
 */
public class ComponentGraphics {

    /**
     * Null until a renderer sets it.
     */
    protected BufferedImage image;
    /**
     * There is no setter, so renderers append to the builder that getDescription returns.
     */
    protected StringBuilder description = new StringBuilder();

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage _image) {
        image = _image;
    }

    public StringBuilder getDescription() {
        return description;
    }
}
