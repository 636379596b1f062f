// Stand-in for the PDF viewer's render listener (com.github.barteksc.pdfviewer, not served): told
// the page count after the load listener, when the document is first shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
	void onInitiallyRendered(int nbPages);
}
