package de.bravilio.q7476213.asmsim;

import java.awt.Point;
import java.io.Serializable;

/**
 * Common base of the boxes of a chart (state boxes, conditional output boxes and decision boxes);
 * geometry is kept as corner coordinates on the 15-pixel grid.
 */
abstract class ASMItem implements Serializable {
	/**
	 * Changing this number makes charts saved before the change fail to open, since Java
	 * serialization rejects a stream whose class id differs.
	 */
	private static final long serialVersionUID = 1L;
	// Corner coordinates of the box
	public int x1, x2, y1, y2;
	public int width;
	// Wires end at this point
	public Point entryPoint;

	// Places the box on the grid near x, y
	public abstract void alignTo(int x, int y);

	// Widens the box to fit a text of len pixels
	public abstract void adjustWidth(int len);

	// Height follows the content; a decision box keeps its fixed height
	public void adjustHeight(int r) {
	}
}
