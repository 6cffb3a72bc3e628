/*
 * Holds one decision box condition as two operand strings compared by op; the empty constructor
 * starts all three as empty strings rather than null.
 */
package de.bravilio.q7476213.asmsim;

import java.io.Serializable;

// Conditions of a decision box
class RTLcond implements Serializable {
	private static final long serialVersionUID = 1L;
	public String arg1;
	public String op;
	public String arg2;

	public RTLcond() {
		arg1 = "";
		op = "";
		arg2 = "";
	}

	public RTLcond(String arg1, String operator, String arg2) {
		this.arg1 = arg1;
		this.op = operator;
		this.arg2 = arg2;
	}

}
