/*
 * Shows the config layout and nothing else; the main screen's settings icon opens it.
 */
package com.melrarix.fpsview;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ConfigActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.config);
	}
}
