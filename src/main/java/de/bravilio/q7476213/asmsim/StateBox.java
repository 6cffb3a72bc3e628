package de.bravilio.q7476213.asmsim;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Geometry is snapped to a 15-pixel grid; entry and exit points sit at the top and bottom centre.
 */
class StateBox extends ASMItem implements Serializable {
	private static final long serialVersionUID = 1L;
	// ID of the state box, -1 for conditional state boxes
	public int id;
	// Marks a conditional state box
	private boolean conditional=false;

	public Point exitPoint;
	// Descendant items of this box
	public ArrayList<ASMItem> exits = new ArrayList<>();
	public ArrayList<RTLop> statements;

	public StateBox() {
		statements = new ArrayList<>();
		entryPoint = new Point();
		exitPoint = new Point();
		width = 90;
	}

	@Override
	public void alignTo(int x, int y) {
		int r = Controller.raster;
		y1 = (y / r) * r;
		int xMid = (x / r) * r;
		// Centers the box on x, then snaps its left edge to the grid. With x = 100 and width 90:
		// xMid is 90, and x1 = (45 / 15) * 15 = 45, so x2 = 135.
		x1 = ((xMid - width / 2) / r) * r;
		x2 = x1 + width;
		adjustHeight(r);
		// Only needed for connectible arrows : entry point coordinates
		entryPoint.move(((x1 + x2) / 2 / r) * r, y1);
		// exit point coordinates
		exitPoint.move(((x1 + x2) / 2 / r) * r, y2);
	}

	@Override
	public void adjustWidth(int len) {
		int r = Controller.raster;
		int xMid = (x2+x1)/2;
		// Minimum width is 75. A longer text gets the next multiple of 15 above it, so 80 gives 90
		// and 90 gives 105.
		if (len >= Controller.defaultWidth) {
			width = ((len + r) / r) * r;
			x1 = ((xMid - width / 2) / r) * r;
			x2 = x1 + width;
		} else {
			width = Controller.defaultWidth;
			x1 = ((xMid - width / 2) / r) * r;
			x2 = x1 + width;
		}
	}

	@Override
	public void adjustHeight(int r) {
		// Height has to be adjusted to number of RTL statements
		if (statements.size() > 1) {
			// Some initial padding
			y2 = y1 + r * 2 + (statements.size() - 1) * r;
		}else
			y2=y1+2*r;
		// Entry / exit points has to be recalculated, too
		entryPoint.move(((x1 + x2) / 2 / r) * r, y1);
		exitPoint.move(((x1 + x2) / 2 / r) * r, y2);
	}

	/**
	 * @return the conditional
	 */
	public boolean isConditional() {
		return conditional;
	}

	/**
	 * @param conditional the conditional to set
	 */
	public void setConditional(boolean conditional) {
		this.conditional = conditional;
		// A conditional state box dont have a id tag
		if (conditional)
			id=-1;
	}

	public void addExit(ASMItem box) {
		exits.add(box);
	}

	public void delExit(ASMItem box) {
		exits.remove(box);
	}

	public void initStatements() {
		statements = new ArrayList<>();
	}

	public void addRTLoperation(String arg1, String arg2, String op, String arg3) {
		statements.add(new RTLop(arg1, arg2, op, arg3));
	}
		
	public String getStatement(int i) {
		// Returns null for an index past the end. A negative index is not caught and throws.
		if(i>statements.size()-1)
			return null;
		// Logical operators are separated by spaces
		if(statements.get(i).op.equals("AND") || statements.get(i).op.equals("OR") || statements.get(i).op.equals("XOR"))
			return statements.get(i).arg1 + "=" + statements.get(i).arg2 + " " + statements.get(i).op +  " " + statements.get(i).arg3;
		return statements.get(i).arg1 + "=" + statements.get(i).arg2 + statements.get(i).op +  statements.get(i).arg3;
	}


}
