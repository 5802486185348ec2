package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.peer.AjaxSwingComponentPeer;
import com.syveza.ajaxswing.v4.ComponentGraphics;
import com.syveza.core.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingHelper;
import javax.swing.text.JTextComponent;

import sun.awt.AWTAccessor;

/**
 * Renders a component as it looks: Swing paints the component, without its children, into the
 * image; the children are rendered over it. An editable text component also gets a field the user
 * can type in, and as updater this class puts the field's value back into the component.
 */
public class DefaultComponentProcessor implements ComponentRenderer, ComponentUpdater {

    public void initialize() {
    }

    public void renderComponent(ComponentGraphics _compGraphics, Component _comp) throws Exception {
        // BufferedImage rejects a zero width or height, so the component must have a nonzero size
        // before it is rendered.
        BufferedImage image = new BufferedImage(_comp.getWidth(), _comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Swing painting reads the clip bounds, and a new image graphics has no clip, so the clip
        // is set to the whole image.
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        try {
            paint(_comp, g);
        } finally {
            // Disposed in finally so a paint that throws does not leak the graphics.
            g.dispose();
        }
        _compGraphics.setImage(image);
        // Only enabled, editable text gets an input over its image.
        if (isEditableText(_comp)) {
            renderTextField(_compGraphics.getDescription(), _comp);
        }
    }

    /**
     * A Swing component paints itself and its border. An AWT component is painted by its peer's
     * Swing delegate, and by its own paint method where the program overrides it, as a canvas or
     * an applet does.
     */
    protected void paint(Component _comp, Graphics _g) throws Exception {
        if (_comp instanceof JComponent) {
            SwingHelper.paintWithoutChildren((JComponent)_comp, _g);
            return;
        }
        Object peer = AWTAccessor.getComponentAccessor().getPeer(_comp);
        if (peer instanceof AjaxSwingComponentPeer && ((AjaxSwingComponentPeer)peer).getDelegate() != null) {
            ((AjaxSwingComponentPeer)peer).getDelegate().paint(_g);
        }
        // getMethod finds public paint(Graphics), inherited ones included. paint is called only
        // when isCustomClass accepts the class that last declares it, so the peer's painting above
        // is not repeated by the plain AWT paint.
        if (AjaxSwingUIManager.isCustomClass(_comp.getClass().getMethod("paint", Graphics.class).getDeclaringClass().getName())) {
            _comp.paint(_g);
        }
    }

    /**
     * @return true: the document renderer renders the component's children over its image.
     */
    public boolean isChildrenRendered() {
        return true;
    }

    protected boolean isEditableText(Component _comp) {
        // A disabled component gets no field, even when it is editable.
        if (!_comp.isEnabled()) return false;
        if (_comp instanceof JTextComponent) return ((JTextComponent)_comp).isEditable();
        if (_comp instanceof TextComponent) return ((TextComponent)_comp).isEditable();
        return false;
    }

    /**
     * The field covers the component inside its insets, in the component's font and colours, and
     * is named by the component's id.
     */
    protected void renderTextField(StringBuilder _out, Component _comp) {
        String text;
        Insets insets;
        boolean multiLine;
        boolean password;
        if (_comp instanceof JTextComponent) {
            text = ((JTextComponent)_comp).getText();
            insets = ((JTextComponent)_comp).getInsets();
            // Every JTextComponent except a JTextField, such as a JTextArea, becomes a textarea.
            // JPasswordField extends JTextField, so it stays a one-line input.
            multiLine = !(_comp instanceof JTextField);
            password = _comp instanceof JPasswordField;
        } else {
            text = ((TextComponent)_comp).getText();
            // AWT text components have no insets, so 2 px is used on each side.
            insets = new Insets(2, 2, 2, 2);
            multiLine = _comp instanceof TextArea;
            // An AWT TextField becomes a password input only when an echo character is set.
            password = _comp instanceof java.awt.TextField && ((java.awt.TextField)_comp).echoCharIsSet();
        }
        StringBuilder style = new StringBuilder(100);
        style.append("left:").append(insets.left).append("px;top:").append(insets.top);
        // For example, a 200 x 24 field with left and right insets of 3 and top and bottom insets
        // of 2 gives width 194 and height 20.
        style.append("px;width:").append(_comp.getWidth() - insets.left - insets.right);
        style.append("px;height:").append(_comp.getHeight() - insets.top - insets.bottom).append("px;");
        Font font = _comp.getFont();
        if (font != null) {
            // The font's point size is written as CSS pixels, and sans-serif is used when the
            // browser lacks the family.
            style.append("font:").append(font.getSize()).append("px '").append(font.getFamily()).append("',sans-serif;");
        }
        style.append("color:").append(toCss(_comp.getForeground())).append(";background:").append(toCss(_comp.getBackground()));
        // The component's id names the field, and updateComponent reads the value back under the
        // same id.
        String name = NameUtils.getComponentName(_comp);
        if (multiLine) {
            _out.append("<textarea name=\"").append(name).append("\" style=\"").append(style).append("\">");
            // The text is escaped so markup in it shows literally and cannot close the element.
            _out.append(StringUtilities.escapeHtml(text)).append("</textarea>");
        } else {
            _out.append("<input type=\"").append(password ? "password" : "text").append("\" name=\"").append(name);
            _out.append("\" value=\"").append(StringUtilities.escapeHtml(text)).append("\" style=\"").append(style).append("\">");
        }
    }

    protected static String toCss(Color _color) {
        if (_color == null) return "inherit";
        // OR-ing 0x1000000 keeps six hex digits and drops alpha. For example, 0x0000ff gives
        // 10000ff, and cutting the leading 1 gives #0000ff.
        return "#" + Integer.toHexString(0x1000000 | (_color.getRGB() & 0xffffff)).substring(1);
    }

    /**
     * Sets the text the browser sent for an editable text component, where it differs from the
     * component's own.
     */
    public boolean updateComponent(ActionData _action, HttpRequestData _reqData) throws Exception {
        Component comp = _action.getComponent();
        Object value = _reqData.getParams().get(NameUtils.getComponentName(comp));
        // If the parameter is missing, or the component is no longer enabled and editable, nothing
        // changes and false is returned.
        if (value == null || !isEditableText(comp)) return false;
        // Browsers submit line breaks as CRLF, while Swing text uses \n.
        String text = value.toString().replace("\r\n", "\n");
        if (comp instanceof JTextComponent) {
            // setText is called only on a real change, so listeners see no events for text the
            // user left alone.
            if (!text.equals(((JTextComponent)comp).getText())) ((JTextComponent)comp).setText(text);
        } else {
            if (!text.equals(((TextComponent)comp).getText())) ((TextComponent)comp).setText(text);
        }
        // Returns true whenever a value was sent, changed or not.
        return true;
    }
}
