// Stand-in for the PDF viewer's scroll handle (com.github.barteksc.pdfviewer, not served): the
// stand-in PDFView draws no handle, so this only keeps the app's call compiling.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
	public DefaultScrollHandle(Context context) {
	}
}
