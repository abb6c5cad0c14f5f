/*
 * Shows a list of CertificateInfo as a three-column table, with header names supplied by the
 * caller. The model keeps the given list itself, so the rows follow that list's current contents.
 * Nothing here fires change events, and the model has no setValueAt.
 */
package sk.zallarex.zep.dsigner.xades.sic.component.model;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

/**
 * Read-only model of the certificate table: issued to, issuer and valid to (a Date).
 */
public class CertJTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<CertificateInfo> data;

	/**
	 * The number of names sets getColumnCount. getValueAt treats every column from 2 upward as the
	 * expiry date.
	 */
	private final String[] columns;

	public CertJTableModel(List<CertificateInfo> data, String[] columns) {
		this.data = data;
		this.columns = columns;
	}

	public CertificateInfo getRow(int row) {
		// The index is a model row. With a sorted table, the view index must first go through
		// convertRowIndexToModel.
		return data.get(row);
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int col) {
		return columns[col];
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Declaring Date lets JTable's default renderer and sorter handle column 2 as a date
		// rather than as text.
		return col == 2 ? Date.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		CertificateInfo certInfo = data.get(row);
		switch (col) {
			case 0:
				return certInfo.getVydanyPre();
			case 1:
				return certInfo.getVydavatel();
			default:
				// The cast assumes every stored certificate is an X509Certificate. Any other type
				// throws ClassCastException here.
				return ((X509Certificate) certInfo.getCertificate()).getNotAfter();
		}
	}
}
