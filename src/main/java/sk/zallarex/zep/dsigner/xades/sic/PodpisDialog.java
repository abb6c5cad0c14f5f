/*
 * Shows a finished signature in a modal window and lets the user save it or close the window. The
 * constructor stores the signature text, the baseline flag and the container bytes first, then
 * builds the content pane, whose text viewer is filled from the stored text. A check box turns
 * line wrapping in that viewer on and off. The save button picks what to write from the baseline
 * flag, and the close button hides and disposes the dialog.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

public class PodpisDialog extends JDialog {

	protected JButton button;
	protected JPanel buttonPanel;
	protected JLabel objectDescrLabel;
	protected DtcTextViewer textArea;
	protected JCheckBox checkBox;
	/**
	 * Bytes written out when baseline is true; otherwise the signature text is saved instead.
	 */
	protected byte[] asic;
	/**
	 * Constraints object reused for each cell by createButtonPanel; addComponentsToPane declares a
	 * local of the same name and does not touch this one.
	 */
	GridBagConstraints c;
	String signature = "";
	boolean baseline;
	
	public PodpisDialog(final Window parent, final String signature, boolean baseline, byte[] asic) {
		super(parent);

		// These assignments must run before addComponentsToPane, because createJTextArea copies
		// signature into the viewer while the pane is built.
		this.signature = signature;
		this.baseline = baseline;
		this.asic = asic;
		
		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setTitle(Lang.getText("podpisanyDokument"));
		setLocation(parent.getX() + 10, parent.getY() + 10);
		setSize(650, 500);
		setModal(true);
		setLocationRelativeTo(parent);

		addComponentsToPane(getContentPane());
	}

	protected void addComponentsToPane(final Container pane) {
		final JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		createJTextArea();

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		// Row 0 takes all spare width and height, so the text viewer grows with the dialog while
		// the button row below, with weighty 0, keeps its preferred height.
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7,7,3,7);
		contentPanel.add(textArea, c);

		createButtonPanel();

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		c.anchor = GridBagConstraints.LAST_LINE_START;
		contentPanel.add(buttonPanel, c);

		pane.add(contentPanel);
	}

	@Override
	public void show() {
		super.show();
	}

	protected void createButtonPanel() {
		buttonPanel = new JPanel(new GridBagLayout());
		this.checkBox = new JCheckBox(Lang.getText("zalomitText"));
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				checkBoxZalomitTextAction();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 1;
		// The check box takes all spare width in the button row, which pushes the two buttons with
		// weight 0 to the trailing edge.
		c.weightx = 1.0d;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(4, 4, 4, 4);
		buttonPanel.add(this.checkBox, c);


		button = new JButton(Lang.getText("ulozit"));
		button.setToolTipText(Lang.getText("ulozitPodpisanyDokumentSubor"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				ulozitButtonAction();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.insets = new Insets(4, 4, 4, 4);
		buttonPanel.add(button, c);

		// The button field is reassigned here, so after construction it refers to the close
		// button, not the save button.
		button = new JButton(Lang.getText("zavriet"));
		button.setToolTipText(Lang.getText("zavrietOkno"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				zavrietButtonAction();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0.0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.insets = new Insets(4, 4, 4, 4);
		buttonPanel.add(button, c);
	}

	protected void ulozitButtonAction() {
		DtcFileChooser.runInThread(new Runnable() {
			
			@Override
			public void run() {
				final DtcFileChooser chooser = new DtcFileChooser();
				
				// Baseline signatures are saved as the asic bytes with an .asice filter; others
				// are saved as the signature string with no filter.
				if (baseline) {
					chooser.saveToFile(PodpisDialog.this, Lang.getText("ulozitPodpis"), asic, new FileNameExtensionFilter(Lang.getText("asicKontajner") + " (*.asice)", "asice"));
				} else {
					chooser.saveToFile(PodpisDialog.this, Lang.getText("ulozitPodpis"), signature, null);
				}
			}
		});
		
	}

	protected void zavrietButtonAction() {
		// Hiding first lets a caller blocked in the modal setVisible(true) resume, and dispose
		// then releases the window's native resources.
		setVisible(false);
		dispose();
	}

	protected void createJTextArea() {
		this.textArea = new DtcTextViewer();

		textArea.setOpaque(true);
		textArea.setText(signature);
	}
	
	private void checkBoxZalomitTextAction() {
		if(this.checkBox.isSelected())
			textArea.setLineWrap(true);
		else
			textArea.setLineWrap(false);
	}

}
