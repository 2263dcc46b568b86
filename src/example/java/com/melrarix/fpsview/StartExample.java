/*
 * Launches the app in a Robolectric phone-sized window and lets simulated time run. It then writes
 * a PNG of the whole window, prints every visible text, and prints whatever screen the app asked
 * Android to open. Setup must come before launch: the denied write-settings grant, the storage
 * folder and the paused Choreographer are all read while the activity starts.
 */
package com.melrarix.fpsview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start (README): opens the app under Robolectric as Android opens a fresh install, from the
 * manifest's launcher entry, lets two seconds of frames pass, saves a picture of the window as
 * target/main-screen.png and prints the texts on the screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-mdpi")
public class StartExample {
	
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: a fresh install has no write-settings grant, the phone's shared storage
		// is a folder here, and frames come as the clock runs.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
			Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		ExternalStorageProvider.register(app, new File("target/storage"));
		ShadowChoreographer.setPaused(true);
		
		// Reuses the test helper, so the activity comes from the manifest's launcher entry rather
		// than being named here.
		Activity activity = MainActivityTest.launch();
		// With the Choreographer paused, frames arrive only as the main looper's clock moves: 125
		// steps of 16 ms make 2000 ms, so FpsView closes at least one one-second window and shows
		// a number.
		for (int i = 0; i < 125; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		
		View window = activity.getWindow().getDecorView();
		// Sized to the decor view's measured size, which the mdpi w411dp-h914dp qualifiers fix at
		// 411 by 914 pixels.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, so a target folder must already exist
		// there or the stream fails to open.
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png. On the screen:");
		printTexts(window);
		// Returns the first intent the activity started and removes it from the record; null means
		// the app started nothing.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		System.out.println("The app asked for: " + (asked == null ? "nothing" : asked.getAction() + " " + asked.getData()));
	}
	
	/**
	 * Walks the view tree depth first and prints texts in layout order; isShown also skips a
	 * TextView whose own or whose parent's visibility hides it.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
