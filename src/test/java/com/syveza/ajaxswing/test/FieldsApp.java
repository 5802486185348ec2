package com.syveza.ajaxswing.test;

import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Two text fields whose actions each add a line to a label; A takes Enter only once. The frame is
 * of an anonymous class.
 */
public class FieldsApp {

    public static void main(String[] args) {
        final JLabel label = new JLabel("fired:");
        // The empty body {} makes the frame an instance of an anonymous subclass.
        JFrame frame = new JFrame("Fields") {};
        // There are three rows: field A, field B, then the label.
        frame.getContentPane().setLayout(new GridLayout(3, 1));
        for (final String name : new String[] {"A", "B"}) {
            final JTextField field = new JTextField(name, 10);
            field.addActionListener(e -> {
                label.setText(label.getText() + " " + name + "=" + field.getText());
                // After A's first action, Enter in A maps to "none", so it fires no more actions.
                // B keeps firing on every Enter.
                if (name.equals("A")) field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
            });
            frame.getContentPane().add(field);
        }
        frame.getContentPane().add(label);
        frame.pack();
        frame.setVisible(true);
    }
}
