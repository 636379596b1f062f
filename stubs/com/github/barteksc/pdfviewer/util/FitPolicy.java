// Stand-in for the PDF viewer's page fit policy (com.github.barteksc.pdfviewer, not served): the
// stand-in PDFView draws no pages, so the policy is accepted and not used.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
	WIDTH
}
