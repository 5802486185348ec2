/*
 * A Swing program in which dragging from the left label and dropping onto the right label sets the
 * right label's text to "dropped". A drag gesture on the source starts a copy drag that carries a
 * StringSelection. The drop target accepts the copy, reads the string flavor and shows it.
 */
package com.syveza.ajaxswing.test;

import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Drag and drop between two labels.
 */
public class DragApp {

    public static void main(String[] args) {
        JLabel source = new JLabel("drag me");
        final JLabel target = new JLabel("drop here");
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(source, DnDConstants.ACTION_COPY,
                event -> event.startDrag(null, new StringSelection("dropped")));
        new DropTarget(target, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent event) {
                try {
                    // The drop is accepted before its data is read.
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    target.setText((String) event.getTransferable().getTransferData(DataFlavor.stringFlavor));
                    event.dropComplete(true);
                } catch (Exception x) {
                    // If the data cannot be read as a string, the drop is rejected and the target
                    // keeps its old text.
                    event.rejectDrop();
                }
            }
        });
        JFrame frame = new JFrame("Drag");
        // One row of two columns with a 40-pixel horizontal gap between the labels.
        frame.getContentPane().setLayout(new GridLayout(1, 2, 40, 0));
        frame.getContentPane().add(source);
        frame.getContentPane().add(target);
        frame.pack();
        frame.setVisible(true);
    }
}
