/*
 * Tests the model's geometry and bookkeeping on boxes placed by hand, with no window. It covers
 * hit tests for points, boxes and wires, the occupied check for a ghost box, building blocks,
 * collecting register names, removing a box together with its wires, and cutting values down to a
 * smaller register size.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.junit.Before;
import org.junit.Test;

public class ModelTest {
	private final Model m = new Model();
	private final StateBox s0 = new StateBox();
	private final DecisionBox d = new DecisionBox();

	// S0 at 255..345 x 90..120, the decision box at 255..345 x 165..215
	@Before
	public void boxes() {
		m.r = 15;
		s0.alignTo(300, 100);
		d.alignTo(300, 180);
		m.asmItemList.add(s0);
		m.asmItemList.add(d);
		m.setStartItem(s0);
	}

	private Wire wire(ASMItem src, Point start, ASMItem dst, Point end) {
		Wire w = new Wire(start, end);
		w.setSrcBox(src);
		w.setDstBox(dst);
		w.rebuildWireForm();
		m.asmWireList.add(w);
		return w;
	}

	@Test
	public void pointsAndWiresAreHitWithinHalfAGridStep() {
		// Points are hit up to 6 pixels off on each axis but not 7: with d's exits at (255, 190)
		// and (345, 190), both (249, 184) and (351, 190) still find them.
		assertSame(s0.exitPoint, m.findExitPoint(306, 126));
		assertNull(m.findExitPoint(307, 120));
		assertSame(d.exitPointYes, m.findExitPoint(351, 190));
		assertSame(d.exitPointNo, m.findExitPoint(249, 184));
		assertSame(d.entryPoint, m.findEntryPoint(294, 171));
		assertNull(m.findEntryPoint(293, 165));
		// Box edges count as inside: (255, 120) is S0's lower left corner.
		assertSame(s0, m.findASMItem(255, 120));

		Wire w = wire(s0, s0.exitPoint, d, d.entryPoint);
		// The wire runs straight down from S0 to d, so it is hit up to 7 pixels to its side but
		// not 8, and a point below its end at d's entry misses it.
		assertSame(w, m.findWire(307, 140));
		assertNull(m.findWire(308, 140));
		assertNull(m.findWire(300, 173));
	}

	@Test
	public void aGhostOnOrTouchingABoxIsOccupied() {
		// A ghost overlapping S0 is occupied; moved below the decision box or to the right of S0,
		// it is free.
		m.ghostItem = new StateBox();
		m.ghostItem.alignTo(330, 120);
		assertTrue(m.placeOccupiedForGhost());
		m.ghostItem.alignTo(300, 225);
		assertFalse(m.placeOccupiedForGhost());
		m.ghostItem.alignTo(420, 100);
		assertFalse(m.placeOccupiedForGhost());
	}

	/**
	 * The timeout makes an endless walk around d's loop back into itself fail instead of hanging.
	 */
	@Test(timeout = 10000)
	public void aBlockSurroundsAStateBoxAndTheDecisionsAfterIt() {
		StateBox s1 = new StateBox(), s2 = new StateBox();
		d.alignTo(450, 180);
		s1.alignTo(600, 100);
		s2.alignTo(600, 300);
		m.asmItemList.add(s1);
		m.asmItemList.add(s2);
		s0.addExit(d);
		d.addExitYes(s1);
		// the 0 exit leads back into the decision box
		d.addExitNo(d);
		s1.addExit(s2);
		m.rebuildASMblocks();
		assertEquals(1, m.asmBlockList.size());
		ASMBlock b = m.asmBlockList.get(0);
		// The single block spans x 233 to 502 and y 68 to 222, enclosing S0 and the decision box
		// moved to x 450, and stays left of S1 and S2 at x 600.
		assertEquals("233 68 502 222", b.x1 + " " + b.y1 + " " + b.x2 + " " + b.y2);
	}

	@Test
	public void theRegisterListHoldsTheNamesTheChartUses() {
		s0.addRTLoperation("r1", "!r2_3", "+", "7");
		d.condition = new RTLcond("!r3", "==", "12");
		m.getRegisters().put("r1", 5L);
		m.getRegisters().put("old", 1L);
		m.updateRegisterList();
		// r1 keeps its 5, r2 and r3 are added at 0 from the bit select r2_3 and the negation !r3,
		// the constants 7 and 12 add no names, and old, used nowhere, is dropped.
		assertEquals("{r1=5, r2=0, r3=0}", m.getRegisters().toString());
	}

	@Test
	public void aRemovedBoxTakesItsWires() {
		StateBox s1 = new StateBox();
		s1.alignTo(300, 300);
		m.asmItemList.add(s1);
		wire(s0, s0.exitPoint, d, d.entryPoint);
		wire(d, d.exitPointNo, s0, s0.entryPoint);
		Wire kept = wire(d, d.exitPointYes, s1, s1.entryPoint);
		// Removing S0 drops both wires that touch it and clears the start item, leaving only the
		// wire from d to S1.
		m.removeItem(s0);
		assertEquals(2, m.asmItemList.size());
		assertEquals(1, m.asmWireList.size());
		assertSame(kept, m.asmWireList.get(0));
		assertNull(m.getStartItem());
	}

	@Test
	public void shrinkingCutsTheValuesToTheNewSize() {
		m.registerSize = 33;
		m.getRegisters().put("a", (1L << 40) + 5);
		m.getRegisters().put("b", 7L);
		m.truncateRegisters();
		// With 33 bits, the value 2^40 + 5 loses bit 40 and keeps 5, while 7 fits and stays.
		assertEquals("{a=5, b=7}", m.getRegisters().toString());
	}
}
