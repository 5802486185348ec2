/*
 * An applet whose init puts a label above a button; pressing the button changes the label to
 * "pressed".
 */
package com.syveza.ajaxswing.test;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * An applet with a label and a button.
 */
public class TestApplet extends JApplet {

    public void init() {
        final JLabel label = new JLabel("applet ready");
        JButton button = new JButton("Press");
        button.addActionListener(event -> label.setText("pressed"));
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(button, BorderLayout.SOUTH);
    }
}
