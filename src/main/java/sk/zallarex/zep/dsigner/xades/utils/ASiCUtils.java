/*
 * Builds an ASiC-E container in memory and returns it as a ZIP byte array. The archive holds a
 * stored mimetype entry first, then the given signature XML, then a manifest listing every data
 * file, then the data files themselves. createManifest builds the manifest with DOM, nodeToString
 * serializes it, and formatPathStringForXml turns file names into slash-separated manifest paths.
 * Any failure while writing is logged and rethrown as a SignatureCreationException that carries
 * only the cause's message.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpFileObject;
import sk.zallarex.zep.dsigner.xades.exceptions.SignatureCreationException;

public class ASiCUtils {
	public static final String NAMESPACE_MANIFEST = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
	static final Logger LOG = LoggerFactory.getLogger(ASiCUtils.class);

	public static byte[] createASiCE(String signature, ArrayList<BpFileObject> files) throws SignatureCreationException {
		ZipEntry  fileEntry, mimetypeEntry, signatureEntry, manifestEntry;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			//Add the 'mimetype' file
			String mimetype = "application/vnd.etsi.asic-e+zip";
			mimetypeEntry = new ZipEntry("mimetype");
			byte[] data = mimetype.getBytes("UTF-8");

			// ZipOutputStream requires the size, compressed size and CRC of a STORED entry before
			// it is written, so all three are set by hand here. The CRC constant must equal the
			// CRC-32 of these exact bytes, so it has to be recomputed if the mimetype string
			// changes.
			mimetypeEntry.setMethod(ZipEntry.STORED);
			mimetypeEntry.setSize(data.length);
			mimetypeEntry.setCompressedSize(data.length);
			mimetypeEntry.setCrc(1173954954L);

			// Written before every other entry, so it is the first entry in the archive.
			zos.putNextEntry(mimetypeEntry);
			zos.write(data);
			zos.closeEntry();
			//Add the 'signatures.xml' file
			signatureEntry = new ZipEntry("META-INF/signatures.xml");
			zos.putNextEntry(signatureEntry);
			zos.write(signature.getBytes("UTF-8"));
			zos.closeEntry();
			//Add the 'manifest.xml' file
			manifestEntry = new ZipEntry("META-INF/manifest.xml");
			zos.putNextEntry(manifestEntry);
			zos.write(ASiCUtils.createManifest(files));
			zos.closeEntry();

			// Two files with the same name make ZipOutputStream throw, and that ends up as a
			// SignatureCreationException.
			for (BpFileObject mfe : files) {
				fileEntry = new ZipEntry(new String(mfe.getFilename(), "UTF-8"));
				zos.putNextEntry(fileEntry);
				zos.write(mfe.getData());
				zos.closeEntry();
			}
			// Closing writes the central directory, so the byte array is complete only after this
			// call.
			zos.close();

			return bos.toByteArray();
		} catch (Exception e) {
			LOG.error("Chyba pri vytvarani ASiC-E", e);
			throw new SignatureCreationException(e.getMessage());
		}
	}

	/**
	 * Adds a root file-entry for "/" with the container media type, then one file-entry per input
	 * in list order, with path and media type decoded from UTF-8. An empty list gives only the
	 * root entry. Parser, transformer and encoding errors become a plain Exception with a fixed
	 * message and no cause.
	 */
	public static byte[] createManifest(ArrayList<BpFileObject> manifestEntries) throws Exception {
		DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();
		bf.setNamespaceAware(true);

		try {
			DocumentBuilder builder = bf.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element manifest = doc.createElementNS(NAMESPACE_MANIFEST, "manifest:manifest");
			manifest.setAttribute("xmlns:manifest", NAMESPACE_MANIFEST);
			manifest.setAttribute("manifest:version", "1.2");
			doc.appendChild(manifest);

			// Child elements are created without a namespace and carry the "manifest:" prefix in
			// their names; the prefix is resolved through the xmlns:manifest attribute on the
			// root.
			Element fielEntryRoot = doc.createElement("manifest:file-entry");
			fielEntryRoot.setAttribute("manifest:full-path", "/");
			fielEntryRoot.setAttribute("manifest:media-type", "application/vnd.etsi.asic-e+zip");
			manifest.appendChild(fielEntryRoot);

			Element fielEntry;
			for(BpFileObject mfe : manifestEntries){
				fielEntry = doc.createElement("manifest:file-entry");
				fielEntry.setAttribute("manifest:full-path", formatPathStringForXml(new String(mfe.getFilename(), "UTF-8")));
				fielEntry.setAttribute("manifest:media-type", new String(mfe.getMediaType(), "UTF-8"));
				manifest.appendChild(fielEntry);
			}

			return nodeToString(doc).getBytes("UTF-8");
		} catch (ParserConfigurationException e) {
			throw new Exception("Chyba pri vytv\u00e1ran\u00ed manifest.xml.");
		} catch (TransformerException e) {
			throw new Exception("Chyba pri vytv\u00e1ran\u00ed manifest.xml.");
		} catch (UnsupportedEncodingException e) {
			throw new Exception("Chyba pri vytv\u00e1ran\u00ed manifest.xml.");
		}
	}

	/**
	 * Uses an identity transformer with indentation off, so no whitespace is added between
	 * elements.
	 */
	public static String nodeToString(Node node) throws TransformerException {
		StringWriter sw = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "no");
		t.transform(new DOMSource(node), new StreamResult(sw));
		return sw.toString();
	}

	/**
	 * Null gives an empty string. Both the configured file separator and backslashes become "/",
	 * e.g. docs\a.pdf becomes docs/a.pdf.
	 */
	public static String formatPathStringForXml(String path) {
		if (path == null) {
			return "";
		}
		return path.replace(DSignerConstants.FILE_SEPARATOR, "/").replace("\\", "/");
	}
}
