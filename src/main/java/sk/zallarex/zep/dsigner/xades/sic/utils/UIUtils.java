/*
 * Static helpers for the dialogs. They load images from classpath resources, either through a URL
 * or by reading the resource's bytes, and they place a dialog just offset from its owner window,
 * keeping it from being resized below a minimum size.
 */
package sk.zallarex.zep.dsigner.xades.sic.utils;

import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIUtils {

	private static UIUtils instance;

	public static final int MIN_WIDTH = 450;
	public static final int MIN_HEIGHT = 520;

	static final Logger LOG = LoggerFactory.getLogger(UIUtils.class);

	protected static UIUtils getUIUtils() {
		// Creates the single instance lazily on first call.
		if (instance == null) {
			instance = new UIUtils();
		}
		return instance;
	}

	public static Image createImage(String path) {

		// An absolute path makes Class.getResource look from the classpath root rather than from
		// this class's package.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		URL url = UIUtils.class.getResource(path);
		Toolkit kit = Toolkit.getDefaultToolkit();
		return kit.getImage(url);
	}

	protected static byte[] getImageBytes(String imageName) {
		// Size of the buffer used for each read; larger images are read in several parts.
		int BUFFER_SIZE = 6000;
		// The name is always prefixed with a slash, so it is resolved from the classpath root.
		imageName = "/" + imageName;

		int count = 0;
		BufferedInputStream imgStream = new BufferedInputStream(UIUtils.class.getResourceAsStream(imageName));
		if (imgStream != null) {
			byte[] buf = new byte[BUFFER_SIZE];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// Reads until the end of the stream, so only the bytes actually read are returned.
				int n;
				// A 15000-byte image is read in passes of up to 6000 bytes, for example 6000, 6000
				// and 3000.
				while ((n = imgStream.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
				}
			} catch (IOException ieo) {
				LOG.error("Chyba pri citani suboru " + imageName, ieo);
			}
			try {
				imgStream.close();
			} catch (IOException ieo) {
			}

			// A resource that yields no bytes gives null rather than an empty array.
			if (count <= 0) {
				return null;
			}

			return out.toByteArray();
		}
		return null;
	}

	public static Image getImage(String imgName) {

		byte[] image = getImageBytes(imgName);
		return Toolkit.getDefaultToolkit().createImage(image);

	}

	public static ImageIcon getImageIcon(String imgName) {

		byte[] image = getImageBytes(imgName);
		return new ImageIcon(Toolkit.getDefaultToolkit().createImage(image));

	}

	public static void setDefaultBounds(final Window window, final JDialog dialog) {
		// Places the dialog 30 pixels right of and below the owner's origin, at the minimum size.
		int x = (window.getX() + 30);
		int y = (window.getY() + 30);
		dialog.setBounds(x, y, MIN_WIDTH, MIN_HEIGHT );
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event) {
				// Clamps each dimension separately, so resizing to 300 by 600 leaves the dialog at
				// 450 by 600.
				dialog.setSize(Math.max(MIN_WIDTH, dialog.getWidth()), Math.max(MIN_HEIGHT, dialog.getHeight()));
			}
		});
	}

	public static String selectedString(ItemSelectable is) {
		Object selected[] = is.getSelectedObjects();
		// Returns the text "null" when nothing is selected; the first selected item must be a
		// String.
		return ((selected.length == 0) ? "null" : (String) selected[0]);
	}

}
