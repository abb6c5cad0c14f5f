/*
 * Builds a read-only dialog that shows the signature parameters text in a DtcTextViewer, with one
 * close button underneath. The caller creates the dialog and makes it visible.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

/**
 * Modalne okno len na citanie s parametrami podpisu (DSigner.getParametrePodpisu).
 */
public class ParametrePodpisuDialog extends JDialog {

	public ParametrePodpisuDialog(final Window parent, final String parametrePodpisu) {
		super(parent);

		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setTitle(Lang.getText("zobrazitParametrePodpisu"));
		setSize(650, 500);
		// Because the dialog is modal, a caller's setVisible(true) blocks until the close button
		// hides it.
		setModal(true);
		// This runs after setSize, so the dialog is centred on the parent at its final 650x500
		// size.
		setLocationRelativeTo(parent);

		DtcTextViewer textArea = new DtcTextViewer();
		textArea.setText(parametrePodpisu);

		JButton button = new JButton(Lang.getText("zavriet"));
		button.setToolTipText(Lang.getText("zavrietOkno"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
				// dispose frees the window's resources once it is hidden. A new dialog is needed
				// to show the parameters again.
				dispose();
			}
		});
		// TRAILING places the button at the line's end, which is the right side in left-to-right
		// locales.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(button);

		getContentPane().add(textArea, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
	}
}
