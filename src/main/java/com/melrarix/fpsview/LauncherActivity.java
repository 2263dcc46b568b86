/*
 * Narrows the framework's app list to activities answering MAIN with the LAUNCHER category; the
 * picked row starts that app.
 */
package com.melrarix.fpsview;

import android.content.Intent;

/**
 * Lists the installed apps that can be launched; the framework's list starts the one picked.
 */
public class LauncherActivity extends android.app.LauncherActivity {
	
	@Override
	protected Intent getTargetIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}
}
