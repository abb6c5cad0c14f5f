/*
 * Lists loaded signing certificates in a table sorted by the first column, and starts the signing
 * process of the owning dialog for the chosen row. Enter or a double click both read the selection
 * through getSelectedCertificate, which maps the view row back to the model, and pass it to
 * callSignatureCreationProcess; with no selection nothing happens. setData must run before any
 * selection lookup, since it installs the CertJTableModel that the lookup casts to.
 */
package sk.zallarex.zep.dsigner.xades.sic.component;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.SignatureDialogFragment;
import sk.zallarex.zep.dsigner.xades.sic.component.model.CertJTableModel;
import sk.zallarex.zep.dsigner.xades.sic.panels.SigCertPanel;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

/**
 * JTabel komponent zobrazujuci zoznam nacitanych certifikatov.
 *
 */
public class CertJTable extends JTable {


	/**
	 * Header texts are looked up once per table instance, so they follow the language active when
	 * the table is built.
	 */
	private final String[] COLUMNS = {Lang.getText("vydanyPre"), Lang.getText("vydavatel"), Lang.getText("platnyDo")};
	
	//dialogove okno
	SignatureDialogFragment signatureDialog;
	
	//panel, na ktorom sa tabulka nachadza 
	SigCertPanel sigCertPanel;
	
	//aplet
	DSigner dsigner;

	/**
	 * Konstuktor.
	 * @param signatureDialog
	 * @param sigCertPanel
	 */
	public CertJTable(final SignatureDialogFragment signatureDialog,
			SigCertPanel sigCertPanel) {
		this.signatureDialog = signatureDialog;
		this.sigCertPanel = sigCertPanel;		
		
		Action tabOut = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		};
		// Without this binding Tab would move the selection between cells; here it moves keyboard
		// focus to the next component.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabOut");
		getActionMap().put("tabOut", tabOut);		
		
		
		//vybrany podpisovy certifikat stlacena enter
		Action selectCert = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
					
				CertificateInfo selectedCert = getSelectedCertificate();
				if(selectedCert != null){
					signatureDialog.callSignatureCreationProcess(selectedCert);
				}							
			}
		};
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectCert");
		getActionMap().put("selectCert", selectCert);
		
		//tazke formatovanie datumu vo formate dd. MM. yyyy HH:mm:ss		
		setDefaultRenderer(Date.class, new DefaultTableCellRenderer(){
			private static final long serialVersionUID = 1L;
			SimpleDateFormat f = new SimpleDateFormat("dd. MM. yyyy HH:mm:ss"); 
			
            public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {                         
            if(value instanceof Date) { value = (f.format(value)); }                              
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);                                           
            }
		});
	}


	public boolean isCellEditable() {
		return false;
	}		
	
	//ukoncene dvojklikom
	public boolean editCellAt(int row, int col, java.util.EventObject e) {
		// A click count above one means a double click; the signing call happens first, and the
		// normal edit handling still runs afterwards.
		if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() > 1 ) {						
			CertificateInfo selectedCert = getSelectedCertificate();
			if(selectedCert != null){
				signatureDialog.callSignatureCreationProcess(selectedCert);
			}
		}
		return super.editCellAt(row, col, e);
	}

	/**
	 * Nastavenie dat certifikatov.
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public void setData(List<CertificateInfo> data) {
		
		// Each call replaces both the model and the sorter, so earlier sort keys and selection are
		// lost.
		setModel(new CertJTableModel(data, COLUMNS));			
		
		TableRowSorter<CertJTableModel> sorter = new TableRowSorter<CertJTableModel>((CertJTableModel) getModel());
		setRowSorter(sorter);		   
		List <RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// Rows start sorted ascending by the first column, the issued-to header.
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));       
		sorter.setSortKeys(sortKeys);
		sorter.sort();;		
	}
	
	/**
	 * Vrati aktualne oznaceny certifikat.
	 * @return	aktualne oznaceny certifikat
	 */
	public CertificateInfo getSelectedCertificate(){ 		
		int selectedRow = getSelectedRow();
		if(selectedRow == -1) return null;
		@SuppressWarnings("unchecked")
		CertJTableModel model = (CertJTableModel)getModel(); 
		// The sorter reorders rows, so the view index from getSelectedRow must be converted before
		// reading the model.
		return model.getRow(convertRowIndexToModel(selectedRow));
	}

}
