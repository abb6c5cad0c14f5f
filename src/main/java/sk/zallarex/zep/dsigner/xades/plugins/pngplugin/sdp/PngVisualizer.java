/*
 * Shows a PNG taken from a data object as a scrollable, zoomable picture inside a signing
 * visualizer, with a row of zoom buttons above it. The constructor builds the whole UI at once:
 * createContent decodes the bytes into an ImagePanel wrapped in a scroll pane, then adds the
 * button panel. Buttons and the mouse wheel both change the shared currentZoom and pass it to
 * ImagePanel.reScale, which swaps the drawing transform and the preferred size so the scroll pane
 * follows. When there are no image bytes or they fail to decode, no image area is shown and the
 * zoom actions do nothing.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.IPngDataObject;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

public class PngVisualizer extends AbstractVisualizer implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static final String ACTION_ZOOM_IN = "action_zoom_in";

	private static final String ACTION_ZOOM_OUT = "action_zoom_out";

	private static final String ACTION_ZOOM_DEFAULT = "action_zoom_default";

	/**
	 * Each button press or wheel notch changes the scale factor by this amount, where 1.0 is the
	 * image's own pixel size.
	 */
	private static final double ZOOM_STEP = 0.1;

	private static final double MAX_ZOOM = 3.0;

	private static final double MIN_ZOOM = 0.2;

	JLabel label;

	JPanel panel;

	BufferedImage image;

	JScrollPane imageScrollPane;

	ImagePanel imagePanel;

	IPngDataObject pngDataObject;

	final Logger LOG = LoggerFactory.getLogger(PngVisualizer.class);

	/**
	 * Reused for each button in createButtonPanel; createContent declares its own local variable
	 * of the same name instead.
	 */
	GridBagConstraints c;

	/**
	 * Scale factor shared by the buttons and the wheel; reScale is always given this value, so
	 * both stay in step.
	 */
	double currentZoom = 1.0;

	/**
	 * pngDataObject is stored before createContent runs because createImagePanel reads the image
	 * bytes from it.
	 */
	public PngVisualizer(IPngDataObject pngDataObject) {
		this.pngDataObject = pngDataObject;
		createContent();
		setSigningAllowed(true);
	}

	class ImagePanel extends JPanel {

		private BufferedImage image;

		/**
		 * Starts as the identity, so the image paints at its own size until the first reScale.
		 */
		private AffineTransform at = new AffineTransform();

		/**
		 * Unscaled image size, kept so each reScale multiplies from the original and not from the
		 * previous zoom.
		 */
		private int initWidth;

		private int initHeight;

		public ImagePanel(BufferedImage image) {
			this.image = image;
			initWidth = image.getWidth();
			initHeight = image.getHeight();
			this.setPreferredSize(new Dimension(initWidth, initHeight));

			this.addMouseWheelListener(new MouseWheelListener() {

				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					// A negative rotation zooms in; zero or positive zooms out. The outer zoom
					// methods reach this panel through the imagePanel field, which is assigned
					// once this constructor returns.
					int notches = e.getWheelRotation();
					if (notches < 0) {
						zoomIn();
					} else {
						zoomOut();
					}

				}
			});
		}

		public void reScale(double scale) {
			// Replaces the transform rather than adding to it, so the scale is absolute. The new
			// size truncates: scale 1.5 on a 201-pixel width gives 301.
			at = AffineTransform.getScaleInstance(scale, scale);
			int width = (int) (scale * initWidth);
			int height = (int) (scale * initHeight);
			this.setPreferredSize(new Dimension(width, height));
			// revalidate lets the scroll pane resize its scrollbars to the new preferred size, and
			// repaint redraws with the new transform.
			this.revalidate();
			this.repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// g2 is the same object as g, so the transform also scales the drawImage call below;
			// super.paintComponent runs before it, so the background is cleared unscaled.
			Graphics2D g2 = (Graphics2D) g;
			g2.transform(at);
			if (image != null)
				g.drawImage(image, 0, 0, null);
		}
	}

	protected void createImagePanel() {

		byte[] bImage = pngDataObject.getImage();

		// Without bytes, neither imagePanel nor imageScrollPane is created; createContent and
		// actionPerformed check for that.
		if (bImage == null) {
			return;
		}

		try {
			// ImageIO.read returns null when no reader recognises the data; the ImagePanel
			// constructor then throws on getWidth, and the catch below logs it, leaving both
			// fields null.
			image = ImageIO.read(new ByteArrayInputStream(bImage));
			imagePanel = new ImagePanel(image);

			imageScrollPane = new JScrollPane(imagePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		} catch (Exception e) {
			LOG.error("Neocakavana chyba aplikacie", e);
		}
	}

	private JPanel createButtonPanel() {
		panel = new JPanel(new GridBagLayout());

		JButton zoomIn = new JButton(new ImageIcon(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/plugins/pngplugin/img/zoom_in.png")));
		zoomIn.setToolTipText(Lang.getText("png.zvacsit"));
		zoomIn.setActionCommand(ACTION_ZOOM_IN);
		zoomIn.addActionListener(this);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.01;
		c.insets = new Insets(0, 0, 0, 0);
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(zoomIn, c);

		JButton zoomOut = new JButton(new ImageIcon(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/plugins/pngplugin/img/zoom_out.png")));
		zoomOut.setToolTipText(Lang.getText("png.zmensit"));
		zoomOut.setActionCommand(ACTION_ZOOM_OUT);
		zoomOut.addActionListener(this);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.01;
		c.insets = new Insets(0, 4, 0, 4);
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(zoomOut, c);

		JButton zoomDefault = new JButton(new ImageIcon(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/plugins/pngplugin/img/zoom_default.png")));
		zoomDefault.setToolTipText(Lang.getText("png.zobrazitCeluStranu"));
		zoomDefault.setActionCommand(ACTION_ZOOM_DEFAULT);
		zoomDefault.addActionListener(this);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		// Only this last cell has a large weight, so any spare width goes to it and the buttons
		// stay packed on the left.
		c.weightx = 1.0;
		c.insets = new Insets(0, 0, 0, 0);
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(zoomDefault, c);

		return panel;
	}

	public void createContent() {

		setLayout(new GridBagLayout());

		// header:
		label = new JLabel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(7, 7, 7, 7);
		add(label, c);

		// main content:
		createImagePanel();

		c = new GridBagConstraints();
		c.gridx = 0;
		// Rows are 0 for the label, 1 for the buttons and 2 for the image, though they are added
		// in a different order. Only this row has weights, so it takes all extra space.
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 0, 7);
		if (imageScrollPane != null) {
			add(imageScrollPane, c);
		}

		panel = createButtonPanel();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 7, 0, 7);
		add(panel, c);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Covers the case where no image was decoded, since the zoom methods call imagePanel
		// directly.
		if (imagePanel == null) {
			return;
		}
		String cmd = e.getActionCommand();
		if (ACTION_ZOOM_IN.equals(cmd)) {
			zoomIn();
		} else if (ACTION_ZOOM_OUT.equals(cmd)) {
			zoomOut();
		} else if (ACTION_ZOOM_DEFAULT.equals(cmd)) {
			zoomDefault();
		}
	}

	private void zoomIn() {
		// Steps up only while currentZoom is at most MAX_ZOOM; otherwise the request is ignored
		// and nothing is repainted.
		if (currentZoom <= MAX_ZOOM) {
			currentZoom += ZOOM_STEP;
			imagePanel.reScale(currentZoom);
		}
	}

	private void zoomOut() {
		// Steps down only while currentZoom is at least MIN_ZOOM; otherwise the request is
		// ignored.
		if (currentZoom >= MIN_ZOOM) {
			currentZoom -= ZOOM_STEP;
			imagePanel.reScale(currentZoom);
		}
	}

	private void zoomDefault() {
		// Returns to the image's own pixel size regardless of the current level.
		currentZoom = 1.0;
		imagePanel.reScale(currentZoom);
	}
}
