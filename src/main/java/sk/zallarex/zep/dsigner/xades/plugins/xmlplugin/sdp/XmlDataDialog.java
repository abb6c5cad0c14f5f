/*
 * Modal dialog showing signed-object info and the signed XML in two tabs, built entirely in the
 * constructor, which returns once the user closes the dialog. The description is shown as given,
 * without the prefix VerificationDataDialog adds.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

import java.awt.Window;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels.ObjectInfoPanel;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels.XMLDataPanel;

/**
 * Dialog pre zobrazenie podpisovaneho XML.
 *
 */
public class XmlDataDialog extends DataDialog {

	private XMLDataPanel xmlDataPanel;

	private ObjectInfoPanel objectInfoPanel;

	public final String SIGNED_XML_PANEL_NAME = Lang.getText("xml.podpisovaneXml");

	public final String OBJECT_INFO_PANEL_NAME = Lang.getText("xml.infoOObjekte");

	public final String DIALOG_TITLE = Lang.getText("xml.xmlData");

	public XmlDataDialog(Window owner, String signedObjectInfo, byte[] xmlData, String objectDescription) {
		super(owner);

		createAndShowDialog(DIALOG_TITLE, objectDescription);
		objectInfoPanel = new ObjectInfoPanel(signedObjectInfo);
		xmlDataPanel = new XMLDataPanel(xmlData);
		addTab(objectInfoPanel, OBJECT_INFO_PANEL_NAME);
		addTab(xmlDataPanel, SIGNED_XML_PANEL_NAME);

		// Shown only after both tabs exist; this blocks because the dialog is modal.
		setVisible(true);
	}
}
