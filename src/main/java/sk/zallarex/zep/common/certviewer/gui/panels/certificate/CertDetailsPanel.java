/*
 * Shows a certificate's properties as a filterable list above a read-only text pane. The
 * constructor takes the property list from the CertificateInfo and builds a three-row
 * GridBagLayout: a localized combo box, a CertPropertyPanel built from the list, and a scrolled
 * infoTextPane that the same CertPropertyPanel also receives. Choosing a combo entry sends the
 * selected string to showComboAction. That method filters the stored list by category code and
 * swaps a fresh CertPropertyPanel into the middle row. This class only reads the stored list; each
 * filter builds a new list.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.certificate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.CertProperty;
import sk.zallarex.zep.common.certviewer.objects.CertPropertyLabel;
import sk.zallarex.zep.common.certviewer.objects.CertificateInfo;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

public class CertDetailsPanel extends JPanel{
	protected JScrollPane scrollPropertyPanel;
	protected JScrollPane scrollInfoTextArea;
	/**
	 * Created at field initialization, before the constructor body runs, so it already exists when
	 * createContent hands it to CertPropertyPanel; every replacement panel gets this same pane.
	 */
	protected JTextPane infoTextPane = new JTextPane();
	protected JPanel showPanel;
	protected JButton button;
	protected JLabel label;
	protected JTable propertyTable;
	protected JPanel propertyPanel;
	protected GridBagLayout gbl = new GridBagLayout();
	
	/**
	 * The full, unfiltered list; each combo selection filters from it again, so one filter never
	 * narrows the next.
	 */
	protected ArrayList<CertProperty> certProperties = new ArrayList<CertProperty>();
    
	private final Lang lang;

	public CertDetailsPanel(Lang lang, CertificateInfo certificate){
		this.lang = lang;
		this.certProperties = certificate.getCertProperties();
		createContent();
	}

	public JPanel createPropertyPanel(ArrayList<CertProperty> certProps){
		return new CertPropertyPanel(lang, certProps, infoTextPane);
	}
	
	/**
	 * Adds the table header to the north slot by hand, because a JTable shows its header on its
	 * own only inside a JScrollPane, and this panel has none.
	 */
	public JPanel createPropertyPanel(JTable propertyTable){
		JPanel propertyPanel = new JPanel();
		propertyPanel.setLayout(new BorderLayout());
		propertyPanel.add(propertyTable.getTableHeader(), BorderLayout.NORTH);
		propertyPanel.add(propertyTable, BorderLayout.CENTER);
		
		return propertyPanel;
	}
	
	public void createContent(){
		setLayout(gbl);

        showPanel = new JPanel();
        showPanel.setLayout(new BoxLayout(showPanel, BoxLayout.X_AXIS));
        
        label = new JLabel(lang.getText("certviewer.zobrazit") + ":" + "  ");
        showPanel.add(label);
        
        JComboBox showCombo = new JComboBox();
        // Each entry's text is the only thing showComboAction sees, and it matches that text
        // against these same lang keys, so the keys here and there must agree.
        showCombo.addItem(lang.getText("certviewer.vsetky")); //all
        showCombo.addItem(lang.getText("certviewer.verzia1")); //version1
        showCombo.addItem(lang.getText("certviewer.rozsirene")); // extensions
        showCombo.addItem(lang.getText("certviewer.kriticke")); // critical extensions
        showCombo.addItem(lang.getText("certviewer.vlastnosti")); //properties
        showPanel.add(showCombo);
            	
    	showCombo.addActionListener(
   			new ActionListener()
   			{
   				public void actionPerformed(ActionEvent actionEvent)
   				{
   					// The event source is the combo itself, which implements ItemSelectable; the
   					// string CertViewerUtils.selectedString returns is what showComboAction
   					// compares against the lang texts.
   					ItemSelectable selectable = (ItemSelectable)actionEvent.getSource();
   					showComboAction(CertViewerUtils.selectedString(selectable));
   				}
   			}
    	);
    	
        
        // Row 0: the selector sits at the top-left; weightx 1.0 spans the width, and having no
        // weighty keeps the row from growing taller.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.ipadx = 40;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(12, 7, 9, 7);
        add(showPanel, c);
        
        propertyPanel = createPropertyPanel(certProperties);
        
        // Row 1 takes 0.6 of spare height and row 2 takes 0.4, so 100 extra pixels make the
        // property panel 60 taller and the text pane 40 taller.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.6;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(5, 7, 7, 7);
        add(propertyPanel, c);
        
        
		infoTextPane.setBackground(Color.white);
		infoTextPane.setEditable(false);		

		scrollInfoTextArea = new JScrollPane(infoTextPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.4;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(7, 7, 13, 7);
        add(scrollInfoTextArea, c);
        
        scrollInfoTextArea.setPreferredSize(new Dimension(300,300));
	}

    /**
     * Each if compares the value with one localized label, so a value matching none leaves the
     * list empty and row 1 shows an empty property panel. "All" keeps everything not tagged OTH,
     * and each other entry keeps one category. If two labels translated to the same text, both
     * filters would run and a property in both categories would be added twice.
     */
    protected void showComboAction(String value){
		CertPropertyLabel cpl = new CertPropertyLabel(lang);
		
		ArrayList<CertProperty> certDetailsToShow = new ArrayList<CertProperty>();
		if(value.equals(lang.getText("certviewer.vsetky"))){ // all
			for (int i = 0; i < certProperties.size(); i++) {
				CertProperty certProperty = certProperties.get(i);
				if (!certProperty.isInCategory("OTH")) {    // if not _OTHER
					certDetailsToShow.add(certProperty);
				}
			}
		}
		if(value.equals(lang.getText("certviewer.verzia1"))){ // version 1
			for (int i = 0; i < certProperties.size(); i++) {
				CertProperty certProperty = certProperties.get(i);
				if (certProperty.isInCategory("V1F")) {
					certDetailsToShow.add(certProperty);
				}
			}
		}
		if(value.equals(lang.getText("certviewer.rozsirene"))){ // extensions
			for (int i = 0; i < certProperties.size(); i++) {
				CertProperty certProperty = certProperties.get(i);
				if (certProperty.isInCategory("EXT")) {    // is extension
					certDetailsToShow.add(certProperty);
				}
			}	
		}
		
		if(value.equals(lang.getText("certviewer.kriticke"))){ // critical extensions
			for (int i = 0; i < certProperties.size(); i++) {
				CertProperty certProperty = certProperties.get(i);
				if (certProperty.isInCategory("CREXT")) {    // is critical extension
					certDetailsToShow.add(certProperty);
				}
			}	
		}
		
		if(value.equals(lang.getText("certviewer.vlastnosti"))){ // properties
			for (int i = 0; i < certProperties.size(); i++) {
				CertProperty certProperty = certProperties.get(i);
				if (certProperty.isInCategory("PROP")) {    
					certDetailsToShow.add(certProperty);
				}
			}
				
			
		}

		// The old panel is removed before the new one is added to the same cell, so row 1 never
		// holds two components.
		propertyPanel.invalidate();
		remove(propertyPanel);
		propertyPanel = createPropertyPanel(certDetailsToShow);
		 
        // Unlike createContent, this uses weighty 1.0 and a top inset of 0 instead of 0.6 and 5.
        // After the first selection the property row therefore gets 1.0 / 1.4, about 71%, of spare
        // height against the text pane's 0.4.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        add(propertyPanel, c);
        
        // Forces layout to run now, so the swapped panel appears at once rather than on the next
        // resize.
        propertyPanel.revalidate();
        validate();		
	}  
	
	public void copyToFileButtonAction(){
		
	}
	
	public ArrayList<CertProperty> getCertProperties() {
		return certProperties;
	}
		
}
