/*
 * Builds the application's base dialog with a caller-chosen owner and modality; it disposes on
 * close and has a fixed title, a 16-pixel icon and a 650×450 minimum size.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;

import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

public class DSignerDialog extends JDialog {
	public DSignerDialog(Window owner, boolean modal) {
		super(owner);

		setModal(modal);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("D.Signer/XAdES Java");
		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setMinimumSize(new Dimension(650, 450));
	}
}
