/*
 * Binds the settings buttons to shared application state and to other screens. The MGRS toggle
 * flips the flag held in SurveyorApplication, shows it as the button's selected state and saves it
 * to preferences. Every screen reading the flag therefore sees the change at once, and it survives
 * a restart. The list button offers the names of the lists SurveyorActivity has loaded and opens
 * the picked one for editing; the other buttons only start their screens or finish this one.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Settings: MGRS display, master database sync, custom satellite lists and support.
 */
public class SettingsActivity extends Activity {

	private SurveyorApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mApplication = (SurveyorApplication) getApplication();

		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		ibtn.setOnClickListener(ibtnBackOnClickListener);

		ibtn = (ImageButton) findViewById(R.id.ibtnDisplayMGRS);
		// The toggle starts from the value already in memory, not from preferences.
		ibtn.setSelected(mApplication.mgrs_enabled);
		ibtn.setOnClickListener(ibtnDisplayMGRSOnClickListener);

		Button btn = (Button) findViewById(R.id.btnMasterDbSync);
		btn.setOnClickListener(btnMasterDbSyncOnClickListener);
		btn = (Button) findViewById(R.id.btnCustomDb);
		btn.setOnClickListener(btnCustomDbOnClickListener);
		btn = (Button) findViewById(R.id.btnSupport);
		btn.setOnClickListener(btnSupportOnClickListener);
	}

	private final View.OnClickListener ibtnBackOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private final View.OnClickListener ibtnDisplayMGRSOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mApplication.mgrs_enabled = !mApplication.mgrs_enabled;
			v.setSelected(mApplication.mgrs_enabled);

			// commit writes synchronously, so the value is stored before the handler returns.
			getSharedPreferences(SurveyorActivity.PREFS_ID, MODE_PRIVATE).edit()
					.putBoolean(SurveyorActivity.PREFS_SETTINGS_MGRS, mApplication.mgrs_enabled).commit();
		}
	};

	private final View.OnClickListener btnMasterDbSyncOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(SettingsActivity.this, SyncDatabaseActivity.class));
		}
	};

	private final View.OnClickListener btnSupportOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(SettingsActivity.this, EmailActivity.class));
		}
	};

	// Asks which loaded list to edit, then opens it
	private final View.OnClickListener btnCustomDbOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The names are copied when the button is pressed, and which indexes this same array,
			// so later changes to the map do not shift the choice. With no lists loaded the dialog
			// has no items.
			final String[] listNames = SurveyorActivity.satellites.keySet().toArray(new String[0]);

			new AlertDialog.Builder(SettingsActivity.this)
					.setTitle("Satellite Lists")
					.setItems(listNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(SettingsActivity.this, ListSatellitesActivity.class);
							i.putExtra(ListSatellitesActivity.SATELLITE_LIST_NAME, listNames[which]);
							startActivity(i);
						}
					}).show();
		}
	};
}
