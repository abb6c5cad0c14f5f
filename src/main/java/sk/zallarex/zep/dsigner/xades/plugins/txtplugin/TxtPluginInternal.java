package sk.zallarex.zep.dsigner.xades.plugins.txtplugin;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.Plugin;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdoc.FragmentComposerV20;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdp.TxtVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.TXTVerifier;

/**
 * 
 * Pozuitie:
 * -> konstrukcia dat, ktore budu podpisovane
 * 
 * Popis:
 * -> pluginova TXT schvalvacia pre plain text subory
 */
public class TxtPluginInternal  implements Plugin {
		
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * konstanta, ktora vysvetluje formaat podpisu pre manifest
	 */
	public static final String XADES_ZEP_ENVELOPE_NS_TXT_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_txt/v1.0";
	
	/**
	 * identifikuje transformacny algoritmus na prevod do base64
	 */
	public static final String ID_TRANSFORMATION_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";
	
	/**
	 * pluginVersion pre informaciu pluginu
	 */
	private static final String pluginVersion = DSignerUtils.getImplementationVersion(TxtPluginInternal.class);
	/**
	 * typeName pre informaciu pluginu
	 */
	private static final String typeName = "txt";

	/**
	 * URI identifikujude typ formatu elementu, musi obsahovat URI namespace-u
	 */
	private String envelopeNS;

    private String errorMessage = "";
    
    /**
     * Identifikator alogritmu
     */
    private String digestAlgURI;
    

    /**
     * Ukladame si data, kt. su brane pri tvorbe rozsirenia/dat.
     */
    private HashMap dataRepository = new HashMap();
    
    /**
     * zobrazovacie jmeno pluginu
     */
    private PluginDescriptionAttribute pluginDescription = new PluginDescriptionAttribute("TXT Plugin");

	/**
	 * @param owner zobrazuje sa na spravnom mieste do GUI
	 * @return zobrazovacie vrati vizualizer pluginu
	 */
	public AbstractVisualizer getVisualizer(Window owner)
	{
		// A new visualizer is created on every call. Before the first successful setData it
		// receives a null data object.
		visualizer = new TxtVisualizer(txtDataObject);
		
		return visualizer;
	}
	
	/**
	 * Textovy objekt s podpisovanymi datami
	 */
	private TxtDataObject txtDataObject;
	
	final Logger LOG = LoggerFactory.getLogger(TxtPluginInternal.class);

	/**
	 * @return chybova zobrazi znenie chyboveho retazca
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
		

	/**
	 * Zoznam fragmentov objektov
	 */
	private List<String> dsObjects = new ArrayList<String>();
	/**
	 * Zoznam obalov
	 */
	private List<String> dsManifests = new ArrayList<String>();
	
	/**
	 * Zoznam typov Referencnych objektov
	 */
	private List<String> dsReferences = new ArrayList<String>();
	/**
	 * zoznam dataObjectFormatov
	 */
	private List<String> xadesDataObjectFormats = new ArrayList<String>();
	
	/**
	 * Vizualizer pluginu
	 */
	private TxtVisualizer visualizer;
	/**
	 * hlavna premenna, ktora sa pouzija na transformovanie do Xml-elektronickeho dokumentu
	 */
	private IFragmentComposer frgComposer;
	
	public TxtPluginInternal()
	{		
	}
	
	/**
	 * Metoda naplni data a spravi ich validniu aj vo fragmentoch
	 * 
	 * @param dataObject je premenna typu {@link TxtDataObject} s datami od DSignter-a
	 * @param hashAlgURI identifikator algoritmu z digestAlgoritmom
	 * @param envelopeNS namespace XADES podpisu
	 * @throws PluginDataValidationException vyhozia sa pripadne chyby, nie vnutorne
	 * @return true ak je data objekt korektny, false inak
	 */
	public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS) throws PluginDataValidationException
	{
		// This check comes before any field is assigned, so a missing algorithm leaves the
		// plugin's state untouched.
		if (hashAlgURI==null){
			this.errorMessage=Lang.getText("txt.chybaNespecAlgDigOdtlacok");
			return false;
		}
		// These fields are stored before the namespace is checked, so they keep the new values
		// even when the namespace is rejected below.
		this.envelopeNS=envelopeNS;
		this.digestAlgURI=hashAlgURI;
		
		// Only these three envelope namespaces are accepted. Any other value, including null,
		// fails. Version 2.0 uses a different composer class from 1.0 and 1.1.
		if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0".equals(envelopeNS)){
			frgComposer=new FragmentComposer(hashAlgURI, FragmentComposer.Version.VERSION10);            	
        } else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1".equals(envelopeNS)){
        	frgComposer=new FragmentComposer(hashAlgURI, FragmentComposer.Version.VERSION11);
        }
        else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
        	frgComposer=new FragmentComposerV20(hashAlgURI);
        } else {
        	this.errorMessage=Lang.getText("txt.chybaZlyEnvelopeNS");
			return false;
        }
		
		// This cast is outside the try block. A dataObject of another type throws
		// ClassCastException to the caller instead of returning false.
		TxtDataObject txtDataObject = (TxtDataObject)dataObject;
		
		//guid spolocny pre fragmenty manifestov tohto dokumentu
		String guid = DSignerUtils.generateManifestGuid();
		
		byte[] txtData = txtDataObject.getText();
		
		String objectId;
		String identifier;
		try {
			// A null object id or identifier throws here, and the catch below turns that into a
			// false result.
			objectId = new String(txtDataObject.getObjectId(),"UTF-8");
			identifier = new String(txtDataObject.getIdentifier(), "UTF-8");
			
			// The character check runs before any fragment is added, so rejected text leaves all
			// the fragment lists unchanged.
			String validationResult = TXTVerifier.checkCharacterData(txtData);
			if (validationResult != null) {
				errorMessage = Lang.getText("txt.textNepovoleneZnaky") + " ( "+validationResult+" )"; 
				return false;
			}	
			
			// Fragments are appended to lists that nothing in this class clears. Repeated calls
			// therefore accumulate fragments from every call.
			String dsObjFrg = frgComposer.createObjFragment(objectId, txtData);
			dsObjects.add(dsObjFrg);
			
			String dsVerObjFrg = frgComposer.createVerObjFragment(objectId);
		    dsObjects.add(dsVerObjFrg);
		    
		    //Vytvorime si fragmenty
			
			if(!("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS))) {
										
				// For 1.0 and 1.1, the text object and the verification object are each wrapped in
				// a manifest. The references then point at those manifest fragments, so each
				// manifest must exist before its reference is built.
				String dsManObjFrg = frgComposer.getManObjFragment(txtData, objectId, dataRepository, guid);
			    dsManifests.add(dsManObjFrg);
			    String dsManVerObjFrg = frgComposer.getManVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
			    dsManifests.add(dsManVerObjFrg);
			    
			    String dsRefFrg = frgComposer.createRefFragment(dsManObjFrg, null, objectId, dataRepository, guid);		
			    dsReferences.add(dsRefFrg);
			    String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsManVerObjFrg, objectId, dataRepository, guid); 
			    dsReferences.add(dsRefVerObjFrg);
			
			} else {
									
				// For 2.0 no manifests are produced. The text reference is built directly from the
				// raw text bytes, with null in place of a manifest fragment.
				String dsRefFrg = frgComposer.createRefFragment(null, txtData, objectId, dataRepository, guid);			
			    dsReferences.add(dsRefFrg);
			    String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsVerObjFrg, objectId, dataRepository, guid); 
			    dsReferences.add(dsRefVerObjFrg);							
			}
			
			
		    //vytvorime xades data object formaty Vid Xades
		    String mimeType = "text/plain";
		    
		    // A missing description becomes an empty string, so the format fragments never receive
		    // null.
		    String descr = ""; byte[]descrBytes = txtDataObject.getObjectDescription();
		    if (descrBytes != null) { descr = new String(descrBytes,"UTF-8"); }

		    String dofObjRefManFrg = getDataObjFormatRefManFrg(objectId, descr, identifier, mimeType, guid);
		    // Each successful call adds two data object formats: one for the text and one for its
		    // verification data.
		    xadesDataObjectFormats.add(dofObjRefManFrg);//v TXT je vzdy iba jeden
		    
		    // Encoding to UTF-8 and decoding again yields the same string. The verification
		    // description is the localized prefix, a space and the document description.
		    String verifObjDescr = new String((Lang.getText("txt.verifikacneDataPre")+" ").getBytes("UTF-8"),"UTF-8");
		    verifObjDescr += descr;
		    
		    // The verification object is declared in the TXT signature format with an XML mime
		    // type, unlike the text/plain document itself.
		    String sigFormatURI = XADES_ZEP_ENVELOPE_NS_TXT_V_10;//URI ktore pouziva XADES	    	
			final String mimeTypeXML="application/xml";	    
			
			String dofVerObjRefManFrg = getDataObjFormatVerRefManFrg(objectId, verifObjDescr, sigFormatURI, mimeTypeXML, guid);
			xadesDataObjectFormats.add(dofVerObjRefManFrg);
		    
		} catch (Exception e) {		    	
			LOG.error("Neocakavana chyba aplikacie",e);		      
			// Any fragments added before the failure stay in the lists, even though false is
			// returned.
			errorMessage=e.getMessage();
			return false;
		}	
			
		// This is stored only after every step has succeeded, so the visualizer shows the last
		// accepted document.
		this.txtDataObject = (TxtDataObject)dataObject;
		return true;
	}
	

	/**
	 * Vratim fragment z odkazom na dataObjectFormats
	 * @param objectIdRef identifikator objektu
	 * @param description popis objektu
	 * @param identifierRef identifikator formatu objektu
	 * @param mimeType mimetype podpisanych dat
	 * @param guid guid z celoho DS-u
	 * @return dofObjRefrManFrg fragment pre dofObjRefManFragment
	 * @throws Exception v pripade neocakavanych chyb v runtime prostredi
	 */
	protected String getDataObjFormatRefManFrg(String objectIdRef, String description, String identifierRef, String mimeType, String guid) throws Exception
	{
		String dofObjRefManFrg = frgComposer.retrieveDOFObjRefManFragment(objectIdRef, description, identifierRef, mimeType, guid);
		return dofObjRefManFrg;
	}

	
	/**
	 * Vratim fragment s aktualnymi datami pre verifikacne data
	 * @param objectIdRef identifikljuci vnutorne referencie
	 * @param descr popis objektu
	 * @param sigFormatURI identifikator formatu podpisu
	 * @param mimeType formatu podpisanych dat
	 * @param guid identifikator z DS-u
	 * @return dofVerObjRefManFrg - obsah fragmentu
	 * @throws Exception moze sa vratiit exception z embeded metod
	 */
	protected String getDataObjFormatVerRefManFrg(String objectIdRef, String descr, String sigFormatURI, String mimeType, String guid) throws Exception
	{
		String dofVerObjRefManFrg = frgComposer.getDOFVerObjRefManFrg(objectIdRef, descr, sigFormatURI, mimeType, guid);
		return dofVerObjRefManFrg;
	}
	
    /**
     * Metoda vrati nazov typu pluginu.
     * 
     * @return nazov typu pluginu
     */
	public String getTypeName()
	{
		return typeName;
	}
	

    /**
     * Metoda vrati textovu reprezentaciu verzie pluginu.
     * Recommended implementation returns value defined by Jar manifest
     * 
     * @return verzia pluginu (Recommended implementation returns value defined by Jar manifest).
     */
	public String getPluginVersion()
	{
		return pluginVersion;
	}
	

    /**
     * This method should return list of XML fragments representing Objects. (XAdES schema under Object node).
     * 
     * @return		list of XML fragments
     */
	public List<String> getDSObjects()
	{
		return dsObjects;
	}
	

    /**
     * This method should return list of XML fragments representing Manifests. (XAdES schema under Object/Manifest node).
     * 
     * @return		list of XML fragments
     */
	public List<String> getDSManifests()
	{
		return dsManifests;
	}
	

    /**
     * This method should generate references inside Manifests node. (XAdES schema Object/Manifest/Reference)
     * 
     * @return		list of XML fragments
     */
	public List<String> getDSReferences()
	{
		return dsReferences;
	}

	/**
     * This method should generate references inside Xades extension node. (Xades schema QualifyingProperties/SignedProperties/SignedDataObjectProperties/DataObjectFormat)
     * 
     * @return		list of XML fragments
     */	
	public List<String> getXadesDataObjectFormats()
	{
		return xadesDataObjectFormats;
	}
	

	/**
	 * Metoda je spustena pre posledne cistenie pluginu!
	 */
    public void cleanUp()
    {
    }
}
