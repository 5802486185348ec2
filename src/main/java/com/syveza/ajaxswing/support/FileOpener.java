package com.syveza.ajaxswing.support;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Takes a file the user uploaded from the browser into an open dialog. Set on a JFileChooser with
 * ComponentUtils.setFileOpener; it is then called in place of selecting the file in the chooser
 * and approving it.
 */
public interface FileOpener {

    /**
     * The chooser is neither given the file nor approved; both are left to this method.
     */
    public void openFile(JFileChooser _chooser, File _file) throws Exception;
}
