package de.bravilio.q7476213.asmsim;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

/**
 * Starts the program as Application.main does and runs each test on the event thread, driving the
 * controller the way the panels and menus do. Each dialog that opens is closed at once and its
 * message kept in messages.
 */
public abstract class AppTest {
	protected Application app;
	protected Controller ctrl;
	protected final List<String> messages = new ArrayList<>();
	protected StateBox s0, s1;
	protected DecisionBox d;

	@Rule
	public final TestRule onEventThread = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			// The application is built on the event thread, where Swing expects its components to
			// be created.
			EventQueue.invokeAndWait(() -> {
				app = new Application();
				app.Start();
				ctrl = app.controller;
			});
			// The font metrics that size the boxes come with the first paint
			for (int i = 0; i < 200 && ctrl.fm == null; i++)
				Thread.sleep(25);
			// The failure is carried out of invokeAndWait in this array, so JUnit reports the
			// original throwable and the closer and window cleanup still run.
			Throwable[] fault = { null };
			EventQueue.invokeAndWait(() -> {
				// A modal dialog blocks inside base.evaluate but keeps pumping events, so this
				// timer still fires and closes it.
				Timer closer = new Timer(20, e -> closeDialogs());
				closer.start();
				try {
					base.evaluate();
				} catch (Throwable t) {
					fault[0] = t;
				}
				closer.stop();
				// Every window is disposed so that the next test counts only its own windows.
				for (Window w : Window.getWindows())
					w.dispose();
			});
			if (fault[0] != null)
				throw fault[0];
		}
	};

	private void closeDialogs() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				// Only option-pane dialogs have their message recorded; any other dialog is just
				// closed.
				Object pane = ((JDialog) w).getContentPane().getComponent(0);
				if (pane instanceof JOptionPane)
					messages.add(String.valueOf(((JOptionPane) pane).getMessage()));
				w.dispose();
			}
	}

	// Tool button 1 (state box), 2 (decision box) or 3 (conditional output), then a click at x, y
	protected ASMItem place(int tool, int x, int y) {
		// The pointer enters and moves to x, y before the click, as a real mouse would.
		app.asmButtons.get(tool).doClick();
		ctrl.enterMouse(x, y);
		ctrl.moveMouse(x, y);
		ctrl.pressMouse(x, y);
		ctrl.releaseMouse(x, y);
		// This assumes a placed box is appended to the end of the chart list.
		return ctrl.getASM().get(ctrl.getASM().size() - 1);
	}

	// Drags a wire from an exit point to an entry point
	protected Wire wire(Point from, Point to) {
		ctrl.moveMouse(from.x, from.y);
		ctrl.pressMouse(from.x, from.y);
		ctrl.dragMouse(to.x, to.y);
		ctrl.releaseMouse(to.x, to.y);
		// This assumes the new wire is the last in the list.
		return ctrl.getWires().get(ctrl.getWires().size() - 1);
	}

	protected void select(ASMItem box) {
		// Press and release at the integer midpoint of the box, which marks it.
		ctrl.pressMouse((box.x1 + box.x2) / 2, (box.y1 + box.y2) / 2);
		ctrl.releaseMouse((box.x1 + box.x2) / 2, (box.y1 + box.y2) / 2);
	}

	// Double-clicks the box and saves its editor with a condition (arg1, op, arg2) or with
	// statement rows (target, arg2, op, arg3)
	protected void edit(ASMItem box, String... f) {
		select(box);
		ctrl.doubleClick(box.x1 + 5, box.y1 + 5);
		GUIdialog dialog = ctrl.RTLframe;
		if (box instanceof DecisionBox) {
			dialog.cArg1.setText(f[0]);
			dialog.cOp.setSelectedItem(f[1]);
			dialog.cArg2.setText(f[2]);
		} else
			for (int i = 0; i < f.length / 4; i++) {
				// The editor opens with one row, and each further row needs the add button; a
				// trailing group of fewer than four strings is ignored.
				if (i > 0)
					dialog.addBtn.doClick();
				dialog.sArg1.get(i).setText(f[4 * i]);
				dialog.sArg2.get(i).setText(f[4 * i + 1]);
				dialog.sOp.get(i).setSelectedItem(f[4 * i + 2]);
				dialog.sArg3.get(i).setText(f[4 * i + 3]);
			}
		dialog.saveBtn.doClick();
	}

	// The counter: S0 a <- a + 1, decision a == 3, its 1 exit to S1 b <- a, its 0 exit and S1 back to S0
	protected void drawCounter() {
		// The start state box is already there from startup.
		s0 = (StateBox) ctrl.getASM().get(0);
		d = (DecisionBox) place(2, 300, 180);
		s1 = (StateBox) place(1, 450, 270);
		wire(s0.exitPoint, d.entryPoint);
		wire(d.exitPointYes, s1.entryPoint);
		wire(d.exitPointNo, s0.entryPoint);
		wire(s1.exitPoint, s0.entryPoint);
		edit(s0, "a", "a", "+", "1");
		edit(d, "a", "==", "3");
		edit(s1, "b", "a", "", "");
	}
}
