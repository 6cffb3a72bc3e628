package de.bravilio.q7476213.asmsim;

import java.io.Serializable;

/**
 * This class is used to generate the ASM Diagram box to the graph.
 */

class ASMBlock implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Corner coordinates of the box; the shown code reads none of them.
	 */
	public int x1, x2, y1, y2;
}
