package sk.zallarex.zep.dsigner.xades.plugins.txtplugin;

/**
 * 
 * Pozuitie:
 * -> konstrukcia dat, ktore budu podpisovane
 * 
 * Popis:
 * -> schvalvacia pre plain text subory
 *
 */
public interface ITxtDataObject {
	
	/**
	 * Getter pre text
	 * @return Attribut predstavujuci text v UTF-8 encoding-u
	 */
	byte[] getText();
}
