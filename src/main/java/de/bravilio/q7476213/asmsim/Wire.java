package de.bravilio.q7476213.asmsim;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A conceptual helper class for wires/lines/connections between ASM boxes,
 * holding a start and an end position as well as intermediate positions for
 * waypoints.
 *
 */
class Wire implements Serializable {

	private static final long serialVersionUID = 1L;
	public ASMItem srcBox;
	public ASMItem dstBox;
	private Point start;
	private Point end;
	private ArrayList<Point> points = new ArrayList<>();
	private transient GeneralPath polygon;

	/**
	 * Creates a new {@link Wire} by setting the start and end points of the
	 * new wire object.
	 * 
	 * @param s start point
	 * @param e end point
	 */
	public Wire(Point s, Point e) {
		start = s;
		end = e;
	}

	/*
	 * Below are getter and setter methods for the private contained members of
	 * this class.
	 */
	public Point getStart() {
		return start;
	}

	public void setStart(Point start) {
		this.start = start;
		rebuildWireForm();
	}

	public Point getEnd() {
		return end;
	}

	public void setEnd(Point end) {
		this.end = end;
		rebuildWireForm();
	}

	public ASMItem getSrcBox() {
		return srcBox;
	}

	public void setSrcBox(ASMItem srcBox) {
		this.srcBox = srcBox;
	}

	public ASMItem getDstBox() {
		return dstBox;
	}

	public void setDstBox(ASMItem dstBox) {
		this.dstBox = dstBox;
	}

	public ArrayList<Point> getPoints() {
		return points;
	}

	/**
	 * Method that rebuilds a wire's geometric form/structure. Used to initially
	 * create a wire, as well as to update a wire's geometric form on changes to
	 * its start/end points.
	 */
	public void rebuildWireForm() {
		// r is the clearance in pixels kept around boxes and exit points, e.g. a loop-back wire
		// bends 15 px below its source.
		int r = 15; // a slight offset/radius
		points = new ArrayList<>();

		if (srcBox instanceof StateBox) {
			// A straight vertical wire needs no waypoints; getGeneralPath draws start to end
			// directly.
			if ((start.x == end.x) && (start.y <= end.y - r)) {
				/*
				 * Check for vertical connection
				 * 
				 * (box1)
				 *   |
				 *   v
				 * (box2)
				 */
				return;
			}

			else if ((start.x != end.x) && (start.y <= end.y - r)) {
				/*
				 * Destination lies further down but shifted sideways: route
				 * down, across and down again at half the height.
				 */
				int d = (end.y - start.y) / 2;
				points.add(new Point(start.x, start.y + d));
				points.add(new Point(end.x, start.y + d));

			} else {
				/*
				 * Handle possibility of hindrances/boxes lying in the way of a new wire
				 */
				int dist;
				// Required gap between box centres: half of each width plus 2r, e.g. widths 100
				// and 80 give 50 + 40 + 30 = 120.
				if (this.srcBox != null) {
					int dBoxWidth = (this.dstBox != null) ? (this.dstBox.width) : (0);
					dist = (dBoxWidth / 2) + (this.srcBox.width / 2) + 2 * r;
				} else {
					int dBoxWidth = (this.srcBox != null) ? (this.srcBox.width) : (0);
					dist = (dBoxWidth / 2) + (this.dstBox.width / 2) + 2 * r;
				}

				if (dist > Math.abs(start.x - end.x)) {
					/*
					 * Boxes are too close horizontally: route around their side.
					 */
					if (start.x < end.x) { // (box1)-->(box2)
						points.add(new Point(start.x, start.y + r));
						// Detours 4r (60 px) beside the source so the rising segment clears both
						// boxes before entering the destination from above.
						points.add(new Point(start.x - 4 * r, start.y + r));
						points.add(new Point(start.x - 4 * r, end.y - r));
					} else { // (box1)<--(box2)
						points.add(new Point(start.x, start.y + r));
						points.add(new Point(start.x + 4 * r, start.y + r));
						points.add(new Point(start.x + 4 * r, end.y - r));
					}
					points.add(new Point(end.x, end.y - r));
				} else {
					/*
					 * Route through the middle between both boxes (Z-curve).
					 */
					int m = (start.x + end.x) / 2;
					// Exits of a decision box already leave sideways, so the first downward stub
					// is skipped.
					if (!(srcBox instanceof DecisionBox)) {
						points.add(new Point(start.x, start.y + r));
					}
					points.add(new Point(m, start.y + r));
					points.add(new Point(m, end.y - r));
					points.add(new Point(end.x, end.y - r));
				}
			}
		} else if (srcBox instanceof DecisionBox) {
			// An exit counts as left only if the start point equals the decision box's "no" exit
			// point; every other start is routed as a right exit.
			boolean leftExit = start.equals(((DecisionBox) srcBox).exitPointNo);
			if ((start.y <= end.y - r)) {
				if (leftExit) {
					if (start.x - r >= end.x) {
						/*
						 * Destination lies to the left: go straight sideways,
						 * then down.
						 */
						points.add(new Point(end.x, start.y));
					}

					else {
						/*
						 * Won't harm other boxes when routed in Z.
						 */
						points.add(new Point(start.x - r, start.y));
						int d = (end.y - start.y) / 2;
						points.add(new Point(start.x - r, start.y + d));
						points.add(new Point(end.x, start.y + d));
					}

				} else if (start.x + r <= end.x) {
					points.add(new Point(end.x, start.y));
				} else {
					points.add(new Point(start.x + r, start.y));
					int d = (end.y - start.y) / 2;
					points.add(new Point(start.x + r, start.y + d));
					points.add(new Point(end.x, start.y + d));
				}
			} else {
				int dBoxWidth = (this.dstBox != null) ? (this.dstBox.width) : (0);
				// Minimum horizontal distance for the rising segment to clear the destination box:
				// half its width plus r.
				int dist = (dBoxWidth / 2) + r;

				if (leftExit) {
					if (start.x <= end.x - dBoxWidth / 2) {
						/*
						 * Left exit lies left of the destination box: go up
						 * beside the exit.
						 */
						points.add(new Point(start.x - r, start.y));
						points.add(new Point(start.x - r, end.y - r));
						points.add(new Point(end.x, end.y - r));
					} else if (dist < start.x - end.x) {
						/*
						 * Left exit lies far enough right of the destination
						 * box: go up beside the exit.
						 */
						points.add(new Point(start.x - r, start.y));
						points.add(new Point(start.x - r, end.y - r));
						points.add(new Point(end.x, end.y - r));
					} else {
						/*
						 * (left bound of) dstBox would be hit - route around.
						 */
						int leftBound = end.x - (dBoxWidth / 2) - r;
						points.add(new Point(leftBound, start.y));
						points.add(new Point(leftBound, end.y - r));
						points.add(new Point(end.x, end.y - r));
					}
				} else { // right exit
					if (start.x >= end.x + dBoxWidth / 2) {
						/*
						 * Right exit lies right of the destination box: go up
						 * beside the exit.
						 */
						points.add(new Point(start.x + r, start.y));
						points.add(new Point(start.x + r, end.y - r));
						points.add(new Point(end.x, end.y - r));
					} else if (dist < end.x - start.x) {
						/*
						 * Right exit lies far enough left of the destination
						 * box: go up beside the exit.
						 */
						points.add(new Point(start.x + r, start.y));
						points.add(new Point(start.x + r, end.y - r));
						points.add(new Point(end.x, end.y - r));
					} else {
						/*
						 * (right bound of) dstBox would be hit - route around.
						 */
						int rightBound = end.x + (dBoxWidth / 2) + r;
						points.add(new Point(rightBound, start.y));
						points.add(new Point(rightBound, end.y - r));
						points.add(new Point(end.x, end.y - r));
					}
				}
			}
		}
	}

	/**
	 * Builds a collective {@link GeneralPath} using start and end points as well
	 * as given/optional points/waypoints.
	 * 
	 * @return {@link GeneralPath} object containing all waypoints of a wire and
	 *         its start/destination points
	 */
	public GeneralPath getGeneralPath() {
		// coordinates of start point, waypoints and end point
		int[] xPoints = new int[points.size() + 2];
		int[] yPoints = new int[points.size() + 2];

		xPoints[0] = start.x;
		yPoints[0] = start.y;
		// With no end point yet the path ends at the start, so a freshly started wire draws as a
		// point.
		if (end != null) {
			xPoints[xPoints.length - 1] = end.x;
			yPoints[xPoints.length - 1] = end.y;
		} else {
			// initial tiny wire, only the source point exists
			xPoints[xPoints.length - 1] = start.x;
			yPoints[xPoints.length - 1] = start.y;
		}

		// Fill array with coordinates
		if (points.size() > 0) {
			for (int i = 0; i < points.size(); i++) {
				xPoints[i + 1] = points.get(i).x;
				yPoints[i + 1] = points.get(i).y;
			}
		}

		// The path is rebuilt on each call from the current points; rebuildWireForm must run first
		// after any change to start or end.
		polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPoints.length);
		polygon.moveTo(xPoints[0], yPoints[0]);

		for (int index = 1; index < xPoints.length; index++) {
			polygon.lineTo(xPoints[index], yPoints[index]);
		}
		return polygon;
	}
}
