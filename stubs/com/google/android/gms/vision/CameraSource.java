// Stand-in for com.google.android.gms.vision.CameraSource (a device camera through Google Play
// services, which no machine here has). Its frame is the image file named by the system property
// camera.frame (e.g. -Dcamera.frame=/path/to/qr.png); with none set, start() delivers nothing.
// Once started it hands that frame to its detector from a background thread, FRAME_MS apart, as
// a running camera would, until stop() or release().
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {
	public static final String FRAME_PROPERTY = "camera.frame";
	private static final long FRAME_MS = 200;
	private final Detector<?> detector;
	private Thread thread;

	private CameraSource(Detector<?> detector) {
		this.detector = detector;
	}

	public synchronized void start(SurfaceHolder holder) throws IOException {
		String name = System.getProperty(FRAME_PROPERTY);
		if (name == null || name.isEmpty() || thread != null) return;
		final BufferedImage frame = ImageIO.read(new File(name));
		if (frame == null) throw new IOException("camera.frame is not an image: " + name);
		thread = new Thread(() -> {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					detector.receiveFrame(frame);
					Thread.sleep(FRAME_MS);
				}
			} catch (InterruptedException e) {
				// stopped
			}
		}, "CameraSource");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (thread != null) thread.interrupt();
		thread = null;
	}

	public void release() {
		stop();
	}

	public static class Builder {
		private final Detector<?> detector;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		// The frame is the image file as it is: preview size and focus do not change it.
		public Builder setRequestedPreviewSize(int width, int height) {
			return this;
		}

		public Builder setAutoFocusEnabled(boolean enabled) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector);
		}
	}
}
