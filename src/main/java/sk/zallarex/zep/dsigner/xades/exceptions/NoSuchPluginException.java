package sk.zallarex.zep.dsigner.xades.exceptions;

/**
 * Exception vyhadzovany v pripade ak sa nepodari najst zaplugovany plugin.
 */
public class NoSuchPluginException extends Exception {

    /**
     * Konstruktor.
     * 
     * @param sprava oznacenie aka trieda nebola najdena.
     */
    public NoSuchPluginException(String sprava) {
        // The message names the plugin that could not be found.
        super(sprava);
    }
}
