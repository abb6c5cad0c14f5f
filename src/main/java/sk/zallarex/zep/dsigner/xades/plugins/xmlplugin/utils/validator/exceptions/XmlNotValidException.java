/*
 * Checked exception that carries only a message, with no cause.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator.exceptions;

public class XmlNotValidException extends Exception {
    public XmlNotValidException(String message) {
      super(message);
   }
}
