package sk.zallarex.zep.dsigner.xades.plugins.pngplugin;

/**
 * Gives access to the PNG image to be signed.
 */
public interface IPngDataObject {
	
	/**
	 * Vrati obrazok vo formate PNG
	 * @return Obrazok
	 */
	public byte[] getImage();	
}
