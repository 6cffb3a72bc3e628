/*
 * Builds small charts in memory and checks the text that VHDLView.generateVHDL produces for them.
 * The tests cover state names, the line for each statement operator, the process sensitivity list,
 * port directions and nested ifs for chained decisions. Each test opens a view through vhdl(), and
 * close() disposes of it afterwards, so every test must call vhdl() once.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VHDLViewTest {
	private final Controller c = new Controller();
	private final StateBox s0 = new StateBox(), s2 = new StateBox();
	private VHDLView view;

	// S0 and S2 in a ring, as after S1 of three was deleted
	@Before
	public void chart() {
		s2.id = 2;
		s0.addExit(s2);
		s2.addExit(s0);
		c.model.asmItemList.add(s0);
		c.model.asmItemList.add(s2);
		c.model.setStartItem(s0);
	}

	@After
	public void close() {
		view.dispose();
	}

	private String vhdl() {
		view = new VHDLView(c, c.model);
		return view.generateVHDL();
	}

	@Test
	public void statesAreNamedByTheirIds() {
		c.model.setStartItem(s2);
		String vhdl = vhdl();
		assertTrue(vhdl.contains("  type eg_state_type is (s0, s2);\n"));
		assertTrue(vhdl.contains("      state_reg <= s2;\n"));
		assertTrue(vhdl.contains("      when s0 =>\n        state_next <= s2;\n      when s2 =>\n        state_next <= s0;\n"));
		assertFalse(vhdl.contains("s1"));
	}

	@Test
	public void eachStatementOperator() {
		String[] stmts = { "b", "a", "+", "1", "c", "a", "-", "b", "d", "a", "AND", "3", "e", "a", "OR", "b",
				"f", "a", "XOR", "b", "g", "a", "<<", "2", "h", "a", ">>", "1", "i", "5", "", "", "j", "!a", "", "" };
		for (int i = 0; i < stmts.length; i += 4)
			s0.addRTLoperation(stmts[i], stmts[i + 1], stmts[i + 2], stmts[i + 3]);
		String vhdl = vhdl();
		// Constants become vectors through to_unsigned at the target's length; arithmetic and
		// shifts go through unsigned, while and, or, xor and not stay on the vectors.
		assertTrue(vhdl.contains("      when s0 =>\n"
				+ "        b <= std_logic_vector(unsigned(a) + 1);\n"
				+ "        c <= std_logic_vector(unsigned(a) - unsigned(b));\n"
				+ "        d <= a and std_logic_vector(to_unsigned(3, d'length));\n"
				+ "        e <= a or b;\n"
				+ "        f <= a xor b;\n"
				+ "        g <= std_logic_vector(unsigned(a) sll 2);\n"
				+ "        h <= std_logic_vector(unsigned(a) srl 1);\n"
				+ "        i <= std_logic_vector(to_unsigned(5, i'length));\n"
				+ "        j <= (not a);\n"));
		// The sensitivity list adds the registers the statements read, a and b, after state_reg; b
		// is inout because it is both written and read.
		assertTrue(vhdl.contains("  process(state_reg,a, b)\n"));
		// b is written and read
		assertTrue(vhdl.contains("    a: in std_logic_vector(7 downto 0);\n    b: inout std_logic_vector(7 downto 0);\n"));
	}

	@Test
	public void aChartThatReadsNothingListsOnlyTheState() {
		s0.addRTLoperation("a", "1", "", "");
		// Assigning the constant 1 reads no register, so state_reg is the only entry.
		assertTrue(vhdl().contains("  process(state_reg)\n"));
	}

	@Test
	public void conditionsWithBitSelectAndNegation() {
		DecisionBox d1 = new DecisionBox(), d2 = new DecisionBox();
		d1.condition = new RTLcond("!a_2", "==", "1");
		d2.condition = new RTLcond("b", "<", "!c");
		s0.exits.clear();
		s0.addExit(d1);
		d1.addExitYes(s2);
		d1.addExitNo(d2);
		d2.addExitYes(s0);
		d2.addExitNo(s2);
		// d1's 0 exit leads into d2, so d2's if sits inside d1's else; the bit select a_2 becomes
		// a(2), compared with the character '1', and ! becomes not.
		assertTrue(vhdl().contains("      when s0 =>\n"
				+ "        if ((not a(2)) = '1') then\n"
				+ "          state_next <= s2;\n"
				+ "        else\n"
				+ "          if (b < (not c)) then\n"
				+ "            state_next <= s0;\n"
				+ "          else\n"
				+ "            state_next <= s2;\n"
				+ "          end if;\n"
				+ "        end if;\n"));
	}
}
