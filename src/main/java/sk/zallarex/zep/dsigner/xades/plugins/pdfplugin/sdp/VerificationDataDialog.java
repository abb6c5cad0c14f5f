/*
 * Modal dialog that shows the verification text for a signed object in a single tab, under a
 * prefixed description.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp;

import java.awt.Window;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels.ObjectInfoPanel;

/**
 * Trieda zobrazuje verifikacne data a informacie o objekte.
 */
public class VerificationDataDialog extends DataDialog {

    private ObjectInfoPanel objectInfoPanel;
    public final String OBJECT_INFO_PANEL_NAME = Lang.getText("pdf.informacieOObjekte");
    public final String DIALOG_TITLE = Lang.getText("pdf.verifikacneData");

    public VerificationDataDialog(Window owner, String signedObjectInfo, String objectDescription) {
        super(owner);
        String modObjectDescr = Lang.getText("pdf.verifikacneDataPre") + " " + objectDescription;
        createAndShowDialog(DIALOG_TITLE, modObjectDescr);
        objectInfoPanel = new ObjectInfoPanel(signedObjectInfo);
        // The tab can be added only after createAndShowDialog has created the tab pane; show,
        // equivalent to setVisible(true), then blocks here until the modal dialog closes.
        addTab(objectInfoPanel, OBJECT_INFO_PANEL_NAME);
        show();
    }
}
