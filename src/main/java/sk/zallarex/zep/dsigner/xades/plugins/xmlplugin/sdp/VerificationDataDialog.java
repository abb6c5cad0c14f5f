/*
 * Modal dialog with three tabs, signed-object info, schema data and transformation data, each
 * built from the constructor arguments. The constructor does all the work and returns only after
 * the user closes the dialog.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

import java.awt.Window;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels.ObjectInfoPanel;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels.XMLDataPanel;

/**
 * Dialog pre zobrazenie verifikacnych dat (xsd, xsl, informacie o objekte)
 *
 */
public class VerificationDataDialog extends DataDialog {

	private XMLDataPanel xsdDataPanel;

	private XMLDataPanel xslDataPanel;

	private ObjectInfoPanel objectInfoPanel;

	public final String OBJECT_INFO_PANEL_NAME = Lang.getText("xml.infoOObjekte");

	public final String SCHEMA_DATA_PANEL_NAME = Lang.getText("xml.dataSchemy");

	public final String TRANSF_SCHEMA_PANEL_NAME = Lang.getText("xml.dataTransformacie");

	/**
	 * Static, so it is resolved once when the class loads, unlike the per-instance tab names.
	 */
	public static String DIALOG_TITLE = Lang.getText("xml.verifikacneData");

	public VerificationDataDialog(Window owner, byte[] xsdData, byte[] xslData, String signedObjectInfo,
			String objectDescription) {
		super(owner);
		// The description above the tabs gets a localized prefix and a space.
		String modObjectDescr = Lang.getText("xml.verifikacneDataPre") + " " + objectDescription;
		createAndShowDialog(DIALOG_TITLE, modObjectDescr);

		objectInfoPanel = new ObjectInfoPanel(signedObjectInfo);
		xsdDataPanel = new XMLDataPanel(xsdData);
		xslDataPanel = new XMLDataPanel(xslData);
		addTab(objectInfoPanel, OBJECT_INFO_PANEL_NAME);
		addTab(xsdDataPanel, SCHEMA_DATA_PANEL_NAME);
		addTab(xslDataPanel, TRANSF_SCHEMA_PANEL_NAME);

		// All tabs exist before this call; as the dialog is modal, show() blocks until it is
		// closed.
		show();
	}
	
}
