// Stand-in for the PDF viewer's load listener (com.github.barteksc.pdfviewer, not served): told
// the page count once PDFView.load() has opened the document.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
	void loadComplete(int nbPages);
}
