/*
 * Backs a ListView with a list of WPT and hands each row's view to one WPTView built over that
 * same list.
 */
package es.valmera.alertlt.ListViewRoadbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import es.valmera.alertlt.WPT;
import es.valmera.alertlt.WPTView;

/**
 * Adapter of the roadbook list: one verwpt row per waypoint, built by WPTView.
 */
public class RoadbookArrayAdapter extends ArrayAdapter<WPT> {
    private final WPTView wptView;

    public RoadbookArrayAdapter(Context context, int resource, List<WPT> wpts) {
        super(context, resource, wpts);
        wptView = new WPTView(context, wpts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView and parent are not passed on, so the row comes from the WPTView by position
        // alone.
        return wptView.getView(position);
    }
}
