/*
 * Opens a window to edit one chart item. A StateBox gets one row per RTL statement of the form
 * target <- argument, optionally followed by an operator and a second argument; a DecisionBox gets
 * a single condition made of two operands and an operator. Row widgets live in parallel lists
 * indexed by row, filled from the box by initComponents, and paintRowsAndButtons rebuilds the
 * whole content pane from those lists after every add or delete. Save checks the input with
 * regular expressions and either shows the first error and keeps the window open, or writes the
 * values into the box. Both Save and Cancel then call the controller's unsetGUIdialogInstance.
 */
package de.bravilio.q7476213.asmsim;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GUIdialog extends JFrame {
	protected ASMItem box;
	protected Controller ctrl;
	
	/**
	 * Index k in sArg1, sArg2, sArg3, sOp, labelsOp and delBtns always belongs to row k, so rows
	 * must be added and removed in all six lists together.
	 */
	protected ArrayList<JTextField> sArg1;
	protected ArrayList<JTextField> sArg2;
	protected ArrayList<JTextField> sArg3;
	protected ArrayList<JComboBox<String>> sOp;
	protected ArrayList<JLabel> labelsOp;
	protected ArrayList<JPanel> sPanels;
	protected JTextField cArg1;
	protected JTextField cArg2;
	protected JComboBox<String> cOp;
	protected JButton saveBtn;
	protected JButton cancelBtn;
	protected JButton addBtn;
	protected ArrayList<JButton> delBtns;
	protected Font font = new Font("Courier New",Font.PLAIN,15);
	
	protected int frameHeight;
	/**
	 * Index of the row being built by addNewRow. paintRowsAndButtons and delActionPerformed
	 * declare their own local i, which hides this field.
	 */
	protected int i;
	
	public GUIdialog(Controller controller, ASMItem item, String title) {
		super(title);
		ctrl = controller;
		box = item;
		
		this.setLocationRelativeTo(null);
		
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setResizable(false);

		initComponents();
		
		paintRowsAndButtons();

		this.setVisible(true);
	}

	private void initComponents() {
		if (box instanceof StateBox) {
			StateBox sBox = (StateBox) box;
			sArg1 = new ArrayList<JTextField>();
			sArg2 = new ArrayList<JTextField>();
			sArg3 = new ArrayList<JTextField>();
			labelsOp = new ArrayList<JLabel>();
			sOp = new ArrayList<JComboBox<String>>();
			delBtns = new ArrayList<JButton>();
			
			// Each stored statement gets one row. An empty box still gets one blank row, so the
			// state dialog never starts without a row.
			if (sBox.statements.size() != 0) {
				for (int j = 0; j < sBox.statements.size(); j++) {
					addNewRow();
					sArg1.get(j).setText(sBox.statements.get(j).arg1);
					sOp.get(j).setSelectedItem(sBox.statements.get(j).op);
					sArg2.get(j).setText(sBox.statements.get(j).arg2);
					sArg3.get(j).setText(sBox.statements.get(j).arg3);
				}
			}
			else{
				addNewRow();
			}
			
		} else
		if (box instanceof DecisionBox) {
			DecisionBox dBox = (DecisionBox) box;
			cArg1 = new JTextField(5);
			cOp = new JComboBox<String>(ctrl.getCondOps());
			cArg2 = new JTextField(5);
			cArg1.setFont(font);
			cOp.setFont(font);
			cArg2.setFont(font);
			// An empty arg1 means no condition has been set yet, so the fields stay blank and the
			// combo keeps its default.
			if (!dBox.condition.arg1.equals("")) {
				cArg1.setText(dBox.condition.arg1);
				cOp.setSelectedItem(dBox.condition.op);
				cArg2.setText(dBox.condition.arg2);
			}
		}
	}
	
	private void addNewRow() {
		// The new row's index equals the current size, because every list has the same length.
		i = sArg1.size();
		sArg1.add(new JTextField(4));
		sArg2.add(new JTextField(4));
		sArg3.add(new JTextField(4));
		// The third operand is disabled until an operator is chosen for this row.
		sArg3.get(i).setEnabled(false);
		labelsOp.add(new JLabel("<-"));
		sOp.add(new JComboBox<String>(ctrl.getStmtOps()));
		sOp.get(i).addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				// The listener finds its row by searching sOp for the source combo instead of
				// keeping i, because deleting rows shifts the indexes.
				int j = 0;
				while (j < sOp.size() && !e.getSource().equals(sOp.get(j))){
					j++;
				}
				if (sOp.get(j).getSelectedItem().equals("")){
					sArg3.get(j).setEnabled(false);
					sArg3.get(j).setText("");
				}
				else{
					sArg3.get(j).setEnabled(true);
				}
				GUIdialog.this.repaint();
			}
		});
		delBtns.add(new JButton("Del"));
		delBtns.get(i).addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				delActionPerformed(e);
			}
		});
		
		sArg1.get(i).setFont(font);
		sArg2.get(i).setFont(font);
		sArg3.get(i).setFont(font);
		labelsOp.get(i).setFont(font);
		sOp.get(i).setFont(font);
	}
	
	private void paintRowsAndButtons(){
		// The window is rebuilt from scratch each time, and new Add, Save and Cancel buttons are
		// created with fresh listeners.
		this.getContentPane().removeAll();
		sPanels = new ArrayList<JPanel>();
		JPanel finalPanel = new JPanel();
		
		finalPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
		
		if (box instanceof StateBox) {
			// One grid row per statement plus one for the button panel, so three statements give
			// four rows.
			this.setLayout(new GridLayout(sArg1.size()+1,0));
			for (int i = 0; i < sArg1.size(); i++){
				JPanel p = new JPanel();
				p.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));

				p.add(sArg1.get(i));
				p.add(labelsOp.get(i));
				p.add(sArg2.get(i));
				p.add(sOp.get(i));
				p.add(sArg3.get(i));
				p.add(delBtns.get(i));
				this.add(p);
				sPanels.add(p);
			}
			
			addBtn = new JButton("Add RTL Operation");
			addBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					addActionPerformed(e);
				}
			});
			finalPanel.add(addBtn);
			
		} else if (box instanceof DecisionBox) {
			this.setLayout(new GridLayout(2,0));
			JPanel p = new JPanel();
			p.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
			p.add(cArg1);
			p.add(cOp);
			p.add(cArg2);
			this.add(p);
			sPanels.add(p);
		}
		
		saveBtn = new JButton("Save");
		saveBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				saveActionPerformed(e);
			}
		});
		finalPanel.add(saveBtn);
		
		cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				unsetCtrlRTLframe();
			}
		});
		finalPanel.add(cancelBtn);
		this.add(finalPanel);
		sPanels.add(finalPanel);
		
		this.revalidate();
		this.repaint();
		this.pack();
	}

	private void saveActionPerformed(ActionEvent e) {
		String errstr = "";
		
		if (box instanceof DecisionBox) {
			// Check if the condition is properly written
			String arg1 = cArg1.getText();
			String arg2 = cArg2.getText();
			
			// This checks the untrimmed text. An empty side also fails the regular expression
			// below, so that longer message replaces this one.
			if (arg1.equals("") || arg2.equals("")){
				errstr = "At least one side of the condition is empty!";
			}
			
			arg1 = arg1.trim();
			arg2 = arg2.trim();
			
			// An operand is an optional '!', then letters or digits, then optionally '_' and
			// digits. "!Z" and "A_3" pass; "A_" and "A B" fail.
			if (!arg1.matches("^\\!?[a-zA-Z0-9]+(\\_[0-9]+)?$") || !arg2.matches("^\\!?[a-zA-Z0-9]+(\\_[0-9]+)?$")){
				errstr = "At least one side of the condition is not properly written.\nEach side of the condition must match the following regular expression:\n"
						+ "^\\!?[a-zA-Z0-9]+(\\_[0-9]+)?$\n(That is: Optional question mark(for negation), followed by any string of digits and characters\n optionally followed by an underscore and a number(used to check only one bit of a register))";
			}
			
			if (!errstr.equals("")){
				JOptionPane.showMessageDialog(null, errstr, "Condition not properly written!", JOptionPane.ERROR_MESSAGE);
				return;
				
			} else {
				DecisionBox dBox = (DecisionBox) box;
				dBox.condition.arg1 = arg1;
				dBox.condition.arg2 = arg2;
				dBox.condition.op = (String) cOp.getSelectedItem();
			}
		} else if (box instanceof StateBox) {
			StateBox sBox = (StateBox) box;
			
			// Check if the statements are properly written
			for (int i = 0; i < sArg1.size(); i++) {
				String arg1 = sArg1.get(i).getText();
				String arg2 = sArg2.get(i).getText();
				String arg3 = sArg3.get(i).getText();
				String op = (String) sOp.get(i).getSelectedItem();
				// A cleared row holds no statement and is not saved
				if ((arg1 + arg2 + arg3).equals("")) {
					continue;
				}
				
				// The target must start with a letter. The argument pattern uses '*', so an empty
				// second field or a lone '!' passes.
				if (!arg1.matches("^[a-zA-Z]+[a-zA-Z0-9]*$")) {
					errstr = "The left side of the statement which must be a register name is not properly written!\nIt must match the following regular expression:\n"
							+ "^[a-zA-Z]+[a-zA-Z0-9]*$\n(That is: a string starting with a character)";
					
				} else if (!arg2.matches("^\\!?[a-zA-Z0-9]*$")) {
					errstr = "The right side of the statement is not properly written!\nAn argument of the right side must match the following regular expression:\n"
								+"^\\!?[a-zA-Z0-9]*$\n(That is: An optional question mark (for negation), followed by a string of digits or characters.";
				} else if(!arg3.equals("")){
					if(!arg3.matches("^\\!?[a-zA-Z0-9]*$")){
						errstr = "The right side of the statement is not properly written!\nAn argument of the right side must match the following regular expression: "
								+"^\\!?[a-zA-Z0-9]*$\n(That is: An optional question mark (for negation), followed by a string of digits or characters.";
					}
					else if(op.equals("")){
						errstr = "No operator was chosen for the RTL operation!";
					}
				}
						
				// Validation stops at the first failing row, so only one error is shown.
				if (!errstr.equals("")) {
					break;
				}
			}
			if (!errstr.equals("")) {
				JOptionPane.showMessageDialog(null, errstr, "Statement not properly written!", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				// Delete all previous RTL operations before writing new ones
				sBox.initStatements();
				for (int i = 0; i < sArg1.size(); i++) {
					if ((sArg1.get(i).getText() + sArg2.get(i).getText() + sArg3.get(i).getText()).equals("")) {
						continue;
					}
					// Without a second argument the operator is stored as "", even if one is
					// selected in the combo.
					if(sArg3.get(i).getText().equals("")){
						sBox.addRTLoperation(sArg1.get(i).getText(),sArg2.get(i).getText(),"","");
					}
					else{
						sBox.addRTLoperation(sArg1.get(i).getText(),sArg2.get(i).getText(),(String) sOp.get(i).getSelectedItem(),sArg3.get(i).getText());
					}
				}
				// Resizes the box for the new number of statements using the raster.
				sBox.adjustHeight(Controller.raster);
			}
		}
		
		// Reached only after a successful save or a box of another type, because each error path
		// returns first and leaves the window open.
		unsetCtrlRTLframe();
	}

	private void delActionPerformed(ActionEvent e) {
		int i = 0;
		// Finds the row of the pressed Del button; i stays 0 if none matches.
		for (int j = 0; j < sArg1.size(); j++){
			if (e.getSource().equals(delBtns.get(j))){
				i = j;
			}
		}
		// The only remaining row is cleared rather than removed, so one row is always left. Its
		// operator selection is kept.
		if (i == 0 && sArg1.size() == 1){
			sArg1.get(i).setText("");
			sArg2.get(i).setText("");
			sArg3.get(i).setText("");
		}
		else{
			sArg1.remove(i);
			sArg2.remove(i);
			sArg3.remove(i);
			sOp.remove(i);
			labelsOp.remove(i);
			delBtns.remove(i);
		}
		paintRowsAndButtons();
	}

	private void addActionPerformed(ActionEvent e) {
		addNewRow();
		paintRowsAndButtons();
	}
	
	private void unsetCtrlRTLframe() {
		// Cancel reaches this without touching the box, so unsaved edits are dropped.
		ctrl.unsetGUIdialogInstance();
	}
}
