/*
 * A single instance per process holds the state that screens share through public fields they read
 * and write directly. Nothing here saves those values, so they last only as long as the process.
 * onCreate builds reconnApi before any activity starts, and the remaining fields begin at null,
 * false or 0.
 */
package com.teldatec.surveyorlite;

import android.app.Application;
import android.location.Location;

import com.teldatec.reconn.ReconnApi;

/**
 * State shared by every screen for the life of the process.
 */
public class SurveyorApplication extends Application {

	public ReconnApi reconnApi;

	// The satellite EditSatelliteActivity edits in place; null means a new one is added
	public Satellite currentEditSat;

	// The master database URL last entered on the Sync screen
	public String download_url;

	// MGRS form of the manual location, computed by ManualLocationActivity
	public String mgrs_string;

	public Location lastKnownLocation;
	public Location previousLocation;
	public Location manualGPSLocation;

	public boolean manualGPS = false;
	public boolean mgrs_enabled = false;
	public boolean sat_manual_entry = false;
	public boolean hide_sat_instructions_dialog = false;

	// Degrees east of true north, from the last fix
	public float magneticDeclination = 0f;

	@Override
	public void onCreate() {
		super.onCreate();
		reconnApi = new ReconnApi(this);
	}
}
