/*
 * Draws the chart editor canvas and hands mouse clicks, moves, drags and releases to the
 * Controller, which holds all chart state; the panel only reads that state while painting. Each of
 * those handlers passes the coordinates to the matching controller call and then repaints, and as
 * an Observer the panel also repaints whenever it is notified. Painting goes in layers, with later
 * ones drawn over earlier ones: raster dots, block backgrounds, chart items, wires, the ghost item
 * being placed, the roving connection markers and finally the ghost wire. setController must run
 * before the first paint, because paintComponent reads ctrl and r.
 */
package de.bravilio.q7476213.asmsim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

class GUIasmPanel extends JPanel implements MouseListener, MouseWheelListener, MouseMotionListener, Observer {
	protected Controller ctrl;
	protected final Color backCol = Color.WHITE;
	/**
	 * Copy of Controller.raster taken in setController. It sets the spacing of the dot grid and
	 * the size of the connection markers and arrowheads.
	 */
	protected int r;
	
	public GUIasmPanel() {
		super();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
		this.setBackground(backCol);
		this.setAutoscrolls(true);
	}
	
	public void setController(Controller controller) {
		ctrl = controller;
		r = Controller.raster; // snapping radius
	}
	
	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Passes the metrics of the font this panel draws with to the controller on every paint.
		ctrl.setFontMetrics(g.getFontMetrics());
		int i,j;
		
		// draw the points for tracking while dragging
		g.setColor(Color.GRAY);
		// Dots start at r rather than 0, so no dots appear on the top or left edge.
		for (i = r; i < this.getSize().width; i += r) {
			for (j = r; j < this.getSize().height; j += r) {
				g.fillRect(i - 1, j - 1, 2, 2);
			}
		}
		
		Graphics2D g2 = (Graphics2D) g;
		
		// Turn on antialiasing for Graphics2D
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		ArrayList<ASMBlock> blocks = ctrl.getASMBlockList();
		if (blocks != null) {
			for (i = 0; i < blocks.size(); i++) {
				ASMBlock block = blocks.get(i);
				g2.setPaint(Color.LIGHT_GRAY);
				Rectangle2D blockRect = new Rectangle2D.Double(block.x1,block.y1,block.x2-block.x1,block.y2-block.y1);
				g2.fill(blockRect);
			}
		}
		
		ASMItem box;
		
		if (ctrl.getASM().size() > 0) {
			for (i = 0; i < ctrl.getASM().size(); i++) {// Draw ASM-chart
				box = ctrl.getASM().get(i);
				paintBox(g2,box,Color.DARK_GRAY);
			}
		}
		
		ArrayList<Wire> wires = ctrl.getWires();
		if (wires != null) {
			if (wires.size() > 0) {
				for (i = 0; i < wires.size(); i++) {
					paintWire(g2,wires.get(i),Color.DARK_GRAY);
				}
			}
		}
		
		if (ctrl.getGhostItem() != null) {
			// A red ghost is drawn when the controller reports isRedGhost; otherwise the ghost is
			// cyan.
			if (ctrl.isRedGhost()) {
				paintBox(g2,ctrl.getGhostItem(),Color.RED);// draw Ghost-box
				
			} else {
				paintBox(g2,ctrl.getGhostItem(),Color.CYAN);// draw Ghost-box
			}
		}
		
		if (ctrl.getRoverExitPoint() != null) {// Draw rovingExitPoint symbol
			g2.setPaint(Color.RED);
			Point conn = ctrl.getRoverExitPoint();
			// The circle has a diameter of 0.8r and is shifted by r/2. With r = 10 that is an 8 px
			// circle starting at (x-5, y-5), roughly centred on the point.
			Ellipse2D.Double e = new Ellipse2D.Double(conn.x-r/2,conn.y-r/2,r*0.8,r*0.8);
			g2.draw(e);
		}
		
		if (ctrl.getRoverEntryPoint() != null) {// Draw rovingEntryPoint symbol
			g2.setPaint(Color.RED);
			Point conn = ctrl.getRoverEntryPoint();
			Ellipse2D.Double e = new Ellipse2D.Double(conn.x-r/2,conn.y-r/2,r*0.8,r*0.8);
			g2.draw(e);
		}
		
		// paintWire returns at once for null, so this is harmless when no wire is being drawn.
		paintWire(g2,ctrl.getGhostWire(),Color.DARK_GRAY);
	}
	
	private void paintBox(Graphics2D g, ASMItem box, Color col) {
		int x1 = box.x1;
		int x2 = box.x2;
		int y1 = box.y1;
		int y2 = box.y2;
		g.setPaint(col);

		if (box instanceof StateBox) {
			StateBox stateBox = (StateBox) box;

			// Yellow for the simulation start is checked after cyan for marking, so it wins when
			// both apply.
			if (box.equals(ctrl.getMarkedItem())) {
				g.setPaint(Color.cyan);
			}
			if (box.equals(ctrl.getSimCycleStartItem())) {
				g.setPaint(Color.yellow);
			}
			
			// Borders are made by filling a larger shape in the colour and then a smaller one in
			// the background. That leaves a 2 px ring, or a 3 px ring on every side for the start
			// state.
			if (stateBox.isConditional()) {
				g.fill(new RoundRectangle2D.Double(x1-1,y1-1,x2-x1+2,y2-y1+2,30,30));
				g.setPaint(backCol);
				g.fill(new RoundRectangle2D.Double(x1+1,y1+1,x2-x1-2,y2-y1-2,30,30));
			} else if (box.equals(ctrl.getStartItem())){
				g.fill(new Rectangle2D.Double(x1-2,y1-2,x2-x1+4,y2-y1+3));
				g.setPaint(backCol);
				g.fill(new Rectangle2D.Double(x1+1,y1+1,x2-x1-2,y2-y1-3));
				
			} else {
				g.fill(new Rectangle2D.Double(x1-1,y1-1,x2-x1+2,y2-y1+2));
				g.setPaint(backCol);
				g.fill(new Rectangle2D.Double(x1+1,y1+1,x2-x1-2,y2-y1-2));
			}
			g.setPaint(col);

			for (int index = 0; index < stateBox.statements.size(); index++) {// Draw the statements to this box
				String stmt = stateBox.getStatement(index);
				// The following line is the function for horissontal alignment in the middle
				int offset = (box.x2-box.x1)/2-g.getFontMetrics().stringWidth(stmt)/2;
				// Statement baselines start 19 px below the top and sit 15 px apart.
				g.drawString(stmt, x1+offset, box.y1+19+index*15);
			}

			if (!stateBox.isConditional()) {
				g.setPaint(col);
				g.drawString("S"+stateBox.id, stateBox.x1, stateBox.y1-3);// Print the id of the state above the box
			}
			if (box.equals(ctrl.getStartItem())) {
				g.setPaint(col);
				g.drawString("S", stateBox.x2-5, stateBox.y1-3);// Mark the start state above the box
			}
		}

		if (box instanceof DecisionBox) {
			DecisionBox dBox = (DecisionBox) box;

			// This stroke stays on the Graphics2D for the rest of the current paint call.
			g.setStroke(new BasicStroke(2,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
			GeneralPath polygon = dBox.getGeneralPath();

			// Filling with the background first hides the raster dots under the diamond before the
			// outline is drawn.
			g.setPaint(backCol);
			g.fill(polygon);
			
			if (box.equals(ctrl.getMarkedItem())) {
				g.setPaint(Color.cyan);
			} else {
				g.setPaint(col);
			}
			g.draw(polygon);
			
			// The ghost diamond shows only its outline, never the condition text.
			if (!box.equals(ctrl.getGhostItem())) {
				g.setPaint(Color.DARK_GRAY);

				// Draw condition string
				if (!dBox.condition.arg1.equals("")) {
					String cond = dBox.getCondition();
					// The following line is the function for horissontal alignment in the middle
					int offset = (box.x2-box.x1)/2-g.getFontMetrics().stringWidth(cond)/2;
					g.drawString(cond, x1+offset, box.y1+30);
				}
			}

			// Marks the no exit on the left with 0 and the yes exit on the right with 1, but only
			// once arg1 is non-empty.
			if (!dBox.condition.arg1.equals("")) {
				g.drawString("0", dBox.exitPointNo.x-9, dBox.exitPointNo.y-4);
				g.drawString("1", dBox.exitPointYes.x+4, dBox.exitPointYes.y-4);
			}
		}
	}
	
	private void paintWire(Graphics2D g, Wire w, Color col) {
		if (w == null) {
			return;
		}
		if (w.equals(ctrl.getMarkedWire())) {
			g.setPaint(Color.cyan);
		} else {
			g.setPaint(col);
		}
		g.setStroke(new BasicStroke(2,BasicStroke.CAP_ROUND,BasicStroke.JOIN_MITER));
		g.draw(w.getGeneralPath());
		
		Point wE = w.getEnd();
		if (wE!=null) {
			// The arrowhead tip is the wire end and its base lies 0.75r above, r wide, so it
			// points down. With r = 10 the corners are (x,y), (x-5,y-7) and (x+5,y-7). It is
			// filled with col even when the wire is marked.
			int[] xPoints = {wE.x,		wE.x-r/2,			wE.x+r/2};
			int[] yPoints = {wE.y,	wE.y-(int)(r*0.75),	wE.y-(int)(r*0.75)};
			
			GeneralPath polygon = new GeneralPath(Path2D.WIND_EVEN_ODD,xPoints.length);
			polygon.moveTo(xPoints[0], yPoints[0]);
	
			for (int index = 1; index < xPoints.length; index++) {
				polygon.lineTo(xPoints[index], yPoints[index]);
			}
	
			polygon.closePath();
			
			g.setPaint(col);
			g.fill(polygon);
		}
	}
	
	public String alignCenter(ASMItem box, String s) {
		// Pads s to sit centred in about 8 characters. When 8 - length exceeds 1, len/2 + 1 spaces
		// are prepended, so "abc" gets 3. The box argument is not read.
		int len = 8-s.length();
		String r = "";
		
		if (len > 1) {
			for (int i = 0; i <= len/2; i++) {
				r = r.concat(" ");
			}
		}
		
		return r.concat(s);
	}

	public void mouseMoved(MouseEvent me) {
		ctrl.moveMouse(me.getX(),me.getY());
		this.repaint();
	}
	
	public void mouseClicked(MouseEvent me) {
		// Only left-button double clicks reach the controller, but every click repaints.
		if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1) {
			ctrl.doubleClick(me.getX(),me.getY());
		}
		this.repaint();
	}
	
	public void mouseEntered(MouseEvent me) {
		ctrl.enterMouse(me.getX(),me.getY());
		this.repaint();
	}
	
	public void mouseExited(MouseEvent me) {
		ctrl.exitMouse();
		this.repaint();
	}
	
	public void mousePressed(MouseEvent me) {
		// Delete is read by the frame's key listener, so the frame takes the focus back
		this.getTopLevelAncestor().requestFocus();
		ctrl.pressMouse(me.getX(),me.getY());
		this.repaint();
	}
	
	public void mouseDragged(MouseEvent me) {		
		// Make the dragged item visible
		Rectangle r = new Rectangle(me.getX(),me.getY(),1,1);
		this.scrollRectToVisible(r);
			
		ctrl.dragMouse(me.getX(),me.getY());
		this.repaint();
	}
	
	public void mouseReleased(MouseEvent me) {
		ctrl.releaseMouse(me.getX(),me.getY());
		this.repaint();
	}
	
	public void mouseWheelMoved(MouseWheelEvent we) {
		// Scroll the surrounding scroll pane vertically
		JScrollPane pane = (JScrollPane) this.getParent().getParent();
		JScrollBar bar = pane.getVerticalScrollBar();

		// Scrolls a fixed 30 px per event, whatever the size of the rotation.
		if (we.getWheelRotation() > 0) {
			bar.setValue(bar.getValue()+30);
		} else {
			bar.setValue(bar.getValue()-30);
		}
	}
	
	public void update(Observable o, Object arg) {
		this.repaint();
	}
}
