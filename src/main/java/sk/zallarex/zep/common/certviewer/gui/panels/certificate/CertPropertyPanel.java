/*
 * Builds a two-column Swing table from a list of certificate properties and links row selection to
 * a text pane that the caller supplies. The constructor copies, in list order, each property that
 * is not in category "OTH" into the table data, after getPropertiesToDisplayNo has sized the
 * array. Hidden entries leave gaps between table rows and list positions. The selection listener
 * therefore maps the selected row back to its list index before showing that property's
 * getTextAreaLabel text in the pane. Plain Tab is rebound so that focus leaves the table.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.certificate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.gui.OutListSelectionListener;
import sk.zallarex.zep.common.certviewer.objects.CertProperty;

public class CertPropertyPanel extends JPanel {
	
	/**
	 * Private and set to true with no other assignment, so the constructor takes the branch that
	 * installs the selection listener.
	 */
	private boolean ALLOW_ROW_SELECTION = true;
	
	/**
	 * Pane shared with the caller; the listener receives the same pane and replaces its whole text
	 * on each selection.
	 */
	public JTextPane infoTextPane;
	JTable table;
	private final Lang lang;
	
	/**
	 * designs the table with certificate properties 
	 * @param lang
	 * @param certProps - list of certificate properties
	 * @param infoTextPane - text area that contains additional info about displayed property
	 */
	public CertPropertyPanel(Lang lang, ArrayList<CertProperty> certProps, JTextPane infoTextPane) {
		super(new GridLayout(1, 0));
		 
		this.lang = lang;
		this.infoTextPane = infoTextPane;
        
        String[] columnNames = {lang.getText("certviewer.pole"), lang.getText("certviewer.hodnota")};
        		
        // Starts as a zero-row array, so a null property list gives an empty table and the loop
        // below is skipped.
        Object[][] data = new Object[0][2];
        if (certProps != null) {
            // Sized to the visible count, so the loop fills each row exactly once; row advances
            // only for kept entries. For example, the list [A, OTH, B] fills rows 0 and 1 with A
            // and B.
            data = new Object[getPropertiesToDisplayNo(certProps)][2];
            int row = 0;
            for (int i = 0; i < certProps.size(); i++) {
            	if (!certProps.get(i).isInCategory("OTH")) {
            		data[row][0] = certProps.get(i).getValue();
            		data[row][1] = certProps.get(i).getLabel();
            		row++;
            	}
            }
        }
        
        table = new JTable(data, columnNames);
        table.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        table.setAutoscrolls(true);
        table.setRowHeight(18);
        table.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1, Color.decode("#536B7D")));
        table.getTableHeader().setReorderingAllowed(false);
        table.setFocusable(true);
        table.setShowGrid(true);
        table.setGridColor(new Color(200, 200, 200));
        table.setDragEnabled(false);
        table.setBackground(Color.white);
        
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            if (i == 0) {
                column.setPreferredWidth(170); 
                column.setMaxWidth(250);
            }
            else {
                column.setPreferredWidth(200);
            }
        }

        table.setAutoscrolls(true);
        table.setEnabled(true);
        // Only the last column absorbs width changes, so the first column stays near its preferred
        // width of 170 and below its cap of 250.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (ALLOW_ROW_SELECTION) {
            // list selection listener
            ListSelectionModel rowSM = table.getSelectionModel();
            rowSM.addListSelectionListener(new OutListSelectionListener(infoTextPane, certProps) {
                public void valueChanged(ListSelectionEvent e) {
                    // Ignores intermediate events while the selection is still changing, so the
                    // pane is updated once for the final row.
                    if (e.getValueIsAdjusting()) return;

                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    if (!lsm.isSelectionEmpty()) {
                        int selectedRow = lsm.getMinSelectionIndex();
                        int otherPropsNo = 0;
                        // Counts "OTH" entries up to the selected row's list position and shifts
                        // by that count. Example: list [A, OTH, B], row 1 counts one "OTH" and
                        // reads index 2, which is B.
                        for (int i = 0; i <= selectedRow + otherPropsNo; i++) {
                        	CertProperty certProperty = this.certProps.get(i);
                        	if (certProperty.isInCategory("OTH")) {
                        		otherPropsNo++;
                        	}
                        }
                        
                        // nastavim novy obsah infotextPane podla vybraneho riadku
                        CertProperty certProperty = this.certProps.get(selectedRow + otherPropsNo);
                        this.infoTextPane.setText(certProperty.getTextAreaLabel());
                        // Resets the caret to the start so the view shows the beginning of the new
                        // text.
                        this.infoTextPane.setCaretPosition(0);
                    } 
                }
            });
        }
        else {
            table.setRowSelectionAllowed(false);
        }
        
        
        // Bound below to Tab with no modifiers in the table's WHEN_FOCUSED map, which replaces
        // JTable's default use of Tab for moving between cells, so Tab moves focus to the next
        // component.
        Action tabOut = new AbstractAction() {  
        	public void actionPerformed(ActionEvent ae) {
        		// gives focus to the next component
        		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
        		}  
        	};    
        // tab out from the table	
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabOut");  
        table.getActionMap().put("tabOut", tabOut);
        

        //Create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        //Add the scroll pane to this panel.
        add(scrollPane);
	}

	/**
	 * Uses the same "OTH" test as the constructor loop, so the count equals the number of rows
	 * that loop writes; an empty list gives 0.
	 */
	protected int getPropertiesToDisplayNo(ArrayList<CertProperty> certProps) {
		int cnt = 0;
		for (int i = 0; i < certProps.size(); i++) {
        	if (!certProps.get(i).isInCategory("OTH")) {
        		cnt++;
        	}
        }
		return cnt;
	}

}
