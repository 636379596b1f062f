// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: hands each event to the listeners
// whose filters all accept it.
package com.itextpdf.kernel.pdf.canvas.parser.listener;

import com.itextpdf.kernel.pdf.canvas.parser.EventType;
import com.itextpdf.kernel.pdf.canvas.parser.data.IEventData;
import com.itextpdf.kernel.pdf.canvas.parser.filter.TextRegionEventFilter;

import java.util.ArrayList;
import java.util.List;

public class FilteredEventListener implements IEventListener {
    private final List<IEventListener> listeners = new ArrayList<>();
    private final List<TextRegionEventFilter[]> filters = new ArrayList<>();

    public <T extends IEventListener> T attachEventListener(T listener, TextRegionEventFilter... filter) {
        listeners.add(listener);
        filters.add(filter);
        return listener;
    }

    @Override
    public void eventOccurred(IEventData data, EventType type) {
        for (int i = 0; i < listeners.size(); i++) {
            boolean ok = true;
            for (TextRegionEventFilter f : filters.get(i)) {
                if (!f.accept(data, type)) {
                    ok = false;
                    break;
                }
            }
            if (ok) listeners.get(i).eventOccurred(data, type);
        }
    }
}
