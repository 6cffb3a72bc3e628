package de.bravilio.q7476213.asmsim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GUIsimulation extends JPanel implements Observer {

    protected static final long serialVersionUID = 1L;
    protected Controller controller;
    protected JScrollPane pane;
    protected final Color backCol = Color.white;
    protected int r;

    protected int cycleNum; // counter for simulation steps
    protected int tableWidth;
    protected Object lock; // simple object for synchronization

    public GUIsimulation() {
        this.lock = new Object();
        this.r = 15;
        this.tableWidth = 0;
        this.setBackground(backCol);
        this.setVisible(true);
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * synchronized; makes use of drawing methods of the java.awt.Graphics class
     */
    @Override
    synchronized protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int cycleNum = this.controller.getCycles().size();
        Graphics2D g2 = (Graphics2D) g;

        // process controller's data
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        FontMetrics metrics = g.getFontMetrics();

        // measure the maximum pixel width of the 'register' column
        Cycle firstCycle = this.controller.getCycles().get(0);
        String[] registerNames = new String[firstCycle.registers.size()];
        registerNames = firstCycle.registers.keySet().toArray(registerNames);
        int maxRegStrSize, width;
        // The minimum width is the width of "registers" plus 20 pixels, so short register names
        // still leave room for the header.
        maxRegStrSize = metrics.stringWidth("registers")+20;
        for (String reg : registerNames) {
            width = metrics.stringWidth(reg);
            if (width > maxRegStrSize)
                maxRegStrSize = width;
        }

        // measure the maximum pixel width for each column of a simulation step
        int[] maxValStrSizes = new int[cycleNum];
        for (int i = 0; i < cycleNum; i++) {
            // Each column is at least as wide as its header text, for example "12 / S0".
            maxValStrSizes[i] = metrics.stringWidth(i + " / S0");
            for (String reg : registerNames) {
                width = metrics.stringWidth(this.controller.getCycles().get(i).registers.get(reg) + "");
                if (width > maxValStrSizes[i])
                    maxValStrSizes[i] = width;
            }
        }

        int maxX = this.getSize().width;
        int maxY = this.getSize().height;

        // print labels
        int pos = (maxX - maxRegStrSize - metrics.stringWidth("cycle # / state id")) / 2 + maxRegStrSize;
        g2.drawString("cycle # : state id", pos, 3 * this.r / 2);
        g2.drawString("register", 10, 3 * this.r / 2);

        // draw the horizontal and vertical lines of the table
        g2.drawLine(maxRegStrSize, 2 * this.r, maxX, 2 * this.r);
        g2.drawLine(maxRegStrSize, 0, maxRegStrSize, maxY);

        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        // This thick line separates the two header rows from the register rows, 4*r pixels below
        // the top.
        g2.drawLine(0, 2 * this.r + 2 * this.r, maxX, 2 * this.r + 2 * this.r);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));

        // print register names below the label line
        int strlen;
        for (int i = 0; i < registerNames.length; i++) {
            String reg = registerNames[i];
            strlen = metrics.stringWidth(reg);
            int xPos = (maxRegStrSize - strlen) / 2;
            // Each row is 2*r pixels high and rows 0 and 1 hold the headers, so register i's text
            // baseline is at 3r/2 + (i+2)*2r.
            g2.drawString(reg, xPos, 3 * this.r / 2 + (i + 2) * 2 * this.r);
            g2.drawLine(0, 2 * this.r + (i + 2) * 2 * this.r, maxX, 2 * this.r + (i + 2) * 2 * this.r);
        }

        // Measuring and printing of simulation steps is done inversely: first
        // measure how many the simulation steps that fit into the window.
        this.tableWidth = 0;
        // tableWidth sums all columns, including those not drawn, each with 20 pixels padding.
        for (int size : maxValStrSizes)
            this.tableWidth += size + 20;

        // how many fit into the window?
        int cyclesToPaint = 0;
        int tableWidthSoFar = 0;
        // Columns are counted from the newest cycle backwards, so when space runs out the oldest
        // cycles are dropped and the newest stay visible.
        for (int i = cycleNum - 1; i >= 0; i--) {
            tableWidthSoFar += maxValStrSizes[i] + 20;
            // The register column width is added in, so with maxX 500, register column 80 and
            // cycle columns of 60, five columns give 380 and six give 460, both fitting.
            if (tableWidthSoFar + maxRegStrSize < maxX)
                cyclesToPaint++;
            else
                break;
        }

        // which cycle of controller.cycles is the first to be printed?
        int startCycle = cycleNum - cyclesToPaint;
        // This guards the case where no column fits, so at least the newest cycle is drawn; with
        // zero cycles the loop below does not run.
        if (startCycle > cycleNum - 1)
            startCycle = cycleNum - 1;

        // print simulation steps
        int x = maxRegStrSize;
        for (int i = startCycle; i < cycleNum; i++) {
            Cycle c = this.controller.getCycles().get(i);
            // A cycle without a start box is shown as state S0.
            String str = i + " / S" + (c.startBox == null ? 0 : c.startBox.id);
            strlen = metrics.stringWidth(str);
            int xPos = x + (maxValStrSizes[i] - strlen) / 2;
            g2.drawString(str, xPos + 10, 3 * r / 2 + 2 * r);
            g2.drawLine(x + 20 + maxValStrSizes[i], 2 * this.r, x + 20 + maxValStrSizes[i], maxY);
            for (int j = 0; j < registerNames.length; j++) {
                // Value cells are centered on the width of the value itself.
                strlen = metrics.stringWidth(c.registers.get(registerNames[j]) + "");
                xPos = x + (maxValStrSizes[i] - strlen) / 2;
                g2.drawString(c.registers.get(registerNames[j]) + "", xPos + 10, 3 * this.r / 2 + (j + 2) * 2 * r);
            }
            x += maxValStrSizes[i] + 20;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        repaint();
    }
}
