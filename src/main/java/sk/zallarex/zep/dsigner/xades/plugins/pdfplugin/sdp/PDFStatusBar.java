/*
 * Label panel that the PDF view calls back on page changes, showing the current page and the page
 * count.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp;

import com.pdftron.pdf.CurrentPageProc;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 *
 *  Indikator aktualnej stranky.
 *
 *
 */
class PDFStatusBar extends JPanel implements CurrentPageProc {

    JLabel lab = new JLabel("");

    public PDFStatusBar() {

        setLayout(new BorderLayout());
        add(lab, BorderLayout.CENTER);
    }

    public void reportCurrentPage(int current_page, int num_pages, Object data) {

        // Both placeholders in the localized template are replaced, e.g. page 3 of 10 puts "3" and
        // "10" in their places; the data argument is ignored.
        lab.setText(Lang.getText("pdf.stranaZ").replace("%CURRENT_PAGE", Integer.toString(current_page)).replace("%NUM_PAGES", Integer.toString(num_pages)));

    }
}
