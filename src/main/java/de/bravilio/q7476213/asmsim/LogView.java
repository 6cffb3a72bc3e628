/*
 * Opens a separate read-only window that shows the controller's log text and, as an Observer,
 * replaces the whole text with a fresh copy of the log on each update.
 */
package de.bravilio.q7476213.asmsim;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class LogView extends JFrame implements Observer {

    private static final long serialVersionUID = 1L;
    protected Controller ctrl;
    private JTextArea textArea;
    private JScrollPane scrollPane;

    public LogView(Controller c) {
        super("Log Viewer");
        this.ctrl = c;
        this.setLocationRelativeTo(null);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setVisible(true);
        this.textArea = new JTextArea();
        this.textArea.setEditable(false);
        this.textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.scrollPane = new JScrollPane(this.textArea);
        this.scrollPane.setPreferredSize(new Dimension(600, 400));
        this.add(this.scrollPane);
        this.pack();
        // Fills the text area once at creation, before any notification arrives; update ignores
        // both null arguments.
        update(null, null);
    }

    @Override
    public void update(Observable observable, Object data) {
        this.textArea.setText(this.ctrl.getLog());
        this.repaint();
    }
}
