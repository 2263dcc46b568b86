package com.melrarix.fpsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	private Application app;
	
	@Before
	public void pauseChoreographer() {
		app = RuntimeEnvironment.getApplication();
		ShadowChoreographer.setPaused(true);
	}
	
	/** Starts the activity that the manifest's launcher entry names, as Android does. */
	static MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends MainActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
	
	/** Lets real time pass (the app's delays run on a java.util.Timer) until the condition holds. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not met in " + millis + " ms", condition.getAsBoolean());
	}
	
	@Test
	public void opensWithEveryViewBoundAndAsksForWriteSettings() throws Exception {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
			Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		MainActivity activity = launch();
		for (Field field : MainActivity.class.getDeclaredFields()) {
			if (View.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				assertNotNull(field.getName(), field.get(activity));
			}
		}
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", asked.getAction());
		assertEquals("package:com.melrarix.fpsview", asked.getDataString());
	}
}
