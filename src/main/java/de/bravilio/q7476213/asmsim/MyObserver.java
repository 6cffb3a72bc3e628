package de.bravilio.q7476213.asmsim;

import java.util.Observable;

// The observer class is needed for the communication with the JPanel instance the painting happens,
// which is implemented as an observer
class MyObserver extends Observable {
	/**
	 * setChanged must come first, because Observable ignores notifyObservers while the changed
	 * flag is unset.
	 */
	public void notifyViews() {
		setChanged();
		notifyObservers(null);
	}
}
