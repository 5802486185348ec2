/*
 * Fills a template read at initialize with one component's values and appends the result to that
 * component's page fragment. setTemplateName must be called before initialize, and initialize
 * before any render, since the template text is read only there.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.v4.ComponentGraphics;
import com.syveza.ajaxswing.v4.render.TemplateRenderer;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.core.StringUtilities;
import com.syveza.core.Utilities;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Renders a component from an HTML template under conf/templates. The template's ${id},
 * ${name}, ${text}, ${width} and ${height} are filled with the component's.
 */
public class TemplateRendererImpl implements TemplateRenderer {

	private String templateName;
	private String template;

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * Reads the template file.
	 */
	public void initialize() {
		try {
			// The name is resolved under the configuration's templates directory with the platform
			// separator, and the bytes are decoded as UTF-8.
			template = new String(Files.readAllBytes(Paths.get(Utilities.getConfFullPath("templates" + File.separator + templateName))), StandardCharsets.UTF_8);
		} catch (Exception x) {
			// A missing or unreadable template fails at initialization rather than at the first
			// render.
			throw new RuntimeException("Failed to read template " + templateName, x);
		}
	}

	public void renderComponent(ComponentGraphics compGraphics, Component comp) throws Exception {
		Properties params = new Properties();
		// NameUtils gives the same id the page renderer puts on the component's div, so a template
		// can refer to that div.
		params.put("id", NameUtils.getComponentName(comp));
		params.put("name", StringUtilities.escapeHtml(comp.getName()));
		params.put("text", StringUtilities.escapeHtml(ComponentUtils.getText(comp)));
		params.put("width", String.valueOf(comp.getWidth()));
		params.put("height", String.valueOf(comp.getHeight()));
		// The filled template is appended, so anything the fragment already holds stays before it.
		compGraphics.getDescription().append(StringUtilities.replaceParameters(template, params));
	}
}
