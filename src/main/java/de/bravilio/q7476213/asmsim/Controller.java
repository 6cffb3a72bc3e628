package de.bravilio.q7476213.asmsim;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileFilter;

public class Controller {

	public Object lock = new Object(); // Use the lock to coordinate
	protected GUIasmPanel view;
	protected Model model = new Model(); // Plain Old Java Object main model
	protected LinkedList<Model> undoStack = new LinkedList<Model>(); // stack of past models
	protected LinkedList<Model> redoStack = new LinkedList<Model>(); // stack of future models
	protected Application app; // reference to Application --> for buttons
	protected GUIdialog RTLframe; // frame containing RTL operations and conditions
	protected GUIregConf registerPanel; // register configuration view
	protected GUIsimulation simPanel; // simulation view
	protected VHDLView vhdlview; // VHDL code view
	protected FontMetrics fm; // font metric of text on boxes
	protected String filename; // the file where to store the model
	protected String log = ""; // simulation log
	protected boolean enableLog;
	private MyObserver observer;
	public boolean editMode = true; // edit mode (true) or simulation mode (false)
	protected DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
			DateFormat.MEDIUM, new Locale("de", "DE"));
	public static final int raster = 15;
	public static final int defaultWidth = 75;
	protected ArrayList<JToggleButton> asmButtons;

	public Controller() {
		super();
	}

	public void initialize(Application app, GUIasmPanel view,
			GUIregConf registerPanel, GUIsimulation simPanel,
			ArrayList<JToggleButton> asmButtons) {
		synchronized (lock) {
			// This runs before any item exists, so the first ghost item is already placed with
			// this value.
			this.model.r = raster;
			this.view = view;
			this.app = app;
			this.asmButtons = asmButtons;
			this.registerPanel = registerPanel;
			this.simPanel = simPanel;

			// Initialize observers
			observer = new MyObserver();
			observer.addObserver(this.view);
			observer.addObserver(this.registerPanel);
			observer.addObserver(this.simPanel);

			// Create a new item on application start
			this.model.newGhostItem(1);
			this.model.ghostItem.alignTo(300, 100);
			this.model.moveGhostItem2ASM();
			this.pushUndoStack(); // save current situation to the undo stack
			this.model.registerSize = 8;
			this.app.updateRegPanelBorder(model.registerSize);
		}
	}

	/**
	 * Mouse pointer entered the panel --> if new ghost item has to be created,
	 * create one
	 * 
	 * @param x
	 * @param y
	 */
	public void enterMouse(int x, int y) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			// The button indices select the tool: 0 is select or wire, and 1 to 4 are the item
			// types passed to newGhostItem. The list must therefore hold at least five buttons.
			if (asmButtons.get(1).isSelected()) {
				model.newGhostItem(1);
			} else if (asmButtons.get(2).isSelected()) {
				model.newGhostItem(2);
			} else if (asmButtons.get(3).isSelected()) {
				model.newGhostItem(3);
			} else if (asmButtons.get(4).isSelected()) {
				model.newGhostItem(4);
			} else {
				return;
			}
			model.ghostItem.alignTo(x, y);
		}
	}

	/**
	 * Mouse pointer moved
	 * 
	 * @param x
	 * @param y
	 */
	public void moveMouse(int x, int y) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			// Only types 1 to 3 follow the mouse here. A ghost item of type 4 is created on enter
			// but never moved or placed here.
			if (asmButtons.get(1).isSelected() || asmButtons.get(2).isSelected()
					|| asmButtons.get(3).isSelected()) {
				model.ghostItem.alignTo(x, y);
				model.redGhost = model.placeOccupiedForGhost();
			} else if (asmButtons.get(0).isSelected()) {
				model.roverExitPoint = model.findExitPoint(x, y);
				model.roverEntryPoint = model.findEntryPoint(x, y);
			}
		}
	}

	/**
	 * Mouse left the panel
	 */
	public void exitMouse() {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			if (!asmButtons.get(0).isSelected()) {
				model.ghostItem = null;
			}
		}
	}

	/**
	 * Mouse has been pressed here
	 * 
	 * @param x
	 * @param y
	 */
	public void pressMouse(int x, int y) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			if (asmButtons.get(1).isSelected() || asmButtons.get(2).isSelected()
					|| asmButtons.get(3).isSelected()) {
				// A red ghost marks an occupied spot, so nothing is placed. placedNewItem is still
				// set, which suppresses dragging until the mouse is released.
				if (!model.redGhost) {
					model.markedItem = null;
					model.moveGhostItem2ASM();
					asmButtons.get(0).setSelected(true);
					asmButtons.get(1).setSelected(false);
					asmButtons.get(2).setSelected(false);
					asmButtons.get(3).setSelected(false);
				}
				model.placedNewItem = true;
			} else if (asmButtons.get(0).isSelected()) {
				boolean boxAtPos = false;
				boolean wireAtPos = false;
				boolean exitAtPos = false;
				boolean entryAtPos = false;

				Wire w = model.findWire(x, y);
				if (w != null) {
					wireAtPos = true;
				}

				ASMItem box = model.findASMItem(x, y);
				if (box != null) {
					boxAtPos = true;
				}

				Point pen = model.findEntryPoint(x, y);
				if (pen != null) {
					entryAtPos = true;
				}

				Point pex = model.findExitPoint(x, y);
				if (pex != null) {
					exitAtPos = true;
				}

				// Exit and entry points take precedence over boxes and wires, so a click on a
				// connector starts a wire drag instead of selecting the box. Clicking the marked
				// wire at its own connector moves that end; otherwise a new ghost wire is started.
				if (exitAtPos) {
					if (wireAtPos && model.markedWire != null
							&& model.findWire(model.markedWire, x, y)) {
						model.markedWire.setStart(new Point(x, y));
						model.dragPoint = model.markedWire.getStart();
						model.dragWireStart = true;
						model.markedItem = null;
					} else {
						model.ghostWire = new Wire(model.roverExitPoint,
								new Point(x, y));
						model.markedWire = model.ghostWire;
						model.dragPoint = model.markedWire.getEnd();
						model.dragWireEnd = true;
						model.dragNewWire = true;
						model.markedItem = null;
					}
					model.markedItem = null;
					return;
				}

				if (entryAtPos) {
					if (wireAtPos && model.markedWire != null
							&& model.findWire(model.markedWire, x, y)) {
						model.markedWire.setEnd(new Point(x, y));
						model.dragPoint = model.markedWire.getEnd();
						model.dragWireEnd = true;
					} else {
						model.ghostWire = new Wire(new Point(x, y),
								model.roverEntryPoint);
						model.markedWire = model.ghostWire;
						model.dragPoint = model.markedWire.getStart();
						model.dragWireStart = true;
						model.dragNewWire = true;
					}
					model.markedItem = null;
					return;
				}

				if (boxAtPos) {
					model.markedItem = box;
					model.markedWire = null;
					model.dragItem = true;
					return;
				}

				if (wireAtPos) {
					model.markedWire = w;
					model.markedItem = null;
					return;
				}

				model.markedItem = null;
				model.markedWire = null;
			}
		}
	}

	/**
	 * Mouse has been dragged
	 * 
	 * @param x
	 * @param y
	 */
	public void dragMouse(int x, int y) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			if (model.placedNewItem) {
				return;
			}
			if (model.dragWireStart || model.dragWireEnd) {
				// dragging of a wire's start/end means to rebuild the wire
				// form
				Point p = null;
				if (model.dragWireEnd) {
					p = model.findEntryPoint(x, y);
				} else if (model.dragWireStart) {
					p = model.findExitPoint(x, y);
				}
				// Near a matching connector the dragged end snaps to it, otherwise it follows the
				// mouse. dragPoint is mutated in place because it is the same Point object as the
				// wire's end.
				if (p != null) {
					model.dragPoint.x = p.x;
					model.dragPoint.y = p.y;
					model.roverEntryPoint = p;
				} else {
					model.dragPoint.x = x;
					model.dragPoint.y = y;
					model.roverEntryPoint = null;
				}
				model.markedWire.rebuildWireForm();
				model.setBoxRefs(model.markedWire);
				model.rebuildASMblocks();
			} else if (model.dragItem) {
				// dragging an item means to move it
				model.markedItem.alignTo(x, y);
				model.rebuildWireForms();
				model.rebuildASMblocks();
			}
		}
	}

	/**
	 * Mouse has been released --> here the action has its end
	 * 
	 * @param x
	 * @param y
	 */
	public void releaseMouse(int x, int y) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			// Placing a new item is recorded in undo history only on release, so one press and
			// release gives one undo step.
			if (model.placedNewItem) {
				model.placedNewItem = false;
				pushUndoStack();
				return;
			}

			if (model.markedItem != null) {
				app.setMntmStartItem(model.markedItem.equals(model.getStartItem()));
			} else {
				app.setMntmStartItem(false);
			}

			if (model.dragWireStart || model.dragWireEnd) {
				Point p = null;
				if (model.dragWireStart) {
					p = model.findExitPoint(x, y);
				}
				if (model.dragWireEnd) {
					p = model.findEntryPoint(x, y);
				}
				// Releasing away from a valid connector deletes the wire, including an existing
				// wire whose end was being dragged.
				if (p != null) {
					if (model.dragWireStart) {
						model.markedWire.setStart(p);
					}
					if (model.dragWireEnd) {
						model.markedWire.setEnd(p);
					}
					if (model.dragNewWire) {
						model.moveGhostWire2Wirelist();
					}
				} else {
					model.removeWire(model.markedWire);
					model.ghostWire = null;
				}
				model.markedWire = null;
				model.roverExitPoint = null;
				model.roverEntryPoint = null;
				model.dragNewWire = false;
				model.dragWireStart = false;
				model.dragWireEnd = false;
				model.rebuildASMrefs();
				model.rebuildASMblocks();
				pushUndoStack();
			}

			if (model.dragItem) {
				model.dragItem = false;
				pushUndoStack();
			}

			// release mouse point --> drag wire/item end
			notifyViews();
		}
	}

	/**
	 * double mouse click
	 * 
	 * @param x
	 * @param y
	 */
	public void doubleClick(int x, int y) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			if (model.markedItem != null) {
				unsetGUIdialogInstance();
				if (model.markedItem instanceof StateBox) {
					RTLframe = new GUIdialog(this, model.markedItem,
							"RTL Operation for S"
									+ ((StateBox) model.markedItem).id);
				} else {
					// Condition
					RTLframe = new GUIdialog(this, model.markedItem,
							"RTL Condition");
				}
			}
		}
	}

	/**
	 * Set the GUIdialog object to null and therefore also recalculate the width
	 * (condition box) or width&height (state box) for the marked item
	 */
	public void unsetGUIdialogInstance() {
		synchronized (lock) {
			if (model.markedItem != null) {
				if (model.markedItem instanceof StateBox) {
					model.markedItem.adjustHeight(raster);
				}
				model.markedItem.adjustWidth(getMaxStringLength(model.markedItem));
			}
			if (RTLframe != null) {
				RTLframe.dispose();
			}
			RTLframe = null;
			model.updateRegisterList();
			pushUndoStack();
			notifyViews();
		}
	}

	/**
	 * Calculates the maximum length of statement within a box and returns a
	 * length the box can be flexible expanded to
	 * 
	 * @param box
	 * @return
	 */
	public int getMaxStringLength(ASMItem box) {
		// The width never falls below defaultWidth. Padding is 10 pixels for state boxes and 20
		// for decision boxes. Example: a 100-pixel statement gives a width of 110. fm must already
		// be set.
		int len = defaultWidth;
		if (box instanceof StateBox) {
			for (int i = 0; i < ((StateBox) box).statements.size(); i++) {
				String stmt = ((StateBox) box).getStatement(i);
				int strWidth = fm.stringWidth(stmt);
				if (strWidth + 10 > len) {
					len = strWidth + 10;
				}
			}
		}
		if (box instanceof DecisionBox) {
			String stmt = ((DecisionBox) box).condition.arg1
					+ ((DecisionBox) box).condition.op
					+ ((DecisionBox) box).condition.arg2;
			int strWidth = fm.stringWidth(stmt);
			if (strWidth + 20 > len) {
				len = strWidth + 20;
			}
		}
		return len;
	}

	/**
	 * Save the model to disk
	 */
	public void saveModel() {
		synchronized (lock) {
			saveModelAsFile();
		}
	}

	/**
	 * Save the model to disk
	 * 
	 * @param filename
	 *            the file name
	 */
	public void saveModel(String filename) {
		synchronized (lock) {
			this.filename = filename;
			saveModelAsFile();
		}
	}

	/**
	 * Open model from disk and notify views
	 * 
	 * @param filename
	 */
	public void openModelFromFile(String filename) {
		synchronized (lock) {
			this.filename = filename;
			openModelFromFile();
			notifyViews();
		}
	}

	/**
	 * Notify all views to repaint itself
	 */
	public void repaintView() {
		synchronized (lock) {
			model.rebuildASMblocks();
			model.rebuildWireForms();
			notifyViews();
		}
	}

	/**
	 * Process Key events
	 * 
	 * @param e
	 */
	public void pressKey(KeyEvent e) {
		synchronized (lock) {
			if (!editMode) {
				return;
			}
			if (e.getKeyCode() == KeyEvent.VK_DELETE
					|| e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				// delete marked item or marked wire
				if (model.markedItem != null) {
					model.removeItem(model.markedItem);
				}
				if (model.markedWire != null) {
					model.removeWire(model.markedWire);
				}
				model.rebuildASMrefs();
				model.rebuildASMblocks();
				pushUndoStack();
			}
			model.updateRegisterList();
			notifyViews();
		}
	}

	/**
	 * Validates if there a any major errors in the current ASM chart Major
	 * errors include open ends errors and such, so you may not simulate the
	 * chart succesfully if this check does not succeed.
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean getASMformalCheck() {
		synchronized (lock) {
			String error = "";

			// get list of registers in model. If there are no registers, we assume that
			// the user did not create the ASM chart by the book and therefore it would not
			// make any sense to start the simulation.
			if (model.getRegisters().size() == 0) {
				error = "- No registers have been assigned.\n";
			}

			// First check if there are open ends, and check if the chart is formally correct
			for (int i = 0; i < model.asmItemList.size(); i++) {
				ASMItem box = model.asmItemList.get(i);
				// state boxes / conditional output boxes
				if (box instanceof StateBox) {
					StateBox sBox = (StateBox) box;
					if (sBox.exits.size() == 0) {
						if (sBox.isConditional()) {
							error += "- A conditional output box has an open end.\n";
						} else {
							error += "- State box 'S" + sBox.id
									+ "' has an open end.\n";
						}
					}
				}

				// decision boxes
				if (box instanceof DecisionBox) {
					DecisionBox dBox = (DecisionBox) box;
					if (dBox.outYes.isEmpty()) {
						error += "- The 1-exit of a deciscion box has an open end.\n";
					}
					if (dBox.outNo.isEmpty()) {
						error += "- The 0-exit of a deciscion box has an open end.\n";
					}
				}

			}

			if (model.getStartItem() == null) {
				error += "- There is no start item assigned. You can assign it via the Edit Menu.";
			}
			if (!error.equals("")) {
				String pre = "The following errors have been detected:\n";
				JOptionPane.showMessageDialog(null, pre + error, "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}

	public void setRegisterSize(int s) {
		synchronized (lock) {
			int result = 0;
			// At most 63 bits are allowed, because 1L << registerSize must stay a positive long
			// for the truncation in cycleForward. With 64, the shift would wrap to 1 and every
			// result would become 0.
			if (s > 63) {
				JOptionPane
						.showMessageDialog(
								null,
								"The register size must not be greater than 63 (unsigned long)!",
								"Error: New size greater than 63",
								JOptionPane.ERROR_MESSAGE);
			} else {
				if (model.registerSize > s) {
					result = JOptionPane
							.showOptionDialog(
									null,
									"The new register size is less than the current register size of "
											+ model.registerSize
											+ " bit.\nAre you sure to change the register size?\n"
											+ "The leftmost overlapping bits of existing register values may be truncated!",
									"New size less than current size",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, null, 0);
					// Index 0 is the YES option. Declining, or closing the dialog, keeps the old
					// size and the register values.
					if (result == 0) {
						model.registerSize = s;
						model.truncateRegisters();
					}
				} else {
					model.registerSize = s;
				}
				notifyViews();
			}
		}
	}

	/**
	 * Set start item for simulation
	 */
	public void setStartItem() {
		synchronized (lock) {
			if (model.markedItem != null) {
				if (model.markedItem instanceof StateBox && !((StateBox) model.markedItem).isConditional()) {
					if (model.markedItem.equals(model.getStartItem())) {
						model.setStartItem(null);
					} else {
						model.setStartItem((StateBox) model.markedItem);
					}
					app.setMntmStartItem(model.markedItem.equals(model.getStartItem()));
				} else {
					JOptionPane.showMessageDialog(null,
							"Unable to set start box: The start box box must be a state box.",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(null,
						"Unable to set start box: No box selected.",
						"No Box selected.", JOptionPane.ERROR_MESSAGE);
			}
			notifyViews();
		}
	}

	// ----------------------------------------------------------------------------------
	// Everything that has to do with SIMULATION of the current model
	// ----------------------------------------------------------------------------------

	/**
	 * Start the cycle simulation and change the editMode --> the application is
	 * in a different mode now: simulation mode
	 */
	public void startSimulation() {
		synchronized (lock) {
			boolean OK = true;

			// Pre-flight check: run through the chart until the start box is
			// reached again, at most 65535 cycles. An invalid chart (e.g. open
			// ends or more than one successor state) makes cycleForward() throw.
			try {
				enableLog = false;
				for (int i = 0; i < 65535; i++) {
					cycleForward();
					// The start box is compared with the successor state of the newly added cycle,
					// because cycleForward has already advanced startBox.
					if (model.getLastCycle().startBox.equals(model.getStartItem())) {
						// Start item reached again
						break;
					}
					// additionally squeeze the cycle list to get a more clear view
					model.squeezeCycles();
				}
			} catch (Exception e) {
				OK = false;
				notifyViews();
			}
			if (!OK) {
				simGotoStart(); // drop the cycles of the failed run
				JOptionPane
						.showMessageDialog(
								null,
								"The pre-flight check did not suceed. There is an error in your ASM chart.\n"
										+ "You have to fix it before we can start the simulation.",
								"Error", JOptionPane.ERROR_MESSAGE);
				app.activateSimulation(false);
				return; // ~abort
			}

			editMode = false;
			enableLog = true;
			log = "";
			log("Start!");

			// Empty future cycles
			while (this.getCycles().size() > 1) {
				model.removeLastCycle();
			}
			notifyViews();
		}
	}

	/**
	 * Show the VHDL code of the chart if it passes the formal check
	 */
	public void showVHDL() {
		synchronized (lock) {
			if (getASMformalCheck()) {
				vhdlview = new VHDLView(this, model);
			}
		}
	}

	/**
	 * Append a time-stamped line to the simulation log if logging is enabled
	 * 
	 * @param s
	 *            the log message
	 */
	protected void log(String s) {
		synchronized (lock) {
			if (enableLog) {
				this.log += df.format(new Date()) + ": " + s + "\n";
			}
		}
	}

	public String getLog() {
		return log;
	}

	/**
	 * Open the log view and register it as observer
	 */
	public void showLog() {
		LogView logView = new LogView(this);
		observer.addObserver(logView);
	}

	/**
	 * Save the simulation log into a file chosen by the user
	 */
	public void saveLogFile() {
		if (log.equals("")) {
			JOptionPane.showMessageDialog(null, "The log is emtpy.", "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.isDirectory()
							|| f.getName().toLowerCase().endsWith(".txt");
				}

				@Override
				public String getDescription() {
					return "Text Files";
				}
			});
			int state = fc.showSaveDialog(null);
			if (state == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				OutputStream fos = null;
				String path = file.getAbsolutePath();
				if (!path.endsWith(".txt")) {
					path = path.concat(".txt");
				}
				try {
					fos = new FileOutputStream(path);
					fos.write(log.getBytes());
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null,
							"Save failed.\n" + e.getMessage(), "Error",
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} finally {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Stop the simulation
	 */
	public void stopSimulation() {
		// Unlike the other mutators, this method and newASM do not take the lock.
		editMode = true;
		enableLog = false;
		// Remove all cycles after the first one
		while (model.cycles.size() > 1) {
			model.cycles.remove(1);
		}
		notifyViews();
	}

	/**
	 * Goto the first cycle
	 */
	public void simGotoStart() {
		synchronized (lock) {
			while (this.getCycles().size() > 1) {
				model.removeLastCycle();
			}
			notifyViews();
		}
	}

	/**
	 * Goto the previous cycle (remove last one from cycle list)
	 */
	public void simStepBack() {
		synchronized (lock) {
			model.removeLastCycle();
			notifyViews();
		}
	}

	/**
	 * Go one cycle forward (add a new cycle to the list)
	 */
	public void simStepForward() {
		synchronized (lock) {
			try {
				cycleForward();
			} catch (Exception e) {
				// A path that the pre-flight check did not reach is invalid: drop the unfinished cycle
				model.removeLastCycle();
				JOptionPane.showMessageDialog(null,
						"The next cycle could not be computed. There is an error in your ASM chart.",
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			notifyViews();
		}
	}

	/**
	 * Loads the next cycle. This means that the end values of the last cycle in
	 * the cycle list have to be used as input values and the cycle calculation
	 * stuff has to be done.
	 * 
	 * @throws Exception
	 *             if the ASM chart is invalid - although this should be
	 *             prevented as it has been checked in startSimulation()
	 */
	public void cycleForward() throws Exception { // main functionality (core)
		// guarded by the coarse-grained object lock
		synchronized (lock) {
			// The new cycle is a clone of the last one and is appended before any evaluation, so
			// registers not written in this cycle carry their old values forward. If an exception
			// is thrown later, the appended cycle stays in the list.
			Cycle c = model.getLastCycle().clone(); // add a clone of the last cycle in the list
			model.cycles.add(c); 
			String cNum = "cycle #" + (model.getCycleNum() - 1) + ": ";
			log(cNum + "--- Begin of cycle number #"
					+ (model.getCycleNum() - 1));

			// Process all boxes of the chart in the kind of a depth-first search
			LinkedList<ASMItem> succStates = new LinkedList<ASMItem>(); // successor states
			LinkedList<RTLop> opsToDo = new LinkedList<RTLop>();
			// add operations of cycle start box to list
			opsToDo.addAll(c.startBox.statements);
			LinkedList<ASMItem> queue = new LinkedList<ASMItem>();
			HashSet<ASMItem> visited = new HashSet<ASMItem>(); // a loop without a state box ends
			queue.addAll(c.startBox.exits);
			log(cNum + "Adding statements of state box S" + c.startBox.id
					+ " to list of RTL operations.");
			log(cNum + "Processing state box S" + c.startBox.id + " with "
					+ queue.size() + " following item(s) in the path.");

			while (queue.size() > 0) {
				// Items are taken from the tail of the queue, so the walk is depth-first. The
				// order of operations does not affect the result, because writes only take effect
				// at the end of the cycle.
				ASMItem next = queue.removeLast(); // pop from list tail
				if (!visited.add(next)) {
					continue;
				}
				if (next instanceof StateBox) {
					StateBox sBox = (StateBox) next;
					// One of the next items is a state box
					if (sBox.isConditional()) {
						// The state box is a conditional output box
						// We have to add all of its operations to the list
						// and follow its exits.
						if (sBox.statements.size() > 0) {
							log(cNum + "Adding statements of conditional output box to list of RTL operations.");
							opsToDo.addAll(sBox.statements);
						}
						queue.addAll(sBox.exits);
					} else {
						// The state box is a "normal" state box which means it
						// is the target of the cycle and should be added to 
						// the list of successors.
						if (!succStates.contains(sBox)) {
							// add to list of successors; avoid duplicate entries.
							succStates.add(sBox);
						}
					}
				} else {
					// One of the next items is a decision box
					DecisionBox d = (DecisionBox) next;
					if (isTrue(d.condition, c.registers)) {
						// condition evaluates to true
						// add all nodes reachable via the "1" exit of this box
						// to the list of boxes to check/handle
						queue.addAll(d.outYes);
						log(cNum + "The condition " + d.condition.arg1 + " "
								+ d.condition.op + " " + d.condition.arg2 + " is True.");
					} else {
						// condition evaluates to false
						// add boxes connected to the exit "0" to the list
						queue.addAll(d.outNo);
						log(cNum + "The condition " + d.condition.arg1 + " "
								+ d.condition.op + " " + d.condition.arg2 + " is False.");
					}
				}
			}
			// Exactly one non-conditional state box must be reached. Zero successors (an open
			// path) and two or more distinct successors both throw, and startSimulation relies on
			// this throw to reject the chart.
			if (succStates.size() != 1) {
				// There can only be one next state box (, which may be the same
				// state box as we are currently in) for the transition into the
				// next cycle. If there are two, there is an error in the circuit.
				throw new Exception();
			} else {
				c.startBox = (StateBox) succStates.remove();
			}

			// Process all RTL operations, as the order of statements should not make
			// any difference, we process them all in the order they have been added
			// to the list.
			TreeMap<String, Long> tempRegList = new TreeMap<String, Long>();
			ListIterator<RTLop> li = opsToDo.listIterator(); // use an iterator
			while (li.hasNext()) {
				RTLop nextOp = li.next();
				log(cNum + "Processing RTL operation '" + nextOp.arg1 + "<-"
						+ nextOp.arg2 + nextOp.op + nextOp.arg3 + "'.");
				long r = 0;
				if (nextOp.arg3.equals("")) {
					// r1 <- r2 / r1 <- 5
					r = calcValue(nextOp.arg2, c.registers);
				} else {
					long r1 = calcValue(nextOp.arg2, c.registers);
					long r2 = calcValue(nextOp.arg3, c.registers);
					// r1 <- a + r2 --OR-- r1 <- r2 - 2
					switch (nextOp.op) {
					case "+":
						r = r1 + r2;
						break;
					case "-":
						r = r1 - r2;
						break;
					case "AND":
						r = r1 & r2;
						break;
					case "OR":
						r = r1 | r2;
						break;
					case "XOR":
						r = r1 ^ r2;
						break;
					case ">>":
						r = r1 >> r2;
						break;
					case "<<":
						r = r1 << r2;
						break;
					}
				}
				// truncate r to register size
				r = Math.floorMod(r, 1L << model.registerSize);

				// Each register may be written at most once per cycle. A second write throws
				// instead of overwriting the first.
				if (tempRegList.containsKey(nextOp.arg1)) {
					// A register must not be changed twice within a cycle
					throw new Exception();
				} else {
					tempRegList.put(nextOp.arg1, r);
				}
				log(cNum + "Register '" + nextOp.arg1
						+ "' now has a value of " + r);
			}
			// add temp list of register changes (only changes) --> may be complemented
			// by previous values which are still in the model.registers-map
			c.registers.putAll(tempRegList);
			log(cNum + "--- End of cycle number #" + (model.getCycleNum() - 1));
		} // ...(lock)
	} // cycleForward()

	/**
	 * Get a numeric value in some different formats: "remove the negation
	 * symbol, the optional bit number and if the rest is numeric, return it as
	 * is - otherwise return the value of the given register fetched from the
	 * registers-map"
	 * 
	 * @param arg
	 *            the argument to process, like '1', 'r2', '!r3' or 'r4_2'
	 * @return the numeric value for the given register argument
	 */
	private long calcValue(String arg, TreeMap<String, Long> registers) {
		if (Controller.isNumeric(arg)) {
			// just an integer value
			return Long.parseLong(arg);
		} else {
			boolean notA = false;
			boolean oneBit = false;
			long bit = 0;
			String a = arg;
			// If arg is empty, isNumeric returns true above and Long.parseLong throws, so this
			// charAt is never reached with an empty string.
			if (a.charAt(0) == '!') {
				// process negation
				a = a.substring(1);
				notA = true;
			}
			if (a.contains("_")) {
				// process bit position --> the number after the underscore
				bit = Long.parseLong(a.substring(a.indexOf("_") + 1));
				a = a.substring(0, a.indexOf("_"));
				oneBit = true;
			}
			long erg = 0;
			if (Controller.isNumeric(a)) {
				erg = Long.parseLong(a);
			} else {
				// A name that is not in the registers map yields null, and unboxing it then
				// throws a NullPointerException.
				erg = registers.get(a);
			}
			if (oneBit) {
				// shift to the right to get the given bit to the one's place, then
				// divide by 2 to get the remainder.
				// e.g.  r<-1101b; bit = 3
				// remove other bits: 1101 >> 3 = 1b
				// divide by 2: 1b % 2 = 1 remainder 1
				erg = erg >> bit;
				// For a non-negative value this yields the selected bit. Example: 13 (1101b) >> 2
				// = 3 (11b), and 3 % 2 = 1. For a negative register value, % can give -1.
				erg %= 2;
			}
			if (notA) {
				// Negation: XOR with all ones of the register size (one bit for a bit select):
				// 
				//   a)  0000b ^ 1111b = 1111b
				//   b)  1111b ^ 1111b = 0000b
				erg = erg ^ ((1L << (oneBit ? 1 : model.registerSize)) - 1);
			}
			return erg;
		}
	}

	/**
	 * Evaluates if a RTL condition is true or false
	 * 
	 * @param c
	 *            the condition to evaluate
	 * @return true if we have to follow the 1/x path in the ASM chart, false
	 *         otherwise
	 */
	private boolean isTrue(RTLcond c, TreeMap<String, Long> registers) {
		long arg1 = calcValue(c.arg1, registers);
		long arg2 = calcValue(c.arg2, registers);
		boolean flag = false;
		if (c.op.equals("==")) {
			flag = (arg1 == arg2);
		} else if (c.op.equals("!=")) {
			flag = (arg1 != arg2);
		} else if (c.op.equals("<")) {
			flag = (arg1 < arg2);
		} else if (c.op.equals(">")) {
			flag = (arg1 > arg2);
		} else if (c.op.equals("<=")) {
			flag = (arg1 <= arg2);
		} else if (c.op.equals(">=")) {
			flag = (arg1 >= arg2);
		}
		return flag;
	}

	// -------------------------------------------------------
	// Undo / Redo

	/**
	 * Undo the last model change (actually, is beeing done by loading the next
	 * model from the undo stack and pushing the current one onto the redo
	 * stack)
	 */
	public void undo() {
		synchronized (lock) {
			if (undoStack.size() > 1) {
				// The top of the undo stack is a clone of the current model. It moves to the redo
				// stack, and the model becomes a clone of the entry below it, so the stacks keep
				// unchanged snapshots.
				redoStack.push(undoStack.pop());
				model = (Model) undoStack.peek().clone();
			}
		}
		// Notification happens outside the lock.
		notifyAppUndoRedo();
		notifyViews();
	}

	/**
	 * Redo a model change (actually is beeing done by restoring the next model
	 * from the redo stack and pushing the current one onto the undo stack)
	 */
	public void redo() {
		synchronized (lock) {
			if (redoStack.size() > 0) {
				undoStack.push(redoStack.pop());
				model = (Model) undoStack.peek().clone();
			}
		}
		notifyAppUndoRedo();
		notifyViews();
	}

	/**
	 * Push current model onto undo stack
	 */
	private void pushUndoStack() {
		synchronized (lock) {
			// Any new change invalidates the redo history. The current model is pushed as a clone,
			// so later edits to the model do not alter the saved snapshot.
			redoStack = new LinkedList<Model>(); // clear redo stack
			undoStack.push((Model) model.clone());
			notifyAppUndoRedo();
		}
	}

	/**
	 * Notify the application class about current undo/redo stack states
	 */
	private void notifyAppUndoRedo() {
		// The top of the undo stack mirrors the current model, so undo is possible only if there
		// is at least one more entry below it.
		app.setUndoable(undoStack.size() > 1);
		app.setRedoable(redoStack.size() > 0);
	}

	// -------------------------------------------------------

	/**
	 * Open model from a file
	 */
	public void openModelFromFile() {
		InputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			ObjectInputStream o = new ObjectInputStream(fis);
			// Deserialization only accepts classes from this package, java.lang, java.util and
			// java.awt. Any other class is rejected by the trailing !* pattern.
			o.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					Model.class.getPackage().getName()
							+ ".*;java.lang.*;java.util.*;java.awt.*;!*"));
			Model m = (Model) o.readObject();
			o.close();
			// The model is replaced only after reading succeeds, and the opened model starts a new
			// undo history. On failure the old model and the undo and redo stacks stay.
			model = m;
			undoStack.clear();
			pushUndoStack();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Open failed.\nThe file could not be recognized.", "Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save current model into a file
	 */
	public void saveModelAsFile() {
		OutputStream fos = null;
		// The .asm extension is appended to the stored filename itself, so later saves reuse the
		// extended name.
		if (!filename.endsWith(".asm")) {
			filename += ".asm";
		}
		try {
			fos = new FileOutputStream(filename);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(model);
			o.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					"Save failed.\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	// -------------------------------------------------------

	/**
	 * Checks if a given String is numeric or not
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNumeric(String s) {
		// An empty string counts as numeric, and only digits are accepted, so a leading minus sign
		// makes the string non-numeric.
		for (char c : s.toCharArray()) {
			if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clear the model (or create a new empty model, let's call it that way.
	 * This is done by resetting the ASMItemList, the ASMBlockList and the
	 * WireList and then re-initializing and undo stack.
	 */
	public void newASM() {
		model.asmItemList = new ArrayList<ASMItem>();
		model.asmBlockList = new ArrayList<ASMBlock>();
		model.asmWireList = new ArrayList<Wire>();
		model.id = 0;
		filename = null; // the new chart is unsaved
		model.initCycles();
		model.newGhostItem(1);
		model.ghostItem.alignTo(300, 100);
		model.moveGhostItem2ASM();
		pushUndoStack(); // save current situation to the undo stack
		notifyViews();
	}

	/**
	 * Notify all views about the new state of the model
	 */
	public void notifyViews() {
		app.updateRegPanelBorder(model.registerSize);
		observer.notifyViews();
	}

	// -------------------------------------------------------
	// Getters: Encapsulation by wrapping with synchronized blocks of code

	public boolean isRedGhost() {
		synchronized (lock) {
			return model.redGhost;
		}
	}

	public ASMItem getStartItem() {
		synchronized (lock) {
			return model.getStartItem();
		}
	}

	public ASMItem getMarkedItem() {
		synchronized (lock) {
			if (editMode) {
				return model.markedItem;
			}
			return null;
		}
	}

	public Wire getMarkedWire() {
		synchronized (lock) {
			return model.markedWire;
		}
	}

	public ASMItem getGhostItem() {
		synchronized (lock) {
			return model.ghostItem;
		}
	}

	public Point getRoverExitPoint() {
		synchronized (lock) {
			return model.roverExitPoint;
		}
	}

	public Point getRoverEntryPoint() {
		synchronized (lock) {
			return model.roverEntryPoint;
		}
	}

	public ArrayList<ASMItem> getASM() {
		synchronized (lock) {
			return model.asmItemList;
		}
	}

	public String[] getCondOps() {
		synchronized (lock) {
			return model.condOps;
		}
	}

	public String[] getStmtOps() {
		synchronized (lock) {
			return model.stmtOps;
		}
	}

	public ArrayList<Wire> getWires() {
		synchronized (lock) {
			return model.asmWireList;
		}
	}

	public Wire getGhostWire() {
		synchronized (lock) {
			return model.ghostWire;
		}
	}

	public String getSaveFileName() {
		synchronized (lock) {
			return filename;
		}
	}

	public TreeMap<String, Long> getRegisters() {
		synchronized (lock) {
			return model.getRegisters();
		}
	}

	public ArrayList<ASMBlock> getASMBlockList() {
		synchronized (lock) {
			return model.asmBlockList;
		}
	}

	public int getRegisterSize() {
		synchronized (lock) {
			return model.registerSize;
		}
	}

	public ArrayList<Cycle> getCycles() {
		synchronized (lock) {
			return model.cycles;
		}
	}

	public StateBox getSimCycleStartItem() {
		synchronized (lock) {
			// In edit mode no cycle is highlighted, so null is returned.
			if (!editMode) {
				return model.getLastCycle().startBox;
			}
			return null;
		}
	}

	public void setFontMetrics(FontMetrics fm) {
		synchronized (lock) {
			this.fm = fm;
		}
	}

	// -------------------------------------------------------

	/**
	 * Set a register to a specific value
	 * 
	 * @param reg
	 *            the register to change
	 * @param val
	 *            the new value for the register
	 */
	public void setRegVal(String reg, long val) {
		synchronized (lock) {
			model.getRegisters().put(reg, val);
		}
	}
}
