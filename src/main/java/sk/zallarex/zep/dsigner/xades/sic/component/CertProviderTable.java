/*
 * Shows security providers as single-column rows, each a check box for its active flag beside the
 * provider name. Rendering and editing use the same panel class, with separate instances so an
 * edit never disturbs the shared renderer. A read-only table gets no editor, so its check boxes
 * cannot be toggled; otherwise a toggle ends the edit at once and hands the check box state to the
 * table.
 */
package sk.zallarex.zep.dsigner.xades.sic.component;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import sk.zallarex.zep.dsigner.xades.sic.component.model.CertProvider;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;

/**
 * JTable komponent zobrazujuci zoznam providerov.
 *
 */

@SuppressWarnings("serial")
public class CertProviderTable extends JTable {

	public CertProviderTable(boolean readonly) {
		// No header and no grid: the rows read as a plain check list, one selectable at a time.
		setTableHeader(null);
		setShowGrid(false);
		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(CertProvider.class, new ValueRenderer());
		if (!readonly)
			setDefaultEditor(CertProvider.class, new ValueEditor());		
		
		Action tabOut = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		};
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabOut");
		getActionMap().put("tabOut", tabOut);		
		
	}		

	/**
	 * One panel instance paints every cell; each call overwrites its colours, check box and label
	 * before returning it.
	 */
	private static class ValueRenderer extends JPanel implements TableCellRenderer {
		
		private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);		
		private JCheckBox cb;
		private JLabel lbl;
		
		public ValueRenderer() {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			cb = new JCheckBox();
			cb.setOpaque(false);			
			add(cb);
			lbl = new JLabel();
			add(lbl);
			cb.setBorder(null);
			cb.setBorder(new EmptyBorder(5, 5, 5, 5));
		}		
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());				
				setBackground(table.getBackground());
			}
			// Values of this column must be CertProvider instances for the cast to succeed.
			CertProvider cp = (CertProvider) value; 
			cb.setSelected(cp.isActive());
			lbl.setText(ProviderUtils.getProviderNameString(cp.getProvider()));								
			return this;
		}
			

	}
	
	private class ValueEditor extends AbstractCellEditor implements TableCellEditor, ItemListener {
		
		private ValueRenderer vr = new ValueRenderer();
		
		public ValueEditor() {
			vr.cb.addItemListener(this);			
		}
		
		@Override
		public Object getCellEditorValue() {
			// The edited value is a Boolean from the check box, not a CertProvider.
			return vr.cb.isSelected();
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			if (isSelected) {
				vr.setForeground(table.getSelectionForeground());
				vr.setBackground(table.getSelectionBackground());
			} else {
				vr.setForeground(table.getForeground());				
				vr.setBackground(table.getBackground());
			}
			// Only a selected row gets an editor component; for others null is returned.
			if (isSelected) {
				CertProvider cp = (CertProvider) value; 
				vr.cb.setSelected(cp.isActive());				
				vr.lbl.setText(ProviderUtils.getProviderNameString(cp.getProvider()));								
				return vr;
			}
			return null;
		}
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Any check box change ends editing at once, so one click commits the new state
			// through getCellEditorValue.
			fireEditingStopped();
		}
	}
}
