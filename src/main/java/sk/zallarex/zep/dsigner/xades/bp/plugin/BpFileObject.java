/*
 * Holds a file's name, content and media type, each as a raw byte array; the constructor stores
 * the arrays and the getters return them as given.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugin;

public class BpFileObject {

	private byte[] filename;
	private byte[] data;
	private byte[] mediaType;
	
	public BpFileObject(byte[] filename, byte[] data, byte[] mediaType) {
		this.filename = filename;
		this.data = data;
		this.mediaType = mediaType;
	}

	public byte[] getFilename() {
		return filename;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getMediaType() {
		return mediaType;
	}

}
