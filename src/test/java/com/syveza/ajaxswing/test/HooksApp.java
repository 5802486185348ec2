package com.syveza.ajaxswing.test;

import com.syveza.ajaxswing.core.ClientAgent;

import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A program that registers the agent's handlers and changes its label from its own thread.
 */
public class HooksApp {

    public static final List<String> calls = new Vector<String>();

    public static void main(String[] args) {
        ClientAgent agent = ClientAgent.getCurrentInstance();
        agent.addKeepAliveEventHandler((a, request, event) -> calls.add("keepAlive"));
        agent.addURLParamHandler((a, request, name, value) -> calls.add(name + "=" + value), "lang");
        agent.addFastSubmitHandler((a, request, id) -> calls.add("fastSubmit " + id), "query");
        final JLabel label = new JLabel("tick 0");
        JFrame frame = new JFrame("Hooks");
        frame.getContentPane().add(label);
        frame.pack();
        frame.setVisible(true);
        new Thread() {
            public void run() {
                for (int i = 1; ; i++) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException x) {
                        return;
                    }
                    label.setText("tick " + i);
                }
            }
        }.start();
        calls.add("main");
    }
}
