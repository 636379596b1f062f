// Stand-in for the PDF viewer's page listener (com.github.barteksc.pdfviewer, not served): told
// the page (from 0) and the page count when the position moves onto another page.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
