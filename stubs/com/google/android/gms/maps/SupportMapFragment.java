// Stand-in for the Google Maps (Play services) SupportMapFragment: an androidx Fragment whose view
// is a plain View (nothing is drawn) and whose GoogleMap is the stand-in map. getMapAsync hands the
// map to onMapReady on the main thread once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap(this);
	private final List<OnMapReadyCallback> waiting = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnMapReadyCallback c : waiting) deliver(c);
		waiting.clear();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() != null) deliver(callback);
		else waiting.add(callback);
	}

	private void deliver(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}
}
