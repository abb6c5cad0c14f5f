package sk.zallarex.zep.dsigner.xades.utils;

import java.awt.Window;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.config.config.AcceptedLicenseAgreementsType;
import sk.zallarex.zep.dsigner.xades.config.config.Config;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp.LicenseDialog;

public class LicenseAgreementManager {
	/** Verzia licencnej zmluvy, ktora sa po odsuhlaseni uklada do konfiguracie */
	public static final String LICENSE_VERSION = "13032020";
	
	/** Ci bola licencia odsuhlasena?
	 * <ul>
	 *     <li><tt>null</tt> -> zatial sme to neresili</li>
	 *     <li><tt>false</tt> -> uzivatel neodsuhlasil</li>
	 *     <li><tt>true</tt> -> uzivatel odsuhlasil</li>
	 * </ul> */
	private static volatile Boolean licenseAccepted = null;
	
	/** Funkcia otestuje, ci je licencia odsuhlasena. Ak nie, tak nastavi stav prislusne.
	 * @param owner - rodicovske okno dialogu s licenciou
	 * @param caller - objekt DSigner, ktory je potrebny na priystup k nastaveniam
	 * @return True ak pouzivatel odsuhlasil licenciu, inak False */
	public static boolean isLicenseAccepted(Window owner, DSigner caller) {
		// The result is cached for the life of the process, so the config is read and the dialog
		// shown at most once, unless a call runs concurrently before the field is set.
		if(licenseAccepted == null) {
			Config config = caller.getConfigReader().loadConfig();
			// Set to false before the search so the null state is left even if the user closes the
			// dialog.
			licenseAccepted = false;
		    
			if( config.getAcceptedLicenseAgreements() != null) {
				for(String licenseAgreement:config.getAcceptedLicenseAgreements().getLicenseAgreement()) {
					// Only an exact match on the current version counts; consent to an older
					// version shows the dialog again.
					if(LICENSE_VERSION.equals(licenseAgreement)) {
						licenseAccepted = true;
						break;
					}
				}
			}
		    
			if(licenseAccepted == null || !licenseAccepted) {
				licenseAccepted = LicenseDialog.showLicense(owner);
				if(licenseAccepted) {
					// The list wrapper may be missing from an older config, so it is created
					// before adding.
					if(config.getAcceptedLicenseAgreements() == null) {
						config.setAcceptedLicenseAgreements(new AcceptedLicenseAgreementsType());
					}
					
					config.getAcceptedLicenseAgreements().getLicenseAgreement().add(LICENSE_VERSION);					
					// Saved only on acceptance, so a refusal is asked again on the next start.
					caller.getConfigReader().saveConfig(config);
				}
			}
		}
		
		return licenseAccepted;
	}
}
