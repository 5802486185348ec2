package com.syveza.ajaxswing.v4.render;

/**
 * A {@link ComponentRenderer} that renders a component from an HTML template file.
 */
public interface TemplateRenderer extends ComponentRenderer {

    /**
     * @param _templateName template path relative to the conf/templates directory.
     */
    public void setTemplateName(String _templateName);
}
