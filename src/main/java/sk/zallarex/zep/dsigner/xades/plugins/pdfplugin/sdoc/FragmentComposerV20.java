package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.Base64Formatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;

/**
 * Class that provide an access to xml templates and set template to them desired values.
 *
 *
 */
public class FragmentComposerV20 implements IFragmentComposer{

    public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v20";

    public String digestAlg;

    public String digestAlgURI;

    public FragmentComposerV20() {
    }

    public FragmentComposerV20(String digestAlgURI){
        digestAlg = (String)PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
        this.digestAlgURI = digestAlgURI;
    }

        public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository,String guid) throws Exception {
        // digest value manifestVerifObject

        String dsRefVerObjFrg = this.retrieveRefObjFragment(objectId + "VerificationObject", guid);// retrieve serialized object
                                                                                            // fragment from XML template
        dsRefVerObjFrg = insertTransformation(dsRefVerObjFrg, "transformationManObjURI","http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        
        dsRefVerObjFrg = finishTransformationInsert(dsRefVerObjFrg,"transformationManObjURI");
        
        // digest data
        byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));
        // Unlike the v1.x composer, the verification-object digest is stored under
        // VERIFICATION_OBJECT and inserted into the digestValueObjURI placeholder.
        String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, digestAlg );
        // store digest
        dataRepository.put(FragmentType.VERIFICATION_OBJECT,digestValue);
        dsRefVerObjFrg = insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", digestAlgURI, "digestValueObjURI", digestValue);
        return dsRefVerObjFrg;
    }

    public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception {
        // digestValue ManifestObject

        String dsRefFrg = this.retrieveRefObjFragment(objectId,guid); // retrieve serialized manifest fragment
                                                                                            // from XML template
        // set DSIG transformation (b64)
        dsRefFrg = this.insertTransformation(dsRefFrg, "transformationManObjURI","http://www.w3.org/2000/09/xmldsig#base64");
        
        dsRefFrg = this.finishTransformationInsert(dsRefFrg,"transformationManObjURI");

        // digest data
        String digestValue = DHC.getHashInBase64AsStr(objData, digestAlg );
        // store digest        
        dataRepository.put(FragmentType.OBJECT,digestValue);
        dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueObjURI", digestValue);
        return dsRefFrg;
    }

    /**
     * Version 2.0 has no separate manifest for the verification object, so this always returns
     * null; callers must not rely on its output.
     */
    public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository,String guid) throws Exception {
        return null;
    }

    // ***************Templates manipulation section***************************************
    /**
        * Insert given transformation to given fragment
        *
        * @param transformationId id of desired transformation
        */
    public String insertTransformation(String fragment, String transformationId, String value){
        if(fragment == null){
            return null;
        }

        String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
        String tranAlgStrTmp = "{" + transformationId + "}";
        fragment = replaceAll(fragment,tranAlgStrTmp,tranAlgStr + tranAlgStrTmp);

        return fragment;
    }

    public String finishTransformationInsert(String fragment, String transformationId){
        if(fragment == null){
            return null;
        }
        fragment = replaceAll(fragment,"{" + transformationId + "}","");
        return fragment;
    }

    
    /**
        * Insert digest algorithm an data and given fragment.<br />
        * Digest algorithm and data are identified for example with {digestAlgManObjURI}
        *
        * @param digestAlgValue Digest algorithm URI
        * @param digestValue digest of data
        */
    public String insertDigestValue(String fragment,String digestAlgId, String digestAlgValue, String digestValueId, String digestValue){
        if(fragment == null){
            return null;
        }
        fragment = replaceAll(fragment,"{" + digestAlgId + "}", digestAlgValue);
        fragment = replaceAll(fragment,"{" + digestValueId + "}", digestValue);
        return fragment;
    }

    // ***********Fragment unmarshalling section**************
    public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType,String guid ) throws Exception{

        //create fragment from template file
        String frg = this.readMsg("dof_ver_obj.xml");
        //replace proper values to id attributes
        frg = replaceAll(frg, "{objectId}",DSignerUtils.escapeXmlString(objectId));
        frg = replaceAll(frg, "{guid}",guid);
        frg = replaceAll(frg, "{description}",DSignerUtils.escapeXmlString(description));
        frg = replaceAll(frg, "{identifier}",DSignerUtils.escapeXmlString(identifier));
        frg = replaceAll(frg, "{mimeType}",DSignerUtils.escapeXmlString(mimeType));
        return frg;
    }

    /**
        * Retrieve mentioned fragment from corresponding templates file and fill in the object id and guid.
        */
    public String retrieveRefObjFragment(String objectId,String guid) throws Exception{
        //create fragment from template file
        String frg = this.readMsg("ds_ref_obj.xml");
        //replace proper values
        frg = replaceAll(frg, "{guid}",guid);
        frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        return frg;
    }

    /**
        * Retrieve mentioned fragment from corresponding templates file and fill in the object id and guid.
        */
    public String retrieveManFragment(String objectId,String guid) throws Exception{
        
        //create fragment from template file
        String frg = this.readMsg("ds_man.xml");
        //replace proper values
        frg = replaceAll(frg, "{objectId}",DSignerUtils.escapeXmlString(objectId));
        frg = replaceAll(frg, "{guid}",guid);
        return frg;
    }

    // ********Utilities section********************************
    protected String replaceAll(String string, String pattern, String value){
        int start = 0;
        // Restarting after the inserted value keeps a value containing the pattern from being
        // replaced again forever.
        while((start = string.indexOf(pattern,start)) >= 0){
            string = string.substring(0,start) + value + string.substring(start + pattern.length(),string.length());
            start = start + value.length();
        }
        return string;
    }

    
    protected String readMsg(String patternFileS) throws Exception{
        InputStream is = FragmentComposerV20.class.getResourceAsStream("/" + TEMPLATE_PATH + "/" + patternFileS);
        // Reads the whole resource; a missing template makes the stream null and throws here.
        byte data[] = is.readAllBytes();
        is.close();
        String msg = new String(data,"UTF-8");
        return msg;
    }

    // PDFPlugin specific section

    /**
        * Create verification object fragment from the XML template.
        *
        * @param objectId id of created DS object element
        * @param PDFAConformanceLevel PDF/A conformance level to be filled into the fragment
        * @return String serialized ds:Object
        */
    public String createVerObjFragment(String objectId,String PDFAConformanceLevel) throws Exception{
        String dsVerObjFrg = this.retrieveVerObjFragment(objectId,PDFAConformanceLevel);
        return dsVerObjFrg;
    }

    public String retrieveVerObjFragment(String objectId,String PDFAConformanceLevel) throws Exception{
        String frg = this.readMsg("ds_ver_obj_pdf.xml");
        frg = replaceAll(frg,"{objectId}",DSignerUtils.escapeXmlString(objectId));
        frg = replaceAll(frg, "{PDFAConformanceLevel}",PDFAConformanceLevel);
        return frg;
    }
    
    /**
        * Create DS object (ds:Object) fragment around given PDF document.
        *
        * @param objectId id of created DS object element
        * @param pdfData data container to be placed to ds:Object element
        */
    public String createObjFragment(String objectId, byte pdfData[]) throws Exception{
        // The v2.0 header uses the full base64 algorithm URI as Encoding, not the bare "base64" of
        // the older versions.
        String header = "<ds:Object Id=\"" + DSignerUtils.escapeXmlString(objectId) + "\" Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0\">";
        String footer = "</ds:Object>";

        // The capacity is a hint from the encoded length returned for a null stream; header chars
        // are counted, not bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + Base64Formatter.toBase64ToStream(pdfData, null));
        baos.write(header.getBytes("utf-8"));
        Base64Formatter.toBase64ToStream(pdfData, baos);        
        baos.write(footer.getBytes("utf-8"));

        return baos.toString("utf-8");
    }

    
    /**
        * Retrieve and fill DOF obj fragment - object for whole manifest, used only in PDF plugin.
        * @param objectId Id of whole manifest object
        * @param description description of object
        * @param identifier format identifier
        * @param mimeType mime type of object
        * @param guid id of Reference for this object (also used in Object as Id attribute)
        * @return String serialized fragment
        */
    public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid) throws Exception{
        // Version 2.0 uses the generic dof_obj_base64.xml template instead of the PDF-specific
        // one.
        String frg = this.readMsg("dof_obj_base64.xml");
        //replace proper values to id attributes
        frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        frg = replaceAll(frg, "{guid}", guid);
        frg = replaceAll(frg, "{description}",DSignerUtils.escapeXmlString(description));
        frg = replaceAll(frg, "{identifier}",DSignerUtils.escapeXmlString(identifier));
        frg = replaceAll(frg, "{mimeType}",DSignerUtils.escapeXmlString(mimeType));
        return frg;
    }
    

    /**
     * Always null in version 2.0: the object is referenced directly by createRefFragment instead
     * of through a manifest.
     */
    public String getManObjFragment(byte[] pdfData, String objectId, HashMap dataRepository,String guid) throws Exception {
        return null;
    }
}
