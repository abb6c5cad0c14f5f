/*
 * A list selection listener that keeps, from its constructor, the text pane and the certificate
 * property list it was built for, in public fields.
 */
package sk.zallarex.zep.common.certviewer.gui;

import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sk.zallarex.zep.common.certviewer.objects.CertProperty;

public class OutListSelectionListener implements ListSelectionListener {

	public JTextPane infoTextPane;

	public ArrayList<CertProperty> certProps;

	public OutListSelectionListener(JTextPane infoTextPane, ArrayList<CertProperty> certProps) {
		this.infoTextPane = infoTextPane;
		this.certProps = certProps;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

}
