/*
 * Starts the whole application and checks what it shows: a visible frame whose chart holds only
 * the start state box, with id 0 and set as the start, and a register panel reporting that no
 * registers are assigned. It then opens the two items of the fourth menu, help and about.
 */
package de.bravilio.q7476213.asmsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.Test;

public class ApplicationTest extends AppTest {

	@Test
	public void startShowsTheChartWithTheStartStateBox() {
		assertTrue(app.frame.isVisible());
		assertEquals(1, ctrl.getASM().size());
		StateBox start = (StateBox) ctrl.getASM().get(0);
		assertEquals(0, start.id);
		assertSame(start, ctrl.getStartItem());
		JPanel row = (JPanel) app.regPanel.getComponent(0);
		assertEquals("No registers assigned.", ((JLabel) row.getComponent(0)).getText());
	}

	@Test
	public void helpShowsTheHelpTextAndAboutOpens() {
		// Menu index 3 holds help at item 0 and about at item 1; the count of 3 showing windows
		// means both are still open beside the main frame.
		app.frame.getJMenuBar().getMenu(3).getItem(0).doClick();
		app.frame.getJMenuBar().getMenu(3).getItem(1).doClick();
		String help = "";
		int showing = 0;
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				help += text(w);
				showing++;
			}
		assertTrue(help.contains("Set Start Box"));
		// the main frame, help and about
		assertEquals(3, showing);
	}

	/**
	 * Walks the component tree depth first and joins the text of every JTextArea, so the help text
	 * is found however its window nests it.
	 */
	private static String text(Component c) {
		if (c instanceof JTextArea)
			return ((JTextArea) c).getText();
		String s = "";
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				s += text(child);
		return s;
	}
}
