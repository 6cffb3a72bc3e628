/*
 * Builds an editable list of the controller's registers, one row per register with a name label, a
 * value field and a Save button, and rebuilds it when a controller is set or an Observer update
 * arrives. The label, field and button lists are filled in the same order, so one index ties a
 * button to its register. Pressing Save checks the field against the register width and writes the
 * value back into the controller's register map. The mouse-wheel handler scrolls an enclosing
 * scroll pane.
 */
package de.bravilio.q7476213.asmsim;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class GUIregConf extends JPanel implements MouseWheelListener, Observer{
    
    /**
     * Must be set through setController before showContents runs, since every rebuild reads the
     * registers and the register size from it.
     */
    protected Controller controller;
    /**
     * regLabels, values and buttons are parallel: entry i of each belongs to the same register, in
     * the map's sorted key order.
     */
    protected ArrayList<JLabel> regLabels;
    protected ArrayList<JTextField> values;
    protected ArrayList<JButton> buttons;
    protected TreeMap<String, Long> registers;
    protected ArrayList<JPanel> panels;
    protected JScrollPane pane;
    protected final Color backCol = Color.white;
    
    public GUIregConf() {
        this.addMouseWheelListener(this);
        this.setBackground(backCol);
        this.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.setVisible(true);
    }
    
    public void showContents() {
        // Drops all old rows first so a rebuild never shows them twice.
        this.removeAll();
        
        this.registers = this.controller.getRegisters();
        this.panels = new ArrayList<JPanel>();
        JPanel p = new JPanel();
        p.setBackground(backCol);
        p.add(new JLabel("register size:  "+controller.getRegisterSize()+" bit"));
        this.panels.add(p);
        
        if (registers.size() > 0) {
        	this.values = new ArrayList<JTextField>();
        	this.regLabels = new ArrayList<JLabel>();
        	this.buttons = new ArrayList<JButton>();
        	// TreeMap iteration yields registers in key order, which fixes the shared index that
        	// saveActionPerformed relies on.
        	for (String reg : registers.keySet()) {
        		p = new JPanel();
        		p.setBackground(backCol);
        		this.panels.add(p);
        		JLabel label = new JLabel(reg+": ");
        		this.regLabels.add(label);
        		JTextField field = new JTextField(3);
        		field.setText(Long.toString(registers.get(reg)));
        		this.values.add(field);
        		JButton button = new JButton("Save");
        		this.buttons.add(button);
        		button.addActionListener(new ActionListener() {
        			public void actionPerformed(ActionEvent e) {
        				GUIregConf.this.saveActionPerformed(e);
        			}
        		});
        		
        		p.add(label);
        		p.add(field);
        		p.add(button);
        		this.add(p);
        	}
        }
        else {
        	p = new JPanel();
    		p.setBackground(backCol);
        	p.add(new JLabel("No registers assigned."));
        	this.add(p);
        }
        
        this.revalidate();
        this.repaint();
    }

    public void saveActionPerformed(ActionEvent e) {
    	//identify source button
    	for (int i = 0; i < this.regLabels.size(); i++) {
    		if (this.buttons.get(i).equals(e.getSource())) {
    			boolean isValid = false;
    			boolean isNumeric = !this.values.get(i).getText().isEmpty() && Controller.isNumeric(this.values.get(i).getText());
    			if (isNumeric) {
    				// For a register size of 8 bits regMax is 256, so 255 is accepted and 256 is
    				// rejected.
    				long regMax = (long)Math.pow(2, this.controller.getRegisterSize());
    				isValid = regMax > Long.parseLong(this.values.get(i).getText());
    			}
    			if (isValid) {
    				String reg = this.regLabels.get(i).getText();
    				// Labels read as the name plus ": ", so cutting the last two characters gives
    				// back the map key, e.g. "R1: " becomes "R1".
    				reg = reg.substring(0, reg.length()-2);
    				this.controller.getRegisters().put(reg, Long.parseLong(this.values.get(i).getText()));
    				this.controller.notifyViews();
    			}
    			else {
    				String err = "The value for register '"+this.regLabels.get(i).getText()+"' is invalid!";
    				if (!isNumeric)
    					err += "\nThe value entered is not a number!";
    				else if (!isValid)
    					err += "\nThe value must be an number between zero and the register size!";
    				err += "\nChange of register value is not applied!";
    				JOptionPane.showMessageDialog(null, err, "Invalid register value", JOptionPane.ERROR_MESSAGE);
    			}
    		}
    	}
    }
    
    

    public void setController(Controller c) {
        this.controller = c;
        showContents();
    }
    
    /**
     * enables scrolling by mouse wheel
     */
    public void mouseWheelMoved(MouseWheelEvent event) {
        // Requires this panel to sit in a viewport whose parent is a JScrollPane, or the cast
        // fails; each wheel event moves the bar 30 pixels.
        JScrollPane pane = (JScrollPane) this.getParent().getParent();
        JScrollBar bar = pane.getVerticalScrollBar();
        if (event.getWheelRotation() > 0)
            bar.setValue(bar.getValue()+30);
        else
            bar.setValue(bar.getValue()-30);
    }
    
    @Override
    public void update(Observable observable, Object data) {
        showContents();
    }

}
