/*
 * Builds and runs the signing window: it picks a frame or a dialog, fits its size to the screen,
 * and lays out a toolbar, a warning text, one tab per plugin visualizer and a button row. The tabs
 * are added only after the window opens, then the license check and the settings run. Each
 * visualizer reports "SigningAllowed" changes back here, and updateGUIState enables signing only
 * while every tab allows it. Signing validates the optional signing time, loads the keystore and
 * opens a modal certificate dialog. OK and Storno both stop the time timer, dispose the window and
 * queue the caller's onClose callback, setting error code 0 or 1.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.objects.PluginInfo;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.IPlugin;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.LicenseAgreementManager;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;
import sk.zallarex.zep.dsigner.xades.utils.keystore.KeyStoreManager;

/**
 * Listens to its own visualizers for property changes and implements DSignerWindow, so other code
 * reaches the window, tabs and signing time through the getters below.
 */
public class DSignerWindowManager implements PropertyChangeListener, DSignerWindow {
	private static final long serialVersionUID = -2563671621193947358L;
	protected final DSigner dSigner;

	private Window window;
	protected JButton button;
	protected JButton podpisatButton;
	protected JButton okButton;
	protected JLabel docStateLabel;
	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected JPanel buttonPanel;
	protected ImageIcon icon;
	protected JToolBar toolBar;

	protected ToolbarAction parPodpisuAction;
	protected ToolbarAction dokumentAction;
	protected ToolbarAction zrusitAction;
	protected ToolbarAction helpAction;
	protected ToolbarAction nastaveniaAction;

	protected JCheckBox cbUseSystemTime;
	protected JTextField txtSigningTime;

	protected static final String TOOLBAR_AKCIA_PAR_PODPISU = "parametre podpisu";
	protected static final String TOOLBAR_AKCIA_PODP_DOKUMENT = "podpisany dokument";
	protected static final String TOOLBAR_AKCIA_ZRUSIT_PODPIS = "zrusit podpis";
	protected static final String TOOLBAR_AKCIA_NASTAVENIA = "nastavenia";
	protected static final String TOOLBAR_AKCIA_O_APLIKACII = "pomoc";

	protected PodpisDialog podpisDialog;
	protected ParametrePodpisuDialog parametrePodpisuDialog;
	protected SignatureDialog signatureDialog;

	/**
	 * Set to true when the signing-time controls are built and to false on Storno; it is static,
	 * so every instance shares the one value.
	 */
	public static volatile boolean showSystemTime = true;
	/**
	 * Milliseconds between signing-time refreshes; it is cast to int for the Swing Timer and only
	 * affects timers created after a change.
	 */
	public static long TIME_UPDATE_INTERVAL = 300;
	/**
	 * Stays null unless the signing-time controls are shown, which is why both close paths
	 * null-check it before stopping.
	 */
	Timer timer = null;
	TimeUpdaterActionListener timeUpdateActionListener;

	/**
	 * Reused for each grid row in addComponentsToPane; every row gets a fresh instance so settings
	 * from one row don't leak into the next.
	 */
	GridBagConstraints c;

	final Logger LOG = LoggerFactory.getLogger(DSignerWindowManager.class);

	public DSignerWindowManager(Window parent, final DSigner dSigner, final List<Object[]> activePlugins) {
		this.dSigner = dSigner;
		// Applet mode gets a frame; otherwise a dialog whose second argument is true only when no
		// close callback is set.
		if (DSignerUtils.isApplet()) {
			window = new DSignerFrame();
		} else {
			window = new DSignerDialog(parent, this.dSigner.callback == null);
		}

		// Initialize the singletons for this window
		SettingsLogic.getInstance(window, dSigner);
		KeyStoreLogic.getInstance(window, dSigner);

		// Shrinks the requested size to the usable screen area minus the window insets, e.g. 1280
		// wide with 8+8 insets gives 1264, so a requested 1400 becomes 1264; with null bounds the
		// stored size is kept.
		Rectangle rect = WindowLocator.getScreenBounds(window);
		if (rect != null) {
			rect.width = rect.width - (window.getInsets().left + window.getInsets().right);
			rect.height = rect.height - (window.getInsets().top + window.getInsets().bottom);
			int width = Math.min(dSigner.getDialogWidth(), rect.width);
			int height = Math.min(dSigner.getDialogHeight(), rect.height);
			dSigner.setWindowSize(width, height);
		}
		// Reads the size back from dSigner, so it sees any value clamped just above.
		window.setSize(dSigner.getDialogWidth(), dSigner.getDialogHeight());
		// Must run before the window opens, because windowOpened and updateGUIState use
		// podpisatButton, icon and the actions created here.
		addComponentsToPane(window instanceof DSignerFrame ? ((DSignerFrame) window).getContentPane() : ((DSignerDialog) window).getContentPane());
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window with its close control is handled exactly like Storno: the
				// signature is reset and error code 1 is set.
				buttonStornoAction();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Runs once after dispose; removing the tabs drops the visualizers so they no
				// longer send SigningAllowed events to this instance.
				window.removeWindowListener(this);
				tabbedPane.removeAll();
			}

			@Override
			public void windowOpened(WindowEvent event) {
				// Keeps signing off while no tabs exist; updateGUIState(false) decides again once
				// the plugins are loaded.
				podpisatButton.setEnabled(false);
				// Deferred so the window is already shown when the slower plugin loading and
				// license check start.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Bring the frame to the front for a moment
						if (window instanceof JFrame) {
							try {
								// Raises the frame for 500 ms with a single-shot timer; any
								// failure to change the always-on-top state is ignored.
								window.setAlwaysOnTop(true);
								Timer timer = new Timer(500, new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent e) {
										try {
											window.setAlwaysOnTop(false);
										} catch (Throwable e1) {
										}
									}
								});
								timer.setRepeats(false);
								timer.start();

							} catch (Throwable e) {
								// OK to fail
							}
						}
						window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						// Each entry must hold the description String at index 0 and the IPlugin
						// at index 1, otherwise the casts throw.
						for (Object[] entry : activePlugins) {
							appendVisualizer((String) entry[0], (IPlugin) entry[1]);
						}
						// Sets the unsigned look and enables the sign button only if every tab
						// allows signing.
						updateGUIState(false);
						// A refused license ends the session through the cancel path; the return
						// skips the settings step and the cursor reset, since the window is
						// already disposed.
						if (!LicenseAgreementManager.isLicenseAccepted(window, dSigner)) {
							buttonStornoAction();
							return;
						}
						SettingsLogic.getInstance(window, dSigner).show(false);
						window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						tabbedPane.requestFocusInWindow();
					}
				});
			}
		});
	}

	/**
	 * Always adds a tab: a plugin that throws or returns null gets an ErrorVisualizer instead, and
	 * the throwable is kept only when one was caught.
	 */
	private void appendVisualizer(String objectDescription, IPlugin plugin) {
		AbstractVisualizer visualizer = null;
		try {
			visualizer = plugin.getVisualizer(window);
		} catch (Throwable t) {
			LOG.error("Chyba pri ziskavani visualizera", t);
			visualizer = new ErrorVisualizer(Lang.getText("chybaZobrazenieVizualizacie"), t);
		}
		if (visualizer == null) {
			visualizer = new ErrorVisualizer(Lang.getText("chybaZobrazenieVizualizacie"));
		}

		// Registers this manager so a change in the visualizer's signing permission re-runs
		// updateGUIState.
		visualizer.addPropertyChangeListener("SigningAllowed", this);
		// Tab titles keep 27 characters plus "...", e.g. a 40-character description shows as 30
		// characters, while the tooltip keeps the full text.
		String description = objectDescription.length() > 27 ? objectDescription.substring(0, 27) + "..." : objectDescription;
		tabbedPane.addTab(description, null, visualizer, objectDescription);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "SigningAllowed" events are handled; the signed flag comes from dSigner, not from
		// the event value.
		if (evt.getPropertyName() == "SigningAllowed") {
			updateGUIState(dSigner.isStateSignSuccCreated());
		}
	}

	/**
	 * ANDs the flag of every tab and selects the first tab that refuses, e.g. with tabs 0 allowed
	 * and 1 and 2 refused it selects 1 and returns false; it assumes every tab is an
	 * AbstractVisualizer.
	 */
	public boolean isSigningAllowed() {
		boolean allowed = true;
		for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
			AbstractVisualizer v = (AbstractVisualizer) tabbedPane.getComponentAt(i);
			if (v != null) {
				if (allowed && !v.isSigningAllowed())
					tabbedPane.setSelectedIndex(i);
				allowed &= v.isSigningAllowed();
			}
		}

		return allowed;
	}

	/**
	 * Switches the label, actions and buttons between the two states: signed enables OK, the
	 * document and cancel-signature actions and disables signing; unsigned does the reverse, with
	 * signing also gated by isSigningAllowed.
	 */
	public void updateGUIState(boolean signed) {
		if (signed) {
			// Changes the image inside the shared ImageIcon that docStateLabel already shows, so
			// the label needs no new icon.
			icon.setImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/info_sig.gif"));
			docStateLabel.setText(Lang.getText("dokumentPodpisany") + " ");
			docStateLabel.setToolTipText(Lang.getText("dokumentUspesnePodpisany"));
			docStateLabel.setBackground(new Color(220, 255, 220));
			docStateLabel.setForeground(new Color(0, 128, 0));
			dokumentAction.setEnabled(true);
			zrusitAction.setEnabled(true);
			podpisatButton.setEnabled(false);
			okButton.setEnabled(true);
		} else {
			icon.setImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/info.gif"));
			docStateLabel.setText(Lang.getText("dokumentNepodpisany") + " ");
			docStateLabel.setToolTipText(Lang.getText("dokumentEsteNepodpisany"));
			docStateLabel.setBackground(new Color(255, 220, 220));
			docStateLabel.setForeground(new Color(128, 0, 0));
			dokumentAction.setEnabled(false);
			zrusitAction.setEnabled(false);
			podpisatButton.setEnabled(isSigningAllowed());

			okButton.setEnabled(false);
		}
		// Opaque is needed for the background colour to be painted behind the text.
		docStateLabel.setOpaque(true);
		window.repaint();
	}

	/**
	 * Starts in the same unsigned look that updateGUIState(false) sets, so the first state change
	 * shows no jump.
	 */
	protected void createDocStateLabel() {
		icon = UIUtils.getImageIcon("sk/zallarex/zep/dsigner/xades/img/info.gif");
		docStateLabel = new JLabel(Lang.getText("dokumentNepodpisany") + " ", icon, SwingConstants.LEFT);
		docStateLabel.setToolTipText(Lang.getText("dokumentEsteNepodpisany"));
		docStateLabel.setOpaque(true);
		docStateLabel.setBackground(new Color(255, 220, 220));
		docStateLabel.setForeground(new Color(128, 0, 0));
		docStateLabel.setFocusable(true);
		docStateLabel.setFont(docStateLabel.getFont().deriveFont(Font.BOLD));
	}

	/**
	 * Trailing FlowLayout puts the three buttons on the right; OK stays disabled until a signature
	 * exists.
	 */
	protected void createButtonPanel() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.TRAILING);
		buttonPanel = new JPanel(flowLayout);
		podpisatButton = new JButton(Lang.getText("podpisat"));
		podpisatButton.setToolTipText(Lang.getText("vytvoritPodpis"));
		podpisatButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonPodpisatAction();
			}
		});
		buttonPanel.add(podpisatButton);
		okButton = new JButton("OK");
		okButton.setToolTipText(Lang.getText("ukoncitAppSPotvrdenimPodpisu"));
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonOKAction();
			}
		});
		buttonPanel.add(okButton);
		button = new JButton("Storno");
		button.setToolTipText(Lang.getText("ukoncitAppBezVytvoreniaPodpisu"));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				buttonStornoAction();
			}
		});
		buttonPanel.add(button);
	}

	/**
	 * Creates the toolbar actions, whose names are also the keys ToolbarAction dispatches on, then
	 * adds the state label and the optional signing-time controls.
	 */
	protected void createToolBar() {
		parPodpisuAction = new ToolbarAction(TOOLBAR_AKCIA_PAR_PODPISU, UIUtils.getImageIcon("sk/zallarex/zep/dsigner/xades/img/parpodp.gif"),
				Lang.getText("zobrazitParametrePodpisu"), 'S');

		dokumentAction = new ToolbarAction(TOOLBAR_AKCIA_PODP_DOKUMENT, UIUtils.getImageIcon("sk/zallarex/zep/dsigner/xades/img/dokument.gif"),
				Lang.getText("zobrazitPodpisaneXml"), 'R');

		zrusitAction = new ToolbarAction(TOOLBAR_AKCIA_ZRUSIT_PODPIS, UIUtils.getImageIcon("sk/zallarex/zep/dsigner/xades/img/zrusit.gif"),
				Lang.getText("zrusitVytvorenyPodpis"), 'M');

		helpAction = new ToolbarAction(TOOLBAR_AKCIA_O_APLIKACII, UIUtils.getImageIcon("sk/zallarex/zep/dsigner/xades/img/help.gif"), Lang.getText("pomoc"),
				'F');

		nastaveniaAction = new ToolbarAction(TOOLBAR_AKCIA_NASTAVENIA, UIUtils.getImageIcon("sk/zallarex/zep/dsigner/xades/img/preferences-system.png"),
				Lang.getText("nastavenia"), 'N');

		toolBar = new JToolBar("Formatting");

		createDocStateLabel();
		toolBar.add(docStateLabel);

		toolBar.addSeparator();
		toolBar.add(parPodpisuAction);
		toolBar.add(dokumentAction);
		toolBar.add(zrusitAction);

		// Without this flag cbUseSystemTime, txtSigningTime and timer stay null, so getSigningTime
		// returns null and validateForm skips the time check.
		if (dSigner.isSigningTimeDisplayGui()) {
			cbUseSystemTime = new JCheckBox();
			cbUseSystemTime.setSelected(true);
			cbUseSystemTime.setToolTipText(Lang.getText("pouzitSystemovyDatumACas"));
			cbUseSystemTime.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The field is editable only while the system-time checkbox is
							// cleared.
							txtSigningTime.setEditable(!cbUseSystemTime.isSelected());
						}
					});
				}
			});
			txtSigningTime = new JTextField();
			txtSigningTime.setMaximumSize(new Dimension(200, 25));
			txtSigningTime.setMinimumSize(new Dimension(150, 25));
			txtSigningTime.setText(DSignerUtils.getSystemTimeFormatted());
			// Starts read-only because the checkbox starts selected.
			txtSigningTime.setEditable(!cbUseSystemTime.isSelected());
			txtSigningTime.setToolTipText(Lang.getText("datumACasPodpisu"));

			toolBar.addSeparator();
			toolBar.add(cbUseSystemTime);
			toolBar.add(txtSigningTime);

			showSystemTime = true;
			// With the default interval the field is refreshed about every 300 ms, but only while
			// the checkbox is selected, so a time typed by the user is not overwritten.
			timeUpdateActionListener = new TimeUpdaterActionListener(txtSigningTime);
			timer = new Timer((int) TIME_UPDATE_INTERVAL, timeUpdateActionListener);
			timer.start();

		}
		toolBar.addSeparator();
		toolBar.add(nastaveniaAction);
		toolBar.addSeparator();
		toolBar.add(helpAction);
		toolBar.setPreferredSize(new Dimension(500, 25));
		// Disabled until a signature exists; updateGUIState enables them again after signing.
		dokumentAction.setEnabled(false);
		zrusitAction.setEnabled(false);

		toolBar.setBorderPainted(false);
		toolBar.setFloatable(false);
		toolBar.setOpaque(false);
		docStateLabel.requestFocus();
	}

	/**
	 * Uses one GridBag column with rows 0 to 4; only the tab row has weighty 1, so it alone takes
	 * extra height when the window grows.
	 */
	public void addComponentsToPane(Container pane) {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		// Must come before row 0 is added, since it creates toolBar and the docStateLabel that
		// updateGUIState relies on.
		createToolBar();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(0, 7, 0, 7);
		contentPanel.add(toolBar, c);

		JTextArea warningLabel = new JTextArea();
		warningLabel.setLineWrap(true);
		warningLabel.setWrapStyleWord(true);
		warningLabel.setEditable(false);
		warningLabel.setCursor(null);
		warningLabel.setOpaque(false);
		warningLabel.setFocusable(true);
		warningLabel.setText(Lang.getText("podpisUpozornenie"));
		// Keeps the wrapped warning text shown from its start.
		warningLabel.setCaretPosition(0);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(10, 7, 0, 7);
		contentPanel.add(warningLabel, c);

		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 7, 0, 7);
		contentPanel.add(separator, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 0, 7);
		contentPanel.add(tabbedPane, c);

		createButtonPanel();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.PAGE_END;
		c.insets = new Insets(0, 0, 0, 2);
		contentPanel.add(buttonPanel, c);

		pane.add(contentPanel);
	}

	/**
	 * Routes each toolbar click to the matching handler by the action's NAME value; any exception
	 * is logged and not shown to the user.
	 */
	class ToolbarAction extends AbstractAction {
		private static final long serialVersionUID = -6893933436900712960L;

		public ToolbarAction(String text, Icon icon, String description, char accelerator) {
			super(text, icon);
			// Combines the letter with the platform's menu shortcut modifier, e.g. 'S' with Ctrl
			// on most desktops.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			putValue(SHORT_DESCRIPTION, description);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				String akcia = (String) getValue(Action.NAME);

				if (akcia == TOOLBAR_AKCIA_PAR_PODPISU)
					zobrazitParametrePodpisu();

				if (akcia == TOOLBAR_AKCIA_PODP_DOKUMENT)
					zobrazitPodpis();

				if (akcia == TOOLBAR_AKCIA_ZRUSIT_PODPIS)
					zrusitPodpis();

				if (akcia == TOOLBAR_AKCIA_O_APLIKACII)
					zobrazitAboutDialog();

				if (akcia == TOOLBAR_AKCIA_NASTAVENIA)
					zobrazitNastaveniaDialog();
			} catch (Exception ex) {
				LOG.error("Chyba pri vykonavani akcie", ex);
			}
		}

	}

	/**
	 * Does nothing if the signing time fails to parse or if the keystore load returns false; the
	 * wait cursor is reset in finally on every path.
	 */
	protected void buttonPodpisatAction() {
		if (!validateForm())
			return;

		try {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Load certificate first
			if (KeyStoreManager.load(window, dSigner)) {
				ArrayList<CertificateInfo> certificates = KeyStoreManager.getAvailableCertificates();
				dSigner.setAvailableCerts(certificates);

				signatureDialog = new SignatureDialog(window, Lang.getText("vyberCertifikatu"), dSigner);
				signatureDialog.setModal(true);
				// Blocks here until the user closes the modal certificate dialog.
				signatureDialog.setVisible(true); // Halt until user closes form
			}
		} catch (Throwable t) {
			// Any throwable from loading or from the dialog is logged and shown to the user.
			LOG.error("Chyba pri citani certifikatov", t);
			DSignerUtils.showError(window, Lang.getText("chybaCitaniaCertifikatov"), t);
		} finally {
			window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	protected void zobrazitParametrePodpisu() {
		String parametrePodpisu = dSigner.getParametrePodpisu();
		parametrePodpisuDialog = new ParametrePodpisuDialog(window, parametrePodpisu);
		parametrePodpisuDialog.show();
	}

	/**
	 * Baseline signatures are shown as Base64 ASiC plus the raw container bytes; other signatures
	 * show the enveloped XML with no bytes.
	 */
	protected void zobrazitPodpis() {
		String signature;
		byte[] asic;
		if (dSigner.isBaseline()) {
			signature = dSigner.getSignatureWithASiCEnvelopeBase64();
			asic = dSigner.getSignatureWithASiCEnvelope();
		} else {
			signature = dSigner.getSignedXmlWithEnvelope();
			asic = null;
		}
		podpisDialog = new PodpisDialog(window, signature, dSigner.isBaseline(), asic);
		podpisDialog.show();
	}

	/**
	 * Drops the created signature and returns the window to the unsigned state, with signing gated
	 * by the tabs again.
	 */
	protected void zrusitPodpis() {
		dSigner.reset(false);
		updateGUIState(false);
	}

	protected void zobrazitAboutDialog() throws Exception {
		String dSignerVersion = DSigner.getProductVersion();
		ArrayList<PluginInfo> installedPluginsInfo = dSigner.installedPluginsInfo;
		WindowLocator locator = new WindowLocator(window);
		// The locator supplies the owner window and positions the dialog relative to this window
		// before it is shown.
		AboutDialog aboutDialog = new AboutDialog(locator.getOwner(), dSignerVersion, installedPluginsInfo);
		locator.setWindowLocation(aboutDialog);
		aboutDialog.setVisible(true);
		aboutDialog.dispose();
	}

	protected void zobrazitNastaveniaDialog() throws Exception {
		SettingsLogic.getInstance(window, dSigner).show(true);
	}

	/**
	 * Error code 0 marks a confirmed signature; the callback is queued on the event thread so it
	 * runs after the window is disposed.
	 */
	protected void buttonOKAction() {
		dSigner.setErrorCode(0);
		if (timer != null)
			timer.stop();
		window.setVisible(false);
		window.dispose();
		if (dSigner.callback != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dSigner.callback.onClose();
				}
			});
		}
	}

	/**
	 * Resets any signature before setting error code 1, so the caller never sees a signature after
	 * a cancel.
	 */
	protected void buttonStornoAction() {
		dSigner.reset(false);
		dSigner.setErrorCode(1);
		showSystemTime = false;
		if (timer != null)
			timer.stop();
		window.setVisible(false);
		window.dispose();
		if (dSigner.callback != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dSigner.callback.onClose();
				}
			});
		}
	}

	public SignatureDialog getSignatureDialog() {
		return signatureDialog;
	}

	/**
	 * A Swing Timer already fires on the event thread; the update is queued behind any pending
	 * events, and the checkbox is checked again when it runs.
	 */
	class TimeUpdaterActionListener implements ActionListener {
		JTextField fieldToUpdate;

		public TimeUpdaterActionListener(JTextField fieldToUpdate) {
			this.fieldToUpdate = fieldToUpdate;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (cbUseSystemTime.isSelected())
						fieldToUpdate.setText(DSignerUtils.getSystemTimeFormatted());
				}
			});
		}
	}

	public JCheckBox getCbUseSystemTime() {
		return cbUseSystemTime;
	}

	public JTextField getTxtSigningTime() {
		return txtSigningTime;
	}

	/**
	 * Ignores temporary focus loss such as switching to another window; an unparseable time only
	 * shows an error and does not hold the focus.
	 */
	class SigningTimeFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {

		}

		public void focusLost(FocusEvent e) {
			if (e.isTemporary())
				return;

			JTextField source = (JTextField) e.getSource();
			String time = source.getText();
			Calendar signigTime = DSignerUtils.parseSigningTime(time);
			if (signigTime == null) {
				DSignerUtils.showError(window, Lang.getText("chybaTvaruCasPodpisu"), null);
			}
		}
	}

	/**
	 * @return TRUE ak je validacia OK
	 */
	public boolean validateForm() {
		// Checks the field text even while system time is selected; a null parse result shows an
		// error and stops signing.
		if (dSigner.isSigningTimeDisplayGui()) {
			String time = txtSigningTime.getText();
			Calendar signigTime = DSignerUtils.parseSigningTime(time);
			if (signigTime == null) {
				DSignerUtils.showError(window, Lang.getText("chybaTvaruCasPodpisu"), null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Poskytnúť TabbedPane.
	 * 
	 * @return TabbedPane
	 */
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	@Override
	public Window getWindow() {
		return window;
	}

	/*
	 * @see
	 * sk.zallarex.zep.dsigner.xades.sic.DSignerWindow#getSigningTime()
	 */
	@Override
	public String getSigningTime() {
		// Vlastný čas podpisu sa vráti len ak nie je zapnutý systémový čas
		if (getCbUseSystemTime() != null && !getCbUseSystemTime().isSelected()) {
			return getTxtSigningTime().getText();
		} else {
			// Null when the time controls are absent or system time is selected, leaving the
			// signer to use its own time.
			return null;
		}
	}

}
