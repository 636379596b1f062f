/*
 * Runs the app's start as a phone would. It builds the manifest's launcher activity with location,
 * account and camera permissions granted, and lets two seconds of main-looper time pass. If that
 * activity started another by explicit component, that one is built instead. The visible texts of
 * the final screen go to standard output, and a drawing of its window goes to target/start.png.
 * NATIVE graphics mode makes Robolectric draw real pixels.
 */
package es.valmera.alertlt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The host's part of the app's start: launches the manifest's launcher activity as a phone does,
 * prints the texts on the first screen and writes a screenshot to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// the user grants what the app asks for on its first start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		// The launcher class is loaded by name from the launch intent, hence the unchecked cast.
		Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(a).getNextStartedActivity();
		while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
		// Only one hop is followed; anything the second activity starts is not built.
		if (next != null) {
			System.out.println("started: " + next.getComponent().getClassName());
			a = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		View root = a.getWindow().getDecorView();
		print(root);
		// Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
		// gets a 1 by 1 bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View v) {
		// A view that is not shown ends the walk for its whole subtree.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
