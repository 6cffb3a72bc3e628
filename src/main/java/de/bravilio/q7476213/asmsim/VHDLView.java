package de.bravilio.q7476213.asmsim;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Defines the second GUI window used to display the generated VHDL code.
 *
 */
class VHDLView extends JFrame {

	private static final long serialVersionUID = 1L;
	private Controller ctrl;
	private Model model;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	private int regSize;
	private HashSet<String> inSig, outSig, inoutSig;

	/**
	 * Creates a new VHDL output view by creating a new JFrame and adding the
	 * VHDL listing/code to its content while also setting all parameters.
	 * 
	 * @param c reference to the model's corresponding controller
	 * @param m reference to the model
	 */
	public VHDLView(Controller c, Model m) {
		super("VHDL Listing");
		ctrl = c;
		model = m;
		regSize = model.registerSize;

		setLocationRelativeTo(null);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		textArea = new JTextArea();
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
		textArea.setText(generateVHDL());
		scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(600, 400));
		this.add(scrollPane);

		this.pack();
		this.setVisible(true);
	}

	/**
	 * Builds the resulting VHDL code, consisting of the library part, the
	 * entity with its signals and the architecture with a case statement over
	 * all states.
	 * 
	 * @return a string containing the generated VHDL code/listing
	 */
	public String generateVHDL() {
		String vhdl_lib = "library ieee;\n" + "use ieee.std_logic_1164.all;\n" + "use ieee.numeric_std.all;\n";
		String vhdl_entity = "\n" + "entity asm is\n" + "  port (\n" + "    clk, reset: in std_logic;\n";
		String vhdl_arch = "\n" + "architecture arch of asm is\n";
		String vhdl_cases_part1 = "    -- default back to same state\n" + "    state_next <= state_reg;\n";
		String vhdl_cases_part2 = "";
		LinkedList<StateBox> sBoxes = new LinkedList<>();

		for (int i = 0; i < model.asmItemList.size(); i++) {
			// The type test uses the controller's list while the cast uses the model's list, so
			// both lists must hold the same items in the same order.
			if (ctrl.getASM().get(i) instanceof StateBox && !((StateBox) model.asmItemList.get(i)).isConditional()) {
				sBoxes.add(((StateBox) model.asmItemList.get(i)));
			}
		}
		System.out.println("sBoxes.size=" + sBoxes.size());

		inSig = new HashSet<>();
		outSig = new HashSet<>();
		inoutSig = new HashSet<>();

		String signals = "";
		for (int i = 0; i < sBoxes.size(); i++) {
			signals = signals + "s" + sBoxes.get(i).id + ", ";
			LinkedList<ASMItem> queue = new LinkedList<>();
			// This queue is filled on every pass but never read.
			queue.addAll(model.getStartItem().exits);
			vhdl_cases_part2 += "      when s" + sBoxes.get(i).id + " =>\n";

			int depth = 4;
			vhdl_cases_part2 += makeVHDLstmtsFromSBox(sBoxes.get(i), depth);
			for (int j = 0; j < sBoxes.get(i).exits.size(); j++) {
				vhdl_cases_part2 += getVHDLrecursive(sBoxes.get(i).exits.get(j), depth);
			}
		}
		// Removes the trailing ", " of the last state name; the start box is an unconditional
		// state box, so the string is not empty.
		signals = signals.substring(0, signals.length() - 2);
		vhdl_cases_part2 += "    end case;\n" + "  end process;\n" + "end arch;";

		// The sensitivity list is built from inSig before signals found in both sets are moved to
		// inoutSig, so it still names those signals.
		vhdl_arch += "  type eg_state_type is (" + signals + ");\n"
				+ "  signal state_reg, state_next: eg_state_type;\n" + "begin\n" + "  -- state register\n"
				+ "  process(clk, reset)\n" + "  begin\n" + "    if (reset='1') then\n" + "      state_reg <= s" + model.getStartItem().id + ";\n"
				+ "    elsif (clk'event and clk='1') then\n" + "      state_reg <= state_next;\n" + "    end if;\n"
				+ "  end process;\n" + "  -- next-state / output logic\n" + "  process(state_reg" + (inSig.isEmpty() ? "" : ",")
				+ join(inSig.toArray(new String[inSig.size()])) + ")\n" + "  begin\n";

		// Re-reads the register size from the controller, overriding the value taken from the
		// model in the constructor; every port uses this width.
		regSize = ctrl.getRegisterSize();
		String datatype = "std_logic_vector(" + (regSize - 1) + " downto 0)";
		// Iterates over an array copy so inSig can be modified inside the loop without a
		// ConcurrentModificationException.
		for (String s : inSig.toArray(new String[inSig.size()])) {
			if (outSig.contains(s)) {
				System.out.println(s + " is element of inSig and outSig!");
				inoutSig.add(s);
				inSig.remove(s);
				outSig.remove(s);
			}
		}

		if (outSig.size() > 0) {
			// The array size is only a hint to toArray, which allocates a full-size array when it
			// is too small, so every out signal still gets a default.
			for (String s : outSig.toArray(new String[outSig.size() - 1])) {
				vhdl_cases_part1 += "    " + s + " <= (others => '0'); -- default\n";
			}
		}
		vhdl_cases_part1 += "    case state_reg is\n";

		if (inSig.size() > 0) {
			vhdl_entity += "    " + join(inSig.toArray(new String[inSig.size()])) + ": in " + datatype + ";\n";
		}
		if (inoutSig.size() > 0) {
			vhdl_entity += "    " + join(inoutSig.toArray(new String[inoutSig.size()])) + ": inout " + datatype + ";\n";
		}
		if (outSig.size() > 0) {
			vhdl_entity += "    " + join(outSig.toArray(new String[outSig.size()])) + ": out " + datatype + ";\n";
		}
		// Cuts the last two characters: the newline and the ';' of the last port line, since VHDL
		// forbids a semicolon after the final port.
		vhdl_entity = vhdl_entity.substring(0, vhdl_entity.length() - 2) + "\n";
		vhdl_entity += "  );\nend asm;\n";

		// Everything is lowercased, including signal names, so names differing only in case
		// collapse in the output.
		return vhdl_lib.toLowerCase() + vhdl_entity.toLowerCase() + vhdl_arch.toLowerCase()
				+ vhdl_cases_part1.toLowerCase() + vhdl_cases_part2.toLowerCase();
	}

	/**
	 * Helper method that adds a new signal to a given HashSet.
	 * 
	 * @param h HashSet to add the signal to/into
	 * @param s the signal to add to the HashSet
	 */
	private void addSignal(HashSet<String> h, String s) {
		// Numeric literals and empty arguments are not signals. Signal names are reduced to their
		// base name: "!a_3" and "a(3)" both become "a", so bit selects share one port.
		if (!Controller.isNumeric(s) && !s.equals("")) {
			s = s.replace("!", "");
			if (s.contains("(")) {
				s = s.substring(0, s.indexOf('('));
			}
			if (s.contains("_")) {
				s = s.substring(0, s.indexOf('_'));
			}
			System.out.println(
					"Adding signal " + s + " to HashSet " + (h.equals(inSig) ? " inSig." : " outSig"));
			h.add(s);
		}
	}

	/**
	 * Converts the {@link RTLop} statements of a state box into a set of
	 * well-structured VHDL statements.
	 * 
	 * @param s a state box holding {@link RTLop} statements
	 * @param depth  used to define the indent/whitespace from a previous conditional
	 * @return set of VHDL statements
	 */
	private String makeVHDLstmtsFromSBox(StateBox s, int depth) {
		String result = "";
		for (int i = 0; i < s.statements.size(); i++) {
			RTLop o = s.statements.get(i);
			addSignal(outSig, o.arg1);
			addSignal(inSig, o.arg2);
			addSignal(inSig, o.arg3);

			String r = "";
			for (int j = 0; j < depth; j++) {
				r += "  ";
			}
			r += o.arg1 + " <= ";

			String arg2 = o.arg2;
			String arg3 = o.arg3;
			// "x_3" becomes "x(3)", a bit select; a negation prefix is handled afterwards, so
			// "!x_3" yields "(not x(3))". charAt(0) throws on an empty arg2.
			if (arg2.contains("_")) {
				arg2 = arg2.replace('_', '(') + ")";
			}
			if (arg2.charAt(0) == '!') {
				arg2 = "(not " + arg2.substring(1) + ")";
			}

			// An empty arg3 means a plain assignment; numeric constants are sized to the target
			// via 'length, e.g. 5 becomes to_unsigned(5, r'length).
			if (arg3.equals("")) {
				r += Controller.isNumeric(arg2) ? ("std_logic_vector(to_unsigned(" + arg2 + ", " + o.arg1
						+ "'length));\n") : (arg2 + ";\n");
			} else {
				if (arg3.contains("_")) {
					arg3 = arg3.replace('_', '(') + ")";
				}
				if (arg3.charAt(0) == '!') {
					arg3 = "(not " + arg3.substring(1) + ")";
				}

				// Operators other than those listed here add nothing after "<=", leaving an
				// incomplete statement.
				if (o.op.equals("+") || o.op.equals("-")) {
					r += "std_logic_vector(";
					r += (Controller.isNumeric(arg2) ? arg2 : "unsigned(" + arg2 + ")");
					r += " " + o.op + " ";
					r += (Controller.isNumeric(arg3) ? arg3 : "unsigned(" + arg3 + ")");
					r += ");\n";
				} else if (o.op.equals("AND") || o.op.equals("OR") || o.op.equals("XOR")) {
					r += (Controller.isNumeric(arg2) ? "std_logic_vector(to_unsigned(" + arg2 + ", " + o.arg1
							+ "'length))" : arg2);
					r += " " + o.op.toLowerCase() + " ";
					r += (Controller.isNumeric(arg3) ? "std_logic_vector(to_unsigned(" + arg3 + ", " + o.arg1
							+ "'length))" : arg3);
					r += ";\n";
				} else if (o.op.equals("<<")) {
					r += "std_logic_vector(unsigned(" + arg2 + ") sll " + arg3 + ");\n";
				} else if (o.op.equals(">>")) {
					r += "std_logic_vector(unsigned(" + arg2 + ") srl " + arg3 + ");\n";
				}
			}
			result += r;
		}
		return result;
	}

	/**
	 * Recursive method which is used to generate VHDL listings of conditionals
	 * given after and/or underneath/subsequently of a {@link DecisionBox}.
	 * 
	 * @param box {@link ASMItem} object that is being handled right now
	 * @param depth          used to define the indent/whitespace from a previous conditional
	 * @return string holding the condition to be turned into VHDL listing code,
	 *         consisting of N statements
	 */
	private String getVHDLrecursive(ASMItem box, int depth) {
		String result = "";
		String indent = "";
		for (int j = 0; j < depth; j++) {
			indent += "  ";
		}

		// An unconditional state box ends the path: it becomes the next-state assignment and
		// recursion stops there, so loops in the chart terminate.
		if ((box instanceof StateBox && !((StateBox) box).isConditional())) {
			result += indent + "state_next <= s" + ((StateBox) box).id + ";\n";
		} else if (box instanceof StateBox && ((StateBox) box).isConditional()) {
			// A conditional state box emits its statements at the current indent and then
			// continues along its exits.
			result += makeVHDLstmtsFromSBox(((StateBox) box), depth);
			for (int k = 0; k < ((StateBox) box).exits.size(); k++) {
				result += getVHDLrecursive(((StateBox) box).exits.get(k), depth);
			}
		} else {
			DecisionBox d = (DecisionBox) box;
			RTLcond c = d.condition;
			String arg1 = c.arg1;
			String arg2 = c.arg2;
			addSignal(inSig, arg1);
			addSignal(inSig, arg2);

			if (arg1.contains("_")) {
				arg1 = arg1.replace('_', '(') + ")";
			}
			if (arg1.charAt(0) == '!') {
				arg1 = "(not " + arg1.substring(1) + ")";
			}

			if (c.arg2.contains("_")) {
				arg2 = c.arg2.replace('_', '(') + ")";
			}
			// The tests use c.arg2, but the replacement starts from arg2 as already rewritten, so
			// "!x_1" becomes "(not x(1))".
			if (c.arg2.charAt(0) == '!') {
				arg2 = "(not " + arg2.substring(1) + ")";
			}

			result += indent + "if (" + arg1;

			switch (c.op) {
			case "==":
				result += " = ";
				break;
			case "!=":
				result += " /= ";
				break;
			default:
				result += " " + c.op + " ";
			}

			// If arg1 is a bit select, arg2 is written as a single-bit literal, e.g. x(3) = '1'.
			if (c.arg1.contains("_")) {
				result += "'" + arg2 + "')";
			} else if (Controller.isNumeric(arg2)) {
				result += "std_logic_vector(to_unsigned(" + arg2 + ", " + c.arg1.replace("!", "") + "'length)))";
			} else {
				result += arg2 + ")";
			}
			result += " then\n";
			for (int i = 0; i < d.outYes.size(); i++) {
				result += getVHDLrecursive(d.outYes.get(i), depth + 1);
			}
			result += indent + "else\n";
			for (int i = 0; i < d.outNo.size(); i++) {
				result += getVHDLrecursive(d.outNo.get(i), depth + 1);
			}
			result += indent + "end if;\n";
		}
		return result;
	}

	/**
	 * Helper method that merges an array of strings into one string separating
	 * words by ', '. Internally used to merge the set of signals into a long
	 * string that can be used to describe signal parameters.
	 * 
	 * @param s an array of strings to be turned into a single string entity
	 * @return single string representing the given strings separated by commas
	 */
	private String join(String[] s) {
		// A single element needs no separator; an empty array returns "" rather than failing on
		// the substring below.
		if (s.length == 1) {
			return s[0];
		} else if (s.length == 0) {
			return "";
		}
		String res = "";
		for (int i = 0; i < s.length; i++) {
			res += s[i] + ", ";
		}
		return (res.substring(0, res.length() - 2));
	}
}
