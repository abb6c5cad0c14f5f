package sk.zallarex.zep.common.certviewer.reader.exceptions;

/**
 * Exception for errors during certificate reading.
 */
public class CertReadException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public CertReadException(String exceptionDetail) {
        super(exceptionDetail);
    }

}
