package sk.zallarex.zep.dsigner.xades.bp.plugin;

import sk.zallarex.zep.dsigner.xades.plugin.IDataObject;

/**
 * Predpis dátového objektu pre BP plugin
 */
public interface DataBpObject extends IDataObject {
}
