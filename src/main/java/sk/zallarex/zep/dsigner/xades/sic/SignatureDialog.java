/*
 * Hosts a SigCertPanel for choosing a certificate and receives that panel's callback through
 * SignatureDialogFragment. The callback passes the chosen CertificateInfo to
 * DSigner.createSignature. Any exception is logged and shown as an error over the owner window
 * instead of being thrown out of the UI event.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Window;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.panels.SigCertPanel;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

/**
 * Vyber podpisoveho certifikatu; vybrany certifikat sa posle do DSigner.createSignature, ktory
 * toto okno sam zatvori.
 */
public class SignatureDialog extends JDialog implements SignatureDialogFragment {

	protected final DSigner dSigner;

	/**
	 * The logger is an instance field, so each dialog looks it up when it is created.
	 */
	final Logger LOG = LoggerFactory.getLogger(SignatureDialog.class);

	public SignatureDialog(Window parent, String title, DSigner dSigner) {
		super(parent, title);
		this.dSigner = dSigner;

		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setSize(650, 400);
		setLocationRelativeTo(parent);
		// The panel gets this dialog as its fragment, so choosing a certificate there calls
		// callSignatureCreationProcess.
		getContentPane().add(new SigCertPanel(this, dSigner));
	}

	@Override
	public void callSignatureCreationProcess(CertificateInfo certInfo) {
		try {
			dSigner.createSignature(certInfo);
		} catch (Exception e) {
			LOG.error("Chyba pri vytvarani podpisu", e);
			// If the exception has no message, the generic unexpected-error text from Lang is
			// shown instead.
			DSignerUtils.showError(getOwner(), e.getMessage() != null ? e.getMessage() : Lang.getText("neocakavanaChybaAplikacie"), e);
		}
	}
}
