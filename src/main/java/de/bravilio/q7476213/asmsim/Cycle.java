package de.bravilio.q7476213.asmsim;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Represents a single ASM simulation cycle which contains all register values and the current ASM box.
 * 
 */

class Cycle implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * TreeMap keeps register names sorted, so iteration order is the same in every cycle.
	 */
	public TreeMap<String,Long> registers = new TreeMap<String,Long> ();
	public int num = 0;
	public StateBox startBox;

	/**
	 * Creates an empty Cycle.
	 */

	public Cycle () {}
	
	/**
	 * Creates a copy of this cycle with the cycle number increased by one.
	 * The register values are copied, the start box is shared.
	 * 
	 * @return clone Clone of current cycle object.
	 * @see java.lang.Cloneable
	 */

	@Override
	public Cycle clone ()
	{
		Cycle cycle = new Cycle ();

		// Example: cloning cycle 4 gives cycle 5 with the same register values.
		cycle.num = num + 1;

		// Long values are immutable, so copying entries makes the map separate from the original.
		for (String reg : registers.keySet ())
			cycle.registers.put (reg, registers.get (reg));

		cycle.startBox = startBox;

		return cycle;
	}
}
