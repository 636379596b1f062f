// Stand-in for com.github.barteksc.pdfviewer.PDFView (a PDF renderer that no registry serves).
// It draws nothing but its background: load() opens the file with its password through Apache
// PDFBox to learn the page count, then tells the app's listeners on the main looper, as the
// viewer does after its background load. It keeps the page, the position offset (0..1 over the
// whole document) and the zoom. A file that can't be opened (wrong password, not a PDF) is
// logged and leaves the view empty; no listener is called.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
	private int pageCount, currentPage = -1;
	private float positionOffset, zoom = 1;
	private OnPageChangeListener onPageChange;
	private OnPageScrollListener onPageScroll;

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Moves to progress (0..1 over the whole document) and tells the listeners its page. */
	public void setPositionOffset(float progress) {
		positionOffset = Math.max(0, Math.min(1, progress));
		if (pageCount == 0) return;
		int page = Math.min(pageCount - 1, (int) (positionOffset * pageCount));
		if (page != currentPage) {
			currentPage = page;
			if (onPageChange != null) onPageChange.onPageChanged(page, pageCount);
		}
		if (onPageScroll != null) onPageScroll.onPageScrolled(page, positionOffset);
	}

	public float getPositionOffset() {
		return positionOffset;
	}

	public void zoomTo(float zoom) {
		this.zoom = zoom;
	}

	public float getZoom() {
		return zoom;
	}

	private void loaded(Configurator c, int pages) {
		pageCount = pages;
		currentPage = -1;
		onPageChange = c.onPageChange;
		onPageScroll = c.onPageScroll;
		setPositionOffset(Math.min(Math.max(c.defaultPage, 0), pages - 1) / (float) pages);
		if (c.onLoad != null) c.onLoad.loadComplete(pages);
		if (c.onRender != null) c.onRender.onInitiallyRendered(pages);
	}

	public class Configurator {
		private final File file;
		private int defaultPage;
		private String password;
		private OnPageChangeListener onPageChange;
		private OnPageScrollListener onPageScroll;
		private OnLoadCompleteListener onLoad;
		private OnRenderListener onRender;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		// Swipe, double tap, orientation, annotations, fit policy and scroll handle only change
		// how pages are drawn, which this stand-in does not do.
		public Configurator enableSwipe(boolean enable) {
			return this;
		}

		public Configurator enableDoubletap(boolean enable) {
			return this;
		}

		public Configurator swipeHorizontal(boolean horizontal) {
			return this;
		}

		public Configurator enableAnnotationRendering(boolean enable) {
			return this;
		}

		public Configurator pageFitPolicy(FitPolicy policy) {
			return this;
		}

		public Configurator scrollHandle(DefaultScrollHandle handle) {
			return this;
		}

		public Configurator password(String password) {
			this.password = password;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChange = listener;
			return this;
		}

		public Configurator onPageScroll(OnPageScrollListener listener) {
			onPageScroll = listener;
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoad = listener;
			return this;
		}

		public Configurator onRender(OnRenderListener listener) {
			onRender = listener;
			return this;
		}

		public void load() {
			pageCount = 0;
			PDFView.this.onPageChange = null;
			PDFView.this.onPageScroll = null;
			final int pages;
			try (PDDocument document = Loader.loadPDF(file, password == null ? "" : password)) {
				pages = document.getNumberOfPages();
			} catch (IOException e) {
				Log.e("PDFView", "load pdf error", e);
				return;
			}
			if (pages < 1) return;
			new Handler(Looper.getMainLooper()).post(() -> loaded(this, pages));
		}
	}
}
