/*
 * Shows text in a read-only text area split into pages, with a paging bar that is visible only
 * when there is more than one page. setText hands a String or UTF-8 bytes to a PageReader, which
 * streams the input, turns line ends into \n and force-wraps very long lines in large inputs. It
 * cuts a page at the first line end after more than MAX_PAGE_SIZE characters. setTextImpl counts
 * the pages once by skipping through the whole input, then showPage seeks the shared reader to the
 * requested page and reads it. Both run the work in a SwingWorker but wait for its result, so the
 * calling thread blocks until it is done.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.text.NumberFormatter;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * textovy viewer so strankovanim
 */
public class DtcTextViewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int MIN_PAGE_SIZE = 500 * 1024; // from 500 kb we break by LINE_LENGTH
	private static final int MAX_PAGE_SIZE = 1024 * 1024; // from 1024kb we break by MAX_PAGE_SIZE
	/**
	 * The limit is counted in code points, so a surrogate pair adds one. It only applies to inputs
	 * longer than MIN_PAGE_SIZE.
	 */
	private static final int MAX_LINE_LENGTH = 10 * 100; // number of codepoint chars

	private final JLabel lblWrappedWarning;
	private final JTextArea ta;

	private final JPanel pnlPaging;
	private final JFormattedTextField txtPageNumber;
	private final JLabel lblPageCount;

	/**
	 * Written by the counting worker and read when clamping page numbers, by the last-page button
	 * and as the formatter's maximum.
	 */
	private int pageCount = 0;
	private int loadedPageNum = -1;

	private PageReader reader;

	/**
	 * Constructor
	 */
	public DtcTextViewer() {

		setLayout(new BorderLayout());

		lblWrappedWarning = new JLabel(Lang.getText("DtcTextViewer.vynuteneZalomenie"));
		lblWrappedWarning.setVisible(false);

		add(lblWrappedWarning, BorderLayout.NORTH);

		JScrollPane pnlScroll = new JScrollPane();
		ta = new JTextArea();
		ta.setWrapStyleWord(true);
		ta.setEditable(false);
		pnlScroll.setViewportView(ta);
		add(pnlScroll, BorderLayout.CENTER);

		pnlPaging = new JPanel();
		pnlPaging.setVisible(false);
		pnlPaging.setLayout(new FlowLayout(FlowLayout.LEFT));

		pnlPaging.add(new JLabel(Lang.getText("DtcTextViewer.strana")));

		JButton btnFirst = new JButton("|<");
		btnFirst.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				showPage(1);
			}
		});
		pnlPaging.add(btnFirst);

		JButton btnPrev = new JButton("<");
		btnPrev.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				showPage(getPageNumFromCtlr() - 1);
			}
		});
		pnlPaging.add(btnPrev);

		// A US format without grouping keeps numbers like 1200 free of separators, so
		// Integer.parseInt can read them back. Invalid edits are rejected, and the maximum is
		// later narrowed to the page count.
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		format.setGroupingUsed(false);
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setValueClass(Integer.class);
		formatter.setMinimum(1);
		formatter.setMaximum(Integer.MAX_VALUE);
		formatter.setAllowsInvalid(false);

		formatter.setCommitsOnValidEdit(true);

		txtPageNumber = new JFormattedTextField(formatter);
		txtPageNumber.setColumns(2);

		txtPageNumber.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {

				// Leaving the field, or pressing Enter in it, loads the typed page.
				showPage(getPageNumFromCtlr());
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		txtPageNumber.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

				if (e.getKeyChar() == '\n') {
					showPage(getPageNumFromCtlr());
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		pnlPaging.add(txtPageNumber);

		lblPageCount = new JLabel();
		pnlPaging.add(lblPageCount);

		JButton btnNext = new JButton(">");
		pnlPaging.add(btnNext);
		btnNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				showPage(getPageNumFromCtlr() + 1);
			}
		});

		JButton btnLast = new JButton(">|");
		pnlPaging.add(btnLast);
		btnLast.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				showPage(pageCount);
			}
		});

		pnlPaging.add(Box.createHorizontalGlue());

		add(pnlPaging, BorderLayout.SOUTH);

		pnlPaging.revalidate();

		// Loading empty input here creates the reader and sets pageCount to 1 before any paging
		// control can be used.
		setText(new byte[0]);

	}

	/**
	 * Returns the page number typed in the field, or 1 when the text is empty or not a whole
	 * number.
	 */
	private int getPageNumFromCtlr() {
		try {
			return Integer.parseInt(txtPageNumber.getText());
		} catch (Exception ex) {
			return 1;
		}
	}

	/**
	 * set wrap mode on/off
	 *
	 * @param wrap
	 */
	public void setLineWrap(boolean wrap) {

		ta.setLineWrap(wrap);
	}

	/**
	 * is wrap mode on/off
	 */
	public boolean getLineWrap() {
		return ta.getLineWrap();
	}

	private void showPage(int pageNum) {

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ta.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		txtPageNumber.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Out-of-range requests are clamped, so Next on page 3 of 3 asks for page 4 and page 3 is
		// loaded instead.
		if (pageNum < 1) {
			pageNum = 1;
		}
		if (pageNum > pageCount) {
			pageNum = pageCount;
		}

		if (pageNum == loadedPageNum) {
			return;
		}

		txtPageNumber.setText(Integer.toString(pageNum));

		try {
			final int pageNumF = pageNum;
			SwingWorker<String, Void> w = new SwingWorker<String, Void>() {

				@Override
				protected String doInBackground() throws Exception {

					// The reader uses zero-based page indexes, while the field numbers pages from
					// 1.
					reader.seekPage(pageNumF - 1);
					return reader.readNextPage();
				}
			};

			w.execute();
			// get waits for the worker, so the page text is set on the calling thread. Any read
			// failure is rethrown unchecked.
			String s = w.get();
			ta.setText(s);
			ta.setCaretPosition(0);

			setCursor(Cursor.getDefaultCursor());
			ta.setCursor(Cursor.getDefaultCursor());
			txtPageNumber.setCursor(Cursor.getDefaultCursor());

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Set Text
	 */
	public void setText(String text) {
		setTextImpl(text);
	}

	/**
	 * Set Text UTF-8
	 */
	public void setText(byte[] utf8) {
		setTextImpl(utf8);
	}

	private void setTextImpl(final Object input) {

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ta.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		txtPageNumber.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		SwingWorker<Void, Void> w = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				// Counting starts at 1 because the last page ends at end of input, where
				// skipNextPage returns false; each page break before that adds one. Empty input
				// gives a single empty page.
				pageCount = 1;

				reader = new PageReader(input);
				while (reader.skipNextPage()) {
					pageCount++;
				}

				return null;
			}
		};

		try {

			w.execute();
			w.get();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		// The maximum is updated after counting so the field cannot accept a page past the end.
		lblPageCount.setText(Lang.getText("DtcTextViewer.z") + " " + Integer.toString(pageCount));
		((NumberFormatter) txtPageNumber.getFormatter()).setMaximum(pageCount);

		// Forgetting the loaded page makes showPage read page 1 of the new text. Counting left the
		// reader at the end, so that seek resets it.
		loadedPageNum = -1;

		showPage(1);

		// Whether wrapping happened is only known after counting has read the whole input.
		lblWrappedWarning.setVisible(reader.isWrapped());

		pnlPaging.setVisible(pageCount > 1);

		setCursor(Cursor.getDefaultCursor());
		ta.setCursor(Cursor.getDefaultCursor());
		txtPageNumber.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Streams the input one page at a time and keeps its position between calls. Going back needs
	 * a reset, while a forward seek skips only the pages in between.
	 */
	private static class PageReader {

		private final Object input;

		private int pagePos; // index strany, ktora sa bude citat ako dalsia

		private int savedChar = -1; // odlozeny precitany char; utilita pre read
										// proceduru

		private int lineLength = 0; // dlzka aktualneho riadku;
										// utilita pre read proceduru
		private boolean wrapped = false;

		private int maxLineLength;

		private Reader r = null;

		public PageReader(Object input0) throws IOException {
			this.input = input0;
			reset();
		}

		/**
		 * @return true ak boli prilis dlhe riadky nasilne zalomene
		 */
		public boolean isWrapped() {

			return wrapped;
		}

		/**
		 * Returns the next character with \r\n and a lone \r both turned into \n. The character
		 * read after a lone \r is kept in savedChar for the next call.
		 */
		private int read() throws IOException {
			int c;
			if (savedChar < 0) {
				c = r.read();
			} else {
				c = savedChar;
				savedChar = -1;
			}

			if (c == '\r') {
				int cc = r.read();
				if (cc == '\n') {
					lineLength = 0;
					return '\n';
				} else {
					savedChar = cc;
					lineLength = 0;
					return '\n';
				}
			} else if (c == '\n') {
				lineLength = 0;
				return '\n';
			} else {
				// At the limit, \n is returned in place of the character, which is saved for the
				// next call; with a limit of 1000, the 1001st code point starts a new line. A low
				// surrogate is let through so a pair is never split.
				if (lineLength >= maxLineLength) {
					if (!Character.isLowSurrogate((char)c)){
						// surrogate pair sa nesmie rozdelit zalomenim
						lineLength = 0;
						wrapped = true;
						savedChar = c;
						return '\n';
					}
				}
				
				if (!Character.isLowSurrogate((char)c)){
					// low surrogate (druha cast surrogate pair) sa nepocita ako samostatny znak
					lineLength++;
				}
				
				return c;
			}
		}

		/**
		 * Opens a new reader over the same input and picks the line limit. More than 512000 chars
		 * (for a String) or bytes (for byte input) wraps at 1000 code points; smaller input is not
		 * wrapped.
		 */
		void reset() throws IOException {
			try {
				if (input instanceof String) {
					r = new StringReader((String) input);
					if (((String) input).length() > MIN_PAGE_SIZE) {
						maxLineLength = MAX_LINE_LENGTH;
					} else {
						maxLineLength = Integer.MAX_VALUE;
					}
				} else if (input instanceof byte[]) {
					// bajty sa citaju ako utf-8
					r = new InputStreamReader(new ByteArrayInputStream((byte[]) input), "utf-8");
					if (((byte[]) input).length > MIN_PAGE_SIZE) {
						maxLineLength = MAX_LINE_LENGTH;
					} else {
						maxLineLength = Integer.MAX_VALUE;
					}
				} else {
					throw new RuntimeException("Nepodporovany vstup");
				}

				pagePos = 0;
				lineLength = 0;
			} catch (UnsupportedEncodingException t) {
				throw new RuntimeException(t);
			}
		}

		/**
		 * @return true ak nastavenie na pageIndex je mozne
		 */
		public boolean seekPage(int pageIndex) throws IOException {

			// Going back restarts from the beginning. The result is false when the input ends
			// before pageIndex is reached.
			if (pageIndex < pagePos) {
				reset();
			}

			for (int i = pagePos; i < pageIndex; i++) {
				if (!skipNextPage()) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Precita nasledujucu stranu.
		 *
		 * @return obsah strany; na konci vstupu zvysok textu (moze byt prazdny), nikdy null
		 */
		public String readNextPage() throws IOException {

			return readNextPage(true);

		}

		/**
		 * Preskoci nasledujucu stranu.
		 *
		 * @return false ak sa pri preskakovani dosiahol koniec vstupu
		 * @throws IOException
		 */
		public boolean skipNextPage() throws IOException {
			if (readNextPage(false) != null) {
				return true;
			} else {
				return false;
			}

		}

		/**
		 * chars counts the UTF-16 units taken for the page. A page ends either at end of input,
		 * returning the rest (or null when skipping), or at the first \n read once more than
		 * 1048576 units have been taken. That \n stays on the page, and skipping returns an empty
		 * string rather than null so the caller knows a break was found; pagePos advances in both
		 * cases.
		 */
		private String readNextPage(boolean read) throws IOException {

			int chars = 0;
			StringBuilder sb = new StringBuilder();

			for (;;) {
				int c = read();

				if (c < 0) {
					pagePos++;

					return read ? sb.toString() : null;
				}

				if (chars > MAX_PAGE_SIZE && c == '\n') {
					// od max page size budeme rezat len na novom riadku
					pagePos++;

					if (read) {
						sb.append((char) c);
						return sb.toString();
					} else {
						return "";
					}
				}

				if (read) {
					sb.append((char) c);
				}
				chars++;
			}
		}
	}
}
