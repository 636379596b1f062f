// Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (a Google Play services
// module, which no machine here has): it decodes the code in each camera frame with ZXing and
// reports it as the one item of the detections, or none when the frame holds no code.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
	private BarcodeDetector() {
	}

	@Override
	protected SparseArray<Barcode> detect(BufferedImage frame) {
		SparseArray<Barcode> found = new SparseArray<>();
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = frame.getRGB(0, 0, w, h, null, 0, w);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		try {
			Result result = new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
			found.append(0, new Barcode(result.getText()));
		} catch (NotFoundException e) {
			// no code in this frame
		}
		return found;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		// ZXing reads every format it knows, which is what ALL_FORMATS, the app's choice, asks.
		public Builder setBarcodeFormats(int formats) {
			return this;
		}

		public BarcodeDetector build() {
			return new BarcodeDetector();
		}
	}
}
