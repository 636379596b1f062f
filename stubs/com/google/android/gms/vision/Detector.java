// Stand-in for com.google.android.gms.vision.Detector (Google Play services, which no machine here
// has): it runs detect() on each frame the stand-in CameraSource hands it and gives the result
// to the app's processor on the camera's thread.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.awt.image.BufferedImage;

public abstract class Detector<T> {
	private volatile Processor<T> processor;

	public void setProcessor(Processor<T> processor) {
		this.processor = processor;
	}

	protected abstract SparseArray<T> detect(BufferedImage frame);

	void receiveFrame(BufferedImage frame) {
		SparseArray<T> items = detect(frame);
		Processor<T> p = processor;
		if (p != null) p.receiveDetections(new Detections<>(items));
	}

	public interface Processor<T> {
		void release();

		void receiveDetections(Detections<T> detections);
	}

	public static class Detections<T> {
		private final SparseArray<T> items;

		Detections(SparseArray<T> items) {
			this.items = items;
		}

		public SparseArray<T> getDetectedItems() {
			return items;
		}
	}
}
