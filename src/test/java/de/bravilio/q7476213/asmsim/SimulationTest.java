/*
 * Runs the counter chart from AppTest in simulation mode through the toolbar buttons and menus. It
 * steps forward and back, returns to the start, refuses a step whose cycle cannot be computed,
 * shows the log and generates VHDL. Cycles are read from the controller's list, where entry 0
 * holds the starting registers and each step appends one.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

public class SimulationTest extends AppTest {

	@Test
	public void theCounterStepsForwardBackAndToTheStart() {
		drawCounter();
		app.btnSimMode.doClick();
		assertFalse(ctrl.editMode);
		assertTrue(app.btnSimStepFwd.isEnabled());
		assertEquals(1, ctrl.getCycles().size());
		for (int i = 0; i < 5; i++)
			app.btnSimStepFwd.doClick();
		// a, b and the state of cycles 0 to 5
		long[][] expected = { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 4, 4 } };
		// The decision reads a as it was before S0's update in the same cycle: in cycle 3 a is 3,
		// so S0 writes 4 and the 1 exit leads to S1; in cycle 4 S1 copies 4 into b and returns to
		// S0.
		StateBox[] states = { s0, s0, s0, s0, s1, s0 };
		for (int i = 0; i <= 5; i++) {
			Cycle c = ctrl.getCycles().get(i);
			assertEquals(expected[i][0], (long) c.registers.get("a"));
			assertEquals(expected[i][1], (long) c.registers.get("b"));
			assertSame(states[i], c.startBox);
		}
		assertSame(s0, ctrl.getSimCycleStartItem());

		// Stepping back drops cycle 5, so the current state is again S1; going to the start keeps
		// only cycle 0.
		app.btnSimStepBack.doClick();
		assertEquals(5, ctrl.getCycles().size());
		assertSame(s1, ctrl.getSimCycleStartItem());
		app.btnSimGoToStart.doClick();
		assertEquals(1, ctrl.getCycles().size());
		app.btnEditMode.doClick();
		assertTrue(ctrl.editMode);
		assertTrue(messages.isEmpty());
	}

	@Test
	public void aStepIntoAnInvalidPathIsRefused() {
		drawCounter();
		// S1 writes b twice; the pre-flight check from a = 0 does not reach S1
		edit(s1, "b", "a", "", "", "b", "1", "", "");
		app.btnSimMode.doClick();
		for (int i = 0; i < 5; i++)
			app.btnSimStepFwd.doClick();
		// Four steps succeed and reach S1 in cycle 4; the fifth would run S1's two writes to b, so
		// it is refused with a message and adds no cycle.
		assertEquals(5, ctrl.getCycles().size());
		assertSame(s1, ctrl.getSimCycleStartItem());
		assertTrue(messages.get(0).contains("could not be computed"));
	}

	@Test
	public void theLogViewShowsTheSimulatedCycles() {
		drawCounter();
		app.btnSimMode.doClick();
		app.btnSimStepFwd.doClick();
		// Menu index 2 item 0 opens the log view; after one step from a = 0, its lines for cycle
		// #1 report the false condition and a's new value of 1.
		app.frame.getJMenuBar().getMenu(2).getItem(0).doClick();
		String log = "";
		for (Window w : Window.getWindows())
			if (w instanceof LogView && w.isShowing())
				log = ((JTextArea) ((JScrollPane) ((LogView) w).getContentPane().getComponent(0)).getViewport().getView()).getText();
		assertTrue(log.contains(": Start!\n"));
		assertTrue(log.contains("cycle #1: The condition a == 3 is False.\n"));
		assertTrue(log.contains("cycle #1: Register 'a' now has a value of 1\n"));
	}

	@Test
	public void savingTheLogBeforeAnySimulationSaysItIsEmpty() {
		// Menu index 2 item 1 saves the log; with no simulation run yet it shows only this
		// message.
		app.frame.getJMenuBar().getMenu(2).getItem(1).doClick();
		assertEquals("The log is emtpy.", messages.get(0));
	}

	@Test
	public void theCounterGivesVhdl() {
		drawCounter();
		// Menu index 2 item 2 opens the VHDL view; a is inout because S0 writes it and S0 and the
		// decision read it, b is out because it is only written, and each register is 8 bits wide.
		app.frame.getJMenuBar().getMenu(2).getItem(2).doClick();
		String vhdl = ctrl.vhdlview.generateVHDL();
		assertTrue(vhdl.contains("entity asm is\n  port (\n    clk, reset: in std_logic;\n"
				+ "    a: inout std_logic_vector(7 downto 0);\n    b: out std_logic_vector(7 downto 0)\n  );\nend asm;\n"));
		assertTrue(vhdl.contains("  type eg_state_type is (s0, s1);\n"));
		assertTrue(vhdl.contains("      state_reg <= s0;\n"));
		assertTrue(vhdl.contains("    case state_reg is\n"
				+ "      when s0 =>\n"
				+ "        a <= std_logic_vector(unsigned(a) + 1);\n"
				+ "        if (a = std_logic_vector(to_unsigned(3, a'length))) then\n"
				+ "          state_next <= s1;\n"
				+ "        else\n"
				+ "          state_next <= s0;\n"
				+ "        end if;\n"
				+ "      when s1 =>\n"
				+ "        b <= a;\n"
				+ "        state_next <= s0;\n"
				+ "    end case;\n"));
	}
}
