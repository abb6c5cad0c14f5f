/*
 * Top-level frame with the same setup as the dialog: dispose on close, fixed title, 16-pixel icon
 * and a 650×450 minimum size.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Dimension;

import javax.swing.JFrame;

import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

public class DSignerFrame extends JFrame {
	public DSignerFrame() {
		super();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("D.Signer/XAdES Java");
		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setMinimumSize(new Dimension(650, 450));
	}
}
