/*
 * Builds one screen with two toggle panels and a delete button. Turning on the il panel shows two
 * timed progress dialogs, then posts a notification, writes a system setting and restyles the
 * panels. Turning on il3 keeps the screen on after a similar delay. The delete button removes up
 * to four files through the Storage Access Framework. Every color, path, action and message comes
 * from StringTable getters. Delayed steps run on the shared Timer and return to the UI thread
 * through runOnUiThread. When a directory grant is missing, askPermission opens a picker, and
 * onActivityResult persists the grant the user chooses.
 */
package com.melrarix.fpsview;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.strings.table.StringTable;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * One Timer runs every delayed task on its own background thread. onDestroy cancels it, and
	 * scheduling on a cancelled Timer throws IllegalStateException.
	 */
	private Timer _timer = new Timer();
	
	private boolean active = false;
	/**
	 * Holds the on/off state of the il panel. It flips as soon as the panel is clicked, before the
	 * delayed steps finish, so a second click during the delay takes the off branch while the
	 * first run's tasks are still queued.
	 */
	private boolean toggledOn = false;
	private boolean isOn = false;
	/**
	 * Holds the on/off state of the il3 panel, which controls the keep-screen-on window flag.
	 */
	private boolean flagOn = false;
	private boolean deleteDir = false;
	private boolean reduce = false;
	
	private double PermissionNumber;
	
	/**
	 * DeletePath and YourPath are overwritten by each of the four delete steps in button1's
	 * handler, so they only hold meaning inside one step.
	 */
	private String DeletePath = "";
	private String YourPath = "";
	private String msg = "";
	
	/**
	 * This request code marks a return from the all-files-access settings screen opened by
	 * RequestPermission_Dialog.
	 */
	static final int OLD_REQUEST = 2000;
	
	private ArrayList<String> adapter = new ArrayList<>();
	
	private SharedPreferences sha;
	/**
	 * Always points at the TimerTask built most recently. The nested tasks reassign it while they
	 * run, which is harmless because the Timer already holds the task it is executing.
	 */
	private TimerTask timer;
	/**
	 * Only the latest dialog is kept here. Each _ProgresbarShow call replaces it, so every show
	 * has to be paired with a _ProgressDismiss before the next show.
	 */
	private ProgressDialog prog;
	private TimerTask tt;
	private Intent sett = new Intent();
	
	private LinearLayout linear1;
	private LinearLayout linear294;
	private LinearLayout linear6;
	private LinearLayout linear11;
	private ImageView imageview1;
	private LinearLayout linear12;
	private ImageView imageview2;
	private ScrollView vscroll3;
	private LinearLayout linear295;
	private LinearLayout linear309;
	private LinearLayout linear310;
	private LinearLayout li1;
	private LinearLayout linear311;
	private LinearLayout linear293;
	private TextView textview106;
	private LinearLayout il;
	private LinearLayout il3;
	private TextView textview107;
	private LinearLayout linear297;
	private LinearLayout linear298;
	private LinearLayout linear13;
	private LinearLayout linear14;
	private LinearLayout linear15;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private TextView textview5;
	private FpsView fps_view;
	private Button button1;
	private LinearLayout linear306;
	private LinearLayout linear307;
	private LinearLayout linear308;
	private ImageView image;
	private TextView textview103;
	private TextView textview110;
	private LinearLayout linear283;
	private LinearLayout linear284;
	private LinearLayout linear285;
	private ImageView image1;
	private TextView textview104;
	private TextView textview105;
	private Button button4;
	private LinearLayout linear312;
	private LinearLayout linear301;
	private LinearLayout linear300;
	private LinearLayout linear299;
	private TextView textview108;
	
	/**
	 * Set as a side effect of checkPermission to the tree DocumentFile it last examined.
	 */
	private DocumentFile dFile;
	/**
	 * uriFor1 and uriFor2 are scratch fields shared by pathToRealUri and pathToUri. Both methods
	 * reset them on entry, and afterwards they hold the result of the last call.
	 */
	private String uriFor1 = "";
	private String uriFor2 = "";
	private Intent launcher = new Intent();
	private boolean fromStorage = false;
	
	/**
	 * Reused by every askPermission call. onActivityResult reads this intent's flags back to
	 * decide which URI grants to persist.
	 */
	private Intent pickerIntent = new Intent();
	/**
	 * Request code for the directory picker launched by askPermission, handled by the first case
	 * in onActivityResult.
	 */
	private static final int new_folder = 43;
	private Uri muri;
	/**
	 * Request code for the runtime storage permission request made below Android R.
	 */
	static final int REQUEST_CODE = 333;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be inflated before initialize binds views with findViewById.
		// initializeLogic comes after because it styles those bound views.
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear294 = findViewById(R.id.linear294);
		linear6 = findViewById(R.id.linear6);
		linear11 = findViewById(R.id.linear11);
		imageview1 = findViewById(R.id.imageview1);
		linear12 = findViewById(R.id.linear12);
		imageview2 = findViewById(R.id.imageview2);
		vscroll3 = findViewById(R.id.vscroll3);
		linear295 = findViewById(R.id.linear295);
		linear309 = findViewById(R.id.linear309);
		linear310 = findViewById(R.id.linear310);
		li1 = findViewById(R.id.li1);
		linear311 = findViewById(R.id.linear311);
		linear293 = findViewById(R.id.linear293);
		textview106 = findViewById(R.id.textview106);
		il = findViewById(R.id.il);
		il3 = findViewById(R.id.il3);
		textview107 = findViewById(R.id.textview107);
		linear297 = findViewById(R.id.linear297);
		linear298 = findViewById(R.id.linear298);
		linear13 = findViewById(R.id.linear13);
		linear14 = findViewById(R.id.linear14);
		linear15 = findViewById(R.id.linear15);
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		textview4 = findViewById(R.id.textview4);
		textview5 = findViewById(R.id.textview5);
		fps_view = findViewById(R.id.fps_view);
		button1 = findViewById(R.id.button1);
		linear306 = findViewById(R.id.linear306);
		linear307 = findViewById(R.id.linear307);
		linear308 = findViewById(R.id.linear308);
		image = findViewById(R.id.image);
		textview103 = findViewById(R.id.textview103);
		textview110 = findViewById(R.id.textview110);
		linear283 = findViewById(R.id.linear283);
		linear284 = findViewById(R.id.linear284);
		linear285 = findViewById(R.id.linear285);
		image1 = findViewById(R.id.image1);
		textview104 = findViewById(R.id.textview104);
		textview105 = findViewById(R.id.textview105);
		button4 = findViewById(R.id.button4);
		linear312 = findViewById(R.id.linear312);
		linear301 = findViewById(R.id.linear301);
		linear300 = findViewById(R.id.linear300);
		linear299 = findViewById(R.id.linear299);
		textview108 = findViewById(R.id.textview108);
		
		// Opens ConfigActivity. FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top
		// instead of stacking a new one.
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sett.setClass(getApplicationContext(), ConfigActivity.class);
				sett.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(sett);
			}
		});
		
		il.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The off branch restores the idle colors at once, with no delay or dialog. It
				// does not undo the system setting written by the on branch.
				if(toggledOn == true) {
					toggledOn = false;
					GradientDrawable gd = new GradientDrawable();
					gd.setColor(Color.parseColor(StringTable.getIlFillColor()));
					gd.setCornerRadius(22);
					gd.setStroke(4, Color.parseColor(StringTable.getIlStrokeColor()));
					il.setBackground(gd);
					// setElevation only exists from API 21, so it is guarded here and in the other
					// styling blocks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						il.setElevation(20);
					}
					GradientDrawable gd1 = new GradientDrawable();
					gd1.setColor(Color.parseColor(StringTable.getIl3FillColor()));
					gd1.setCornerRadius(22);
					gd1.setStroke(4, Color.parseColor(StringTable.getIl3StrokeColor()));
					il3.setBackground(gd1);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						il3.setElevation(20);
					}
					linear295.setBackgroundResource(R.drawable.black_of);
				} else {
					toggledOn = true;
					// The on branch runs in two stages of 2000 ms each. The first dialog is
					// replaced by a second, and about 4 s after the click the final styling,
					// notification and setting write happen.
					_ProgresbarShow(StringTable.getLoadingMessage());
					timer = new TimerTask() {
						@Override
						public void run() {
							// TimerTask.run executes on the Timer thread, so every view and dialog
							// change is posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_ProgressDismiss();
									_ProgresbarShow(StringTable.getSecondLoadingMessage());
									timer = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													_ProgressDismiss();
													_NormalNotification(StringTable.getNotificationTitle(), StringTable.getNotificationText());
													GradientDrawable gd = new GradientDrawable();
													gd.setColor(Color.parseColor(StringTable.getIl3ActiveColor()));
													gd.setCornerRadius(22);
													gd.setStroke(4, Color.parseColor(StringTable.getIl3ActiveStrokeColor()));
													il3.setBackground(gd);
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
														il3.setElevation(20);
													}
													
													// Writing a system setting needs the write-settings
													// grant that initializeLogic sends the user to;
													// without it the refusal is shown as a toast.
													try { Settings.System.putInt(getContentResolver(),
													StringTable.getSettingName(),
													65); } catch (SecurityException e) { SketchwareUtil.showMessage(getApplicationContext(), e.toString()); }
													
													GradientDrawable gd1 = new GradientDrawable();
													gd1.setColor(Color.parseColor(StringTable.getRippleBgColor()));
													gd1.setCornerRadius(22);
													gd1.setStroke(4, Color.parseColor(StringTable.getRippleStrokeColor()));
													// A ColorStateList with a single empty state set
													// matches every state, so the ripple always uses
													// this color. With a null mask, the ripple is drawn
													// against the gd1 content layer.
													RippleDrawable rdd = new RippleDrawable(new ColorStateList(new int[][]{new int[]{}},new int[]{Color.parseColor(StringTable.getRippleColor())}), gd1, null);
													il.setBackground(rdd);
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
														il.setElevation(20);
													}
													linear295.setBackgroundResource(R.drawable.fffdfd_1);
												}
											});
										}
									};
									_timer.schedule(timer, 2000);
								}
							});
						}
					};
					_timer.schedule(timer, 2000);
					// This toast appears immediately, while the first dialog is still showing.
					SketchwareUtil.showMessage(getApplicationContext(), StringTable.getIlToastMessage());
				}
			}
		});
		
		il3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if(flagOn == true) {
					flagOn = false;
					// Turning off only clears the keep-screen-on flag. The setting written when
					// turning on is left in place.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					flagOn = true;
					// The two stages here are 2000 ms and then 1800 ms, so the flag is set about
					// 3.8 s after the click.
					_ProgresbarShow(StringTable.getIl3LoadingMessage());
					timer = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									_ProgressDismiss();
									_ProgresbarShow(StringTable.getIl3SecondLoadingMessage());
									timer = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													_ProgressDismiss();
													getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
													
													// Needs the same write-settings grant as the il
													// panel. A refusal is shown as a toast.
													try { Settings.System.putInt(getContentResolver(),
													StringTable.getSettingKey(),
													65); } catch (SecurityException e) { SketchwareUtil.showMessage(getApplicationContext(), e.toString()); }
													
												}
											});
										}
									};
									_timer.schedule(timer, 1800);
								}
							});
						}
					};
					_timer.schedule(timer, 2000);
					SketchwareUtil.showMessage(getApplicationContext(), StringTable.getIl3ToastMessage());
				}
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// After 900 ms the dialog closes and four delete steps run one after another. Each
				// step uses its own path, separator and message getters.
				_ProgresbarShow(StringTable.getDeleteProgressMessage());
				tt = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_ProgressDismiss();
								DeletePath = StringTable.getDeletePath1();
								YourPath = StringTable.getYourPath1();
								// If the tree for YourPath is not both readable and writable, the
								// step is skipped and a picker is launched. Later steps still run
								// in the same pass, so several pickers can be started one after
								// another.
								if(!checkPermission(pathToRealUri(YourPath))){
									askPermission(pathToUri(YourPath));
								} else { try {
										// The file name is the last URI segment of DeletePath, and
										// the parent directory is everything before the last
										// separator. For example, a/b/c with separator "/" gives
										// name c and directory a/b. A path without the separator
										// makes lastIndexOf return -1, and the resulting substring
										// exception is swallowed by the catch-all.
										String file0 = Uri.parse(DeletePath).getLastPathSegment(); String dirPath0 = DeletePath.substring(0, DeletePath.lastIndexOf(StringTable.getSeparator1()));
										DocumentFile dir0 = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(pathToRealUri(dirPath0)));
										// findFile returns null when no child has that name. The
										// following getUri then throws a NullPointerException,
										// which the empty catch below hides silently. Only a
										// FileNotFoundException from deleteDocument produces the
										// error toast.
										DocumentFile fileToDelete = dir0.findFile(file0); DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), fileToDelete.getUri());
										showMessage(StringTable.getSuccessMessage1()); } catch (FileNotFoundException e) {showMessage(StringTable.getErrorMessage1()); }
									catch (Exception e2) { }  }
								// Second delete step, same pattern as the first, with its own
								// getters.
								DeletePath = StringTable.getDeletePath2();
								YourPath = StringTable.getYourPath2();
								if(!checkPermission(pathToRealUri(YourPath))){
									askPermission(pathToUri(YourPath));
								} else { try {
										String file1 = Uri.parse(DeletePath).getLastPathSegment(); String dirPath1 = DeletePath.substring(0, DeletePath.lastIndexOf(StringTable.getSeparator2()));
										DocumentFile dir1 = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(pathToRealUri(dirPath1)));
										DocumentFile fileToDelete1 = dir1.findFile(file1); DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), fileToDelete1.getUri());
										showMessage(StringTable.getSuccessMessage2()); } catch (FileNotFoundException e) {showMessage(StringTable.getErrorMessage2()); }
									catch (Exception e2) { }  }
								// Third delete step, same pattern.
								DeletePath = StringTable.getDeletePath3();
								YourPath = StringTable.getYourPath3();
								if(!checkPermission(pathToRealUri(YourPath))){
									askPermission(pathToUri(YourPath));
								} else { try {
										String file2 = Uri.parse(DeletePath).getLastPathSegment(); String dirPath2 = DeletePath.substring(0, DeletePath.lastIndexOf(StringTable.getSeparator3()));
										DocumentFile dir2 = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(pathToRealUri(dirPath2)));
										DocumentFile fileToDelete2 = dir2.findFile(file2); DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), fileToDelete2.getUri());
										showMessage(StringTable.getSuccessMessage3()); } catch (FileNotFoundException e) {showMessage(StringTable.getErrorMessage3()); }
									catch (Exception e2) { }  }
								// Fourth delete step, same pattern.
								DeletePath = StringTable.getDeletePath4();
								YourPath = StringTable.getYourPath4();
								if(!checkPermission(pathToRealUri(YourPath))){
									askPermission(pathToUri(YourPath));
								} else { try {
										String file3 = Uri.parse(DeletePath).getLastPathSegment(); String dirPath3 = DeletePath.substring(0, DeletePath.lastIndexOf(StringTable.getSeparator4()));
										DocumentFile dir3 = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(pathToRealUri(dirPath3)));
										DocumentFile fileToDelete3 = dir3.findFile(file3); DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), fileToDelete3.getUri());
										showMessage(StringTable.getSuccessMessage4()); } catch (FileNotFoundException e) {showMessage(StringTable.getErrorMessage4()); }
									catch (Exception e2) { }  }
							}
						});
					}
				};
				_timer.schedule(tt, 900);
			}
		});
		
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opens LauncherActivity, reusing an instance already on top because of
				// FLAG_ACTIVITY_SINGLE_TOP.
				launcher.setClass(getApplicationContext(), LauncherActivity.class);
				launcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(launcher);
			}
		});
	}
	
	private void initializeLogic() {
		// ask for permission to modify system settings
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// From Android M, writing system settings needs a per-app grant. Without it, the
			// settings screen for this package is opened and no result is awaited. Styling
			// continues right away, and the check runs again on every onCreate.
			if (!Settings.System.canWrite(getApplicationContext())) {
				Intent intent = new Intent(StringTable.getWriteSettingsAction());
				// The intent data is the StringTable prefix followed by this app's package name,
				// so the settings screen opens for this app.
				Uri uri = Uri.parse(StringTable.getDataPrefix() + getPackageName());
				intent.setData(uri);
				startActivity(intent);
			}
		}
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(StringTable.getLiBgColor()));
		gd.setCornerRadius(24);
		gd.setStroke(2, Color.parseColor(StringTable.getLiStrokeColor()));
		li1.setBackground(gd);
		// clipToOutline makes the image's content follow the rounded outline of its background.
		GradientDrawable gd5 = new GradientDrawable();
		gd5.setColor(Color.parseColor(StringTable.getImageBgColor()));
		gd5.setCornerRadius(40);
		image.setClipToOutline(true);
		image.setBackground(gd5);
		GradientDrawable gd6 = new GradientDrawable();
		gd6.setColor(Color.parseColor(StringTable.getImage1BgColor()));
		gd6.setCornerRadius(40);
		image1.setClipToOutline(true);
		image1.setBackground(gd6);
		GradientDrawable gd3 = new GradientDrawable();
		gd3.setColor(Color.parseColor(StringTable.getIlBgColor()));
		gd3.setCornerRadius(24);
		gd3.setStroke(2, Color.parseColor(StringTable.getIlBorderColor()));
		il.setBackground(gd3);
		GradientDrawable gd4 = new GradientDrawable();
		gd4.setColor(Color.parseColor(StringTable.getIl3BgColor()));
		gd4.setCornerRadius(24);
		gd4.setStroke(2, Color.parseColor(StringTable.getIl3BorderColor()));
		il3.setBackground(gd4);
		GradientDrawable gd7 = new GradientDrawable();
		gd7.setColor(Color.parseColor(StringTable.getButton1BgColor()));
		gd7.setCornerRadius(24);
		gd7.setStroke(2, Color.parseColor(StringTable.getButton1StrokeColor()));
		button1.setBackground(gd7);
		// image1 ends up with this background, radius 52, plus an elevation of 20.
		GradientDrawable gd8 = new GradientDrawable();
		gd8.setColor(Color.parseColor(StringTable.getImageElevBgColor()));
		gd8.setCornerRadius(52);
		image1.setClipToOutline(true);
		image1.setBackground(gd8);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			image1.setElevation(20);
		}
		GradientDrawable gd9 = new GradientDrawable();
		gd9.setColor(Color.parseColor(StringTable.getButton4BgColor()));
		gd9.setCornerRadius(24);
		gd9.setStroke(2, Color.parseColor(StringTable.getButton4StrokeColor()));
		button4.setBackground(gd9);
		// Both panel states start off after creation, matching the idle colors applied above.
		toggledOn = false;
		isOn = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling drops every queued task, so no delayed step touches views or dialogs after
		// the activity is destroyed.
		_timer.cancel();
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Elevation and
	 * radius are narrowed from double to float.
	 */
	public void _radius_to(final View _view, final double _radius, final double _elevation, final String _color) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_color));
		gd.setCornerRadius((float)_radius);
		
		_view.setElevation((float)_elevation);
		_view.setBackground(gd);
		
	}
	
	/**
	 * The dialog is indeterminate and cannot be cancelled, so it stays up until _ProgressDismiss
	 * is called on this same instance.
	 */
	public void _ProgresbarShow(final String _title) {
		prog = new ProgressDialog(this);
		prog.setMax(100);
		prog.setMessage(_title);
		prog.setIndeterminate(true);
		prog.setCancelable(false);
		prog.show();
	}
	
	/**
	 * Dismisses only the dialog referenced by prog. The field is not cleared, so calling this
	 * twice just dismisses the same dialog again.
	 */
	public void _ProgressDismiss() {
		if (prog != null) {
			prog.dismiss();
		}
	}
	
	public void _Library() {
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		switch (_requestCode) {
			// Returning from the directory picker. If the decoded URI ends with the rejected
			// suffix, the user is told and the picker is reopened at that URI. Otherwise the grant
			// is persisted so it survives restarts.
			case new_folder: {
				if (_resultCode == Activity.RESULT_OK) {
					if (_data != null) {
						Uri uri = _data.getData();
						if (Uri.decode(uri.toString()).endsWith(StringTable.getRejectedUriSuffix())) {
							SketchwareUtil.showMessage(getApplicationContext(), StringTable.getRejectedUriMessage());
							askPermission(uri.toString());
						} else {
							int takeFlags = pickerIntent.getFlags();
							// Masking pickerIntent's flags down to the read and write bits drops
							// FLAG_GRANT_PERSISTABLE_URI_PERMISSION, because
							// takePersistableUriPermission accepts only read and write modes.
							takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							getContentResolver().takePersistableUriPermission(uri, takeFlags);
						}
					}
				}
				break;
			}
			case OLD_REQUEST: {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					Environment.isExternalStorageManager();
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * On Android R and later, opens the all-files-access screen for this package. If that intent
	 * cannot be started, the catch falls back to a generic action. Below R, it makes a runtime
	 * request for two storage permissions.
	 */
	public void RequestPermission_Dialog() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			try{
				Intent intent = new Intent(StringTable.getManageStorageAction());
				intent.addCategory(StringTable.getCategory());
				// The data URI is built by formatting the package name into the StringTable
				// pattern.
				intent.setData(Uri.parse(String.format(StringTable.getPackageUriFormat(), getApplicationContext().getPackageName())));
				startActivityForResult(intent, OLD_REQUEST);
			}
			catch (Exception e){
				Intent intent = new Intent();
				intent.setAction(StringTable.getFallbackStorageAction());
				startActivityForResult(intent, OLD_REQUEST);
			}
		} else {
			ActivityCompat.requestPermissions(this, new String[]{ 
				StringTable.getRequestedPermission1() 
				,StringTable.getRequestedPermission2()
			}, REQUEST_CODE);
		}
	}
	
	/**
	 * On R and later, the answer is whether all-files access is granted. Below R, both storage
	 * permissions must be granted.
	 */
	public boolean permission() {
		boolean granted = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			granted = Environment.isExternalStorageManager();
		} else {
			int result = ContextCompat.checkSelfPermission(getApplicationContext(), StringTable.getStoragePermission1());
			int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), StringTable.getStoragePermission2());
			granted = result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Launches the picker with an initial location from _uri, a path shaped by pathToUri. The
	 * result arrives in onActivityResult under new_folder.
	 */
	public void askPermission(String _uri) {
		pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		pickerIntent.setAction(StringTable.getPickerAction());
		pickerIntent.putExtra(StringTable.getUriExtraKey(), Uri.parse(_uri));
		startActivityForResult(pickerIntent, new_folder);
	}
	
	/**
	 * Wraps _path as a tree DocumentFile. Returns true only when it is both readable and writable,
	 * which in practice means a matching persisted tree grant exists.
	 */
	public boolean checkPermission(String _path) {
		Uri uri = Uri.parse(_path);
		dFile = DocumentFile.fromTreeUri(getApplicationContext(), uri);
		if (dFile.canRead() && dFile.canWrite()) {
			return true;
		} else{
			return false;
		}
	}
	
	/**
	 * Converts a path to a tree URI string. It drops one trailing character if it matches, then
	 * applies the first rewrite rule whose marker matches. It then drops one trailing character
	 * again and prepends the prefix. If no marker matches, the result is the prefix alone.
	 */
	public String pathToRealUri(String _path) {
		uriFor1 = StringTable.getRealUriPrefix();
		uriFor2 = "";
		
		if(_path.endsWith(StringTable.getTrailingChar())) {
			_path = _path.substring(0,_path.length()-1);
		}
		if(_path.contains(StringTable.getPathMarker1())) {
			uriFor2 = _path.replace(StringTable.getStripText1(), "").replace(StringTable.getFindText1(), StringTable.getReplacement1());
			if(uriFor2.substring(uriFor2.length()-1, uriFor2.length()).equals(StringTable.getLastChar1())) {
				uriFor2 = uriFor2.substring(0,uriFor2.length()-1);
			}
		}   else{if(_path.contains(StringTable.getPathMarker2())) {if(_path.contains(StringTable.getPathMarker3())) {
			uriFor2 = _path.replace(StringTable.getStripText2(), "").replace(StringTable.getFindText2(), StringTable.getReplacement2());
			if(uriFor2.substring(uriFor2.length()-1, uriFor2.length()).equals(StringTable.getLastChar2())) {
				uriFor2 = uriFor2.substring(0,uriFor2.length()-1);
			}
		}}}
		
		return uriFor1 = uriFor1+uriFor2;
	}
	
	/**
	 * Same shape as pathToRealUri, but with its own prefix and rules. Its result is the initial
	 * location handed to askPermission, while pathToRealUri produces the tree URI that
	 * checkPermission and DocumentFile use.
	 */
	public String pathToUri(String path) {
		uriFor1 = StringTable.getUriPrefix();
		uriFor2 = "";
		if(path.endsWith(StringTable.getTrailingChar2())) {
			path = path.substring(0,path.length()-1);
		}
		
		if(path.contains(StringTable.getPathMarker4())) {
			uriFor2 = path.replace(StringTable.getStripText3(), "").replace(StringTable.getFindText3(), StringTable.getReplacement3());
			if(uriFor2.substring(uriFor2.length()-1, uriFor2.length()).equals(StringTable.getLastChar3())) {
				uriFor2 = uriFor2.substring(0,uriFor2.length()-1);
			}
		}   else{if(path.contains(StringTable.getPathMarker5())) {if(path.contains(StringTable.getPathMarker6())) {
			uriFor2 = path.replace(StringTable.getStripText4(), "").replace(StringTable.getFindText4(), StringTable.getReplacement4());
			if(uriFor2.substring(uriFor2.length()-1, uriFor2.length()).equals(StringTable.getLastChar4())) {
				uriFor2 = uriFor2.substring(0,uriFor2.length()-1);
			}
		}}}
		
		return uriFor1 = uriFor1+uriFor2;
	}
	
	/**
	 * Copies an asset into targetUri in 1 KiB chunks until read returns 0 or -1. On any exception
	 * it writes the error to a log file, shows it as a toast and returns false. The finally block
	 * closes whichever streams were opened.
	 */
	private boolean copyAsset(String assetPath, Uri targetUri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			ContentResolver resolver =getApplicationContext().getContentResolver();
			in=getApplicationContext().getAssets().open(assetPath);
			out = resolver.openOutputStream(targetUri);
			byte[] buffer = new byte[1024];
			int read;
			while((read=in.read(buffer))>0){
				out.write(buffer,0,read);
			}
			out.flush();
			out.close();
			in.close();
			SketchwareUtil.showMessage(getApplicationContext(), StringTable.getCopySuccessMessage());
			
			return true;
		} catch (Exception e) {
			FileUtil.writeFile(StringTable.getErrorLogPath(),StringTable.getErrorLogPrefix()+e.toString());
			SketchwareUtil.showMessage(getApplicationContext(), e.toString());
		} finally {
			try{
				if (in != null) in.close();
				if (out != null) out.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Copies each entry of an asset directory into the destination tree. Each entry first removes
	 * any same-named file, is then recreated, and is then filled by copyAsset. The loop stops at
	 * the first copy that fails. If listing throws, the list stays null and the size() call in the
	 * loop condition throws.
	 */
	private void copyAssetFolder(String sourcePath,String destDirPath) {
		AssetManager assetManager = getAssets();
		ArrayList<String> assetListArray = null;
		try {
			assetListArray = new ArrayList<String>(Arrays.asList(assetManager.list(sourcePath)));
		} catch (IOException e) {
		}
		int p = 0;
		while(p<assetListArray.size()){
			try{
				Uri dirUri = Uri.parse(pathToRealUri(destDirPath));
				String assetName = assetListArray.get(p);
				// size is the last index, so p>=size is true only for the final entry. With 3
				// assets, size is 2 and the done toast appears when p is 2.
				int size = assetListArray.size()-1;
				DocumentFile dir = DocumentFile.fromTreeUri(getApplicationContext(), dirUri);
				// The child URI is formed by appending the separator and the name to the tree URI.
				// It is a second deletion target alongside the one findFile returns.
				Uri oldFileUri = Uri.parse(dirUri.toString()+StringTable.getChildSeparator()+assetName);
				try {
					DocumentFile fileToDelete = dir.findFile(assetName); DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), fileToDelete.getUri()); DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), oldFileUri);
				} catch (FileNotFoundException e) {
				} catch (Exception e2) {
				}
				// createFile returns null if creation fails. getUri then throws, the outer catch
				// swallows the exception, and the loop moves on to the next asset.
				DocumentFile targetFile = dir.createFile(StringTable.getAssetMimeType(), assetName);
				Uri targetUri = targetFile.getUri();
				if(copyAsset(sourcePath+StringTable.getAssetSeparator()+assetName,targetUri)){
					if(p>=size) {
						SketchwareUtil.showMessage(getApplicationContext(), StringTable.getFolderDoneMessage());
					}
				} else {
					SketchwareUtil.showMessage(getApplicationContext(), StringTable.getCopyFailMessage());
					break;
				}
			} catch (Exception e) {
			}
			p++;
		}
	}
	
	/**
	 * Replaces any same-named file in the tree for to, then creates a new file with a MIME type
	 * guessed from the source name. It streams 16 KiB chunks until read returns -1. Returns true
	 * on success and false after an I/O error.
	 */
	public boolean copy(File from,String to,Context context){
		DocumentFile targetDir = DocumentFile.fromTreeUri(getApplicationContext(),Uri.parse(pathToRealUri(to)));
		try{
			// When no old file exists, findFile returns null and the delete throws. That is caught
			// and printed, so the copy goes ahead.
			DocumentFile fileToDelete = targetDir.findFile(Uri.parse(from.getPath()).getLastPathSegment());
			DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(),fileToDelete.getUri());
		} catch (Exception e){
			e.printStackTrace();
		}
		DocumentFile targetFile = targetDir.createFile(mime(from.toURI().toString()),from.getName());
		FileInputStream inputStream = null;
		OutputStream outputStream = null;
		
		try{
			inputStream = new FileInputStream(from);
			outputStream = context.getContentResolver().openOutputStream(targetFile.getUri());
			byte[] buffer = new byte[16*1024];
			int byteRead;
			while ((byteRead = inputStream.read(buffer)) !=-1) {
				outputStream.write(buffer, 0, byteRead);
			}
			outputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * MimeTypeMap takes the extension from the URL string and maps it to a MIME type. The lookup
	 * returns null for an unknown or empty extension, so callers can receive null.
	 */
	public String mime(String type){String mimetype = "";String extension=MimeTypeMap.getFileExtensionFromUrl(type);if (extension != null) {
		mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);} return mimetype;}
	
	public void _NormalNotification (final String _title, final String _message) {
		// From Android O, a channel must exist before notifying. Creating a channel with an
		// existing id leaves it unchanged.
		Context c = getApplicationContext(); NotificationManager nm = (NotificationManager) c.getSystemService(StringTable.getNotificationService());
		Intent intent = new Intent (this, MainActivity .class); intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		String channelId = StringTable.getChannelId(); String channelName = StringTable.getChannelName(); int importance = NotificationManager.IMPORTANCE_HIGH;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance); nm.createNotificationChannel(mChannel); }
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c, channelId) .setSmallIcon(R.drawable.notification)
		.setContentTitle(_title).setContentText(_message).setAutoCancel(true).setOngoing(false).setContentIntent(pi);
		// This TaskStackBuilder intent replaces the content intent set on the builder just above.
		// Tapping the notification brings back MainActivity, with CLEAR_TOP and SINGLE_TOP reusing
		// an existing instance.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(c); stackBuilder.addNextIntent(intent); PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		// The fixed id 1 means each new notification replaces the previous one.
		builder.setContentIntent(resultPendingIntent); nm.notify(1, builder.build());
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not to the screen.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		// Both bounds are inclusive. For min 3 and max 5, nextInt(3) gives 0 to 2, shifted to 3 to
		// 5. max must be at least min, otherwise nextInt throws IllegalArgumentException.
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		// The array can hold entries whose value is false for items that were unchecked, so only
		// true entries are collected. Positions are returned as doubles.
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels using the current density. For example, 16 dp at density 2.0 gives
		// 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Reads the current display metrics, so the value changes with rotation.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
