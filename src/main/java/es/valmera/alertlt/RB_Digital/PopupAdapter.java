/*
 * Fills the Google Maps info window for a marker with a waypoint view. getInfoContents matches the
 * marker's Integer tag against each waypoint's openrally_distance times 1000 and asks WPTView for
 * the view at that index. getInfoWindow returns null, so Maps keeps its default frame.
 */
package es.valmera.alertlt.RB_Digital;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import es.valmera.alertlt.WPT;
import es.valmera.alertlt.WPTView;

import java.util.List;

public class PopupAdapter implements GoogleMap.InfoWindowAdapter {

    private List<WPT> wptList;
    WPTView wptView;

    public PopupAdapter(Context appctx, List<WPT> wptList) {
        this.wptList = wptList;
        wptView = new WPTView(appctx,wptList);
    }

    @Override
    public View getInfoContents(Marker marker) {
        //calcular el indice
        Integer d = (Integer) marker.getTag();
        int index;
        for(index = 0; index < wptList.size(); index++){
           WPT wpt = wptList.get(index);

            // A distance of 1.5 matches tag 1500; with no waypoint within 0.01, null is returned
            // and Maps shows its default contents.
            if(Math.abs(d-wpt.openrally_distance*1000)<.01) return wptView.getView(index);
        }
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

}
