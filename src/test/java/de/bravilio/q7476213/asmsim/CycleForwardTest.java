/*
 * Drives Controller.cycleForward on a chart built in memory, with no window: S0 leads to a
 * decision on a == 1 whose 1 exit reaches S1 and whose 0 exit reaches S2. Each step writes a into
 * the last cycle, computes the next cycle, reads it and removes it again, so every step starts
 * from the same cycle. The tests cover branch choice for each comparison, bit select and negation,
 * conditional outputs, results cut to the register size, and the charts that must make a step
 * throw.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;

public class CycleForwardTest {
	private final Controller c = new Controller();
	private final StateBox s0 = state(0), s1 = state(1), s2 = state(2);
	private final DecisionBox d = new DecisionBox();

	// S0, then a decision whose 1 exit leads to S1 and 0 exit to S2
	@Before
	public void chart() {
		s0.addExit(d);
		d.addExitYes(s1);
		d.addExitNo(s2);
		d.condition = new RTLcond("a", "==", "1");
		c.model.setStartItem(s0);
		c.model.getRegisters().put("b", 0L);
	}

	private static StateBox state(int id) {
		StateBox s = new StateBox();
		s.id = id;
		return s;
	}

	// One cycle from S0 with register a set; the chart stays at cycle 0
	private Cycle step(long a) throws Exception {
		c.model.getLastCycle().registers.put("a", a);
		c.cycleForward();
		Cycle next = c.model.getLastCycle();
		// Removing the new cycle puts the chart back at cycle 0, so the next call starts from the
		// same state and registers, with only a changed.
		c.model.removeLastCycle();
		return next;
	}

	@Test
	public void aConditionalOutputAppliesOnlyOnItsPath() throws Exception {
		StateBox out = new StateBox();
		out.setConditional(true);
		out.addRTLoperation("b", "7", "", "");
		out.addExit(s1);
		d.outYes.clear();
		d.addExitYes(out);
		// With a = 1 the 1 exit passes through the conditional box, so b becomes 7 on the way to
		// S1; with a = 0 the 0 exit skips it and b keeps the 0 set in chart().
		Cycle taken = step(1);
		assertSame(s1, taken.startBox);
		assertEquals(7L, (long) taken.registers.get("b"));
		Cycle other = step(0);
		assertSame(s2, other.startBox);
		assertEquals(0L, (long) other.registers.get("b"));
	}

	@Test
	public void everyConditionOperatorTakesBothBranches() throws Exception {
		// operator, a for the 1 exit, a for the 0 exit, compared with 3
		String[][] cases = { { "==", "3", "4" }, { "!=", "4", "3" }, { "<", "2", "3" }, { ">", "4", "3" },
				{ "<=", "3", "4" }, { ">=", "3", "2" } };
		for (String[] t : cases) {
			d.condition = new RTLcond("a", t[0], "3");
			assertSame(t[0], s1, step(Long.parseLong(t[1])).startBox);
			assertSame(t[0], s2, step(Long.parseLong(t[2])).startBox);
		}
	}

	@Test
	public void bitSelectAndNegation() throws Exception {
		d.condition = new RTLcond("a_2", "==", "1");
		// 4 has bit 2 set and 3 does not; negated bit 0 is 1 for 2 and 0 for 1.
		assertSame(s1, step(4).startBox);
		assertSame(s2, step(3).startBox);
		d.condition = new RTLcond("!a_0", "==", "1");
		assertSame(s1, step(2).startBox);
		assertSame(s2, step(1).startBox);
		s0.addRTLoperation("b", "!a", "", "");
		// With 8-bit registers, !5 gives 255 - 5 = 250.
		assertEquals(250L, (long) step(5).registers.get("b"));
	}

	@Test
	public void statementOperatorsAreTruncatedToTheRegisterSize() throws Exception {
		String[][] ops = { { "+", "250", "6" }, { "-", "13", "255" }, { "AND", "10", "8" }, { "OR", "3", "15" },
				{ "XOR", "5", "9" }, { "<<", "5", "128" }, { ">>", "2", "3" } };
		for (String[] op : ops)
			s0.addRTLoperation("r" + op[0], "a", op[0], op[1]);
		// With a = 12 and 8 bits: 12 + 250 = 262 keeps 6, 12 - 13 = -1 keeps 255, 12 AND 10 = 8,
		// 12 OR 3 = 15, 12 XOR 5 = 9, 12 << 5 = 384 keeps 128, and 12 >> 2 = 3.
		Cycle next = step(12);
		for (String[] op : ops)
			assertEquals(op[0], Long.parseLong(op[2]), (long) next.registers.get("r" + op[0]));
	}

	@Test
	public void aChartWithoutExactlyOneNextStateOrWithTwoWritesThrows() {
		s0.addRTLoperation("b", "1", "", "");
		s0.addRTLoperation("b", "2", "", "");
		assertThrows(Exception.class, () -> step(1));
		s0.initStatements();
		// After the statements are reset, S0 leads both to d and straight to S1, so a = 0 reaches
		// two next states, S2 and S1.
		s0.addExit(s1);
		assertThrows(Exception.class, () -> step(0));
		// With no exit left, S0 has no next state at all.
		s0.exits.clear();
		assertThrows(Exception.class, () -> step(0));
	}

	/**
	 * The timeout makes an endless walk through a decision that leads into itself fail instead of
	 * hanging the run.
	 */
	@Test(timeout = 10000)
	public void aDecisionLeadingBackIntoItselfThrows() {
		d.outYes.clear();
		d.addExitYes(d);
		assertThrows(Exception.class, () -> step(1));
	}
}
