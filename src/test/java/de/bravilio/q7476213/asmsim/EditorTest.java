/*
 * Edits charts through the running application, driving the mouse handlers, tool buttons, editor
 * dialog, register panel and menu actions, and then checks the model behind them. It covers wiring
 * and dragging boxes, the statement and condition editor with its refusals, register values and
 * register size, the start box and the formal check, saving and opening, and undo, redo, delete
 * and a new chart. Refused input shows up in the messages AppTest collects from the dialogs it
 * closes, so a message count also proves that no further dialog opened.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.border.TitledBorder;

import org.junit.Test;

public class EditorTest extends AppTest {

	@Test
	public void drawnBoxesAreWiredAndTheirWiresFollowThem() {
		s0 = (StateBox) ctrl.getASM().get(0);
		d = (DecisionBox) place(2, 300, 180);
		StateBox out = (StateBox) place(3, 450, 270);
		s1 = (StateBox) place(1, 450, 360);
		// Tool 3 places a box marked conditional; the plain state box placed after it gets id 1,
		// so the conditional box does not take that id.
		assertTrue(out.isConditional());
		assertEquals(1, s1.id);

		Wire w = wire(s0.exitPoint, d.entryPoint);
		Wire yes = wire(d.exitPointYes, out.entryPoint);
		Wire on = wire(out.exitPoint, s1.entryPoint);
		assertEquals(3, ctrl.getWires().size());
		assertSame(s0, w.getSrcBox());
		assertSame(d, w.getDstBox());
		assertSame(d, yes.getSrcBox());
		assertSame(out, on.getSrcBox());
		// Each wire also links the boxes: the target goes into exits for a state box and into
		// outYes or outNo for a decision box.
		assertEquals(Arrays.asList(d), s0.exits);
		assertEquals(Arrays.asList(out), d.outYes);
		assertTrue(d.outNo.isEmpty());
		assertEquals(Arrays.asList(s1), out.exits);

		// drag the conditional output box to the right
		ctrl.pressMouse(450, 285);
		// The press at (450, 285) falls inside the conditional box, so dragging 150 pixels to the
		// right moves the box and its entry point from x 450 to 600.
		ctrl.dragMouse(600, 285);
		ctrl.releaseMouse(600, 285);
		assertEquals(600, out.entryPoint.x);
		// The wires share the box's own Point objects, so their ends move with the box, and the
		// yes wire's single bend follows to the new x.
		assertSame(out.entryPoint, yes.getEnd());
		assertSame(out.exitPoint, on.getStart());
		assertEquals(new Point(600, yes.getStart().y), yes.getPoints().get(0));
	}

	@Test
	public void theEditorWritesStatementsAndConditions() {
		drawCounter();
		edit(s0, "a", "b", "+", "1", "c", "!d", "", "");
		edit(d, "e_2", "<=", "5");
		assertEquals(2, s0.statements.size());
		// Statements read back as target=arg2 op arg3 without spaces; a row with an empty operator
		// and arg3 reads target=arg2.
		assertEquals("a=b+1", s0.getStatement(0));
		assertEquals("c=!d", s0.getStatement(1));
		assertEquals("e_2<=5", d.getCondition());
		// The names come from every statement and condition in the chart: b also from S1's b=a,
		// and e from the bit select e_2.
		assertEquals("[a, b, c, d, e]", ctrl.getRegisters().keySet().toString());
		// the box grows with its statements
		assertEquals(s0.y1 + 45, s0.y2);

		// a target that is no register name is refused
		edit(s1, "1b", "a", "", "");
		assertTrue(messages.get(0).contains("left side of the statement"));
		// The refused edit keeps S1's earlier statement b=a.
		assertEquals("b=a", s1.getStatement(0));
		// A condition with an empty right side is refused, and the condition set before it stays.
		edit(d, "e", "==", "");
		assertTrue(messages.get(1).contains("condition is not properly written"));
		assertEquals("e_2<=5", d.getCondition());
		// the cleared last row removes the statements
		edit(s1, "", "", "", "");
		// Saving with the only row cleared empties S1 and opens no dialog, since the count stays
		// at 2.
		assertTrue(s1.statements.isEmpty());
		assertEquals(2, messages.size());
	}

	@Test
	public void theRegisterPanelSetsValuesInRange() {
		drawCounter();
		// Row 0 of the register panel belongs to a; its button stores the typed value and the
		// field shows it back.
		app.regPanel.values.get(0).setText("200");
		app.regPanel.buttons.get(0).doClick();
		assertEquals(200L, (long) ctrl.getRegisters().get("a"));
		assertEquals("200", app.regPanel.values.get(0).getText());

		// An empty field and 256, one past the 8-bit maximum of 255, are both refused, and a keeps
		// 200.
		app.regPanel.values.get(0).setText("");
		app.regPanel.buttons.get(0).doClick();
		app.regPanel.values.get(0).setText("256");
		app.regPanel.buttons.get(0).doClick();
		assertEquals(2, messages.size());
		assertTrue(messages.get(0).contains("not a number"));
		assertTrue(messages.get(1).contains("between zero and the register size"));
		assertEquals(200L, (long) ctrl.getRegisters().get("a"));
	}

	@Test
	public void theRegisterSizeGrowsUpTo63Bits() {
		ctrl.setRegisterSize(16);
		assertEquals(16, ctrl.getRegisterSize());
		TitledBorder border = (TitledBorder) app.regPanelWithScrollPane.getBorder();
		assertTrue(border.getTitle().contains("16 bit"));
		ctrl.setRegisterSize(64);
		assertTrue(messages.get(0).contains("must not be greater than 63"));
		assertEquals(16, ctrl.getRegisterSize());
	}

	@Test
	public void aMarkedStateBoxBecomesStartAndACompleteChartPassesTheCheck() {
		drawCounter();
		// Only a state box may become the start: S1 is accepted, the decision box is refused with
		// a message, and S0 is then made the start again.
		select(s1);
		ctrl.setStartItem();
		assertSame(s1, ctrl.getStartItem());
		assertTrue(app.getMntmStartItemState());
		select(d);
		ctrl.setStartItem();
		assertTrue(messages.get(0).contains("must be a state box"));
		select(s0);
		ctrl.setStartItem();
		assertSame(s0, ctrl.getStartItem());
		assertTrue(ctrl.getASMformalCheck());
		assertEquals(1, messages.size());

		// unwire the 0 exit of the decision box
		ctrl.pressMouse(d.exitPointNo.x - 15, d.exitPointNo.y - 45);
		ctrl.releaseMouse(d.exitPointNo.x - 15, d.exitPointNo.y - 45);
		pressDelete();
		assertFalse(ctrl.getASMformalCheck());
		assertEquals("The following errors have been detected:\n"
				+ "- The 0-exit of a deciscion box has an open end.\n", messages.get(1));

		// a conditional output box is no start box
		select(place(3, 450, 420));
		// A conditional output box is refused as the start just like the decision box, and S0
		// stays the start.
		ctrl.setStartItem();
		assertTrue(messages.get(2).contains("must be a state box"));
		assertSame(s0, ctrl.getStartItem());
	}

	@Test
	public void aSavedChartOpensWithItsBoxesWiresAndStatements() throws Exception {
		drawCounter();
		// painted as on screen, which keeps each wire's path
		app.asmPanel.paintImmediately(app.asmPanel.getBounds());
		// The temporary file has no extension; saveModel writes to its path with .asm added, and
		// both files are removed on exit.
		File file = File.createTempFile("chart", "");
		file.deleteOnExit();
		ctrl.saveModel(file.getPath());
		assertEquals(file.getPath() + ".asm", ctrl.getSaveFileName());
		new File(ctrl.getSaveFileName()).deleteOnExit();
		ctrl.newASM();
		assertEquals(1, ctrl.getASM().size());
		assertNull(ctrl.getSaveFileName());

		ctrl.openModelFromFile(file.getPath() + ".asm");
		assertTrue(messages.isEmpty());
		// Opening restores three boxes, four wires, the statements, the condition and the links
		// between the boxes, with the first wire still leaving the start box.
		assertEquals(3, ctrl.getASM().size());
		assertEquals(4, ctrl.getWires().size());
		StateBox start = (StateBox) ctrl.getStartItem();
		assertEquals("a=a+1", start.getStatement(0));
		DecisionBox decision = (DecisionBox) start.exits.get(0);
		assertEquals("a==3", decision.getCondition());
		assertEquals("b=a", ((StateBox) decision.outYes.get(0)).getStatement(0));
		assertSame(start, decision.outNo.get(0));
		assertSame(start, ctrl.getWires().get(0).getSrcBox());

		// a file that holds no chart keeps the chart
		Files.writeString(file.toPath(), "no chart");
		// The file without .asm now holds plain text, so opening it fails with a message and the
		// chart opened before stays.
		ctrl.openModelFromFile(file.getPath());
		assertTrue(messages.get(0).startsWith("Open failed."));
		assertEquals(3, ctrl.getASM().size());
		// the opened chart starts the undo history
		ctrl.undo();
		assertEquals(3, ctrl.getASM().size());
		assertFalse(app.btnUndo.isEnabled());

		// a folder that does not exist
		ctrl.saveModel(file.getPath() + "-missing/chart");
		assertTrue(messages.get(1).startsWith("Save failed."));
	}

	@Test
	public void newUndoRedoAndDelete() {
		s0 = (StateBox) ctrl.getASM().get(0);
		s1 = (StateBox) place(1, 300, 270);
		Wire w = wire(s0.exitPoint, s1.entryPoint);
		// Undo takes back only the last action, the wire, and keeps the placed box; redo restores
		// the wire and, with nothing left to redo, disables the redo button.
		ctrl.undo();
		assertTrue(ctrl.getWires().isEmpty());
		assertEquals(2, ctrl.getASM().size());
		ctrl.redo();
		assertEquals(1, ctrl.getWires().size());
		assertTrue(app.btnUndo.isEnabled());
		assertFalse(app.btnRedo.isEnabled());
		edit(ctrl.getASM().get(1), "a", "1", "", "");

		// a marked wire, then a marked box with its wires
		ctrl.pressMouse(w.getStart().x, w.getStart().y + 30);
		// The point 30 pixels below the wire's start lies on the wire, so this click marks the
		// wire rather than a box.
		ctrl.releaseMouse(w.getStart().x, w.getStart().y + 30);
		pressDelete();
		assertTrue(ctrl.getWires().isEmpty());
		// Undoing the delete brings the wire back and keeps S1's statement a=1, which was written
		// after the wire.
		ctrl.undo();
		assertEquals(1, ctrl.getWires().size());
		assertEquals("a=1", ((StateBox) ctrl.getASM().get(1)).getStatement(0));
		// Deleting the start box also removes its wire and leaves the chart with no start box.
		select(ctrl.getASM().get(0));
		pressDelete();
		assertEquals(1, ctrl.getASM().size());
		assertTrue(ctrl.getWires().isEmpty());
		assertNull(ctrl.getStartItem());

		// newASM builds a fresh chart whose single state box has id 0 and is the start.
		ctrl.newASM();
		assertEquals(1, ctrl.getASM().size());
		assertEquals(0, ((StateBox) ctrl.getASM().get(0)).id);
		assertSame(ctrl.getASM().get(0), ctrl.getStartItem());
	}

	/**
	 * Hands a DELETE key press straight to the frame's keyPressed instead of posting it, so the
	 * delete is done before the next line runs.
	 */
	private void pressDelete() {
		app.frame.keyPressed(new KeyEvent(app.frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
	}
}
