package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.Plugin;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdoc.FragmentComposerV20;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.XmlVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator.XmlValidator;
import sk.zallarex.zep.dsigner.xades.sic.ErrorVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Interna implementacia pluginu pre XML
 * 
 * 
 */
public class XmlPluginInternal implements Plugin {

    /**
     * Defines the two signature format URIs written into the verification DataObjectFormat, chosen
     * by the object's XmlVersion.
     */
    private static final long serialVersionUID = 1l;
    /** URI formatu podpisu XML pluginu podla verzie */
    public static final String XADES_ZEP_ENVELOPE_NS_XML_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_xml/v1.0";
    public static final String XADES_ZEP_ENVELOPE_NS_XML_V_20 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_xml/v2.0";
    /** verzia pluginu */
    public static final String pluginVersion = DSignerUtils.getImplementationVersion(XmlPluginInternal.class);
    /** konstanta pre typ dokumentu */
    public static final String typeName = "xml";
    /**
     * Set only on failure and never cleared, so after a successful setData it may still hold an
     * older message.
     */
    private String errorMessage = "";
    // Vystupne data
    /** zoznam fragmentov <Object> */
    private List<String> dsObjects = new ArrayList<String>();
    /** zoznam fragmentov <Manifest> */
    private List<String> dsManifests = new ArrayList<String>();
    /** zoznam fragmentov <Reference> */
    private List<String> dsReferences = new ArrayList<String>();
    /** zoznam fragmentov <DataObjectFormat>, ktory vznikne v metode setData */
    private List<String> xadesDataObjectFormats = new ArrayList<String>();
    /** uri algoritmu digestu */
    private String digestAlgURI;
    /** cache pre data */
    private HashMap dataRepository = new HashMap();
    /** popis pluginu */
    private PluginDescriptionAttribute pluginDescription = new PluginDescriptionAttribute("XML Plugin");
    private XmlDataObject xmlDataObject;
    private XmlVisualizer visualizer;
    private XmlValidator xmlValidator = new XmlValidator();
    private IFragmentComposer frgComposer;
    final Logger LOG = LoggerFactory.getLogger(XmlPluginInternal.class);

    public enum XmlVersion {
        VERSION10, VERSION20
    }

    /**
     * Konstruktor
     */
    public XmlPluginInternal() {
    }

    /**
     * Metoda vracia vizualizer pre zobrazenie digitalne podpisanych dat.
     *
     * @param owner
     *            vlastnik okna pre vizualizer
     * @return vizualizer pre zobrazenie digitalne podpisanych dat
     */
    public AbstractVisualizer getVisualizer(Window owner) {

        // Uses the object stored by the last successful setData. If setData has never succeeded,
        // xmlDataObject is null and this call throws.
        visualizer = new XmlVisualizer(owner, xmlDataObject, digestAlgURI, dataRepository, DSignerUtils.bytesToStringUTF8(xmlDataObject.getObjectDescription()));
        if (visualizer.getVisualizationErrorMessage() != null) {
            return new ErrorVisualizer(visualizer.getVisualizationErrorMessage() + "\n\n" + Lang.getText("xml.podpisanieNiejeMozne"));
        }
        return visualizer;

    }

    /**
     * Metoda vracia popis chyby.
     *
     * @return popis chyby
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Metoda nastavi spracovavane data z {@link sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlDataObject}, ktory bol vytvoreny pomocou {@link sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPlugin}, vykonava jeho kontrolu a
     * spracuje ho; v pripade neuspesnej validacie vracia false.
     *
     * @param dataObject
     *            {@link sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlDataObject}, ktory bol vytvoreny pomocou {@link sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPlugin}
     * @param hashAlgURI
     *            nazov algoritmu digestu
     * @param envelopeNS
     *            namespace obalky podpisu, urcuje verziu tvorby fragmentov
     * @return true ak zadane data boli korektne spracovane
     */
    public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS) throws PluginDataValidationException {
        // Returns before any state changes, so a missing algorithm leaves earlier outputs
        // untouched.
        if (hashAlgURI == null) {
            errorMessage = Lang.getText("xml.chybaNespecAlgDigOdtlacok");
            return false;
        }
        digestAlgURI = hashAlgURI;

        // <version>
        if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0".equals(envelopeNS)) {
            frgComposer = new FragmentComposer(hashAlgURI, FragmentComposer.Version.VERSION10);
        } else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1".equals(envelopeNS)) {
            frgComposer = new FragmentComposer(hashAlgURI, FragmentComposer.Version.VERSION11);
        } else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
            frgComposer = new FragmentComposerV20(hashAlgURI);
        } else {
            errorMessage = Lang.getText("xml.chybaZlyEnvelopeNS");
            return false;
        }
        // </version>

        XmlDataObject xmlDataObject = (XmlDataObject) dataObject;

        // GUID spolocny pre vsetky fragmenty tohto objektu
        String guid = DSignerUtils.generateManifestGuid();

        final byte[] xmlData = xmlDataObject.getSourceXml();
        final byte[] xsdData = xmlDataObject.getSourceXsd();
        final byte[] xslData = xmlDataObject.getSourceXsl();

        try {
            // validacia
            xmlValidator.validateXML(xmlData, xsdData);

            // namespace kontrola
            Document doc = null;
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // These settings turn off external entities and external DTD loading while the XSD is
            // parsed.
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();

            // The XSD is parsed only to read targetNamespace from its root element.
            doc = builder.parse(new InputSource(new InputStreamReader(new ByteArrayInputStream(xsdData), "UTF-8")));

            String targetNamespaceString = null;
            Element root = doc.getDocumentElement();
            if (root != null) {
                targetNamespaceString = root.getAttribute("targetNamespace");
            }
            // getAttribute returns "" for a missing attribute, so a schema without targetNamespace
            // only matches an empty namespaceUri.
            if (targetNamespaceString == null) {
                targetNamespaceString = "";
            }

            // Exact string comparison: a namespaceUri of "  " that passed XmlPlugin's check will
            // still fail here.
            if (!targetNamespaceString.equals(new String(xmlDataObject.getNamespaceUri(), "UTF-8"))) {
                errorMessage = Lang.getText("xml.chybaKontrolaNamespaceUri");
                return false;
            }

            // XSLtransformacia
            byte[] result = DTBSFormatter.xslTransform(new ByteArrayInputStream(xmlData), new ByteArrayInputStream(xslData));

            xmlDataObject.setXSLTransformedXML(result);

            // tvorba fragmentu Objektu <Object>
            String objectId = new String(xmlDataObject.getObjectId(), "UTF-8");
            // Both Object fragments must be built before the References, because each Reference or
            // Manifest is created from the fragment string it points to.
            String dsObjFrg = frgComposer.createObjFragment(objectId, xmlData);
            dsObjects.add(dsObjFrg);

            // tvorba fragmentu Objektu (referencia na xsd a xsl) <Object>
            String schemaURI = new String(xmlDataObject.getXsdReference(), "UTF-8");
            String stylesheetURI = new String(xmlDataObject.getXslReference(), "UTF-8");
            String dsVerObjFrg = frgComposer.createVerObjFragment(objectId, xsdData, xslData, schemaURI, stylesheetURI, dataRepository, xmlDataObject.getVisualTransformType(), xmlDataObject.getXmlVersion());
            dsObjects.add(dsVerObjFrg);

            // For envelopes v1.0 and v1.1, the Objects are wrapped in Manifests and the References
            // point to those Manifests. For v2.0, no Manifest is produced and the References point
            // directly to the Objects.
            if (!"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
                // tvorba manifestu obsahu dokumentu <Manifest>
                String dsManObjFrg = frgComposer.getManObjFragment(dsObjFrg, objectId, dataRepository, guid);
                dsManifests.add(dsManObjFrg);

                // tvorba manifestu pre xsd, xsl
                String dsManVerObjFrg = frgComposer.getManVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
                dsManifests.add(dsManVerObjFrg);

                // Referencia na manifesty obsahu dokumentov <Reference>
                String dsRefFrg = frgComposer.createRefFragment(dsManObjFrg, objectId, dataRepository, guid);
                dsReferences.add(dsRefFrg);

                // Referencia na manifesty obsahu dokumentov (xsd, xsl)
                String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsManVerObjFrg, objectId, dataRepository, guid);
                dsReferences.add(dsRefVerObjFrg);
            } else {
                // Referencia na objekt dokumentu <Reference>
                String dsRefFrg = frgComposer.createRefFragment(dsObjFrg, objectId, dataRepository, guid);
                dsReferences.add(dsRefFrg);

                // Referencia na objekt verifikacnych dat (xsd, xsl)
                String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
                dsReferences.add(dsRefVerObjFrg);
            }

            // tvorba fragmentu pre atributy Object <DataObjectFormat>
            String descr = "";
            byte[] descrBytes = xmlDataObject.getObjectDescription();
            if (descrBytes != null) {
                descr = new String(descrBytes, "UTF-8");
            }
            String dofObjRefManFrg = getDataObjFormatRefManFrg(objectId, descr, schemaURI, "application/xml", guid);
            xadesDataObjectFormats.add(dofObjRefManFrg);

            // Encoding to UTF-8 and decoding back yields the same text; the trailing space
            // separates the prefix from the description.
            String verifObjDescr = new String((Lang.getText("xml.verifikacneDataPre") + " ").getBytes("UTF-8"), "UTF-8");
            verifObjDescr += descr;
            
            String sigFormatURI = "";
            // Any value other than VERSION10, including null, selects the v2.0 format URI.
            if (xmlDataObject.xmlVersion == XmlVersion.VERSION10) {
                sigFormatURI = XADES_ZEP_ENVELOPE_NS_XML_V_10;
            } else {
                sigFormatURI = XADES_ZEP_ENVELOPE_NS_XML_V_20;
            }
            String dofVerObjRefManFrg = getDataObjFormatVerRefManFrg(objectId, verifObjDescr, sigFormatURI, "application/xml", guid);
            xadesDataObjectFormats.add(dofVerObjRefManFrg);
        } catch (Exception e) {
			LOG.error("Neocakavana chyba aplikacie", e);
            // The exception message may be null, which leaves errorMessage null.
            errorMessage = e.getMessage();
            return false;
        }
        // Stored only on success, so getVisualizer keeps showing the last successfully processed
        // object.
        this.xmlDataObject = (XmlDataObject) dataObject;
        return true;
    }

    /**
     * Metoda vracia &lt;DataObjectFormat&gt; fragment pre objekt XML dokumentu.
     *
     * @param objectId
     *            identifikacia objektu
     * @param description
     *            popis objektu, moze byt prazdny
     * @param identifier
     *            identifikator formatu (referencia na XSD)
     * @param mimeType
     *            MimeType formatu
     * @param guid
     *            GUID manifestu
     * @return Stringove vyjadrenie XML vyjadrenie objektu
     * @throws Exception
     *             pri chybe generovania
     */
    protected String getDataObjFormatRefManFrg(String objectId, String description, String identifier, String mimeType, String guid) throws Exception {

        String dofObjRefManFrg = frgComposer.retrieveDOFObjRefManFragment(objectId, description, identifier, mimeType, guid);
        return dofObjRefManFrg;
    }

    /**
     * Metoda vracia &lt;DataObjectFormat&gt; fragment pre objekt verifikacnych dat.
     *
     * @param objectId
     *            identifikacia objektu
     * @param descr
     *            popis objektu, moze byt prazdny
     * @param sigFormatURI
     *            URI formatu podpisu podla verzie XML pluginu
     * @param mimeType
     *            MimeType formatu
     * @param guid
     *            GUID manifestu
     * @return Stringove vyjadrenie XML vyjadrenie objektu
     * @throws Exception
     *             pri chybe generovania
     */
    protected String getDataObjFormatVerRefManFrg(
            String objectId,
            String descr,
            String sigFormatURI,
            String mimeType,
            String guid)
            throws Exception {

        String dofVerObjRefManFrg = frgComposer.getDOFVerObjRefManFrg(objectId, descr, sigFormatURI, mimeType, guid);
        return dofVerObjRefManFrg;
    }

    /**
     * Metoda vracia typ dokumentu pre ktory je plugin vhodny.
     *
     * @return typ dokumentu pre ktory je plugin vhodny (xml)
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Metoda vracia verziu pluginu
     *
     * @return verzia pluginu
     */
    public String getPluginVersion() {
        return pluginVersion;
    }

    /**
     * Metoda vracia zoznam XML reprezentacii stringov objektov <Object>
     *
     * @return zoznam XML reprezentacii stringov objektov <Object>
     */
    public List<String> getDSObjects() {
        return dsObjects;
    }

    /**
     * Metoda vracia zoznam XML reprezentacii stringov objektov <Manifest>
     *
     * @return zoznam XML reprezentacii stringov objektov <Manifest>
     */
    public List<String> getDSManifests() {
        return dsManifests;
    }

    /**
     * Metoda vracia zoznam XML reprezentacii stringov objektov <Reference>
     *
     * @return zoznam XML reprezentacii stringov objektov <Reference>
     */
    public List<String> getDSReferences() {
        return dsReferences;
    }

    /**
     * Metoda vracia zoznam <DataObjectFormat> fragmentov vytvorenych v metode setData.
     *
     * @return XML reprezentacia stringov objektov <DataObjectFormat>
     */
    public List<String> getXadesDataObjectFormats() {
        return xadesDataObjectFormats;
    }

    /**
     * Metoda vymazava docasne objekty pluginu.
     */
    public void cleanUp() {
        // plugin nema docasne objekty
    }
}
