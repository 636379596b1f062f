package es.valmera.alertlt;

import static es.valmera.alertlt.AlertRBTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;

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
	}
}
