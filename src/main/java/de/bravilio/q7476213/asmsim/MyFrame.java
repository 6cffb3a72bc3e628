package de.bravilio.q7476213.asmsim;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;

// This class is used to implement keyboard support
// Because the keyboard has to register users keystrokes in the point where we paint in, we have to implement
// this Frame Class
class MyFrame extends JFrame implements KeyListener {
	private static final long serialVersionUID = 1L;
	private Controller controller;

	public MyFrame() {
		this.addKeyListener(this);
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		controller.pressKey(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
