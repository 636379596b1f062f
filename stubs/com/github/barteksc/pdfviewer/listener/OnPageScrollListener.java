// Stand-in for the PDF viewer's scroll listener (com.github.barteksc.pdfviewer, not served): told
// the page and the position offset (0..1) each time the position is set.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
	void onPageScrolled(int page, float positionOffset);
}
