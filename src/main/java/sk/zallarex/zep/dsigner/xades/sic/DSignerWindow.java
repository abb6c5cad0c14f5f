package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Component;
import java.awt.Window;

/**
 * GUI pre XAdES format podpisu.
 */
public interface DSignerWindow {
    /**
     * Aktualne okno.
     */
    public Window getWindow();

    /**
     * Okno s podpismi.
     */
	public Window getSignatureDialog();
	
	/**
	 * Vrati komponent JTabbedPane.
	 */
	public Component getTabbedPane();

    /**
     * Nastav stav komponentov na okne.
     */
    public void updateGUIState(boolean wait);

    /**
     * Vrat cas podpisu.
     */
    public String getSigningTime();
}
