/*
 * Shows the plugin license as HTML in a modal dialog and reports whether the user accepted it.
 * showLicense builds the dialog, and because the dialog is modal, setVisible blocks until a button
 * or the window frame closes it; the accepted flag is read afterwards. Only the accept button sets
 * that flag. The license text comes from a resource chosen by the current language, with the sk
 * file as fallback, and is decoded as UTF-8.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

public class LicenseDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5221160800797410678L;
	
	private final JPanel contentPanel = new JPanel();
	private JEditorPane txtLicense;
	private JScrollPane scrollTextPane;
	private JButton btnAccept;
	private JButton btnDecline;
	/**
	 * Stays false when the dialog is closed with the decline button or the window frame.
	 */
	private boolean accepted = false;

	final Logger LOG;
	
	public static boolean showLicense(Window owner) {
		LicenseDialog dialog = new LicenseDialog(owner);
		// Returns only after the dialog is hidden, since createContent made it modal.
		dialog.setVisible(true);
		return dialog.accepted;
	}

	private LicenseDialog(Window owner) {
		super(owner);
		
		LOG = LoggerFactory.getLogger(LicenseDialog.class);
		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setTitle(Lang.getText("pdf.signerPdfPlugin"));
		// Must run before the listeners are added, because the buttons are created there.
		createContent();
		btnAccept.addActionListener(this);
		btnDecline.addActionListener(this);
		InputStream is = LicenseDialog.class.getResourceAsStream("License_" + Lang.getLocale().getLanguage() + ".html");
		// For example, a de locale looks for License_de.html first and falls back to
		// License_sk.html when that resource does not exist.
		if (is == null) {
			is = LicenseDialog.class.getResourceAsStream("License_sk.html");
		}
		HTMLEditorKit html = new HTMLEditorKit();
		txtLicense.setEditorKit(html);
		try {
			// Makes the HTML reader ignore any charset meta tag, so it cannot override the UTF-8
			// decoding set up on the next line.
			txtLicense.getDocument().putProperty("IgnoreCharsetDirective", new Boolean(true));
			html.read(new InputStreamReader(is, "utf-8"), txtLicense.getDocument(), 0);
			// Scrolls back to the top after the text has been inserted.
			txtLicense.setCaretPosition(0);
		} catch (IOException e) {
			LOG.error("Neocakavana chyba PDF pluginu", e);
		} catch (BadLocationException e) {
			LOG.error("Neocakavana chyba PDF pluginu", e);
		}		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Either button hides and disposes the dialog, which releases the blocked setVisible call
		// in showLicense.
		if (e.getSource() == btnAccept) {
			accepted = true;
		}
		setVisible(false);
		dispose();
	}		

	/**
	 * Vytvorenie kontajnerov
	 */
	private void createContent() {
		// Modality is what lets showLicense read the result right after setVisible returns.
		setModal(true);
		setBounds(100, 100, 800, 500);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			txtLicense = new JEditorPane();
			txtLicense.setEditable(false);
			txtLicense.setContentType("text/html");
			scrollTextPane = new JScrollPane(txtLicense, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			contentPanel.add(scrollTextPane);    						
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				// Pridavanie tlacitka ok
				btnAccept = new JButton(Lang.getText("pdf.suhlasim"));
				btnAccept.setMnemonic('s');
				buttonPane.add(btnAccept);
				// Pressing Enter triggers the accept button.
				getRootPane().setDefaultButton(btnAccept);
			}
			{
				btnDecline = new JButton(Lang.getText("pdf.nesuhlasim"));
				btnDecline.setMnemonic('n');
				buttonPane.add(btnDecline);
			}
		}
	}	
}
