/*
 * A test program that records into the shared calls list whenever the agent invokes one of its
 * handlers. main registers a keep-alive handler, a handler for the lang URL parameter and a
 * fast-submit handler for query. It then shows two labels that change every 300 ms, one from a
 * plain thread and one from a Swing Timer. Each run adds its own tick counter to ticks, so tests
 * can tell the runs apart.
 */
package com.syveza.ajaxswing.test;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A program that registers the agent's handlers and changes its labels from its own thread and
 * from a Swing timer.
 */
public class HooksApp {

    /**
     * Vectors because agent threads append while test threads read.
     */
    public static final List<String> calls = new Vector<String>();
    /** The timer's ticks, a counter for each run of the program. */
    public static final List<AtomicInteger> ticks = new Vector<AtomicInteger>();

    public static void main(String[] args) {
        // Returns the agent running this program, which receives the three handlers.
        ClientAgent agent = ClientAgent.getCurrentInstance();
        agent.addKeepAliveEventHandler((a, request, event) -> calls.add("keepAlive"));
        agent.addURLParamHandler((a, request, name, value) -> calls.add(name + "=" + value), "lang");
        agent.addFastSubmitHandler((a, request, id) -> calls.add("fastSubmit " + id), "query");
        final JLabel label = new JLabel("tick 0");
        final JLabel byTimer = new JLabel("timer 0");
        final AtomicInteger timerTicks = new AtomicInteger();
        ticks.add(timerTicks);
        // The Timer runs on the event dispatch thread, unlike the plain thread below.
        new Timer(300, e -> byTimer.setText("timer " + timerTicks.incrementAndGet())).start();
        JFrame frame = new JFrame("Hooks");
        frame.getContentPane().setLayout(new GridLayout(2, 1));
        frame.getContentPane().add(label);
        frame.getContentPane().add(byTimer);
        frame.pack();
        frame.setVisible(true);
        // Changes its label off the event dispatch thread, once every 300 ms, and stops only when
        // interrupted.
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
        // Added last, so "main" appears only after the handlers, timer, frame and thread are all
        // set up.
        calls.add("main");
    }
}
