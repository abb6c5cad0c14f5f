/*
 * Builds the v2.0 signature fragments for a text object from templates in the v20 classpath
 * folder, filling {name} placeholders by string substitution. A base64 ds:Object holds the data,
 * and reference fragments carry digests that are also stored in the shared dataRepository under
 * FragmentType keys. References here use the ds_ref_obj.xml template and the digestValueObjURI
 * placeholder. Only the xzep namespace in the ds:Object header is fixed to v2.0.
 */
package sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdoc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.Base64Formatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;

public class FragmentComposerV20 implements IFragmentComposer {

    public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v20";

    /**
     * Internal hash name looked up from the URI, used for hashing; the URI goes into the XML.
     */
    public String digestAlg;
    public String digestAlgURI;

    public FragmentComposerV20() {}

    /**
     * Unlike the v1.x composer there is no version choice: the template folder is always the v20
     * constant.
     */
    public FragmentComposerV20(String digestAlgURI) {
        this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
        this.digestAlgURI = digestAlgURI;
    }

    /**
     * Canonicalizes the passed fragment with C14N, hashes it and stores the digest under
     * VERIFICATION_OBJECT, replacing any earlier value there, then fills the algorithm URI and the
     * digestValueObjURI placeholder.
     */
    @Override
    public String getRefVerFragment(String dsManVerObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
        String dsRefVerObjFrg = this.retrieveRefObjFragment(objectId + "VerificationObject", guid);
        dsRefVerObjFrg = this.insertTransformation(dsRefVerObjFrg, "transformationManObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        dsRefVerObjFrg = this.finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");

        byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(dsManVerObjFrg.getBytes("UTF-8"));

        String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, this.digestAlg);
        dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);

        dsRefVerObjFrg = this.insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", this.digestAlgURI, "digestValueObjURI", digestValue);
        return dsRefVerObjFrg;
    }

    /**
     * The reference declares a base64 transform and its digest is over objData, the raw bytes,
     * which a verifier recovers by base64-decoding the Object; objFrg is not read. The digest is
     * stored under OBJECT.
     */
    public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception {
        String dsRefFrg = this.retrieveRefObjFragment(objectId, guid);
        dsRefFrg = this.insertTransformation(dsRefFrg, "transformationManObjURI", "http://www.w3.org/2000/09/xmldsig#base64");
        dsRefFrg = this.finishTransformationInsert(dsRefFrg, "transformationManObjURI");

        String digestValue = DHC.getHashInBase64AsStr(objData, this.digestAlg);
        dataRepository.put(FragmentType.OBJECT, digestValue);

        dsRefFrg = this.insertDigestValue(dsRefFrg, "digestAlgManObjURI", this.digestAlgURI, "digestValueObjURI", digestValue);
        return dsRefFrg;
    }

    public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
        //not implemented
        return null;
    }

    public String getManObjFragment(byte[] txtData, String objectId, HashMap dataRepository, String guid) throws Exception {
        //not implemented
        return null;
    }

    /**
     * Each call adds one transform before the kept placeholder, so several calls stack transforms
     * in order until finishTransformationInsert removes the placeholder.
     */
    public String insertTransformation(String fragment, String transformationId, String value) {	// param "transformationManManTag" means that {transformationManManTag} will be set
        if (fragment == null) {
            return null;
        }
        String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
        String tranAlgStrTmp = "{" + transformationId + "}";
        fragment = this.replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);
        return fragment;
    }

    /**
     * Must run after the last insertTransformation, or the literal placeholder stays in the
     * fragment.
     */
    public String finishTransformationInsert(String fragment, String transformationId) {
        if (fragment == null) {
            return null;
        }
        fragment = this.replaceAll(fragment, "{" + transformationId + "}", "");
        return fragment;
    }

    /**
     * Null fragments pass through unchanged, matching the other two fill methods.
     */
    public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
        if (fragment == null) {
            return null;
        }
        fragment = this.replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
        fragment = this.replaceAll(fragment, "{" + digestValueId + "}", digestValue);
        return fragment;
    }

    /**
     * objectId, description, identifier and mimeType are XML-escaped; guid is inserted unescaped
     * and must hold no markup characters.
     */
    @Override
    public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType, String guid) throws Exception {
        String frg = this.readMsg("dof_ver_obj.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        frg = this.replaceAll(frg, "{guid}", guid);
        frg = this.replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
        frg = this.replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
        frg = this.replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
        return frg;
    }

    @Override
    public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid) throws Exception {
        String frg = this.readMsg("dof_obj_base64.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        frg = this.replaceAll(frg, "{guid}", guid);
        frg = this.replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
        frg = this.replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
        frg = this.replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
        return frg;
    }

    /**
     * Leaves the transform, algorithm and digest placeholders in place; createRefFragment and
     * getRefVerFragment fill them afterwards.
     */
    public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
        String frg = this.readMsg("ds_ref_obj.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        frg = this.replaceAll(frg, "{guid}", guid);
        return frg;
    }

    public String retrieveManFragment(String objectId, String guid) throws Exception {
        String frg = this.readMsg("ds_man.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        frg = this.replaceAll(frg, "{guid}", guid);
        return frg;
    }

    /**
     * Resuming the search after the inserted value stops a value that contains the pattern, as in
     * insertTransformation, from being matched again and looping without end.
     */
    protected String replaceAll(String string, String pattern, String value) {
        int start = 0;
        while ((start = string.indexOf(pattern, start)) >= 0) {
            string = string.substring(0, start) + value + string.substring(start + pattern.length(), string.length());
            start += value.length();
        }
        return string;
    }

    /**
     * The path is absolute on the classpath, built from the fixed v20 folder and the file name.
     */
    protected String readMsg(String patternFileS) throws Exception {
        // A missing template gives null and therefore a NullPointerException. The whole file is
        // read until the end of the stream.
        InputStream is = FragmentComposerV20.class.getResourceAsStream("/" + TEMPLATE_PATH + "/" + patternFileS);
        byte[] data = is.readAllBytes();
        is.close();
        String msg = new String(data, "UTF-8");
        return msg;
    }

    /**
     * The Id attribute comes before Encoding here, and the namespace is fixed to v2.0; otherwise
     * the construction matches the v1.x composer.
     */
    @Override
    public String createObjFragment(String objectId, byte[] txtData) throws Exception {
        String header, footer;

        header = "<ds:Object Id=\"" + DSignerUtils.escapeXmlString(objectId) + "\" Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0\">";

        footer = "</ds:Object>";

        // a null stream only yields the encoded length, used to size the buffer
        ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + Base64Formatter.toBase64ToStream(txtData, null));

        // Writes the header, then the base64 text, then the footer, so the data sits directly
        // inside the Object element.
        baos.write(header.getBytes("utf-8"));
        Base64Formatter.toBase64ToStream(txtData, baos);
        baos.write(footer.getBytes("utf-8"));
        
        return baos.toString("utf-8");
    }

    
    /**
     * Returns the verification-object template with only the object id filled.
     */
    public String createVerObjFragment(String objectId) throws Exception {
        String dsVerObjFrg = this.retrieveVerObJFragment(objectId);
        return dsVerObjFrg;
    }

    public String retrieveVerObJFragment(String objectId) throws Exception {
        String frg = this.readMsg("ds_ver_obj_txt.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        return frg;
    }

}
