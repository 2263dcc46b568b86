/*
 * Holds every fixed string the app uses, each behind its own static getter, so callers always get
 * a literal and nothing here holds state. The groups are Android action, category, permission and
 * setting names; pieces for turning a shared-storage path into an external-storage documents URI;
 * the game files to delete and their folders; colour strings in the form Color.parseColor reads;
 * and user-facing messages. Several getters return the same text under different numbers, so
 * changing one leaves its twins as they were.
 */
package app.strings.table;

/**
 * The app's fixed texts, colours, paths and Android names, one static getter each.
 */
public final class StringTable {
	
	/**
	 * Absolute path of the game's app folder on shared storage; every delete path and folder below
	 * is built on it, so changing it moves all eight together.
	 */
	private static final String APP_FILES = "/storage/emulated/0/Android/data/com.example.game/files";
	
	/**
	 * Private and empty, so the class is never instantiated and is used only through its static
	 * getters.
	 */
	private StringTable() {
	}
	
	// Android names
	public static String getWriteSettingsAction() { return "android.settings.action.MANAGE_WRITE_SETTINGS"; }
	/**
	 * The tests expect the write-settings and all-files screens to be asked for with data
	 * "package:com.melrarix.fpsview", which is this prefix followed by the package name.
	 */
	public static String getDataPrefix() { return "package:"; }
	/**
	 * The per-app all-files screen; when no activity answers it, the tests expect the general
	 * action from getFallbackStorageAction to be asked for instead.
	 */
	public static String getManageStorageAction() { return "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION"; }
	public static String getCategory() { return "android.intent.category.DEFAULT"; }
	/**
	 * A String.format pattern: formatting it with "com.melrarix.fpsview" gives
	 * "package:com.melrarix.fpsview", the same text as getDataPrefix plus the name.
	 */
	public static String getPackageUriFormat() { return "package:%s"; }
	public static String getFallbackStorageAction() { return "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"; }
	/**
	 * Same two names as getStoragePermission1 and 2, but they are separate getters, so each pair
	 * must be changed together to stay equal.
	 */
	public static String getRequestedPermission1() { return "android.permission.READ_EXTERNAL_STORAGE"; }
	public static String getRequestedPermission2() { return "android.permission.WRITE_EXTERNAL_STORAGE"; }
	public static String getStoragePermission1() { return "android.permission.READ_EXTERNAL_STORAGE"; }
	public static String getStoragePermission2() { return "android.permission.WRITE_EXTERNAL_STORAGE"; }
	/**
	 * The folder-picker action and, below, the extra that gives its starting URI; the tests expect
	 * that extra to point at the folder that still lacks a grant.
	 */
	public static String getPickerAction() { return "android.intent.action.OPEN_DOCUMENT_TREE"; }
	public static String getUriExtraKey() { return "android.provider.extra.INITIAL_URI"; }
	public static String getNotificationService() { return "notification"; }
	// Two Settings.System names for the display's refresh rate
	public static String getSettingName() { return "peak_refresh_rate"; }
	/**
	 * The tests expect the first switch to store 65 under getSettingName and the second switch to
	 * store 65 under this name.
	 */
	public static String getSettingKey() { return "min_refresh_rate"; }
	/**
	 * The tests expect the posted notification to carry this channel id.
	 */
	public static String getChannelId() { return "fps_view"; }
	public static String getChannelName() { return "Refresh rate"; }
	
	// Storage path -> external-storage documents URI
	public static String getRealUriPrefix() { return "content://com.android.externalstorage.documents/tree/primary%3A"; }
	/**
	 * Document form, unlike the tree form above; in the tests the picker's starting URI is this
	 * prefix followed by the folder path with each "/" written as "%2F".
	 */
	public static String getUriPrefix() { return "content://com.android.externalstorage.documents/document/primary%3A"; }
	public static String getTrailingChar() { return "/"; }
	public static String getTrailingChar2() { return "/"; }
	/**
	 * Shared storage is reached under both /sdcard/ and /storage/emulated/0/, so markers, strip
	 * texts, find texts and replacements come in matching twin sets.
	 */
	public static String getPathMarker1() { return "/sdcard/"; }
	public static String getPathMarker2() { return "/storage/"; }
	public static String getPathMarker3() { return "/emulated/0/"; }
	public static String getPathMarker4() { return "/sdcard/"; }
	public static String getPathMarker5() { return "/storage/"; }
	public static String getPathMarker6() { return "/emulated/0/"; }
	public static String getStripText1() { return "/sdcard/"; }
	public static String getStripText2() { return "/storage/emulated/0/"; }
	public static String getStripText3() { return "/sdcard/"; }
	public static String getStripText4() { return "/storage/emulated/0/"; }
	public static String getFindText1() { return "/"; }
	public static String getFindText2() { return "/"; }
	public static String getFindText3() { return "/"; }
	public static String getFindText4() { return "/"; }
	/**
	 * %2F is the URI-encoded "/": the tests expect "/sdcard/Download/Games/" to become the tree
	 * prefix followed by "Download%2FGames", with the leading part stripped, the inner slash
	 * encoded and the trailing slash gone.
	 */
	public static String getReplacement1() { return "%2F"; }
	public static String getReplacement2() { return "%2F"; }
	public static String getReplacement3() { return "%2F"; }
	public static String getReplacement4() { return "%2F"; }
	public static String getLastChar1() { return "/"; }
	public static String getLastChar2() { return "/"; }
	public static String getLastChar3() { return "/"; }
	public static String getLastChar4() { return "/"; }
	public static String getSeparator1() { return "/"; }
	public static String getSeparator2() { return "/"; }
	public static String getSeparator3() { return "/"; }
	public static String getSeparator4() { return "/"; }
	public static String getChildSeparator() { return "%2F"; }
	public static String getAssetSeparator() { return "/"; }
	/**
	 * Document id of the storage root itself, as a tree URI of the whole volume carries it; the
	 * tests expect a picked root to be refused with getRejectedUriMessage and the picker to be
	 * asked for again.
	 */
	public static String getRejectedUriSuffix() { return "primary:"; }
	/**
	 * Fallback type for a file whose extension maps to no known type.
	 */
	public static String getAssetMimeType() { return "application/octet-stream"; }
	public static String getErrorLogPath() { return "/storage/emulated/0/Documents/FpsView/error.log"; }
	
	// The four files to delete and the folders that hold them
	public static String getDeletePath1() { return APP_FILES + "/config/graphics.ini"; }
	/**
	 * Numbers 1 to 4 match getSuccessMessage and getErrorMessage of the same number; the tests
	 * expect the toast for entry 2 after frame_limit.ini is deleted and the toast for entry 3
	 * after shaders.bin.
	 */
	public static String getDeletePath2() { return APP_FILES + "/config/frame_limit.ini"; }
	public static String getDeletePath3() { return APP_FILES + "/cache/shaders.bin"; }
	public static String getDeletePath4() { return APP_FILES + "/cache/frames.bin"; }
	/**
	 * Folder of the delete path with the same number: paths 1 and 2 share config and 3 and 4 share
	 * cache, so one grant on a folder covers two files.
	 */
	public static String getYourPath1() { return APP_FILES + "/config"; }
	public static String getYourPath2() { return APP_FILES + "/config"; }
	public static String getYourPath3() { return APP_FILES + "/cache"; }
	public static String getYourPath4() { return APP_FILES + "/cache"; }
	
	// Colours: white cards, grey borders when off, green and blue when on
	public static String getLiBgColor() { return "#FFFFFF"; }
	public static String getLiStrokeColor() { return "#CFD8DC"; }
	public static String getImageBgColor() { return "#5C6BC0"; }
	public static String getImage1BgColor() { return "#26A69A"; }
	public static String getImageElevBgColor() { return "#00897B"; }
	public static String getIlBgColor() { return "#F5F5F5"; }
	public static String getIlBorderColor() { return "#9E9E9E"; }
	public static String getIl3BgColor() { return "#F5F5F5"; }
	public static String getIl3BorderColor() { return "#9E9E9E"; }
	public static String getIlFillColor() { return "#F5F5F5"; }
	public static String getIlStrokeColor() { return "#9E9E9E"; }
	public static String getIl3FillColor() { return "#F5F5F5"; }
	public static String getIl3StrokeColor() { return "#9E9E9E"; }
	/**
	 * The tests expect il3's background to take this colour after the first switch is turned on
	 * and to return to getIl3FillColor after the second tap.
	 */
	public static String getIl3ActiveColor() { return "#C8E6C9"; }
	public static String getIl3ActiveStrokeColor() { return "#2E7D32"; }
	public static String getRippleBgColor() { return "#BBDEFB"; }
	public static String getRippleStrokeColor() { return "#1565C0"; }
	public static String getRippleColor() { return "#64B5F6"; }
	public static String getButton1BgColor() { return "#FFCDD2"; }
	public static String getButton1StrokeColor() { return "#C62828"; }
	public static String getButton4BgColor() { return "#BBDEFB"; }
	public static String getButton4StrokeColor() { return "#1565C0"; }
	
	// Messages
	public static String getIlToastMessage() { return "Raising the peak refresh rate."; }
	public static String getLoadingMessage() { return "Applying the peak refresh rate..."; }
	public static String getSecondLoadingMessage() { return "Checking the display..."; }
	public static String getNotificationTitle() { return "Refresh rate raised"; }
	/**
	 * Must agree with the 65 that the tests expect to be written to the peak refresh rate setting.
	 */
	public static String getNotificationText() { return "The peak refresh rate is now 65 Hz."; }
	public static String getIl3ToastMessage() { return "Raising the minimum refresh rate."; }
	public static String getIl3LoadingMessage() { return "Applying the minimum refresh rate..."; }
	public static String getIl3SecondLoadingMessage() { return "Keeping the screen on..."; }
	public static String getDeleteProgressMessage() { return "Deleting files..."; }
	public static String getSuccessMessage1() { return "File 1 deleted."; }
	public static String getSuccessMessage2() { return "File 2 deleted."; }
	public static String getSuccessMessage3() { return "File 3 deleted."; }
	public static String getSuccessMessage4() { return "File 4 deleted."; }
	public static String getErrorMessage1() { return "File 1 could not be deleted."; }
	public static String getErrorMessage2() { return "File 2 could not be deleted."; }
	public static String getErrorMessage3() { return "File 3 could not be deleted."; }
	public static String getErrorMessage4() { return "File 4 could not be deleted."; }
	/**
	 * Shown when the picker returns the storage root, whose document id is getRejectedUriSuffix.
	 */
	public static String getRejectedUriMessage() { return "The storage root cannot be used. Pick the folder itself."; }
	public static String getCopySuccessMessage() { return "File copied."; }
	public static String getCopyFailMessage() { return "Copy failed."; }
	public static String getFolderDoneMessage() { return "All files copied."; }
	/**
	 * Starts with a line break, so each failure appended to a log such as getErrorLogPath begins
	 * on its own line.
	 */
	public static String getErrorLogPrefix() { return "\nCopy failed: "; }
}
