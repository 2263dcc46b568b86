/*
 * Drives MainActivity in Robolectric and checks what a user would see. Each test pauses the
 * Choreographer, launches the activity from the manifest's launcher intent, clicks views, then
 * moves the main looper clock or real time until the expected effect shows. The app's delays run
 * on a real timer, so waitFor must both sleep and advance the looper. StorageJobsTest and
 * StartExample reuse launch and waitFor, so their behaviour is shared.
 */
package com.melrarix.fpsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import app.strings.table.StringTable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	private Application app;
	
	@Before
	public void pauseChoreographer() {
		app = RuntimeEnvironment.getApplication();
		// Paused, the Choreographer delivers frames only as the looper clock is advanced, so frame
		// counts follow the test's idleFor steps.
		ShadowChoreographer.setPaused(true);
	}
	
	/** Starts the activity that the manifest's launcher entry names, as Android does. */
	static MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the MAIN/LAUNCHER activity the manifest declares; if the manifest declares
		// none, this returns null and the next line throws NullPointerException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException unless the launcher activity is MainActivity or a
		// subclass of it.
		Class<? extends MainActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
		// setup runs create, start, post-create, resume and makes the window visible, so views are
		// laid out when it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
	
	/** Lets real time pass (the app's delays run on a java.util.Timer) until the condition holds. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		// The condition is checked before each wait, so one that already holds returns at once;
		// otherwise it waits in 50 ms steps until the deadline.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			// Real sleep lets the timer thread fire, and advancing the looper runs whatever that
			// thread posted to the main thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more after the deadline, so a condition met on the last step still passes.
		assertTrue("condition not met in " + millis + " ms", condition.getAsBoolean());
	}
	
	@Test
	public void opensWithEveryViewBoundAndAsksForWriteSettings() throws Exception {
		// MODE_ERRORED makes Settings.System.canWrite false, as on a fresh install, so the app is
		// expected to open the write-settings screen.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
			Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		MainActivity activity = launch();
		// Every View-typed field declared on MainActivity must be non-null after launch; the field
		// name is the failure message, so an unbound view is named.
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
	
	/**
	 * Moves the clock one frame at a time and parses the last rate FpsView wrote; later calls
	 * continue from the window the earlier call left open.
	 */
	private static int shownFps(TextView fps, int frames, long frameMillis) {
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameMillis));
		}
		String text = fps.getText().toString();
		// Fails while the view still shows its initial "-- FPS" text, meaning no one-second window
		// has closed yet.
		assertTrue(text, text.matches("\\d+ FPS"));
		return Integer.parseInt(text.split(" ")[0]);
	}
	
	@Test
	public void fpsViewCountsRealFramesEachSecond() throws Exception {
		TextView fps = launch().findViewById(R.id.fps_view);
		// 70 frames of 16 ms make 1120 ms, more than the second FpsView needs; 1000 / 16 is 62.5,
		// so 58 to 64 allows rounding and window edges.
		int fast = shownFps(fps, 70, 16);
		assertTrue("at 16 ms a frame: " + fast, fast >= 58 && fast <= 64);
		// 70 frames of 32 ms make 2240 ms, long enough for a window made only of slow frames to
		// close; 1000 / 32 is 31.25.
		int slow = shownFps(fps, 70, 32);
		assertTrue("at 32 ms a frame: " + slow, slow >= 29 && slow <= 33);
	}
	
	@Test
	public void firstToggleRaisesPeakRateNotifiesAndRestoresOnSecondTap() throws Exception {
		MainActivity activity = launch();
		View il = activity.findViewById(R.id.il);
		View il3 = activity.findViewById(R.id.il3);
		View linear295 = activity.findViewById(R.id.linear295);
		// The first tap shows a toast and a ProgressDialog at once, before any timer delay.
		il.performClick();
		assertEquals(StringTable.getIlToastMessage(), ShadowToast.getTextOfLatestToast());
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Done once a different dialog is showing; by then the first must be dismissed, not left
		// behind.
		waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing(), 3500);
		assertFalse(first.isShowing());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Exactly one notification is expected; a second post would fail this wait.
		waitFor(() -> shadowOf(notifications).size() == 1, 3500);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(StringTable.getChannelId(), posted.getChannelId());
		assertEquals(StringTable.getNotificationTitle(), posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.notification, posted.getSmallIcon().getResId());
		// Without ShadowGrantedSettings, Robolectric stores the setting even without a grant, so
		// this test needs no app-op setup.
		assertEquals(65, Settings.System.getInt(activity.getContentResolver(), StringTable.getSettingName()));
		assertEquals(Color.parseColor(StringTable.getIl3ActiveColor()),
			((GradientDrawable) il3.getBackground()).getColor().getDefaultColor());
		assertTrue(il.getBackground() instanceof RippleDrawable);
		assertEquals(R.drawable.fffdfd_1, shadowOf(linear295.getBackground()).getCreatedFromResId());
		
		// The second tap restores il, il3 and linear295 to their off look.
		il.performClick();
		assertTrue(il.getBackground() instanceof GradientDrawable);
		assertEquals(Color.parseColor(StringTable.getIl3FillColor()),
			((GradientDrawable) il3.getBackground()).getColor().getDefaultColor());
		assertEquals(R.drawable.black_of, shadowOf(linear295.getBackground()).getCreatedFromResId());
	}
	
	/** As on a phone, a system setting is refused to an app without the write-settings grant. */
	@Implements(Settings.System.class)
	public static class ShadowGrantedSettings extends ShadowSettings.ShadowSystem {
		/**
		 * Replaces only the string write; canWrite reads the write-settings app-op the test set,
		 * and a refusal throws as a phone would.
		 */
		@Implementation
		protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
			if (!Settings.System.canWrite(RuntimeEnvironment.getApplication())) {
				throw new SecurityException("WRITE_SETTINGS not granted");
			}
			// With the grant present, the value goes to Robolectric's own settings store, so reads
			// see it as usual.
			return ShadowSettings.ShadowSystem.putStringForUser(resolver, name, value, user);
		}
	}
	
	@Test
	@Config(shadows = ShadowGrantedSettings.class)
	public void firstToggleWithoutWriteSettingsGrantShowsTheRefusal() throws Exception {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
			Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		MainActivity activity = launch();
		activity.findViewById(R.id.il).performClick();
		// The app is expected to show the exception's text in a toast; the wait lasts until a
		// toast naming SecurityException appears.
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("SecurityException"), 5000);
		assertEquals(R.drawable.fffdfd_1, shadowOf(activity.findViewById(R.id.linear295).getBackground()).getCreatedFromResId());
	}
	
	@Test
	public void secondToggleKeepsScreenOnAndRaisesMinimumRate() throws Exception {
		MainActivity activity = launch();
		View il3 = activity.findViewById(R.id.il3);
		il3.performClick();
		assertEquals(StringTable.getIl3ToastMessage(), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Waits for the FLAG_KEEP_SCREEN_ON bit on the window's attributes, which the app sets
		// after its delays.
		waitFor(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0, 5000);
		assertEquals(65, Settings.System.getInt(activity.getContentResolver(), StringTable.getSettingKey()));
		// The second tap on il3 must show no further toast, so the count stays the same.
		int toasts = ShadowToast.shownToastCount();
		il3.performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
	
	@Test
	public void notificationOpensMainActivity() throws Exception {
		MainActivity activity = launch();
		// Calls the app's notification helper directly, without going through the toggles.
		activity._NormalNotification("title", "text");
		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		posted.contentIntent.send();
		// The content intent starts its activity from the application, so the start is recorded on
		// the app, not on the activity.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}
	
	@Test
	public void settingsIconOpensConfigScreen() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.imageview2).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, started).setup().get();
		// Exactly one child under the content frame means the config layout was set.
		assertEquals(1, ((ViewGroup) config.findViewById(android.R.id.content)).getChildCount());
	}
	
	@Test
	public void launcherListsLaunchableAppsAndStartsThePickedOne() throws Exception {
		// A fake launchable app, registered for the same MAIN/LAUNCHER query that LauncherActivity
		// makes.
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.applicationInfo = new ApplicationInfo();
		game.activityInfo.packageName = game.activityInfo.applicationInfo.packageName = "com.example.game";
		game.activityInfo.name = "com.example.game.GameActivity";
		game.nonLocalizedLabel = "Game";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), game);
		MainActivity activity = launch();
		activity.findViewById(R.id.button4).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, started).setup().get();
		ListView list = launcher.getListView();
		int picked = 0;
		// Other launchable entries may also be listed, so the row is found by its label rather
		// than assumed to be the first.
		while (!((TextView) list.getAdapter().getView(picked, null, list)).getText().toString().equals("Game")) {
			picked++;
		}
		shadowOf(list).performItemClick(picked);
		assertEquals("com.example.game.GameActivity", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
