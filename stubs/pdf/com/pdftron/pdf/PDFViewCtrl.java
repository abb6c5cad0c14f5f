// Stands in for the commercial PDF SDK (not available): an on-screen PDF view whose pages are
// rendered by Apache PDFBox.
package com.pdftron.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.pdftron.common.PDFNetException;

/**
 * Shows the pages of a {@link PDFDoc}. Page view modes: 0 fits the page into the window, 1 fits its
 * width, {@link #setZoom(double)} sets a fixed zoom (1.0 = one pixel per point). Presentation modes:
 * 1 one page, 2 all pages one under another, 3 two pages side by side, 4 all pairs one under another.
 */
public class PDFViewCtrl extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int GAP = 8;
	private static final double MIN_ZOOM = 0.125, MAX_ZOOM = 4.0, MAX_PIXELS = 16e6;
	private static final int FIT_PAGE = 0, FIT_WIDTH = 1, FIXED_ZOOM = -1;
	private static final int SINGLE = 1, SINGLE_CONT = 2, FACING = 3, FACING_CONT = 4;

	private PDFDoc doc;
	private PDFRenderer renderer;
	private int pageCount;

	private int viewMode = FIT_WIDTH;
	private int presentation = SINGLE;
	private double zoom = 1.0;
	private int rotation;
	private int currentPage = 1;

	private CurrentPageProc pageProc;
	private Object pageProcData;
	private PDFViewScrollPane pane;

	private double cachedZoom;
	private int cachedRotation;

	/** Rendered pages at the current zoom and rotation, the most recently used kept. */
	private final Map<Integer, BufferedImage> cache = new LinkedHashMap<Integer, BufferedImage>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, BufferedImage> eldest) {
			return size() > 6;
		}
	};

	public PDFViewCtrl() {
		setBackground(Color.GRAY);
	}

	public void setDoc(PDFDoc doc) throws PDFNetException {
		PDDocument document = doc.getDocument();
		this.doc = doc;
		this.renderer = new PDFRenderer(document);
		this.pageCount = document.getNumberOfPages();
		this.currentPage = 1;
		relayout();
	}

	/** The view does not follow links, so there is nothing to switch. */
	public void setUrlExtraction(boolean enabled) {
	}

	/** The view has no interactive tools (it only scrolls), so there is nothing to switch. */
	public void setToolMode(int mode) {
	}

	public void setCurrentPageProc(CurrentPageProc proc, Object data) {
		this.pageProc = proc;
		this.pageProcData = data;
		report();
	}

	public PDFViewScrollPane getViewPane() {
		if (pane == null) {
			pane = new PDFViewScrollPane(this);
			pane.getViewport().addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					relayout();
				}
			});
			pane.getViewport().addChangeListener(e -> followScroll());
		}
		return pane;
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		viewMode = FIXED_ZOOM;
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		relayout();
	}

	public void setPageViewMode(int mode) {
		viewMode = mode == FIT_PAGE ? FIT_PAGE : FIT_WIDTH;
		relayout();
	}

	public void setPagePresentationMode(int mode) {
		presentation = mode >= SINGLE && mode <= FACING_CONT ? mode : SINGLE;
		relayout();
		showCurrent();
	}

	public void rotateClockwise() {
		rotation = (rotation + 90) % 360;
		relayout();
	}

	public void rotateCounterClockwise() {
		rotation = (rotation + 270) % 360;
		relayout();
	}

	public void gotoFirstPage() {
		gotoPage(1);
	}

	public void gotoPreviousPage() {
		gotoPage(currentPage - (facing() ? 2 : 1));
	}

	public void gotoNextPage() {
		gotoPage(currentPage + (facing() ? 2 : 1));
	}

	public void gotoLastPage() {
		gotoPage(pageCount);
	}

	/** Releases the document; the view shows nothing after this. */
	public void destroy() {
		cache.clear();
		renderer = null;
		pageCount = 0;
		if (doc != null) {
			doc.close();
			doc = null;
		}
		repaint();
	}

	private void gotoPage(int page) {
		if (pageCount == 0) {
			return;
		}
		currentPage = Math.max(1, Math.min(pageCount, page));
		if (facing()) {
			currentPage -= (currentPage - 1) % 2;
		}
		if (!continuous()) {
			relayout();
		}
		showCurrent();
		report();
	}

	private boolean facing() {
		return presentation == FACING || presentation == FACING_CONT;
	}

	private boolean continuous() {
		return presentation == SINGLE_CONT || presentation == FACING_CONT;
	}

	/** The rows shown, each a list of 0-based page indexes. */
	private List<int[]> rows() {
		List<int[]> rows = new ArrayList<int[]>();
		int step = facing() ? 2 : 1;
		int first = continuous() ? 0 : (currentPage - 1) - (currentPage - 1) % step;
		int last = continuous() ? pageCount : Math.min(pageCount, first + step);
		for (int i = first; i < last; i += step) {
			rows.add(i + 1 < last && step == 2 ? new int[] { i, i + 1 } : new int[] { i });
		}
		return rows;
	}

	/** Page size in points as shown, after its own and the view's rotation. */
	private Dimension pageSize(int index) {
		PDPage page = renderer == null ? null : docPage(index);
		if (page == null) {
			return new Dimension(0, 0);
		}
		int w = Math.round(page.getCropBox().getWidth()), h = Math.round(page.getCropBox().getHeight());
		return ((page.getRotation() + rotation) / 90) % 2 == 0 ? new Dimension(w, h) : new Dimension(h, w);
	}

	private PDPage docPage(int index) {
		try {
			return doc.getDocument().getPage(index);
		} catch (PDFNetException | RuntimeException e) {
			return null;
		}
	}

	private Dimension rowSize(int[] row, double scale) {
		int w = 0, h = 0;
		for (int index : row) {
			Dimension d = pageSize(index);
			w += (int) (d.width * scale);
			h = Math.max(h, (int) (d.height * scale));
		}
		return new Dimension(w + GAP * (row.length - 1), h);
	}

	/** Works out the zoom of the fit modes and the size of the whole view. */
	private void relayout() {
		List<int[]> rows = rows();
		if (renderer != null && !rows.isEmpty() && viewMode != FIXED_ZOOM && pane != null) {
			Dimension view = pane.getViewport().getExtentSize();
			if ((viewMode == FIT_WIDTH || continuous()) && !pane.getVerticalScrollBar().isShowing()) {
				// such a view is taller than the window: leave room for the scroll bar that follows
				view.width -= pane.getVerticalScrollBar().getPreferredSize().width;
			}
			int[] reference = rows.get(Math.min(rows.size() - 1, continuous() ? (currentPage - 1) / (facing() ? 2 : 1) : 0));
			Dimension unit = rowSize(reference, 1.0);
			if (view.width > 0 && view.height > 0 && unit.width > 0 && unit.height > 0) {
				double byWidth = (view.width - 2.0 * GAP - GAP * (reference.length - 1)) / (unit.width - GAP * (reference.length - 1));
				double byHeight = (view.height - 2.0 * GAP) / unit.height;
				zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, viewMode == FIT_PAGE ? Math.min(byWidth, byHeight) : byWidth));
			}
		}
		int width = 0, height = GAP;
		for (int[] row : rows) {
			Dimension d = rowSize(row, zoom);
			width = Math.max(width, d.width);
			height += d.height + GAP;
		}
		setPreferredSize(new Dimension(width + 2 * GAP, height));
		revalidate();
		repaint();
	}

	/** Scrolls the current page into view (all modes but one page or one pair). */
	private void showCurrent() {
		if (!continuous() || pane == null) {
			return;
		}
		int y = GAP;
		for (int[] row : rows()) {
			if (row[0] + 1 >= currentPage - (facing() ? 1 : 0)) {
				break;
			}
			y += rowSize(row, zoom).height + GAP;
		}
		JViewport viewport = pane.getViewport();
		viewport.setViewPosition(new java.awt.Point(viewport.getViewPosition().x,
				Math.max(0, Math.min(y - GAP, getPreferredSize().height - viewport.getExtentSize().height))));
	}

	/** In the scrolling modes the current page is the one at the top of the window. */
	private void followScroll() {
		if (!continuous() || pane == null || renderer == null) {
			return;
		}
		int top = pane.getViewport().getViewPosition().y + pane.getViewport().getExtentSize().height / 3;
		int y = GAP;
		for (int[] row : rows()) {
			y += rowSize(row, zoom).height + GAP;
			if (y > top) {
				if (currentPage != row[0] + 1) {
					currentPage = row[0] + 1;
					report();
				}
				return;
			}
		}
	}

	private void report() {
		if (pageProc != null && pageCount > 0) {
			pageProc.reportCurrentPage(currentPage, pageCount, pageProcData);
		}
	}

	private BufferedImage image(int index) throws IOException {
		if (zoom != cachedZoom || rotation != cachedRotation) {
			cache.clear();
			cachedZoom = zoom;
			cachedRotation = rotation;
		}
		BufferedImage image = cache.get(index);
		if (image == null) {
			// very large pages are rendered coarser and drawn scaled, to bound the memory
			Dimension d = pageSize(index);
			double scale = Math.min(zoom, Math.sqrt(MAX_PIXELS / Math.max(1.0, (double) d.width * d.height)));
			BufferedImage page = renderer.renderImage(index, (float) scale, ImageType.RGB);
			image = page;
			if (rotation != 0) {
				boolean swap = rotation % 180 != 0;
				image = new BufferedImage(swap ? page.getHeight() : page.getWidth(), swap ? page.getWidth() : page.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.translate(image.getWidth() / 2.0, image.getHeight() / 2.0);
				g.rotate(Math.toRadians(rotation));
				g.drawImage(page, -page.getWidth() / 2, -page.getHeight() / 2, null);
				g.dispose();
			}
			cache.put(index, image);
		}
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (renderer == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		Rectangle clip = g.getClipBounds();
		int y = GAP;
		for (int[] row : rows()) {
			Dimension size = rowSize(row, zoom);
			if (clip == null || (y < clip.y + clip.height && y + size.height > clip.y)) {
				int x = Math.max(GAP, (getWidth() - size.width) / 2);
				for (int index : row) {
					Dimension d = pageSize(index);
					int w = (int) (d.width * zoom), h = (int) (d.height * zoom);
					try {
						g2.drawImage(image(index), x, y, w, h, null);
					} catch (IOException | RuntimeException e) {
						g2.setColor(Color.WHITE);
						g2.fillRect(x, y, w, h);
						g2.setColor(Color.RED);
						g2.drawString(String.valueOf(e.getMessage()), x + GAP, y + 2 * GAP);
					}
					g2.setColor(Color.DARK_GRAY);
					g2.drawRect(x - 1, y - 1, w + 1, h + 1);
					x += w + GAP;
				}
			}
			y += size.height + GAP;
		}
	}
}
