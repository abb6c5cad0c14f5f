/*
 * Builds a Swing panel that shows a document before it is signed. The panel renders the
 * XSL-transformed bytes of the data object either as HTML in a browser component or as plain text
 * in a viewer, and puts a row of buttons below it. The constructor stores its inputs, turns
 * signing off and then builds the components through createContent. Signing is turned on here only
 * in onSuccess: the text path calls it after its character check, and the HTML path relies on the
 * browser's state-listener callbacks. Failures are not thrown; they are kept as a localized
 * message that getVisualizationErrorMessage returns, while the buttons open dialogs built from the
 * source documents and the digest strings in dataRepository.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.DocumentType;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.IXmlDataObject;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.HTMLAnalyzer;
import sk.zallarex.zep.dsigner.xades.sic.DtcTextViewer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.TXTVerifier;

/**
 * Komponenta zabezpecuje vizualizaciu podpisovaneho dokumentu.
 */

public class XmlVisualizer extends AbstractVisualizer implements IWebBrowser.StateListener {

	JLabel label;
	JPanel panel;
	JButton button;
	JCheckBox checkBox;
	DtcTextViewer descTextArea;
	IXmlDataObject xmlDataObject;
	String digestAlgURI;
	/**
	 * Read with the keys FragmentType.OBJECT, FragmentType.VERIFICATION_OBJECT,
	 * DocumentType.OBJECT_XSD_SCHEMA and DocumentType.OBJECT_XSL_TRANSFORMATION, and each value is
	 * cast to String, so a value of another type throws ClassCastException inside the button
	 * handlers.
	 */
	HashMap dataRepository;
	String objectDescription;
	Window owner;
	WebBrowser webBrowser;
	/**
	 * Stays null while visualization succeeds; each failure path overwrites it with a localized
	 * message, and nothing clears it again.
	 */
	private String visualizationErrorMessage;
	/**
	 * Reused as each cell is added in createButtonPanel; createContent declares a local variable
	 * of the same name that hides this field.
	 */
	GridBagConstraints c;
	final Logger LOG = LoggerFactory.getLogger(XmlVisualizer.class);

	/**
	 * Konstruktor, vytvori grafickú vizualizovanu komponenetu plug-inu.
	 * 
	 * @param owner
	 *            zdroj udalosti
	 * @param xmlDataObject
	 *            data na podpisovanie
	 * @param digestAlgURI
	 *            algoritmus spoctu digitalneho odtlacku
	 * @param dataRepository
	 *            uchovane data podpisovacej schemy
	 */
	public XmlVisualizer(Window owner, IXmlDataObject xmlDataObject,
			String digestAlgURI, HashMap dataRepository, String objectDescription) {
		this.owner = owner;
		this.xmlDataObject = xmlDataObject;
		this.digestAlgURI = digestAlgURI;
		this.dataRepository = dataRepository;
		this.objectDescription = objectDescription;
		// Signing starts disabled so the document cannot be signed before its visualization has
		// passed the checks below.
		setSigningAllowed(false);
		DSignerUtils.swingInvokeAndWait(new Runnable() {

			@Override
			public void run() {

				createContent();

			}
		});

	}

	/**
	 * If getXSLTransformedXML returns null, this returns without setting a message, so webBrowser
	 * stays null and createContent adds no view for the document.
	 */
	protected void createWebBrowser() {
		if (xmlDataObject == null) {
			visualizationErrorMessage = Lang.getText("xml.xmlDataObjectNull");
			return;
		}

		byte[] transformedXML = xmlDataObject.getXSLTransformedXML();

		if (transformedXML == null) {
			return;
		}

		String html;
		try {
			html = new String(transformedXML, "UTF-8");

			HTMLAnalyzer analyzer = new HTMLAnalyzer();

			// The HTML is shown only when HTMLAnalyzer.analyze accepts it; the browser gets this
			// object as its listener, so its onSuccess or onError callback decides whether signing
			// is enabled.
			if (analyzer.analyze(html)) {
				webBrowser = new WebBrowser(this);
				webBrowser.setHtml(html);
				webBrowser.setFocusable(true);
			} else {
				visualizationErrorMessage = Lang
						.getText("xml.chybaVizualizacieXMLZakazaneElementy");
			}
		} catch (Exception e) {
			LOG.error("Chyba pri zobrazeni vizualizace", e);
			visualizationErrorMessage = Lang
					.getText("xml.chybaZobrazeniaVizualizacie");
		}

	}

	/**
	 * Aplikacne logicka pomocna metoda. Zabezpecuje vygenerovanie vizualizacie
	 * podpisovaneho dokumentu v prislusnom textovom formate pre viewer.
	 */

	protected void createDescTextArea() {

		// Created before the checks so that createContent can always add it; add would throw on a
		// null component even when visualization has failed.
		descTextArea = new DtcTextViewer();

		if (xmlDataObject == null) {
			visualizationErrorMessage = Lang.getText("xml.xmlDataObjectNull");
			return;
		}

		byte[] transformedXML = xmlDataObject.getXSLTransformedXML();

		if (transformedXML == null) {
			visualizationErrorMessage = Lang.getText("xml.xmlPoTransfNull");
			return;
		}

		try {

			/* Kontrola CharacterData */
			String validationResult = TXTVerifier
					.checkCharacterData(transformedXML);
			if (validationResult != null) {
				visualizationErrorMessage = Lang
						.getText("xml.chybaTxtVizualizacieXMLZakazaneElementy")
						+ " ( " + validationResult + " )";
			} else {
				descTextArea.setText(transformedXML);
				// On the TXT path, signing is enabled only here.
				onSuccess();
			}
		} catch (Exception e) {
			LOG.error("Chyba pri zobrazeni TXT vizualizacie dokumentu", e);
			visualizationErrorMessage = Lang
					.getText("xml.chybaZobrazeniaTxtVizualizacie")
					+ " ( " + e.getLocalizedMessage() + " )";
		}
	}

	/**
	 * Aplikacne logicka pomocna metoda. Zabezpecuje vygenerovanie tlacidiel pre
	 * vizualizaciu XML ako i verifikacnych udajov.
	 * 
	 * @return panel s danymi aktivnymi komponentami
	 */

	private JPanel createButtonPanel() {

		boolean htmlMode = "HTML".equals(xmlDataObject
				.getVisualTransformType());

		// Column counter: in TXT mode the checkbox takes column 0 and the two buttons take 1 and
		// 2; in HTML mode the buttons take 0 and 1.
		int x = 0;

		panel = new JPanel(new GridBagLayout());

		if (!htmlMode) {
			checkBox = new JCheckBox(Lang.getText("xml.zalomitText"));

			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkBoxZalomitTextAction();
				}
			});

			c = new GridBagConstraints();
			c.gridx = x++;
			c.gridy = 0;
			c.ipadx = 1;
			// Weight 1 lets the checkbox take the spare width and pushes the buttons to the right;
			// in HTML mode the XML button takes that weight instead.
			c.weightx = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.insets = new Insets(4, 4, 4, 4);
			panel.add(checkBox, c);
		}

		button = new JButton(Lang.getText("xml.xmlData"));
		button.setToolTipText(Lang.getText("xml.zobrazitXmlVstupnehoDokumentu"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonXmlDataAction();
			}
		});

		c = new GridBagConstraints();
		c.gridx = x++;
		c.gridy = 0;
		c.weightx = htmlMode ? 1 : 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.insets = new Insets(4, 4, 4, 4);
		panel.add(button, c);

		// The field is reassigned, so afterwards it refers to the verification button only.
		button = new JButton(Lang.getText("xml.verifikacneData"));
		button.setToolTipText(Lang.getText("xml.zobrazitVerifData"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonVerifikacneDataAction();
			}
		});

		c = new GridBagConstraints();
		// x is not incremented because this is the last column.
		c.gridx = x;
		c.gridy = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.insets = new Insets(4, 4, 4, 4);
		panel.add(button, c);

		return panel;
	}

	/**
	 * Obsluha GUI objektov.
	 */

	public void createContent() {
		// Three rows: an empty label in row 0, the document view in row 1 with weighty 1 so it
		// takes all spare height, and the buttons in row 2.
		setLayout(new GridBagLayout());

		label = new JLabel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(7, 7, 7, 7);
		add(label, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 0, 7);
		// Requires a non-null xmlDataObject, which is dereferenced here. A transform type other
		// than HTML or TXT adds no view, sets no message and leaves signing disabled.
		if ("HTML".equals(xmlDataObject.getVisualTransformType())) {
			createWebBrowser();
			if (webBrowser != null) {
				add(webBrowser, c);
			}
		} else if ("TXT".equals(xmlDataObject.getVisualTransformType())) {
			createDescTextArea();
			add(descTextArea, c);
		}

		panel = createButtonPanel();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 7, 7);
		add(panel, c);
	}

	/**
	 * Obsluha GUI objektu checkBox. Riadi zalamovanie textu.
	 */

	protected void checkBoxZalomitTextAction() {

		// The checkbox exists only in non-HTML mode, so this handler works on the text viewer
		// only.
		if (checkBox.isSelected()) {
			descTextArea.setLineWrap(true);
		} else {
			descTextArea.setLineWrap(false);
		}

	}

	/**
	 * Obsluha GUI objektu button. Zobrazuje vstupny XML dokument.
	 */

	protected void buttonXmlDataAction() {

		try {

			String signedObjectInfo = Lang.getText("xml.podpisovanyXmlDocument")
					+ ":\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgTransformacie") + ": "
					+ "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" + "\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgDigOdtlacku") + ": "
					+ digestAlgURI + "\n";

			// The digest comes from the repository and is not computed here; a missing key is
			// shown as "null".
			String digestValue = (String) dataRepository.get(FragmentType.OBJECT);
			signedObjectInfo += "\t" + Lang.getText("xml.hodnotaDigOdtlacku")
					+ ": " + digestValue + "\n";

			byte[] sourceXml = xmlDataObject.getSourceXml();

			new XmlDataDialog(owner, signedObjectInfo, sourceXml,
					objectDescription);

		} catch (Exception e) {
			// Any exception, including a failed cast or an error raised by the dialog, is logged
			// and shown as a digest-computation error.
			LOG.error("Nastala chyba pri vypocte digitalneho odtlacku", e);
			DSignerUtils.showError(this,
					Lang.getText("xml.chybaVypoctuDigOdtlacku"), e);
		}

	}

	/**
	 * Obsluha GUI objektu button. Zobrazuje verifikacne udaje dokumentu.
	 */

	protected void buttonVerifikacneDataAction() {

		try {
			// Three sections, each with the same transformation and digest algorithm but its own
			// digest value: the verification object, the XSD schema and the XSL transformation.
			String signedObjectInfo = Lang.getText("xml.verifikacneUdaje") + ":\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgTransformacie") + ": "
					+ "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" + "\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgDigOdtlacku") + ": "
					+ digestAlgURI + "\n";

			String digestValue = (String) dataRepository
					.get(FragmentType.VERIFICATION_OBJECT);
			signedObjectInfo += "\t" + Lang.getText("xml.hodnotaDigOdtlacku")
					+ ": " + digestValue + "\n";

			signedObjectInfo += Lang.getText("xml.schemaDokumentu") + ":\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgTransformacie") + ": "
					+ "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" + "\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgDigOdtlacku") + ": "
					+ digestAlgURI + "\n";

			digestValue = (String) dataRepository
					.get(DocumentType.OBJECT_XSD_SCHEMA);
			signedObjectInfo += "\t" + Lang.getText("xml.hodnotaDigOdtlacku")
					+ ": " + digestValue + "\n";

			signedObjectInfo += Lang
					.getText("xml.transormaciaPreZobrazenieDokumentu")
					+ ":\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgTransformacie") + ": "
					+ "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" + "\n";
			signedObjectInfo += "\t"
					+ Lang.getText("xml.identifikatorAlgDigOdtlacku") + ": "
					+ digestAlgURI + "\n";

			digestValue = (String) dataRepository
					.get(DocumentType.OBJECT_XSL_TRANSFORMATION);

			// Unlike the earlier lines, the last line has no trailing newline.
			signedObjectInfo += "\t" + Lang.getText("xml.hodnotaDigOdtlacku")
					+ ": " + digestValue;

			byte[] sourceXsd = xmlDataObject.getSourceXsd();
			byte[] sourceXsl = xmlDataObject.getSourceXsl();

			new VerificationDataDialog(owner, sourceXsd, sourceXsl,
					signedObjectInfo, objectDescription);
		} catch (Exception e) {
			LOG.error("Nastala chyba pri vypocte digitalneho odtlacku", e);
			DSignerUtils.showError(this,
					Lang.getText("xml.chybaVypoctuDigOdtlacku"), e);
		}
	}

	/**
	 * Vracia textovy retazec, ktory sa zobrazi ako informacia o chybe pri
	 * vizualizovani dokumentu.
	 * 
	 * @return textovy retazec
	 */

	public String getVisualizationErrorMessage() {
		// Returns null when no failure has been recorded.
		return visualizationErrorMessage;
	}

	/**
	 * Listener callback; causeMessage is not used, and signing is only turned off.
	 */
	public void onError(String causeMessage) {
		setSigningAllowed(false);

	}

	/**
	 * Reached as the listener callback and called directly by createDescTextArea; this is where
	 * signing is turned on.
	 */
	public void onSuccess() {

		setSigningAllowed(true);
	}

}
