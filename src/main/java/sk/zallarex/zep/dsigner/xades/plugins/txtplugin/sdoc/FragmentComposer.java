/*
 * Builds the XML signature fragments for a text object from classpath templates under a v1.0 or
 * v1.1 folder, filling {name} placeholders by plain string substitution. A base64 ds:Object holds
 * the data, and manifest and reference fragments carry its digests. Each digest-producing method
 * hashes its input with the algorithm chosen at construction, writes the result into a Base64
 * string, stores it in the shared dataRepository under its own FragmentType key and inserts it
 * into the template. The manifest for the verification object must exist before getRefVerFragment,
 * which hashes that manifest's text.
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

public class FragmentComposer implements IFragmentComposer{

    /**
     * Classpath folders, without a leading slash, from which readMsg loads the same-named
     * templates; the chosen folder decides the template set and the xzep namespace version.
     */
    public static final String TEMPLATE_PATH_V10 = "sk/zallarex/zep/dsigner/xades/templates/v10";
    public static final String TEMPLATE_PATH_V11 = "sk/zallarex/zep/dsigner/xades/templates/v11";

    /**
     * Internal hash name looked up from the URI; the URI itself is what gets written into the XML,
     * while the looked-up name is what DHC hashes with.
     */
    public String digestAlg;
    public String digestAlgURI;
    public String templatePath;

    public enum Version {
        VERSION10,
        VERSION11,
    }

    public FragmentComposer() {}

    /**
     * Only VERSION10 selects the v1.0 templates; any other value, VERSION11 included, selects
     * v1.1.
     */
    public FragmentComposer(String digestAlgURI, Version version) {
        this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
        this.digestAlgURI = digestAlgURI;
        this.templatePath = (version == Version.VERSION10) ? TEMPLATE_PATH_V10 : TEMPLATE_PATH_V11;
    }

    /**
     * Hashes the C14N-canonicalized manifest fragment, not the verification object itself, so the
     * reference covers the manifest exactly as it was produced by getManVerFragment. The C14N
     * transform is put in first, then the placeholder is cleared, then the algorithm URI and
     * digest are filled.
     */
    public String getRefVerFragment(String dsManVerObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
        String dsRefVerObjFrg = this.retrieveRefObjFragment(objectId + "VerificationObject", guid);
        dsRefVerObjFrg = this.insertTransformation(dsRefVerObjFrg,"transformationManObjURI","http://www.w3.org/TR/2001/REC-xml-c14n-20010315");	
        dsRefVerObjFrg = this.finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");

        // Canonicalization runs before hashing so the digest matches what a verifier computes
        // after applying the declared C14N transform.
        byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(dsManVerObjFrg.getBytes("UTF-8"));

        String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg,this.digestAlg);
        dataRepository.put(FragmentType.MANIFEST_VERIFICATION_OBJECT, digestValue);

        dsRefVerObjFrg = this.insertDigestValue(dsRefVerObjFrg,"digestAlgManObjURI",this.digestAlgURI,"digestValueManObjURI",digestValue);

        return dsRefVerObjFrg;
    }

    /**
     * Digest is over the canonicalized object fragment text; the objData argument is not read
     * here. The result overwrites any earlier MANIFEST_OBJECT entry in the repository.
     */
    public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception {
        String dsRefFrg = this.retrieveRefObjFragment(objectId,guid);
        dsRefFrg = this.insertTransformation(dsRefFrg,"transformationManObjURI","http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        dsRefFrg = this.finishTransformationInsert(dsRefFrg, "transformationManObjURI");

        byte[] canManObjFrg = DTBSFormatter.canonicalizeC14N(objFrg.getBytes("UTF-8"));

        String digestValue = DHC.getHashInBase64AsStr(canManObjFrg,this.digestAlg);
        dataRepository.put(FragmentType.MANIFEST_OBJECT, digestValue);

        dsRefFrg = this.insertDigestValue(dsRefFrg,"digestAlgManObjURI",this.digestAlgURI,"digestValueManObjURI",digestValue);

        return dsRefFrg;
    }

    /**
     * Builds the manifest entry for the verification object: the verification object's XML is
     * canonicalized and hashed, and the digest is stored under VERIFICATION_OBJECT.
     */
    public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
        String dsManVerObjFrg = this.retrieveManFragment(objectId + "VerificationObject",guid);
        dsManVerObjFrg = this.insertTransformation(dsManVerObjFrg,"transformationObjectURI","http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        dsManVerObjFrg = this.finishTransformationInsert(dsManVerObjFrg, "transformationObjectURI");

        byte[] canVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjectFrg.getBytes("UTF-8"));

        String digestValue = DHC.getHashInBase64AsStr(canVerObjFrg,this.digestAlg);
        dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);

        dsManVerObjFrg = this.insertDigestValue(dsManVerObjFrg,"digestAlgObjectURI",this.digestAlgURI,"digestValueObjectURI",digestValue);

        return dsManVerObjFrg;
    }

    /**
     * Hashes the raw text bytes rather than their base64 form; the declared base64 transform is
     * what turns the Object's content back into those bytes for a verifier, so both digests agree.
     */
    public String getManObjFragment(byte[] txtData, String objectId, HashMap dataRepository, String guid) throws Exception {
        String dsManObjFrg = this.retrieveManFragment(objectId,guid);		
        dsManObjFrg = this.insertTransformation(dsManObjFrg,"transformationObjectURI","http://www.w3.org/2000/09/xmldsig#base64");
        dsManObjFrg = this.finishTransformationInsert(dsManObjFrg, "transformationObjectURI");

        String digestValue = DHC.getHashInBase64AsStr(txtData, this.digestAlg);
        dataRepository.put(FragmentType.OBJECT, digestValue);

        dsManObjFrg = this.insertDigestValue(dsManObjFrg,"digestAlgObjectURI",this.digestAlgURI,"digestValueObjectURI",digestValue);
        return dsManObjFrg;
    }

    /**
     * Puts the transform element before the placeholder and keeps the placeholder, so repeated
     * calls append transforms in call order. For example "{t}" with value X becomes "<ds:Transform
     * Algorithm="X" />{t}". A null fragment passes through as null.
     */
    public String insertTransformation(String fragment, String transformationId, String value) {	// param "transformationManManTag" means that {transformationManManTag} will be set
        if(fragment == null) return null;
        String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
        String tranAlgStrTmp = "{" + transformationId + "}";
        fragment = this.replaceAll(fragment,tranAlgStrTmp,tranAlgStr + tranAlgStrTmp);
        return fragment;
    }

    /**
     * Removes the placeholder once all transforms are in; without this call the literal {id} text
     * would stay in the XML and end up hashed or signed.
     */
    public String finishTransformationInsert(String fragment, String transformationId) {
        if(fragment == null) return null;
        fragment = this.replaceAll(fragment, "{" + transformationId + "}", "");
        return fragment;
    }

    /**
     * Fills the algorithm placeholder and then the digest placeholder; each replaced value
     * contains no braces, so neither pass can create a new placeholder.
     */
    public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
        if(fragment == null) return null;
        fragment = this.replaceAll(fragment,"{" + digestAlgId + "}",digestAlgValue);
        fragment = this.replaceAll(fragment,"{" + digestValueId + "}",digestValue);
        return fragment;
    }

    /**
     * User-supplied text is XML-escaped before insertion, while guid is inserted as given, so it
     * must hold no markup characters.
     */
    public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType, String guid) throws Exception {
        String frg = this.readMsg("dof_ver_obj.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        frg = this.replaceAll(frg, "{guid}", guid);
        frg = this.replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
        frg = this.replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
        frg = this.replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
        return frg;
    }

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
     * Returns a reference template with only the id and guid filled; the transform, algorithm and
     * digest placeholders are left for the callers above.
     */
    public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
        String frg = this.readMsg("ds_ref_man.xml");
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
     * Replaces every occurrence in one pass. The scan resumes after the inserted value, so a value
     * that itself contains the pattern is not scanned again. For example, replacing "{t}" in
     * "a{t}b" with "X{t}" gives "aX{t}b", and the next search starts at index 5 and finds nothing.
     */
    protected String replaceAll(String string, String pattern, String value) {
        int start = 0;
        while((start = string.indexOf(pattern, start))>=0) {
            string = string.substring(0, start) + value + string.substring(start + pattern.length(), string.length());
            // Skipping past the value is what keeps insertTransformation's value, which contains
            // the pattern, from matching again forever.
            start += value.length();
        }
        return string;
    }

    /**
     * The leading slash makes the path absolute on the classpath, resolved against templatePath;
     * the bytes are decoded as UTF-8.
     */
    protected String readMsg(String patternFileS) throws Exception {	
        InputStream is = FragmentComposer.class.getResourceAsStream("/"+templatePath+"/" + patternFileS);
        // The template is read to the end of the stream.
        byte[] data = is.readAllBytes();
        is.close();
        String msg = new String(data,"UTF-8");
        return msg;
    }

    @Override
    public String createObjFragment(String objectId, byte[] txtData) throws Exception {
        String header,footer;
        String escapedObjectId = DSignerUtils.escapeXmlString(objectId);
        // Any templatePath other than the v1.0 folder, including one left unset by the no-argument
        // constructor, gets the v1.1 namespace; the two headers differ only there.
        if (TEMPLATE_PATH_V10.equals(this.templatePath)) {
            header="<ds:Object Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" Id=\""+escapedObjectId+"\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0\">";
        } else {
            header="<ds:Object Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" Id=\""+escapedObjectId+"\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1\">";
        }

        footer="</ds:Object>";

        // a null stream only yields the encoded length, used to size the buffer
        ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + Base64Formatter.toBase64ToStream(txtData, null));

        // Header, encoded data and footer are written in that order into one buffer, so the Object
        // element wraps the base64 text with nothing between.
        baos.write(header.getBytes("utf-8"));
        Base64Formatter.toBase64ToStream(txtData, baos);
        baos.write(footer.getBytes("utf-8"));
        
        // The buffer is decoded as UTF-8, the same charset used to write the header and footer.
        return baos.toString("utf-8");
    }

    @Override
    public String createVerObjFragment(String objectId) throws Exception {
        String dsVerObjFrg = this.retrieveVerObJFragment(objectId);
        return dsVerObjFrg;
    }

    /**
     * Only the object id is substituted into this template; createVerObjFragment simply returns
     * this result.
     */
    @Override
    public String retrieveVerObJFragment(String objectId) throws Exception {
        String frg = this.readMsg("ds_ver_obj_txt.xml");
        frg = this.replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
        return frg;
    }
}
