/*
 * Builds and wires the Swing window of the ASM chart simulator: a frame with a menu bar, a diagram
 * workspace with a tool bar, a simulation panel with step buttons and a register configuration
 * panel, arranged in two split panes. Start creates the frame, the menu and the panels first, then
 * builds a Controller from this object, the three panels and the diagram tool buttons, and finally
 * gives that controller to each panel and to the frame. Nearly every menu item and button listener
 * just forwards to the controller, so they rely on Start having finished. Public methods such as
 * activateSimulation, setUndoable, setRedoable, updateRegPanelBorder and the start item accessors
 * let other code keep the buttons and titles in step with the current mode.
 */
package de.bravilio.q7476213.asmsim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * <p><b>Algorithmic State Machine Simulator</b></p><br>
 * 
 * Create, edit, simulate and generate VHDL Code for Algorithmic State Machines.
 * 
 */

public class Application
{

	/**
	 * Main window; it receives the controller only in Start, after Controller.initialize has run.
	 */
	protected MyFrame frame;

	protected JSplitPane mainSplitPane;
	protected JSplitPane innerSplitPane;

	/**
	 * The three panels are created in createPanels and get their controller only after the
	 * Controller has been initialized with them.
	 */
	protected GUIasmPanel   asmPanel;
	protected GUIsimulation simPanel;
	protected GUIregConf    regPanel;

	protected Controller controller;

	protected JToolBar asmToolBar;

	protected JToggleButton btnArrow;
	protected JToggleButton btnStateBox;
	protected JToggleButton btnCondition;
	protected JToggleButton btnCondOutput;
	protected JToggleButton btnCheck;

	protected JToggleButton btnEditMode;
	protected JToggleButton btnSimMode;

	protected JButton btnUndo, btnRedo;
	protected JButton btnSimGoToStart;
	protected JButton btnSimStepFwd;
	protected JButton btnSimStepBack;

	/**
	 * Diagram tool toggles in the order arrow, state box, condition, conditional output, check;
	 * index 0 is the arrow that is reselected after a check, and this list is handed to the
	 * controller.
	 */
	protected ArrayList<JToggleButton> asmButtons;
	protected ArrayList<JButton> simButtons;

	protected Border defBorder;

	protected Model model;

	protected JCheckBoxMenuItem mntmStartItem;

	protected boolean undoable;
	protected boolean redoable;

	/**
	 * Reused for each titled border; setBorder keeps the border object it was given, so assigning
	 * a new one here does not change borders set earlier.
	 */
	protected TitledBorder title;

	protected JPanel regPanelWithScrollPane;

	/**
	 * Starts the whole application.
	 */

	public void Start ()
	{

		// The order matters: createMenuBar installs its bar on the frame, and createPanels adds to
		// the frame's content pane, so the frame must exist first; the controller needs the panels
		// and asmButtons, which createPanels builds.
		createFrame ();
		createMenuBar ();
		createPanels ();

		controller = new Controller ();
		controller.initialize (this, asmPanel, regPanel, simPanel, asmButtons);

		// Each panel and the frame get the controller only now, because the listeners call it and
		// it has to be initialized first.
		asmPanel.setController (controller);
		regPanel.setController (controller);
		frame.   setController (controller);
		simPanel.setController (controller);

		// Show the frame
		frame.setVisible (true);
	}

	/**
	 * Initializes the frame
	 */

	private void createFrame ()
	{
		// One shared gray line border, set here so createPanels can use it for all three panels.
		defBorder = BorderFactory.createLineBorder (Color.GRAY);
		frame = new MyFrame ();
		frame.setTitle ("Algorithmic State Machine Chart Simulator");
		frame.setBounds (50,50,1200, 800);
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		frame.setResizable (true);
		// Centering on the screen after setBounds replaces the 50,50 origin and keeps only the
		// 1200 x 800 size.
		frame.setLocationRelativeTo (null);
	}

	/**
	 * @wbp.parser.entryPoint
	 */

	private void createPanels ()
	{
		// The tool bar must exist before asmMainPanel is built, because it goes into that panel's
		// NORTH slot.
		createToolBar ();

		// Top panel (ASM diagram)
		asmPanel = new GUIasmPanel ();

		asmPanel.setBorder (defBorder);
		// The 1600 x 2000 preferred size is larger than the visible area, so the scroll pane shows
		// scroll bars and offers room to draw.
		asmPanel.setPreferredSize (new Dimension (1600, 2000));

		JScrollPane asmScrollPane = new JScrollPane (asmPanel);

		JPanel asmMainPanel = new JPanel ();
		asmMainPanel.setLayout (new BorderLayout ());
		asmMainPanel.add (asmToolBar,       BorderLayout.NORTH);
		asmMainPanel.add (asmScrollPane, BorderLayout.CENTER);

		// Bottom right panel (Register Configuration)
		regPanel = new GUIregConf ();
		regPanel.setBorder (defBorder);

		JScrollPane regScrollPane = new JScrollPane (regPanel);

		regPanelWithScrollPane = new JPanel ();
		regPanelWithScrollPane.setLayout (new BorderLayout ());
		regPanelWithScrollPane.add (regScrollPane, BorderLayout.CENTER);

		// Right panel (ASM Simulation)
		simPanel = new GUIsimulation ();
		simPanel.setBorder (defBorder);
		simPanel.setPreferredSize (new Dimension (2000, 500));

		JPanel simPanelParent = new JPanel ();
		simPanelParent.setLayout (new BorderLayout ());

		JPanel simButtons = new JPanel ();

		btnSimGoToStart = new JButton ();
		btnSimGoToStart.setIcon (new ImageIcon (getClass ().getResource ("/simgotostart.png")));
		btnSimGoToStart.setToolTipText ("Start Simulation");
		// Simulation step buttons start disabled; activateSimulation(true) enables them when
		// simulation mode is entered.
		btnSimGoToStart.setEnabled (false);

		btnSimGoToStart.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				controller.simGotoStart ();
			}
		});

		simButtons.add (btnSimGoToStart);

		btnSimStepBack = new JButton ();
		btnSimStepBack.setIcon (new ImageIcon (getClass ().getResource ("/simstepback.png")));
		btnSimStepBack.setToolTipText ("One Step Back");
		btnSimStepBack.setEnabled (false);

		btnSimStepBack.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				controller.simStepBack ();
			}
		});

		simButtons.add (btnSimStepBack);

		btnSimStepFwd = new JButton ();
		btnSimStepFwd.setIcon (new ImageIcon (getClass ().getResource ("/simstepfwd.png")));
		btnSimStepFwd.setToolTipText ("One Step Forward");
		btnSimStepFwd.setEnabled (false);

		btnSimStepFwd.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				controller.simStepForward ();
			}
		});

		simButtons.add (btnSimStepFwd);

		simPanelParent.add (simButtons, BorderLayout.PAGE_START);
		simPanelParent.add (simPanel, BorderLayout.CENTER);

		// Putting together
		innerSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, asmMainPanel,  simPanelParent);
		// Resize weight 1.0 gives all extra width to the diagram side when the frame grows, so the
		// simulation side keeps its width; the divider starts 800 px from the left.
		innerSplitPane.setResizeWeight (1.0);
		innerSplitPane.setDividerLocation (800);

		mainSplitPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT, innerSplitPane, regPanelWithScrollPane);
		// Likewise all extra height goes to the upper split, and the register panel keeps its
		// height below the divider at 650 px.
		mainSplitPane.setResizeWeight (1.0);
		mainSplitPane.setDividerLocation (650);

		frame.getContentPane ().add (mainSplitPane, BorderLayout.CENTER);

		title = BorderFactory.createTitledBorder (
				BorderFactory.createLineBorder (Color.gray),
				"Algorithmic State Machine Diagram Workspace");

		title.setTitleJustification (TitledBorder.CENTER);
		asmMainPanel.setBorder (title);

		title = BorderFactory.createTitledBorder (
				BorderFactory.createLineBorder (Color.gray),
				"ASM Simulation"
		);

		title.setTitleJustification (TitledBorder.CENTER);
		simPanelParent.setBorder (title);
	}

	/**
	 * Builds a fresh titled border on each call, e.g. bits 8 gives "Register Configuration
	 * (Register Size: 8 bit)"; until the first call the register panel has no title.
	 */
	public void updateRegPanelBorder (int bits)
	{
		title = BorderFactory.createTitledBorder (
				BorderFactory.createLineBorder (Color.gray),
				"Register Configuration (Register Size: " + bits + " bit)"
		);

		title.setTitleJustification (TitledBorder.CENTER);
		regPanelWithScrollPane.setBorder (title);
	}

	/**
	 * Initialize menu bar and event listener
	 */
	private void createMenuBar ()
	{
		JMenuBar menuBar = new JMenuBar ();

		JMenu mnFile = new JMenu ("File");
		menuBar.add (mnFile);

		JMenuItem mntmNew = new JMenuItem ("New");
		mntmNew.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		mntmNew.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.newASM ();
			}
		});
		mnFile.add (mntmNew);

		JMenuItem mntmOpen = new JMenuItem ("Open");
		mntmOpen.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		mntmOpen.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				JFileChooserOpen ();
			}
		});
		mnFile.add (mntmOpen);

		JMenuItem mntmSave = new JMenuItem ("Save");
		mntmSave.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		mntmSave.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {

				// Save writes to the file name the controller already holds; when there is none
				// yet it falls back to the same chooser as Save As.
				String fileName = controller.getSaveFileName ();

				if (fileName != null) {
					controller.saveModel ();
				}
				else {
					JFileChooserSaveTo ();
				}
			}
		});
		mnFile.add (mntmSave);

		mnFile.addSeparator ();

		JMenuItem mntmSaveAs = new JMenuItem ("Save As");
		// CTRL_MASK and ALT_MASK are separate bits, so adding them gives the same mask as or-ing
		// them.
		mntmSaveAs.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, ActionEvent.CTRL_MASK + ActionEvent.ALT_MASK));
		mntmSaveAs.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				JFileChooserSaveTo ();
			}
		});
		mnFile.add (mntmSaveAs);

		JMenuItem mntmExit = new JMenuItem ("Exit");
		mntmExit.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F4, ActionEvent.ALT_MASK));
		mntmExit.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				System.exit (0);
			}
		});
		mnFile.add (mntmExit);

		JMenu mnEdit = new JMenu ("Edit");
		menuBar.add (mnEdit);

		JMenuItem mntmUndo = new JMenuItem ("Undo");
		mntmUndo.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		mntmUndo.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.undo ();
			}
		});
		mnEdit.add (mntmUndo);

		JMenuItem mntmRedo = new JMenuItem ("Redo");
		mntmRedo.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
		mntmRedo.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.redo ();
			}
		});
		mnEdit.add (mntmRedo);

		mnEdit.addSeparator ();

		JMenuItem mntmRegSize = new JMenuItem ("Register Size");
		mntmRegSize.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				editRegSize ();
			}
		});
		mnEdit.add (mntmRegSize);

		// Check box item whose selected state can be read and set through getMntmStartItemState
		// and setMntmStartItem.
		mntmStartItem = new JCheckBoxMenuItem ("Set Start Box");
		mntmStartItem.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				controller.setStartItem ();
			}
		});
		mnEdit.add (mntmStartItem);

		JMenu mnExtra = new JMenu ("Extras");
		menuBar.add (mnExtra);

		JMenuItem mntmShowLog = new JMenuItem ("Show Log");
		mntmShowLog.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.showLog ();
			}
		});
		mnExtra.add (mntmShowLog);

		JMenuItem mntmSaveLog = new JMenuItem ("Save Log");
		mntmSaveLog.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.saveLogFile ();
			}
		});
		mnExtra.add (mntmSaveLog);

		JMenuItem mntmShowVHDL = new JMenuItem ("Generate VHDL");
		mntmShowVHDL.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.showVHDL ();
			}
		});
		mnExtra.add (mntmShowVHDL);

		JMenu mnHelp = new JMenu ("Help");
		menuBar.add(mnHelp);

		JMenuItem mntmHelp = new JMenuItem ("Help");
		mntmHelp.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				openHelp ();
			}
		});
		mnHelp.add (mntmHelp);

		JMenuItem mntmAbout = new JMenuItem ("About ASM Simulator");
		mntmAbout.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				openAboutDialog ();
			}
		});
		mnHelp.add (mntmAbout);

		frame.setJMenuBar (menuBar);
	}

	/**
	 * The filter lists directories, so the user can navigate, and files ending in .asm in any
	 * case, e.g. "Chart.ASM"; if the dialog is cancelled nothing is opened.
	 */
	private void JFileChooserOpen ()
	{
		JFileChooser fc = new JFileChooser ();
		fc.setFileFilter (new FileFilter () {

			@Override
			public boolean accept (File f) {
				if (f.isDirectory () || f.getName ().toLowerCase ().endsWith (".asm")) {
					return true;
				}
				else return false;
			}

			@Override
			public String getDescription () {
				return "ASM Diagrams";
			}
		});

		int state = fc.showOpenDialog (null);

		if (state == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile ();
			controller.openModelFromFile (file.getAbsolutePath ());
		}

	}

	/**
	 * The filter only affects which files are listed; the chosen absolute path is passed to
	 * controller.saveModel unchanged, and cancelling saves nothing.
	 */
	private void JFileChooserSaveTo ()
	{

		JFileChooser fc = new JFileChooser ();
		fc.setFileFilter (new FileFilter () {

			@Override
			public boolean accept (File f) {
				if (f.isDirectory () || f.getName ().toLowerCase ().endsWith (".asm")) {
					return true;
				}
				else return false;
			}

			@Override
			public String getDescription () {
				return "ASM Diagrams";
			}
		});

		int state = fc.showSaveDialog (null);

		if (state == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile ();
			controller.saveModel (file.getAbsolutePath ());
		}
	}

	/**
	 * Only works in edit mode; newReg starts with the current size, so cancelling the dialog calls
	 * setRegisterSize with the unchanged value.
	 */
	public void editRegSize ()
	{
		if (!controller.editMode) return;

		int newReg = controller.getRegisterSize ();
		boolean parsed;

		String erg = "";

		// Keeps asking until the input parses as an int or the dialog is cancelled, e.g. "abc"
		// throws NumberFormatException and asks again, while "16" ends the loop with 16.
		while (true)
		{
			parsed = true;
			erg = JOptionPane.showInputDialog (null, "Enter the new register size:", "Register Size Modification", JOptionPane.INFORMATION_MESSAGE);

			if (erg == null) // Choose cancel is returned as null
				break;

			try {
				newReg = Integer.parseInt (erg);
			}
			catch (NumberFormatException e)	{
				parsed = false;
			}

			if (parsed)
				break;
		}

		controller.setRegisterSize (newReg);
	}

	/**
	 * Builds the diagram tool bar: five tool toggles that act as one group, then undo and redo,
	 * then the edit and simulation mode toggles.
	 */
	private void createToolBar ()
	{
		asmToolBar = new JToolBar (JToolBar.HORIZONTAL);
		asmToolBar.setFloatable (false);

		asmButtons = new ArrayList<JToggleButton> ();

		btnArrow = new JToggleButton ();
		btnArrow.setIcon (new ImageIcon (getClass ().getResource ("/arrow.png")));
		btnArrow.setToolTipText ("Normal mode");

		btnArrow.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				actionASMButtons (e, "Normal Mode");
			}
		});

		asmButtons.add (btnArrow);

		btnStateBox = new JToggleButton ();
		btnStateBox.setIcon (new ImageIcon (getClass ().getResource ("/statebox.gif")));
		btnStateBox.setToolTipText ("Statebox");

		btnStateBox.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				actionASMButtons (e, "Click in the workspace to add a state box.");
			}
		});

		asmButtons.add (btnStateBox);

		btnCondition = new JToggleButton ();
		btnCondition.setIcon (new ImageIcon (getClass ().getResource ("/condition.gif")));
		btnCondition.setToolTipText ("Condition Box");

		btnCondition.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				actionASMButtons (e, "Click in the workspace to add a condition box.");
			}
		});

		asmButtons.add (btnCondition);

		btnCondOutput = new JToggleButton ();
		btnCondOutput.setIcon (new ImageIcon (getClass ().getResource ("/condout.gif")));
		btnCondOutput.setToolTipText ("Conditional Output");
		btnCondOutput.setFocusable (false);

		btnCondOutput.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				actionASMButtons (e, "Click in the workspace to add a conditional output box.");
			}
		});

		asmButtons.add (btnCondOutput);

		btnCheck = new JToggleButton ();
		btnCheck.setIcon (new ImageIcon (getClass ().getResource ("/check.gif")));
		btnCheck.setToolTipText ("Check ASM");

		btnCheck.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				// The success message shows only when the structural check passes; whatever the
				// result, the selection goes back to the arrow tool.
				if (controller.getASMformalCheck ()) {
				JOptionPane.showMessageDialog (null, "Pre-Flight Check returned OK, no structural errors have been detected.\nYou can try to start the simulation now.", "Pre-Flight Check OK", JOptionPane.INFORMATION_MESSAGE);
				}

				asmButtons.get (0).setSelected (true);

				for (int i = 1; i < asmButtons.size (); i++)
					asmButtons.get (i).setSelected (false);
			}
		});

		asmButtons.add (btnCheck);

		// Adds the tools in list order, makes them non-focusable and clears them, then selects
		// only the arrow so exactly one tool starts selected.
		for (int i = 0; i < asmButtons.size (); i++)
		{
			asmButtons.get (i).setFocusable (false);
			asmToolBar.add (asmButtons.get (i));
			asmButtons.get (i).setSelected (false);
		}

		asmButtons.get (0).setSelected (true);
		asmToolBar.add (new JToolBar.Separator ());

		btnUndo = new JButton ();
		btnUndo.setIcon (new ImageIcon (getClass ().getResource ("/undo.gif")));
		btnUndo.setToolTipText ("Undo Last Action");
		btnUndo.setFocusable (false);
		btnUndo.setSelected (true);

		btnUndo.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.undo ();
			}
		});
		
		asmToolBar.add (btnUndo);

		btnRedo = new JButton ();
		btnRedo.setIcon (new ImageIcon (getClass ().getResource ("/redo.gif")));
		btnRedo.setToolTipText ("Redo Last Action");
		btnRedo.setFocusable (false);
		btnRedo.setSelected (true);

		btnRedo.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				controller.redo ();
			}
		});
		
		asmToolBar.add (btnRedo);

		asmToolBar.add (new JToolBar.Separator ());

		btnEditMode = new JToggleButton ();
		btnEditMode.setIcon (new ImageIcon (getClass ().getResource ("/editmode.gif")));
		btnEditMode.setToolTipText ("Change to Edit Mode");
		btnEditMode.setFocusable (false);
		btnEditMode.setSelected (true);

		// Leaving simulation disables the step buttons, re-enables the tools and tells the
		// controller to stop.
		btnEditMode.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				activateSimulation (false);
				controller.stopSimulation ();
			}
		});
		
		asmToolBar.add (btnEditMode);

		btnSimMode = new JToggleButton ();
		btnSimMode.setIcon (new ImageIcon (getClass ().getResource ("/simmode.gif")));
		btnSimMode.setToolTipText ("Change to Simulation Mode");
		btnSimMode.setFocusable (false);
		btnSimMode.setSelected (false);

		// Simulation mode is entered only if the structural check passes; otherwise
		// activateSimulation(false) puts the edit toggle back on and takes the simulation toggle
		// off, so the clicked toggle does not stay pressed.
		btnSimMode.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent e) {

				if (controller.getASMformalCheck ()) {
					activateSimulation (true);
					controller.startSimulation ();
				}

				else activateSimulation (false);
			}
		});
		
		asmToolBar.add (btnSimMode);
	}

	/**
	 * Switches between the two groups: state true enables the three step buttons and disables
	 * every diagram tool, false does the reverse, and the edit and simulation toggles are always
	 * set opposite to each other.
	 */
	public void activateSimulation (boolean state)
	{
		btnSimGoToStart.setEnabled (state);
		btnSimStepBack. setEnabled (state);
		btnSimStepFwd.  setEnabled (state);

		for (int i = 0; i < asmButtons.size (); i++) {
			asmButtons.get (i).setEnabled (!state);
		}

		if (state) {
			btnUndo.setSelected (false);
			btnRedo.setSelected (false);
		}

		btnSimMode .setSelected (state);
		btnEditMode.setSelected (!state);
	}

	/**
	 * Gives the diagram toggles radio-button behavior: the clicked one is set back on, so a second
	 * click cannot clear it, and every other toggle in asmButtons is turned off.
	 */
	private void actionASMButtons (ActionEvent e, String text)
	{
		((JToggleButton) e.getSource ()).setSelected (true);

		for (int i = 0; i < asmButtons.size(); i++)
			if (e.getSource().equals (asmButtons.get (i)))
				asmButtons.get (i).setSelected (true);
			else
				asmButtons.get (i).setSelected (false);
	}

	/**
	 * Gives other code access to the check state of the start box menu item.
	 */
	public boolean getMntmStartItemState ()
	{
		return mntmStartItem.isSelected ();
	}

	public void setMntmStartItem (boolean flag)
	{
		mntmStartItem.setSelected (flag);
	}

	/**
	 * Enables or disables the undo button; the matching menu item is not affected.
	 */
	public void setUndoable (boolean undoable) {
		btnUndo.setEnabled (undoable);
	}

	public void setRedoable (boolean redoable) {
		btnRedo.setEnabled (redoable);
	}

	/**
	 * Reads the resource asm-help.txt line by line through the class loader of Model into a
	 * monospaced text area in a separate closable window; any exception while reading is printed
	 * and the window still opens with whatever text was read.
	 */
	protected void openHelp ()
	{
		JFrame f = new JFrame ();
		f.setLocationRelativeTo (null);
		f.setResizable (true);
		f.getContentPane ().setBackground (Color.white);
		f.setPreferredSize (new Dimension (700,700));

		JTextArea t = new JTextArea ();
		t.setAlignmentX (JTextArea.LEFT_ALIGNMENT);
		t.setAlignmentY (JTextArea.TOP_ALIGNMENT);
		t.setFont (new Font ("Courier New", Font.PLAIN, 12));

		try {

			InputStream in = Model.class.getClassLoader ().getResourceAsStream ("asm-help.txt");
			BufferedReader br = new BufferedReader (new InputStreamReader (in));

			String str;

			while ((str = br.readLine ()) != null) {
				t.append (str + "\n");
			}

			br.close ();
		}

		catch (Exception e) {
			e.printStackTrace ();
		}

		JScrollPane s = new JScrollPane (t);

		f.add (s);

		// Puts the caret at the start after appending, so the view opens at the top of the text.
		t.setCaretPosition (0);

		f.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		f.setVisible (true);
		f.setLocationRelativeTo (null);
		// pack sizes the window to its 700 x 700 preferred size after it has been shown.
		f.pack ();
	}

	/**
	 * Shows the about text above a logo in a two-row grid with 20 px gaps, in a window that is
	 * disposed when closed.
	 */
	protected void openAboutDialog ()
	{
		JFrame f = new JFrame ();
		f.setLayout (new GridLayout (2, 1, 20, 20));
		f.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		f.setLocationRelativeTo (null);
		f.getContentPane ().setBackground (Color.white);

		JLabel l1 = new JLabel ("<HTML><br>Algorithmic State Machine Simulator" +
				"<br><br>Version 1.0" +
				"<br>(c) 2013 Alex Example" +
				"<br>This software is licensed under the GPLv3</HTML>", SwingConstants.CENTER);

		JLabel l2 = new JLabel ("", new ImageIcon (getClass ().getResource ("/feulogo2.png")), SwingConstants.CENTER);

		f.add (l1);
		f.add (l2);

		f.pack ();

		f.setVisible (true);
	}

	/**
	 * Starts the application on the event dispatch thread.
	 */
	public static void main (String args[])
	{
		// Swing components are built and shown on the event dispatch thread; any exception from
		// startup is printed rather than thrown.
		EventQueue.invokeLater (new Runnable ()
		{
			public void run () {
				try{
					Application app = new Application();
					app.Start ();
				}
				catch (Exception e){
					e.printStackTrace ();
				}
			}
		});
	}
}
