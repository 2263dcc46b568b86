/*
 * Checks the app's storage jobs against the stub documents provider, which serves a temporary
 * folder as shared storage. Setup creates the game's config and cache folders holding
 * frame_limit.ini and shaders.bin; graphics.ini and frames.bin stay missing. grant persists a
 * read-and-write tree grant, which the stub requires for every call, and the tests then click the
 * delete button, hand back folder-picker results or call app methods directly. Each test launches
 * the activity after setup, so it sees the folders and grants as they stand at launch.
 */
package com.melrarix.fpsview;

import static com.melrarix.fpsview.MainActivityTest.launch;
import static com.melrarix.fpsview.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import app.strings.table.StringTable;

import com.android.externalstorage.ExternalStorageProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
	
	/**
	 * Path inside the storage folder; tree(GAME_FILES + "config") gives document id
	 * "primary:Android/data/com.example.game/files/config".
	 */
	private static final String GAME_FILES = "Android/data/com.example.game/files/";
	/**
	 * The cache folder as a document URI, with ":" and "/" written as %3A and %2F.
	 */
	private static final String PICKER_AT_CACHE = "content://com.android.externalstorage.documents/document/"
		+ "primary%3AAndroid%2Fdata%2Fcom.example.game%2Ffiles%2Fcache";
	
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private Application app;
	private File config;
	private File cache;
	
	@Before
	public void registerStorage() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowChoreographer.setPaused(true);
		// Registered before launch, so every resolver call the app makes reaches the stub over
		// this folder.
		ExternalStorageProvider.register(app, storage.getRoot());
		config = storage.newFolder("Android", "data", "com.example.game", "files", "config");
		cache = storage.newFolder("Android", "data", "com.example.game", "files", "cache");
		new File(config, "frame_limit.ini").createNewFile();
		new File(cache, "shaders.bin").createNewFile();
	}
	
	private static Uri tree(String path) {
		// An empty path gives document id "primary:", the storage root.
		return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + path);
	}
	
	private void grant(String path) {
		// Both flags are needed: the stub accepts only grants that are both readable and writable.
		app.getContentResolver().takePersistableUriPermission(tree(path),
			Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}
	
	@Test
	public void deleteRemovesFilesInGrantedFoldersAndAsksForTheOthers() throws Exception {
		grant(GAME_FILES + "config");
		MainActivity activity = launch();
		activity.findViewById(R.id.button1).performClick();
		// Only config is granted, so frame_limit.ini goes, cache is asked for through the picker,
		// and shaders.bin stays.
		waitFor(() -> !new File(config, "frame_limit.ini").exists(), 3000);
		// graphics.ini (entry 1) is not there and is skipped; entry 2 is deleted
		assertEquals(StringTable.getSuccessMessage2(), ShadowToast.getTextOfLatestToast());
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		assertEquals(Uri.parse(PICKER_AT_CACHE), picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));
		assertTrue(new File(cache, "shaders.bin").exists());
	}
	
	@Test
	public void pickedFolderIsKeptAndTheStorageRootRefused() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.button1).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 3000);
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		
		// Picking the root must be refused: a toast, a fresh picker at the root and no persisted
		// grant.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree("")));
		assertEquals(StringTable.getRejectedUriMessage(), ShadowToast.getTextOfLatestToast());
		assertEquals(tree(""), shadowOf(activity).getNextStartedActivityForResult().intent
			.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));
		assertTrue(app.getContentResolver().getPersistedUriPermissions().isEmpty());
		
		// The picked cache tree is persisted, so the next delete click reaches shaders.bin, entry
		// 3.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree(GAME_FILES + "cache")));
		assertEquals(tree(GAME_FILES + "cache"), app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		activity.findViewById(R.id.button1).performClick();
		waitFor(() -> !new File(cache, "shaders.bin").exists(), 3000);
		assertEquals(StringTable.getSuccessMessage3(), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void allFilesAccessScreenIsAskedForAndItsGrantRead() throws Exception {
		MainActivity activity = launch();
		activity.RequestPermission_Dialog();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", asked.getAction());
		assertEquals("package:com.melrarix.fpsview", asked.getDataString());
		// where that screen is missing, the general one is asked for
		shadowOf(app).checkActivities(true);
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = settings.activityInfo.name = "com.android.settings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(StringTable.getFallbackStorageAction()), settings);
		activity.RequestPermission_Dialog();
		assertEquals(StringTable.getFallbackStorageAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		
		// Registers the folder as external storage so that the app's check has a volume to look
		// at; its answer then follows the all-files app-op mode.
		ShadowEnvironment.addExternalDir(storage.getRoot().getPath());
		AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
		shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		assertFalse(activity.permission());
		shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		assertTrue(activity.permission());
	}
	
	@Test
	public void copyReplacesTheFileOfThatNameInAGrantedFolder() throws Exception {
		grant(GAME_FILES + "config");
		Files.write(new File(config, "notes.txt").toPath(), "old".getBytes());
		File from = new File(storage.newFolder("here"), "notes.txt");
		Files.write(from.toPath(), "new settings".getBytes());
		// Robolectric's MimeTypeMap holds no mappings until one is added, so the test adds txt.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		MainActivity activity = launch();
		assertEquals("text/plain", activity.mime(from.toURI().toString()));
		
		// The old notes.txt must be replaced in place; only two names listed means no numbered
		// copy such as "notes (1).txt" was made beside it.
		assertTrue(activity.copy(from, StringTable.getYourPath1(), activity));
		String[] names = config.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"frame_limit.ini", "notes.txt"}, names);
		assertEquals("new settings", new String(Files.readAllBytes(new File(config, "notes.txt").toPath())));
	}
	
	@Test
	public void sdcardPathsBecomeTreeUris() throws Exception {
		// "/sdcard/" is stripped, the inner slash is encoded and the trailing slash dropped.
		assertEquals("content://com.android.externalstorage.documents/tree/primary%3ADownload%2FGames",
			launch().pathToRealUri("/sdcard/Download/Games/"));
	}
}
