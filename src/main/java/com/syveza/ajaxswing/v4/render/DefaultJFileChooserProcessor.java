package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.HttpRequestData;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.support.FileOpener;
import com.syveza.ajaxswing.v4.ComponentGraphics;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Renderer and updater of a JFileChooser whose files are on the user's machine, as they are unless
 * openOnClient or saveOnClient is false. An open dialog gets a file input over it: the file the
 * user picks is uploaded into the session's temporary directory, then selected in the chooser and
 * approved, or handed to the chooser's FileOpener. A save dialog is not shown: the program saves
 * into the session's temporary directory, and the browser downloads the file.
 */
public class DefaultJFileChooserProcessor extends DefaultComponentProcessor {

    public void renderComponent(ComponentGraphics _compGraphics, Component _comp) throws Exception {
        JFileChooser chooser = (JFileChooser)_comp;
        ClientAgent agent = ClientAgent.getCurrentInstance();
        Container window = SwingUtilities.getWindowAncestor(chooser);
        super.renderComponent(_compGraphics, _comp);
        // The file input is added only for an open dialog in a window with server-side browsing
        // off, when the standard open dialog is wanted. Otherwise the chooser shows only as
        // painted.
        if (window != null && !AjaxSwingUIManager.isServerSideBrowsingEnabled(agent, window) && chooser.getDialogType() == JFileChooser.OPEN_DIALOG && AjaxSwingUIManager.shouldRenderStandardFileOpenDialog(agent, window)) {
            // the chooser's approve and cancel buttons stay uncovered at its bottom
            _compGraphics.getDescription().append("<div class=\"upload\" style=\"position:absolute;left:0;top:0;right:0;bottom:40px;background:#eee;padding:20px\">")
                .append("Open a file of your computer:<br><br><input type=\"file\" name=\"").append(NameUtils.getComponentName(chooser))
                .append("\" onchange=\"f.__ClientChanges.value='true';act('refresh')\"></div>");
        }
    }

    /**
     * Takes the uploaded file the router stored under the chooser's id.
     */
    public boolean updateComponent(ActionData _action, HttpRequestData _reqData) throws Exception {
        JFileChooser chooser = (JFileChooser)_action.getComponent();
        Object path = _reqData.getParams().get(NameUtils.getComponentName(chooser));
        // With no upload in this request, nothing is done.
        if (path == null) return false;
        // The parameter's value is taken as a file path on the server.
        File file = new File(path.toString());
        // The upload is listed among the agent's temporary files, as saveOnClient does with a
        // download.
        _action.getAgent().getTempFiles().add(file.getPath());
        FileOpener opener = ComponentUtils.getFileOpener(chooser);
        // An opener takes the place of both selection and approval.
        if (opener != null) {
            opener.openFile(chooser, file);
        } else {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        }
        return true;
    }

    /**
     * Saves on the user's machine: the chooser's file is put into the session's temporary
     * directory and allowed to download, the chooser approves it, and the page the agent renders
     * once the program has written it downloads it. The dialog, a SaveDialogPeer's, never shows.
     */
    public static void saveOnClient(JFileChooser _chooser) {
        ClientAgent agent = ClientAgent.getCurrentInstance();
        // The name goes into a JavaScript string below, so quotes and backslashes become
        // underscores: a"b.txt becomes a_b.txt. With no selected file the name is "download".
        String name = _chooser.getSelectedFile() == null ? "download" : _chooser.getSelectedFile().getName().replaceAll("[\"\\\\]", "_");
        File file = new File(agent.getInitData().getTempDirPath(), name);
        agent.getTempFiles().add(file.getPath());
        agent.allowDownload(name);
        agent.appendJavaScript("download(\"" + name + "\");");
        // The program's save code then writes to this path, not to the path the user chose.
        _chooser.setSelectedFile(file);
        _chooser.approveSelection();
    }
}
