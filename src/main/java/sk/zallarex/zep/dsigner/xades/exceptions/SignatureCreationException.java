/*
 * Checked exception for a failed signature creation that always carries a message and optionally a
 * cause.
 */
package sk.zallarex.zep.dsigner.xades.exceptions;

public class SignatureCreationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SignatureCreationException(String message) {
        // Chains with a null cause.
        this(message, null);
    }

    public SignatureCreationException(String message, Throwable e) {
        super(message, e);
    }

}
