/*
 * Extends the Swing file chooser with a save flow that appends the active filter's extension and
 * asks before overwriting. It also adds helpers that show a save dialog and write text as UTF-8,
 * or raw bytes, to the chosen file. Both saveToFile methods set the title, filter and default
 * name, then call showSaveDialog, and rely on approveSelection to settle the final file name
 * before writing. The open and save dialogs replace the default accept-all filter with one whose
 * label comes from Lang's locale. runInThread is a static helper that reapplies the caller's look
 * and feel on the event dispatch thread.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import com.jtattoo.plaf.fast.FastLookAndFeel;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.metal.MetalTheme;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.FileUtils;

/**
 * vlastny file chooser
 */
public class DtcFileChooser extends JFileChooser {
	private final Logger LOG = LoggerFactory.getLogger(DtcFileChooser.class);
	private static final long serialVersionUID = 7364825891327149837L;

	/**
	 * spusti runable z noveho threadu v event dispatch threade, s nastavenim look &amp; feel
	 * a dekoracii okien z volajuceho threadu
	 *
	 * @param runable
	 */
	public static void runInThread(Runnable runable) {

		// The look and feel, theme and decoration flags are read on the calling thread so they can
		// be reapplied on the event dispatch thread before the runnable executes. Changes made
		// through UIManager there are global.
		final LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		final MetalTheme theme = FastLookAndFeel.getCurrentTheme();
		final boolean dialogDecorated = JDialog.isDefaultLookAndFeelDecorated();
		final boolean frameDecorated = JFrame.isDefaultLookAndFeelDecorated();

		new Thread() {

			public void run() {
				// The extra thread only posts to the event queue, so runInThread returns at once.
				// The runnable then runs later on the event dispatch thread, even if the look and
				// feel could not be set.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						try {

							if (theme != null) {
								FastLookAndFeel.setCurrentTheme(theme);
							}

							UIManager.setLookAndFeel(lookAndFeel);

							JFrame.setDefaultLookAndFeelDecorated(frameDecorated);
							JDialog.setDefaultLookAndFeelDecorated(dialogDecorated);

						} catch (UnsupportedLookAndFeelException t) {
							// ignorovane, runable sa spusti aj tak
						}

						runable.run();
					}

				});
			}
		}.start();
	}

	@Override
	public void approveSelection() {
		// Only save dialogs get the extension and overwrite handling. Other dialog types approve
		// the selection unchanged.
		if (getDialogType() != JFileChooser.SAVE_DIALOG) {
			super.approveSelection();
			return;
		}

		File newFile = getSelectedFile();

		// When the name's extension differs from the filter's first extension, ignoring case, that
		// extension is appended. With filter pdf, zmluva becomes zmluva.pdf, while zmluva.PDF is
		// kept as is. Other filter types leave the name as typed.
		if (getFileFilter() instanceof FileNameExtensionFilter) {
			String ext = ((FileNameExtensionFilter) getFileFilter()).getExtensions()[0];
			if (!ext.equalsIgnoreCase(FileUtils.getExtension(newFile))) {
				newFile = new File(newFile.getAbsolutePath() + "." + ext);
			}
		}

		if (newFile.exists()) {
			int result = JOptionPane.showConfirmDialog(
					new WindowLocator(this).getComponent(),
					Lang.getText("suborUzExistuje").replace("%FILE", newFile.getAbsolutePath()) + "\n"
							+ Lang.getText("chcetePrepisat"),
					Lang.getText("existujuciSubor"),
					JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes approves the adjusted file. No and closing the prompt return without approving,
			// so the chooser stays open for another name. Cancel closes the whole chooser.
			switch (result) {
				case JOptionPane.YES_OPTION:
					setSelectedFile(newFile);
					super.approveSelection();
					return;
				case JOptionPane.NO_OPTION:
					return;
				case JOptionPane.CLOSED_OPTION:
					return;
				case JOptionPane.CANCEL_OPTION:
					cancelSelection();
					return;
			}
		} else {
			// Storing the adjusted file before approving makes getSelectedFile return the name
			// with the extension added.
			setSelectedFile(newFile);
			super.approveSelection();
		}
	}

	/**
	 * The filters are added to any already registered ones, and the first in the array becomes
	 * active. For an empty array, null is passed to setFileFilter.
	 */
	public void setExtensionFilter(FileNameExtensionFilter[] extensions) {

		FileFilter first = null;

		for (FileNameExtensionFilter ext : extensions) {
			addChoosableFileFilter(ext);
			if (first == null) {
				first = ext;
			}
		}

		setFileFilter(first);
	}

	@Override
	public int showOpenDialog(Component parent) throws HeadlessException {
		// The swap only happens when the default accept-all filter was present and could be
		// removed.
		if (removeChoosableFileFilter(getAcceptAllFileFilter())) {
			addChoosableFileFilter(new AcceptAllFileFilter());
		}

		// An empty file clears the name left over from an earlier dialog.
		setSelectedFile(new File(""));

		return super.showOpenDialog(new WindowLocator(parent).getComponent());
	}

	@Override
	public int showSaveDialog(Component parent) throws HeadlessException {
		if (removeChoosableFileFilter(getAcceptAllFileFilter())) {
			addChoosableFileFilter(new AcceptAllFileFilter());
		}

		return super.showSaveDialog(parent);
	}

	public void saveToFile(Component component, String dialogTitle, String text, FileNameExtensionFilter fileType) {
		PrintWriter out = null;

		try {
			if (dialogTitle != null) {
				setDialogTitle(dialogTitle);
			}

			if (fileType != null) {
				setExtensionFilter(new FileNameExtensionFilter[]{fileType});
			}

			// Each save starts with the localized default name, replacing whatever was selected
			// before.
			setSelectedFile(new File(Lang.getText("novySubor")));
			int returnVal = showSaveDialog(component);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = getSelectedFile();

				// PrintWriter does not throw on write errors, so checkError is tested and a
				// failure is turned into an IOException carrying the file path.
				out = new PrintWriter(file, "utf-8");
				out.write(text);
				if (out.checkError()) {
					throw new IOException(file.getAbsolutePath());
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and shown to the user instead of being thrown to the caller.
			// Cancelling the dialog writes nothing.
			LOG.error("Chyba pri zapise udajov do suboru", ex);
			DSignerUtils.showError(new WindowLocator(component).getComponent(), Lang.getText("chybaZapisUdajovSubor"), ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void saveToFile(Component component, String dialogTitle, byte[] content, FileNameExtensionFilter fileType) {
		FileOutputStream out = null;

		try {
			if (dialogTitle != null) {
				setDialogTitle(dialogTitle);
			}

			if (fileType != null) {
				setExtensionFilter(new FileNameExtensionFilter[]{fileType});
			}

			setSelectedFile(new File(Lang.getText("novySubor")));
			int returnVal = showSaveDialog(component);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = getSelectedFile();

				// The bytes are written unchanged, with no encoding. The stream's own IOException
				// goes to the shared error handling.
				out = new FileOutputStream(file);
				out.write(content);
			}
		} catch (Exception ex) {
			LOG.error("Chyba pri zapise udajov do suboru", ex);
			DSignerUtils.showError(new WindowLocator(component).getComponent(), Lang.getText("chybaZapisUdajovSubor"), ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Accepts every file. Its description is looked up in UIManager for Lang's locale.
	 */
	protected static class AcceptAllFileFilter extends FileFilter {

		public AcceptAllFileFilter() {
		}

		@Override
		public boolean accept(File f) {
			return true;
		}

		@Override
		public String getDescription() {
			return UIManager.getString("FileChooser.acceptAllFileFilterText", Lang.getLocale());
		}
	}

	protected static class RegExpFileFilter extends FileFilter {

		private String description;
		private Pattern pat;

		public RegExpFileFilter(String description, String regex) {
			this.description = description;
			pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		}

		@Override
		public boolean accept(File f) {
			// Directories always pass so the user can still navigate into them.
			if (f.isDirectory()) {
				return true;
			}

			String name = f.getName();
			if (name == null) {
				return false;
			}

			// matches requires the whole name to fit the pattern, ignoring case. For example,
			// .*\.xml accepts A.XML but not a.xml.bak.
			return pat.matcher(name).matches();

		}

		@Override
		public String getDescription() {
			return description;
		}

	}

}
