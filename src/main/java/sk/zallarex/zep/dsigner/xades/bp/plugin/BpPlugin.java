/*
 * IPlugin variant that ConfigReader keeps in baseline mode; it also supplies a BpFileObject.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugin;

import sk.zallarex.zep.dsigner.xades.plugin.IPlugin;

public interface BpPlugin extends IPlugin {
	
	public BpFileObject getObjectFile();

}
