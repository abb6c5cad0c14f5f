/*
 * Holds a reference to a certificate list and listens for table selection changes, but its handler
 * does nothing with them.
 */
package sk.zallarex.zep.dsigner.xades.sic.panels;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

public class CertTableSelectionListener implements ListSelectionListener {
    /**
     * Holds the very list passed to the constructor, so changes the caller makes to it show here.
     */
    public ArrayList<CertificateInfo> certificates;

    public CertTableSelectionListener(ArrayList<CertificateInfo> certificates) {
        this.certificates = certificates;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // selection changes are ignored
    }
}
