/*
 * Models a diamond-shaped decision element of the chart. It holds a condition and two separate
 * lists of successor items, one for the true outcome and one for the false, and each outcome
 * leaves from its own side corner. alignTo places the box on the snapping raster and fixes its
 * entry and exit points, and adjustWidth later resizes it around the same centre. getGeneralPath
 * and getCondition supply the outline and the text that the panel draws.
 */
package de.bravilio.q7476213.asmsim;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.ArrayList;

class DecisionBox extends ASMItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<ASMItem> outYes = null;
	public ArrayList<ASMItem> outNo= null;
	public Point exitPointYes;
	public Point exitPointNo;
	public RTLcond condition;

	public DecisionBox() {
		outYes = new ArrayList<ASMItem>();
		outNo = new ArrayList<ASMItem>();
		condition = new RTLcond();
		
		entryPoint = new Point();
		exitPointNo = new Point();
		exitPointYes = new Point();
		
		width = 90;
	}
	
	public void addExitNo(ASMItem anotherASMitem) {
		outNo.add(anotherASMitem);
	}
	
	public void addExitYes(ASMItem anotherASMitem) {
		outYes.add(anotherASMitem);
	}
	
	public void delExitNo(ASMItem anotherASMitem) {
		outNo.remove(anotherASMitem);
	}
	
	public void delExitYes(ASMItem anotherASMitem) {
		outYes.remove(anotherASMitem);
	}
	
	public void alignTo(int x, int y) {
		int r = Controller.raster; // the snapping radius
		// With a raster of 10, alignTo(123, 47) gives y1 = 30, xMid = 120, x1 = 70, x2 = 160 and
		// y2 = 80, so the entry sits at (115, 30) and the exits at (70, 55) and (160, 55).
		y1 = ((y-r)/r)*r;
		int xMid = (x/r)*r;
		x1 = ((xMid-width/2)/r)*r;
		x2 = x1 + width;
		y2 = y1 + 50;
		
		int yMid = (y1+y2)/2;
		
		entryPoint.move((x1+x2)/2, y1);
		exitPointNo.move(x1, yMid);
		exitPointYes.move(x2, yMid);
	}
	
	public void adjustWidth(int len) {
		int r = Controller.raster;
		int xMid = (x2+x1)/2;
		
		if (len >= Controller.defaultWidth) {
			// Rounds up to the next raster multiple strictly above len, so with a raster of 10 a
			// len of 95 gives 100 and a len of 100 gives 110.
			width = ((len+r)/r)*r;
			x1 = ((xMid-width/2)/r)*r;
			x2 = x1+width;
		}
		else {
			width = Controller.defaultWidth;
			x1 = ((xMid-width/2)/r)*r;
			x2 = x1+width;
		}
		
		exitPointNo.move(x1, (y1+y2)/2);
		exitPointYes.move(x2, (y1+y2)/2);
	}
	
	public GeneralPath getGeneralPath() {
		// Corners in drawing order are left middle, top centre, right middle and bottom centre,
		// which gives a diamond inside the box bounds.
		int[] xPoints = {x1,(x2+x1)/2,		x2,		(x2+x1)/2};
		int[] yPoints = {(y2+y1)/2,	y1,		(y2+y1)/2,	y2};
		
		GeneralPath polygon = new GeneralPath(Path2D.WIND_EVEN_ODD,xPoints.length);
		polygon.moveTo(xPoints[0], yPoints[0]);

		for (int index = 1; index < xPoints.length; index++) {
			polygon.lineTo(xPoints[index], yPoints[index]);
		}

		polygon.closePath();
		
		return polygon;
	}

	public String getCondition() {
		return condition.arg1+condition.op+condition.arg2;
	}
}
