/*
 * Checks the bends that Wire.rebuildWireForm computes between an exit and an entry point, from a
 * state box exit and from each exit of a decision box. Each target lies below, beside or above the
 * exit.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertEquals;

import java.awt.Point;

import org.junit.Test;

public class WireTest {

	// Routes a wire from start to a box of width 90 entered at x, y and compares its bends
	private static void assertRoute(ASMItem src, Point start, int x, int y, String bends) {
		Wire w = new Wire(start, new Point(x, y));
		w.setSrcBox(src);
		w.setDstBox(new StateBox());
		w.rebuildWireForm();
		String route = "";
		for (Point p : w.getPoints())
			route += "(" + p.x + "," + p.y + ")";
		assertEquals(x + "," + y, bends, route);
	}

	@Test
	public void fromAStateBoxBelowOrAboveItsTarget() {
		StateBox s = new StateBox();
		Point exit = new Point(300, 120);
		assertRoute(s, exit, 300, 195, "");
		// A target below and to the side bends halfway down, at (120 + 195) / 2 = 157; a target
		// above goes down to 135, sideways to a column, up to 15 above the target and across; the
		// column lies 60 pixels past the exit for targets at 360 and 240, and halfway, (300 + 600)
		// / 2 = 450, for 600.
		assertRoute(s, exit, 450, 195, "(300,157)(450,157)");
		assertRoute(s, exit, 360, 30, "(300,135)(240,135)(240,15)(360,15)");
		assertRoute(s, exit, 240, 30, "(300,135)(360,135)(360,15)(240,15)");
		assertRoute(s, exit, 600, 30, "(300,135)(450,135)(450,15)(600,15)");
	}

	@Test
	public void fromEachExitOfADecisionBox() {
		// exits at (255,190) and (345,190)
		DecisionBox d = new DecisionBox();
		d.alignTo(300, 180);
		// A 0 exit runs straight to a target farther left and a 1 exit to one farther right;
		// otherwise the wire steps 15 out from the exit, or 75 out when the target sits on that
		// column, then runs down to (190 + 300) / 2 = 245 or up to 15 above the target, and
		// across.
		assertRoute(d, d.exitPointNo, 150, 300, "(150,190)");
		assertRoute(d, d.exitPointNo, 300, 300, "(240,190)(240,245)(300,245)");
		assertRoute(d, d.exitPointYes, 450, 300, "(450,190)");
		assertRoute(d, d.exitPointYes, 300, 300, "(360,190)(360,245)(300,245)");
		assertRoute(d, d.exitPointNo, 300, 90, "(240,190)(240,75)(300,75)");
		assertRoute(d, d.exitPointNo, 150, 90, "(240,190)(240,75)(150,75)");
		assertRoute(d, d.exitPointNo, 240, 90, "(180,190)(180,75)(240,75)");
		assertRoute(d, d.exitPointYes, 300, 90, "(360,190)(360,75)(300,75)");
		assertRoute(d, d.exitPointYes, 450, 90, "(360,190)(360,75)(450,75)");
		assertRoute(d, d.exitPointYes, 360, 90, "(420,190)(420,75)(360,75)");
	}
}
