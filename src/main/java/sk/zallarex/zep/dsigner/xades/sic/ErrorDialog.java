/*
 * Shows a modal error dialog: an error icon and the user-facing message on top, a row with a
 * Details toggle and a Close button, and a hidden detail pane underneath. The constructor builds a
 * three-row grid (message, buttons, details) and sizes the window with the details collapsed.
 * Pressing the toggle calls actionPerformed, which shows or hides the detail pane. It then swaps
 * the vertical weights of rows 0 and 2 and re-packs, so whichever part is visible takes the extra
 * height. The detail text is built by getDetail only on the first expand, then kept for later
 * toggles.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;

@SuppressWarnings("serial")
public class ErrorDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JPanel contentPane;
	private JScrollPane scrollDetail;
	private JTextArea txtDetailMessage;
	private JToggleButton btnDetails;
	private JButton btnClose;
	/**
	 * UIManager returns null when the look and feel has no such icon; JLabel then just shows no
	 * image.
	 */
	private Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");
	
	// detail
	private String techMessage;
	private Throwable exc;
	private JScrollPane scrollTxtMessage;
	private JPanel pnlDetail;
	private GridBagLayout mainLayout;

	/**
	 * Only message is shown at once; techMessage and exc are stored so the detail text can be
	 * built later, when the user first asks for it.
	 */
	public ErrorDialog(Window owner, String message, String techMessage, Throwable exc) {
		super(owner);
		setTitle(Lang.getText("chyba"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so setVisible(true) in showDialog blocks the caller until the dialog is closed.
		setModal(true);
		
		this.techMessage = techMessage;
		this.exc = exc;

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(contentPane);

		// Column 0 holds the icon and column 1 everything else; column 1 has weight 1, so it takes
		// all extra width. The rowWeights array is kept through mainLayout and changed in place
		// later, because GridBagLayout reads these public arrays again on each layout pass.
		mainLayout = new GridBagLayout();
		mainLayout.columnWidths = new int[] { 0, 300 };
		mainLayout.rowHeights = new int[] { 80, 0, 0 };
		mainLayout.columnWeights = new double[] { 0.0, 1.0 };
		mainLayout.rowWeights = new double[] { 1.0, Double.MIN_VALUE, 1.0 };
		contentPane.setLayout(mainLayout);
		
		JLabel errorLabel = new JLabel(errorIcon);
		GridBagConstraints gbc_errorLabel = new GridBagConstraints();
		gbc_errorLabel.anchor = GridBagConstraints.NORTH;
		gbc_errorLabel.insets = new Insets(5, 15, 15, 15);
		gbc_errorLabel.gridx = 0;
		gbc_errorLabel.gridy = 0;
		contentPane.add(errorLabel, gbc_errorLabel);
		
		JPanel errorPanel = new JPanel();
		// This preferred size sets the starting width of the message area, 500 px, about the same
		// as the detail pane's 500 px cap.
		errorPanel.setPreferredSize(new Dimension(500, 50));
		errorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		GridBagConstraints c;
		c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 5, 0);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 0;
		contentPane.add(errorPanel, c);
		GridBagLayout gbl_errorPanel = new GridBagLayout();
		gbl_errorPanel.columnWidths = new int[]{106, 0};
		gbl_errorPanel.rowHeights = new int[]{32, 0};
		gbl_errorPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_errorPanel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		errorPanel.setLayout(gbl_errorPanel);
		
		// The message sits in a borderless scroll pane, so very long text scrolls inside the
		// 500x50 area instead of stretching the dialog.
		scrollTxtMessage = new JScrollPane();
		scrollTxtMessage.setBorder(null);
		GridBagConstraints gbc_scrollTxtMessage = new GridBagConstraints();
		gbc_scrollTxtMessage.fill = GridBagConstraints.BOTH;
		gbc_scrollTxtMessage.gridx = 0;
		gbc_scrollTxtMessage.gridy = 0;
		errorPanel.add(scrollTxtMessage, gbc_scrollTxtMessage);

		JTextArea txtMessage = new JTextArea(message);
		// The text area is disabled so it can't be edited, but it is given label colours so it
		// reads like a label that can still wrap words.
		txtMessage.setDisabledTextColor(UIManager.getColor("Label.foreground"));
		txtMessage.setEnabled(false);
		txtMessage.setBorder(null);
		txtMessage.setBackground(UIManager.getColor("Label.background"));
		scrollTxtMessage.setViewportView(txtMessage);
		txtMessage.setWrapStyleWord(true);
		txtMessage.setLineWrap(true);

		JPanel buttonPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		// Column 0 has weight 1 and stays empty, so it soaks up the spare width and pushes the two
		// buttons in columns 1 and 2 to the right edge.
		layout.columnWidths = new int[3];
        layout.rowHeights = new int[1];
        layout.columnWeights = new double[] { 1.0, Double.MIN_VALUE, Double.MIN_VALUE };
        layout.rowWeights = new double[] { 1.0 };
		buttonPanel.setLayout(layout);
		GridBagConstraints c1;
		c1 = new GridBagConstraints();
		c1.insets = new Insets(0, 0, 5, 0);
        c1.fill = GridBagConstraints.BOTH;
		c1.gridx = 1;
		c1.gridy = 1;
		contentPane.add(buttonPanel, c1);

		
		btnDetails = new JToggleButton("<< " + Lang.getText("detail"));
		btnDetails.addActionListener(this);
		GridBagConstraints c2;
		c2 = new GridBagConstraints();
		c2.insets = new Insets(0, 0, 5, 5);
        c2.fill = GridBagConstraints.BOTH;
		c2.gridx = 1;
		c2.gridy = 0;
		buttonPanel.add(btnDetails, c2);

		btnClose = new JButton(Lang.getText("zavriet"));
		btnClose.addActionListener(this);
		GridBagConstraints c3;
		c3 = new GridBagConstraints();
		c3.insets = new Insets(0, 5, 5, 0);
		c3.fill = GridBagConstraints.BOTH;
		c3.gridx = 2;
		c3.gridy = 0;
		buttonPanel.add(btnClose, c3);
		
		// The preferred size is capped at the maximum size, so pack() never grows the dialog to
		// fit a whole stack trace. For example, a natural 900x1200 becomes 500x200, and the inner
		// scroll pane adds scrollbars.
		pnlDetail = new JPanel() {
			@Override
			public Dimension getPreferredSize() {
				double mw = getMaximumSize().getWidth();
				double mh = getMaximumSize().getHeight();

				double pw = super.getPreferredSize().getWidth();
				double ph = super.getPreferredSize().getHeight();
								
				return new Dimension((int) Math.min(mw, pw), (int) Math.min(mh, ph));
			}
		};
		pnlDetail.setMaximumSize(new Dimension(500, 200));
		GridBagConstraints gbc_pnlDetail = new GridBagConstraints();
		gbc_pnlDetail.fill = GridBagConstraints.BOTH;
		gbc_pnlDetail.gridx = 1;
		gbc_pnlDetail.gridy = 2;
		contentPane.add(pnlDetail, gbc_pnlDetail);
		GridBagLayout gbl_pnlDetail = new GridBagLayout();
		gbl_pnlDetail.columnWidths = new int[2];
		gbl_pnlDetail.rowHeights = new int[2];
		gbl_pnlDetail.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_pnlDetail.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		pnlDetail.setLayout(gbl_pnlDetail);
		
		txtDetailMessage = new JTextArea();
		txtDetailMessage.setAlignmentY(0.0f);
		txtDetailMessage.setAlignmentX(0.0f);
		txtDetailMessage.setEditable(false);

		scrollDetail = new JScrollPane(txtDetailMessage, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints gbc_scrollDetail = new GridBagConstraints();
		gbc_scrollDetail.fill = GridBagConstraints.BOTH;
		gbc_scrollDetail.gridx = 0;
		gbc_scrollDetail.gridy = 0;
		pnlDetail.add(scrollDetail, gbc_scrollDetail);
		scrollDetail.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Detail", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		// Hidden at first; GridBagLayout gives invisible components no space, so row 2 collapses.
		pnlDetail.setVisible(false);
		scrollDetail.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		setResizable(true);
		// Collapsed-state weights: extra height goes to the message row. These must match the
		// collapse branch in actionPerformed.
		mainLayout.rowWeights[0] = 1.0;
		mainLayout.rowWeights[2] = 0.0;
		
		// After packing, the packed size becomes the minimum, so the user can enlarge the dialog
		// but not shrink it below its content.
		pack();
		setMinimumSize(getSize());
	}
	
	public void showDialog() {
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnDetails) {
			if(btnDetails.isSelected()) {
				pnlDetail.setVisible(true);
				// The text is filled only once; later expands reuse it. Setting the caret to 0
				// scrolls the view to the first line instead of the end of the text.
				if(txtDetailMessage.getText().isEmpty()) {
					txtDetailMessage.setText(getDetail(techMessage, exc));
					txtDetailMessage.setCaretPosition(0);
				}
				mainLayout.rowWeights[0] = 0.0;
				mainLayout.rowWeights[2] = 1.0;
				pack();
				setMinimumSize(getSize());
			} else {
				pnlDetail.setVisible(false);
				// The minimum is reset before pack(), because the window won't go below its
				// minimum size; otherwise the larger expanded minimum would stop the dialog from
				// shrinking back.
				setMinimumSize(new Dimension(0, 0));
				mainLayout.rowWeights[0] = 1.0;
				mainLayout.rowWeights[2] = 0.0;
				pack();
				setMinimumSize(getSize());
			}
		} else if(e.getSource() == btnClose) {
			// Hiding and then disposing ends the modal wait, so showDialog returns to its caller.
			setVisible(false);
			dispose();
		}
	}
	
	
	/**
	 * Joins the technical message, the stack trace and the system information, skipping the empty
	 * ones and putting a blank line between parts. For example, techMessage "X", exc null and
	 * system text "Y" give "X\n\nY". The result is empty only when all three are absent.
	 */
	private String getDetail(String techMessage, Throwable exc) {
		String msg = "";
		if(!DSignerUtils.isBlank(techMessage)) {
			msg += techMessage;
		}
		
		if(exc != null) {
			// printStackTrace writes into a StringWriter, which captures the full trace, including
			// causes, as one string.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// do stringu
			exc.printStackTrace(pw);
			pw.flush();
			sw.flush();
			if(!msg.isEmpty()) {
				msg += "\n\n";
			}
			msg += sw.toString();
		}
		
		String sysInf = OSUtils.getSystemInformation().getFormattedText();
		if(!sysInf.isEmpty()) {
			if(!msg.isEmpty()) {
				msg += "\n\n";
			}
			msg += sysInf;
		}
		
		return msg;
	}
}
