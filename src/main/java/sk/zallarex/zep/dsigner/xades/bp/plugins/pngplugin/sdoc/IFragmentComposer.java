/*
 * Builds the signature XML fragments for one data object: its data-object-format entry and its
 * digest reference.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin.sdoc;

import java.util.HashMap;

public interface IFragmentComposer {
	String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid)
		throws Exception;
	String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception;
}
