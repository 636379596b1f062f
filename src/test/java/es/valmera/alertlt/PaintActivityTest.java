package es.valmera.alertlt;

import static es.valmera.alertlt.AlertRBTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import es.valmera.alertlt.RB_Digital.AlertRB;
import es.valmera.alertlt.RB_Digital.DrawingView;
import es.valmera.alertlt.RB_Digital.PaintActivity;
import es.valmera.alertlt.RB_Digital.RoadbookRB;
import es.valmera.alertlt.RB_Digital.StikerSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The drawing editor, opened from a PK's tulip in the roadbook editor, with its sticker picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
	static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	@Test
	public void drawOnTulipWithStickerAndSave() throws Exception {
		// a sticker set as AlertRB copies it from the assets (the host lists asset folders differently)
		File set = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Stikers/Basicos");
		set.mkdirs();
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(new File(set, "rojo.png"))) { red.compress(Bitmap.CompressFormat.PNG, 100, o); }
		AlertRB a = editorOn(null, "Dibujo", 2000);
		String path = a.getExternalFilesDir(null) + "/Tracks/Dibujo.gps";
		byte[] before = new RoadbookRB(a, path).RetrivePK(1, 2000).image;
		LinearLayout row = a.findViewById(R.id.pkRB);
		assertEquals(1, row.getChildCount());
		row.findViewById(R.id.imageViewTulip).performClick();
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(2000, p.getIntExtra("PK", 0));
		assertEquals(1, p.getIntExtra("Tulip", 0));
		PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, p).setup().visible().get();
		idle();
		// sticker: the picker lists the set AlertRB copied, a tap returns it
		paint.findViewById(R.id.stiker_btn).performClick();
		Intent s = shadowOf(paint).getNextStartedActivity();
		StikerSelectActivity pick = Robolectric.buildActivity(StikerSelectActivity.class, s).setup().visible().get();
		RecyclerView grid = pick.findViewById(R.id.stickers_recycler_view);
		grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 800, 800);
		assertTrue(grid.getAdapter().getItemCount() > 0);
		grid.getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		shadowOf(paint).receiveResult(s, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		ImageButton preview = paint.findViewById(R.id.stikerpreview);
		assertEquals(Color.RED, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(20, 20));
		laidOut(paint);
		// pencil stroke, undo, redo
		DrawingView dv = paint.findViewById(R.id.drawing);
		paint.findViewById(R.id.draw_btn).performClick();
		int n = dv.bitmapsSize();
		stroke(dv, 40, 40, 300, 200);
		assertEquals(n + 1, dv.bitmapsSize());
		paint.findViewById(R.id.undo_btn).performClick();
		assertEquals(n, dv.bitmapsSize());
		paint.findViewById(R.id.redo_btn).performClick();
		assertEquals(n + 1, dv.bitmapsSize());
		// many strokes keep only the last 10 to undo
		for (int i = 0; i < 12; i++) stroke(dv, 40, 40 + 5 * i, 300, 40 + 5 * i);
		assertEquals(10, dv.bitmapsSize());
		// save into the PK's Image, back to the editor
		paint.findViewById(R.id.save_btn).performClick();
		assertTrue(paint.isFinishing());
		Intent r = shadowOf(paint).getResultIntent();
		assertEquals(2000, r.getIntExtra("PK", 0));
		byte[] after = new RoadbookRB(a, path).RetrivePK(1, 2000).image;
		assertFalse(Arrays.equals(before, after));
		shadowOf(a).receiveResult(p, Activity.RESULT_OK, r);
		idle();
		assertArrayEquals(after, a.miPK.image);
		// on a phone held sideways too: all laid out, a stroke drawn and saved
		RuntimeEnvironment.setQualifiers("w914dp-h411dp-land");
		paint = Robolectric.buildActivity(PaintActivity.class, p).setup().visible().get();
		paint.findViewById(R.id.stiker_btn).performClick();
		shadowOf(paint).receiveResult(shadowOf(paint).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		laidOut(paint);
		paint.findViewById(R.id.draw_btn).performClick();
		stroke(paint.findViewById(R.id.drawing), 40, 40, 300, 200);
		paint.findViewById(R.id.save_btn).performClick();
		assertFalse(Arrays.equals(after, new RoadbookRB(a, path).RetrivePK(1, 2000).image));
	}

	/** The drawing view keeps the 360:244 of its width that it saves, and every control shows whole. */
	static void laidOut(Activity p) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View dv = p.findViewById(R.id.drawing);
		assertTrue(dv.getWidth() + "x" + dv.getHeight(), dv.getWidth() > 0 && dv.getHeight() >= dv.getWidth() * 244 / 360);
		for (int id : new int[] {R.id.panelDerecho, R.id.entity_edit_panel}) whole(p.findViewById(id));
	}

	private static void whole(View v) {
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) whole(((android.view.ViewGroup) v).getChildAt(i));
			return;
		}
		android.graphics.Rect r = new android.graphics.Rect();
		assertTrue(v.toString(), v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight());
	}

	/** The drawing editor opened from the only PK's tulip or notes (view id) in the editor a. */
	static PaintActivity paintFrom(AlertRB a, int id) {
		a.findViewById(R.id.pkRB).findViewById(id).performClick();
		PaintActivity p = Robolectric.buildActivity(PaintActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
		idle();
		return p;
	}

	/** A chooser dialog opened by button btn, then its entry item. */
	static void choose(Activity p, int btn, int item) {
		p.findViewById(btn).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		idle();
	}

	static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Dark pixels of b in rows y0..y1. */
	static int dark(Bitmap b, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) for (int x = 0; x < b.getWidth(); x++) if (Color.red(b.getPixel(x, y)) < 100) n++;
		return n;
	}

	// The screen is fixed to landscape: there the canvas is 310 x 210 px, its centre (155, 105) (the tulip's dot runs
	// to about (190, 139)); points within 50 px of the centre or of an earlier figure's point snap to it, a line within
	// 60 px of the last end joins it.
	@Test
	@Config(qualifiers = "land")
	public void widthColourEraserShapesMarkerAndPresets() {
		PaintActivity p = paintFrom(editorOn(null, "Herramientas", 3000), R.id.imageViewTulip);
		DrawingView dv = p.findViewById(R.id.drawing);
		// xlarge (20 px) red line, nearly level so drawn level (y 60..80); the eraser cuts it at x 40..60
		choose(p, R.id.ancho_btn, R.id.xlarge_brush);
		choose(p, R.id.color_btn, R.id.color_rojo);
		p.findViewById(R.id.linea_btn).performClick();
		stroke(dv, 10, 70, 90, 75);
		p.findViewById(R.id.erase_btn).performClick();
		stroke(dv, 50, 20, 50, 120);
		// blue rectangle and circle outlines; a yellow marker three times as wide, see-through
		choose(p, R.id.color_btn, R.id.color_azul);
		p.findViewById(R.id.rect_btn).performClick();
		stroke(dv, 210, 20, 280, 90);
		p.findViewById(R.id.circulo_btn).performClick();
		stroke(dv, 220, 200, 280, 200);
		// snap: a rectangle started 15 px from the first one's end starts there (its right edge on x 280, not 265)
		p.findViewById(R.id.rect_btn).performClick();
		stroke(dv, 265, 105, 220, 150);
		p.findViewById(R.id.marker_btn).performClick();
		stroke(dv, 10, 130, 90, 130);
		Bitmap b = shot(dv);
		assertEquals(Color.RED, b.getPixel(85, 61));
		assertEquals(Color.WHITE, b.getPixel(85, 82));
		assertEquals(Color.WHITE, b.getPixel(50, 70));
		assertEquals(Color.BLUE, b.getPixel(210, 55));
		assertEquals(Color.WHITE, b.getPixel(245, 55));
		assertEquals(Color.BLUE, b.getPixel(280, 200));
		assertEquals(Color.WHITE, b.getPixel(220, 200));
		int m = b.getPixel(30, 130);
		assertTrue(Integer.toHexString(m), Color.red(m) == 255 && Color.blue(m) > 60 && Color.blue(m) < 130);
		assertEquals(Color.BLUE, b.getPixel(280, 120));
		assertEquals(Color.WHITE, b.getPixel(265, 120));
		// presets with the line tool: road = blue, white core, arrow at the end; off-piste = dashed (50 on, 20 off)
		p.findViewById(R.id.snap_btn).performClick(); // off: these lines lie closer than the snap distance
		p.findViewById(R.id.linea_btn).performClick();
		p.findViewById(R.id.road_btn).performClick();
		stroke(dv, 10, 180, 90, 180);
		p.findViewById(R.id.fuera_piste_btn).performClick();
		stroke(dv, 10, 200, 140, 200);
		b = shot(dv);
		assertEquals(Color.BLUE, b.getPixel(50, 172));
		assertEquals(Color.WHITE, b.getPixel(50, 180));
		assertEquals(Color.BLUE, b.getPixel(90, 180));
		assertEquals(Color.BLUE, b.getPixel(40, 200));
		assertEquals(Color.WHITE, b.getPixel(70, 200));
	}

	@Test
	@Config(qualifiers = "land")
	public void textPlacedAndSavedIntoNotes() throws Exception {
		AlertRB a = editorOn(null, "Notas", 4000);
		String path = a.getExternalFilesDir(null) + "/Tracks/Notas.gps";
		byte[] image = new RoadbookRB(a, path).RetrivePK(1, 4000).image;
		PaintActivity p = paintFrom(a, R.id.imageViewNotes);
		DrawingView dv = p.findViewById(R.id.drawing);
		// OK on an empty text places nothing
		p.findViewById(R.id.text_btn).performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// "HOLA" becomes a 160x60 sticker, 1.2 times larger after one tap (kept in the settings)
		p.findViewById(R.id.text_btn).performClick();
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editAddText)).setText("HOLA");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ImageButton preview = p.findViewById(R.id.stikerpreview);
		assertEquals(160, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		p.findViewById(R.id.size_increase).performClick();
		Bitmap t = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		assertEquals(192, t.getWidth());
		assertEquals(72, t.getHeight());
		assertEquals("1.2", PreferenceManager.getDefaultSharedPreferences(p).getString("scaleX", ""));
		// a tap at (80, 60) places it (rows 24..96); "new" wipes the page, undo brings the text back
		stroke(dv, 80, 60, 80, 60);
		assertTrue(dark(shot(dv), 24, 96) > 100);
		p.findViewById(R.id.new_btn).performClick();
		assertEquals(0, dark(shot(dv), 0, dv.getHeight()));
		p.findViewById(R.id.undo_btn).performClick();
		Bitmap b = shot(dv);
		assertEquals(dark(b, 24, 96), dark(b, 0, dv.getHeight()));
		// saved into Notes as 360x244 (text rows 29..118 there); Image stays
		p.findViewById(R.id.save_btn).performClick();
		assertTrue(p.isFinishing());
		PK pk = new RoadbookRB(a, path).RetrivePK(1, 4000);
		assertArrayEquals(image, pk.image);
		Bitmap n = BitmapFactory.decodeByteArray(pk.notes, 0, pk.notes.length);
		assertEquals(360, n.getWidth());
		assertEquals(244, n.getHeight());
		assertTrue(dark(n, 29, 118) > 100);
		assertEquals(0, dark(n, 118, 244));
	}
}
