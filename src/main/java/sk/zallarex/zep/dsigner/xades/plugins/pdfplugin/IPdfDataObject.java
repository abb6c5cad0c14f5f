package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin;

/**
 * Transfer Object pre plugin, ktory spracuje/podpisuje PDF dokumenty.
 */
public interface IPdfDataObject {

  /**
   * This holds the decoded PDF bytes, not Base64 text.
   */
  public byte[] getPdf();

  /**
   * This holds the password as UTF-8 bytes and is empty when no password was given.
   */
  public byte[] getPassword();

  public int getReqLevel();
}
