/*
 * Shows XML bytes in a DtcTextViewer that fills the panel, with a line-wrap checkbox in a row
 * below it. The constructor stores the bytes and then calls createContent. createContent places
 * the viewer in row zero of a GridBagLayout and the checkbox panel in row one. On each click, the
 * checkbox's listener copies its selected state into the viewer's line wrapping.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.DtcTextViewer;

public class XMLDataPanel extends JPanel {

	private DtcTextViewer textArea = null;
	private JCheckBox checkBox = null;
	GridBagLayout gbl = new GridBagLayout();	
	GridBagConstraints c;
	byte[] xmlData;
	final Logger LOG = LoggerFactory.getLogger(XMLDataPanel.class);	
	
	public XMLDataPanel(byte[] xmlData) {
		super();
		this.xmlData = xmlData;
		createContent();
	}

    public void createContent() {
        setLayout(gbl);

        // vytvorenie oblasti na zobrazenie XML dokumentu
        try {
        	
        	textArea = new DtcTextViewer();
        	textArea.setText(xmlData);

        } catch (Exception e) {
            LOG.error("Neocakavana chyba aplikacie", e);
        }


        // panel textArea
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(7, 7, 0, 7);
        add(textArea, c);

        // panel tlacidla
        JPanel panel = createButtonPanel();
        c.gridx = 0;
        c.gridy = 1;
        // Zero weights and no fill keep the checkbox row at its preferred height, so the viewer
        // above it takes all extra vertical space.
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 0, 0, 0);
        add(panel, c);
    }

    /**
     * Vytvori panel tlacidla
     */
    private JPanel createButtonPanel() {

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.TRAILING);
        JPanel panel = new JPanel(flowLayout);

        checkBox = new JCheckBox(Lang.getText("xml.zalomitText"));
        checkBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkBoxZalomitTextAction();
            }
        });
        panel.add(checkBox);
        return panel;
    }

    /**
     * Runs after every checkbox action and sets wrapping to match the current selection, so
     * repeated clicks simply toggle it.
     */
    private void checkBoxZalomitTextAction() {

        if (checkBox.isSelected()) {
            textArea.setLineWrap(true);

        } else {
            textArea.setLineWrap(false);
        }
    }

}
