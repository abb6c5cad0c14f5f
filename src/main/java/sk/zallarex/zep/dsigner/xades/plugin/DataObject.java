package sk.zallarex.zep.dsigner.xades.plugin;

/**
 * Predpis datoveho objektu pre plugin, ktory nie je BP (the BP counterpart is DataBpObject).
 */
public interface DataObject extends IDataObject {
}
