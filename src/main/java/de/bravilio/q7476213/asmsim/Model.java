package de.bravilio.q7476213.asmsim;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Holds the whole editor and simulator state. clone() copies it through serialization, so every
 * field object must be Serializable or clone() returns null.
 */
public class Model implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	// All possible conditional operators
	public final String[] condOps = { "==", "!=", "<", ">", "<=", ">=" };
	public final String[] stmtOps = { "", "+", "-", "<<", ">>", "AND", "OR", "XOR" };

	// List of all build ASM items
	public ArrayList<ASMItem> asmItemList;
	// List of all ASM blocks
	public ArrayList<ASMBlock> asmBlockList;
	// List of build wires
	public ArrayList<Wire> asmWireList;
	// Temporary ASM item the user is creating by mouse dragging
	public ASMItem ghostItem;
	// Pointer to an selected item used as a highlighted item
	public ASMItem markedItem;
	// ASM item the simulator is working on right now
	public ASMItem activeSimItem;
	// Temporary wire the user is creating by mouse dragging
	public Wire ghostWire;
	// Pointer to an selected wire
	public Wire markedWire;
	// Radius of an field in the gui grid
	public int r;
	// ID iterator for state boxes
	public int id = 0;
	// Default register size of 8 bit (max 255)
	public int registerSize = 8;

	// Our cycle array list
	public ArrayList<Cycle> cycles;

	// Needed for rover marking
	public Point roverEntryPoint;
	public Point roverExitPoint;

	// Several flags for the mouse dragging events
	public Point dragPoint;
	public boolean dragNewWire;
	public boolean dragWireStart;
	public boolean dragWireEnd;
	public boolean dragItem;
	public boolean placedNewItem;
	public boolean redGhost;

	public Model() {
		asmItemList = new ArrayList<ASMItem>();
		asmWireList = new ArrayList<Wire>();
		// cycles always holds at least one entry, and cycles.get(0) carries the start box, so
		// getStartItem and setStartItem depend on this.
		initCycles();
	}

	public void initCycles() {
		cycles = new ArrayList<>();
		cycles.add(new Cycle());
	}

	// Creating a state box or a decision box depending on the pressed
	// toolbox button
	public void newGhostItem(int type) {
		switch (type) {
		// Types 1 and 3 make state boxes; only type 1 takes the next id, while type 3 is
		// conditional and gets id -1. Types 2 and 4 both make a plain decision box, and any other
		// value leaves ghostItem unchanged.
		case 1:
			ghostItem = new StateBox();
			((StateBox) ghostItem).id = id++;
			break;
		case 2:
			ghostItem = new DecisionBox();
			break;
		case 3:
			ghostItem = new StateBox();
			((StateBox) ghostItem).setConditional(true);
			break;
		case 4:
			ghostItem = new DecisionBox();
			break;
		}
	}

	public void moveGhostItem2ASM() {
		asmItemList.add(ghostItem);
		// Only the very first item placed, and only if it is a state box, becomes the start box
		// automatically.
		if (asmItemList.size() == 1 && asmItemList.get(0) instanceof StateBox)
			(cycles.get(0)).startBox = (StateBox) ghostItem;
		ghostItem = null;
	}

	public void moveGhostWire2Wirelist() {
		asmWireList.add(ghostWire);
		ghostWire = null;
	}

	public ASMItem findASMItem(int x, int y) {
		for (int i = 0; i < asmItemList.size(); i++)
			if ((asmItemList.get(i)).x1 <= x && (asmItemList.get(i)).y1 <= y
					&& (asmItemList.get(i)).x2 >= x && (asmItemList.get(i)).y2 >= y)
				return asmItemList.get(i);
		return null;
	}

	public Point findExitPoint(int x, int y) {
		Point p;
		for (int i = 0; i < asmItemList.size(); i++) {
			ASMItem item = asmItemList.get(i);
			if (item instanceof StateBox) {
				p = ((StateBox) item).exitPoint;
				// A point is hit when the mouse lies strictly within r/2 of it on both axes. With
				// r = 15, r/2 is 7, so offsets of -6 to 6 count.
				if (p.x - (r / 2) < x && p.x + (r / 2) > x && p.y - (r / 2) < y && p.y + (r / 2) > y)
					return p;
			}
			if (item instanceof DecisionBox) {
				p = ((DecisionBox) item).exitPointYes;
				if (p.x - (r / 2) < x && p.x + (r / 2) > x && p.y - (r / 2) < y && p.y + (r / 2) > y)
					return p;
				p = ((DecisionBox) item).exitPointNo;
				if (p.x - (r / 2) < x && p.x + (r / 2) > x && p.y - (r / 2) < y && p.y + (r / 2) > y)
					return p;
			}
		}
		return null;
	}

	public Point findEntryPoint(int x, int y) {
		Point p;
		for (int i = 0; i < asmItemList.size(); i++) {
			ASMItem item = asmItemList.get(i);
			// Any item that is not a StateBox is cast to DecisionBox, so the list must hold only
			// these two kinds.
			if (item == null)
				continue;
			if (item instanceof StateBox)
				p = ((StateBox) item).entryPoint;
			else
				p = ((DecisionBox) item).entryPoint;
			if (x > p.x - (r / 2) && x < p.x + (r / 2) && y > p.y - (r / 2) && y < p.y + (r / 2))
				return p;
		}
		return null;
	}

	public Wire findWire(int x, int y) {
		for (int i = 0; i < asmWireList.size(); i++)
			if (findWire(asmWireList.get(i), x, y))
				return asmWireList.get(i);
		return null;
	}

	/**
	 * Treats the wire as a polyline from start through its bend points to end. A segment is hit
	 * when the mouse lies inside its bounding box widened by r/2 on each side.
	 */
	public boolean findWire(Wire w, int x, int y) {
		ArrayList<Point> t = new ArrayList<>();
		t.add(w.getStart());
		for (int j = 0; j < w.getPoints().size(); j++)
			t.add(w.getPoints().get(j));
		t.add(w.getEnd());
		for (int j = 0; j < t.size() - 1; j++) {
			Point first = t.get(j);
			Point second = t.get(j + 1);
			boolean xOK = false;
			boolean yOK = false;
			if (first.x == second.x && first.x - 0.5 * r < x && first.x + 0.5 * r > x)
				xOK = true;
			if (first.x < second.x && first.x - 0.5 * r < x && second.x + 0.5 * r > x)
				xOK = true;
			if (first.x > second.x && second.x - 0.5 * r < x && first.x + 0.5 * r > x)
				xOK = true;
			if (first.y == second.y && first.y - 0.5 * r < y && first.y + 0.5 * r > y)
				yOK = true;
			if (first.y < second.y && first.y - 0.5 * r < y && second.y + 0.5 * r > y)
				yOK = true;
			if (first.y > second.y && second.y - 0.5 * r < y && first.y + 0.5 * r > y)
				yOK = true;
			if (xOK && yOK) // wire point and mouse point are equal in both
							// dimensions
				return true;
		}
		return false;
	}

	public void removeWire(Wire w) {
		for (int i = 0; i < asmWireList.size(); i++)
			if (asmWireList.get(i).equals(w)) {
				asmWireList.remove(i);
				return;
			}
	}

	public void removeItem(ASMItem item) {
		for (int i = 0; i < asmItemList.size(); i++)
			if (asmItemList.get(i).equals(item)) {
				// Reset start item if the removed ASM item is the start item
				if (asmItemList.get(i).equals(getStartItem()))
					setStartItem(null);
				// j is stepped back after each removal so the wire that moves into slot j is still
				// checked. Every wire must have both boxes set, or equals on null throws.
				for (int j = 0; j < asmWireList.size(); j++)
					if (asmWireList.get(j).dstBox.equals(item)
							|| asmWireList.get(j).srcBox.equals(item))
						asmWireList.remove(j--);
				asmItemList.remove(i);
				return;
			}
	}

	// can only rebuild all wire forms as the x,y coordinates does not tell us
	// which wire belongs to which box
	public void rebuildWireForms() {
		for (int i = 0; i < asmWireList.size(); i++)
			asmWireList.get(i).rebuildWireForm();
	}

	// Build new ASM block list
	public void rebuildASMblocks() {
		asmBlockList = new ArrayList<ASMBlock>();
		ArrayList<ASMItem> tempList;
		// A block starts only at a non-conditional state box whose exits lead on to a conditional
		// state box or a decision box. The block starts 1.5*r around that box and is widened by
		// r/2 around each reached item.
		for (int i = 0; i < asmItemList.size(); i++) {
			LinkedList<ASMItem> queue = new LinkedList<ASMItem>();
			ASMBlock block = new ASMBlock();
			ASMItem box = asmItemList.get(i);
			// Start at the next logical state box
			if (box instanceof StateBox) {
				// Exclude all state boxes which are not branching
				if (((StateBox) box).isConditional()
						|| ((StateBox) box).exits.size() == 0)
					continue;
				if (((StateBox) box).exits.size() == 1
						&& ((StateBox) box).exits.get(0) instanceof StateBox
						&& !((StateBox) ((StateBox) box).exits.get(0)).isConditional())
					continue;
				tempList = ((StateBox) box).exits;
			} else
				continue;
			queue.addAll(tempList);
			block.x1 = box.x1 - (int) (1.5 * r);
			block.y1 = box.y1 - (int) (1.5 * r);
			block.x2 = box.x2 + (int) (1.5 * r);
			block.y2 = box.y2 + (int) (1.5 * r);
			// Each item is walked once, so a loop made only of conditional state boxes and
			// decision boxes ends.
			HashSet<ASMItem> visited = new HashSet<ASMItem>();
			while (queue.size() > 0) {
				ASMItem next = queue.removeLast();
				// Including only state boxes with marker
				if (((next instanceof StateBox && ((StateBox) next)
						.isConditional()) || next instanceof DecisionBox) && visited.add(next)) {
					if (next.x1 <= block.x1)
						block.x1 = next.x1 - r / 2;
					if (next.y1 <= block.y1)
						block.y1 = next.y1 - r / 2;
					if (next.x2 >= block.x2)
						block.x2 = next.x2 + r / 2;
					if (next.y2 >= block.y2)
						block.y2 = next.y2 + r / 2;
					if (next instanceof StateBox)
						queue.addAll(((StateBox) next).exits);
					else {
						queue.addAll(((DecisionBox) next).outNo);
						queue.addAll(((DecisionBox) next).outYes);
					}
				}
			}
			asmBlockList.add(block);
		}
	}

	// Build refs from ASM items to their descendants
	public void rebuildASMrefs() {
		for (int i = 0; i < asmItemList.size(); i++)
			if (asmItemList.get(i) instanceof StateBox) {
				StateBox sBox = (StateBox) asmItemList.get(i);
				sBox.exits = getItemsAtEndOfWires(sBox.exitPoint);
			} else if (asmItemList.get(i) instanceof DecisionBox) {
				DecisionBox dBox = (DecisionBox) asmItemList.get(i);
				dBox.outNo = getItemsAtEndOfWires(dBox.exitPointNo);
				dBox.outYes = getItemsAtEndOfWires(dBox.exitPointYes);
			}
	}

	// Used to find all descendant ref items
	private ArrayList<ASMItem> getItemsAtEndOfWires(Point p) {
		ArrayList<ASMItem> temp = new ArrayList<>();
		for (int i = 0; i < asmWireList.size(); i++) {
			Wire w = asmWireList.get(i);
			// Wires are matched by exact start coordinates, so the exit points must have been
			// aligned to the same grid as the wire ends.
			if (w.getStart().equals(p))
				temp.add(w.getDstBox());
		}
		return temp;
	}

	public void setBoxRefs(Wire w) {
		// Any exception here is swallowed, so the wire keeps whatever box references it had
		// before.
		try {
			w.setSrcBox(findASMItem(w.getStart().x, w.getStart().y));
			w.setDstBox(findASMItem(w.getEnd().x, w.getEnd().y));
		} catch (Exception e) {

		}

	}

	public void updateRegisterList() {
		// Contains only the actually used registers
		TreeMap<String, Long> tmplist = new TreeMap<>();
		for (int i = 0; i < asmItemList.size(); i++) {
			ASMItem box = asmItemList.get(i);
			if (box instanceof StateBox) {
				StateBox sBox = (StateBox) box;
				for (int j = 0; j < sBox.statements.size(); j++) {
					RTLop rtl = sBox.statements.get(j);
					addToRegisters(tmplist, rtl.arg1);
					addToRegisters(tmplist, rtl.arg2);
					addToRegisters(tmplist, rtl.arg3);
				}
				continue;
			}
			if (box instanceof DecisionBox) {
				// A condition only has two arguments
				DecisionBox dBox = (DecisionBox) box;
				addToRegisters(tmplist, dBox.condition.arg1);
				addToRegisters(tmplist, dBox.condition.arg2);
			}
		}
		// Store the register list in the last cycle
		getLastCycle().registers = tmplist;
	}

	private void addToRegisters(TreeMap<String, Long> tmplist, String reg) {
		// Register names are normalized: a leading '!' is dropped and anything from the first '_'
		// on is cut, so "!R1_x" becomes "R1". An empty string would make charAt(0) throw.
		if (Controller.isNumeric(reg))
			// This string is a number and not a register
			return;
		else if (reg.charAt(0) == '!') // Cut not to get JUST the register number
			reg = reg.substring(1);
		if (reg.contains("_")) // Cut out the variable from an register name
			reg = reg.substring(0, reg.indexOf("_"));
		// Add register only if it doesn't exist yet
		if (!tmplist.containsKey(reg))
			// If model already has this register load it , else create new
			// register
			if (getRegisters().containsKey(reg))
				tmplist.put(reg, getRegisters().get(reg));
			else
				tmplist.put(reg, 0L);
	}

	public TreeMap<String, Long> getRegisters() {
		return getLastCycle() == null ? null : getLastCycle().registers;
	}

	public Cycle getLastCycle() {
		return cycles.get(cycles.size() - 1);
	}

	public void setStartItem(StateBox box) {
		(cycles.get(0)).startBox = box;
	}

	public StateBox getStartItem() {
		return (cycles.get(0)).startBox;
	}

	/**
	 * Reports an overlap when the ghost and a box intersect or touch on both axes; the edges count
	 * as inclusive.
	 */
	public boolean placeOccupiedForGhost() {
		ASMItem box;
		boolean xOK, yOK;
		for (int i = 0; i < asmItemList.size(); i++) {
			box = asmItemList.get(i);
			xOK = true;
			yOK = true;
			if (ghostItem.x1 <= box.x1 && ghostItem.x2 >= box.x1)
				xOK = false;
			if (ghostItem.x1 <= box.x2 && ghostItem.x2 >= box.x2)
				xOK = false;
			if (ghostItem.x1 >= box.x1 && ghostItem.x2 <= box.x2)
				xOK = false;
			if (ghostItem.y1 <= box.y1 && ghostItem.y2 >= box.y1)
				yOK = false;
			if (ghostItem.y1 <= box.y2 && ghostItem.y2 >= box.y2)
				yOK = false;
			if (ghostItem.y1 >= box.y1 && ghostItem.y2 <= box.y2)
				yOK = false;
			if (!xOK && !yOK)
				return true;
		}
		return false;
	}

	// Deep clone method
	@Override
	public Object clone() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos
					.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			Model deepCopy = (Model) ois.readObject();
			ois.close();
			bais.close();
			oos.close();
			baos.close();
			return deepCopy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void removeLastCycle() {
		// The first cycle is never removed because it holds the start box.
		if (cycles.size() > 1)
			cycles.remove(cycles.size()-1);
	}

	public void squeezeCycles() {
		// Keeps only the first and the current cycle, dropping everything in between.
		while (cycles.size() > 2)
			cycles.remove(1);
	}

	public void truncateRegisters() {
		// Range is given by register size
		long regSize = 1L << registerSize;
		for (int i = 0; i < cycles.size(); i++) {
			TreeMap<String, Long> registers = (cycles.get(i)).registers;
			// Stops at the first cycle with no registers, so any later cycles are left unchanged.
			if (registers == null || registers.size() == 0)
				break;
			Iterator<String> iter = registers.keySet().iterator();
			while (iter.hasNext()) {
				String s = iter.next();
				if (registers.get(s) >= regSize) // Cut only if out of range !
					registers.put(s, registers.get(s) % regSize);
			}
		}
	}

	public int getCycleNum() {
		return cycles.size();
	}

}
