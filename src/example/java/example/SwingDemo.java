/*
 * Builds and shows a small Swing window whose one label serves as the output of every action.
 * Greet, or Enter in the name field, composes a greeting from the field, the checkbox and the list
 * selection. Clear asks for confirmation and may empty the field. The File menu shows the first
 * line of a chosen file, writes the label's text to a file, shows an about box or ends the JVM.
 */
package example;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The example application conf/demo.properties configures: an ordinary Swing program that knows
 * nothing of AjaxSwing.
 */
public class SwingDemo {

    /**
     * All components are final locals so the anonymous listeners below can read and change them.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame("AjaxSwing Demo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final JLabel label = new JLabel("Type your name and press Greet");
        final JTextField name = new JTextField(15);
        final JCheckBox polite = new JCheckBox("Polite");
        // With no row selected, getSelectedValue returns null, which the greeting treats as no
        // color.
        final JList colors = new JList(new String[] {"Red", "Green", "Blue"});
        colors.setVisibleRowCount(3);
        JButton greet = new JButton("Greet");
        JButton ask = new JButton("Clear...");

        // Polite checked, name "Ann" and Green selected give "Good day, Ann in Green"; unchecked
        // with nothing selected gives "Hello, Ann".
        ActionListener greeting = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object color = colors.getSelectedValue();
                label.setText((polite.isSelected() ? "Good day, " : "Hello, ") + name.getText()
                        + (color != null ? " in " + color : ""));
            }
        };
        greet.addActionListener(greeting);
        // A JTextField fires its action listeners on Enter, so Enter greets just as the button
        // does.
        name.addActionListener(greeting);
        ask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing the dialog without answering returns neither YES nor NO, so the label
                // shows "Kept" and the name stays.
                int answer = JOptionPane.showConfirmDialog(frame, "Clear the name?", "Clear", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    name.setText("");
                }
                label.setText(answer == JOptionPane.YES_OPTION ? "Cleared" : "Kept");
            }
        });

        JMenu file = new JMenu("File");
        JMenuItem about = new JMenuItem("About");
        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(frame, "A Swing program shown by AjaxSwing", "About", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        JMenuItem open = new JMenuItem("Open...");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // Cancelling the chooser leaves the label unchanged.
                if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    try {
                        BufferedReader reader = new BufferedReader(new FileReader(chooser.getSelectedFile()));
                        // readLine returns null for an empty file, so the label then reads "First
                        // line: null".
                        label.setText("First line: " + reader.readLine());
                        reader.close();
                    } catch (IOException x) {
                        label.setText("Cannot read " + chooser.getSelectedFile().getName());
                    }
                }
            }
        });
        JMenuItem save = new JMenuItem("Save...");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // Preselects the file name, so the dialog proposes greeting.txt in its current
                // directory.
                chooser.setSelectedFile(new File("greeting.txt"));
                if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    try {
                        FileWriter writer = new FileWriter(chooser.getSelectedFile());
                        // Writes the label as it is at save time; the label then becomes "Saved
                        // <name>", so a second save writes that message instead.
                        writer.write(label.getText());
                        writer.close();
                        label.setText("Saved " + chooser.getSelectedFile().getName());
                    } catch (IOException x) {
                        label.setText("Cannot write " + chooser.getSelectedFile().getName());
                    }
                }
            }
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ends the JVM, the same outcome EXIT_ON_CLOSE gives when the frame is closed.
                System.exit(0);
            }
        });
        file.add(open);
        file.add(save);
        file.add(about);
        file.add(exit);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        frame.setJMenuBar(menuBar);

        // Zero rows and two columns let the rows grow as needed: six components make three rows
        // (Name label and field, checkbox and list, Greet and Clear), with 4-pixel gaps.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Name:"));
        form.add(name);
        form.add(polite);
        form.add(new JScrollPane(colors));
        form.add(greet);
        form.add(ask);
        frame.getContentPane().add(label, BorderLayout.NORTH);
        frame.getContentPane().add(form, BorderLayout.CENTER);
        // Packing sizes the frame to its components' preferred sizes before it is shown.
        frame.pack();
        frame.setVisible(true);
    }
}
