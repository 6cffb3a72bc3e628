/*
 * Holds one state box statement, which StateBox.getStatement prints as arg1=arg2 op arg3; the
 * constructor leaves not false and errstr null.
 */
package de.bravilio.q7476213.asmsim;

import java.io.Serializable;

// Statements of a state box
class RTLop implements Serializable {
	private static final long serialVersionUID = 1L;
	public String arg1;
	public String arg2;
	public String op;
	public String arg3;
	public boolean not;
	public String errstr;
	
	public RTLop(String arg1, String arg2, String operator, String arg3) {
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.op = operator;
		this.arg3 = arg3;
	}

}
