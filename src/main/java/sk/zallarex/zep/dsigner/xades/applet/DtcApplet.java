package sk.zallarex.zep.dsigner.xades.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JApplet;

import sk.zallarex.zep.dsigner.xades.sic.WindowLocator;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.HexColorValidator;

/**
 * Applet trieda slúžiaca ako vstupná trieda pre komunikáciu medzi Javascriptom a XAdES apletom.
 * Pri inicializácii zavolá javascriptovú funkciu z parametra "onLoadCallbackName".
 * 
 * Pozadie apletu sa vykreslí farbou z parametra "background.color" a v strede sa zobrazí ikona
 * s veľkosťou z parametra "icon.size".
 */
public class DtcApplet extends JApplet {
	
	private static final long serialVersionUID = 1L;
	
	private JsIO jsIO;
	
	@Override
	public void init() {
		// Registered first so dialogs opened later, such as the JsIOWorker progress dialog, can
		// find the applet as their owner.
		WindowLocator.registerApplet(this);
		final String onLoadCallbackName = getParameter("onLoadCallbackName");
		
		jsIO = new JsIO(this);

		// The callback runs later through zallarex.invokeLater and receives the applet itself as its
		// argument.
		if (onLoadCallbackName != null && !onLoadCallbackName.isEmpty()) {
			jsIO.invokeLater(jsIO.getWindow(), onLoadCallbackName, this);
		}
	}
	
	@Override
	public void paint(Graphics g) {
		String bgColorString = getParameter("background.color");
		Color bgColor;
		// A blank or invalid hex colour falls back to opaque white.
		if (DSignerUtils.isBlank(bgColorString) || new HexColorValidator().validate(bgColorString) == false) {
			bgColor = new Color(255, 255, 255, 255);
		} else {
			bgColor = Color.decode(bgColorString);
		}
		String iconSizeString = getParameter("icon.size");
		int iconSize;
		// A blank or non-numeric size gives 0, which draws no icon.
		if (DSignerUtils.isBlank(iconSizeString)) {
			iconSize = 0;
		} else {
			try {
				iconSize = Integer.valueOf(iconSizeString);
			} catch (NumberFormatException e) {
				iconSize = 0;
			}
		}
		g.setColor(bgColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (iconSize > 0) {
			Image img = DSignerUtils.getAppIcon(iconSize);
			Graphics2D g2 = (Graphics2D)g;
			// Centres the icon, e.g. width 200 and size 32 gives x = 100 - 16 = 84.
			int x = getWidth()/2 - iconSize/2;
			int y = getHeight()/2 - iconSize/2;
			g2.drawImage(img, x, y, this);
			g2.finalize();
		}
	}
	
	public JsIO getJsIO() {
		return jsIO;
	}
	
	
}
