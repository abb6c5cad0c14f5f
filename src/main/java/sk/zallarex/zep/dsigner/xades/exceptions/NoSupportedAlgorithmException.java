/*
 * Checked exception for an unsupported algorithm, built with no details, a message, or a message
 * plus cause.
 */
package sk.zallarex.zep.dsigner.xades.exceptions;

public class NoSupportedAlgorithmException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSupportedAlgorithmException() {
        super();
    }

    public NoSupportedAlgorithmException(String message) {
        // Chains to the two-argument constructor with a null cause.
        this(message, null);
    }

    public NoSupportedAlgorithmException(String message, Throwable e) {
        super(message, e);
    }

}
