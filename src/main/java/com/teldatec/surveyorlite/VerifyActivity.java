/*
 * Shows the verify tab of the navigation bar, keeping the screen on while it is visible and
 * drawing live position and pointing data into the llDisplay layout through
 * SurveyorActivity.updateDataDisplay. The display is filled on every resume and again whenever the
 * location listener handed to SurveyorActivity fires. The Acquire and Locate tabs both just finish
 * this activity, returning to the screen that started it.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerifyActivity extends Activity {

	private SurveyorApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);

		mApplication = (SurveyorApplication) getApplication();
		
		// The flag holds only while this window is shown, so the display stays lit while the
		// readouts update.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		setFonts();
		
		Button btnNavVerify = (Button) findViewById(R.id.btnNavVerify);
		// The Verify tab is marked selected because it is the current screen, and it gets no click
		// handler.
		btnNavVerify.setSelected(true);
		
		Button btnNavAcquire = (Button) findViewById(R.id.btnNavAcquire);
		btnNavAcquire.setOnClickListener(btnNavAcquireOnClickListener);

		Button btnNavLocate = (Button) findViewById(R.id.btnNavLocate);
		btnNavLocate.setOnClickListener(btnNavLocateOnClickListener);
		

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onResume() { 
    	
    	super.onResume();
    	LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);
    	// Filling the display before registering the listener means the readouts are current at
    	// once, without waiting for the next location change.
    	SurveyorActivity.updateDataDisplay(ll);
    	// The listener is handed over on every resume, so it is registered again each time this
    	// screen returns to the foreground.
    	SurveyorActivity.setOnLocationDidChangeListener(onLocationDidChangeListener);
    	
    }
	

	/**
	 * Loads three typefaces from assets on each call. The medium face goes to the tabs, names,
	 * instructions and button, the bold face to section headings, and the third face to numeric
	 * readouts such as latitude, azimuth and skew angle. Every view named here must exist in the
	 * verify layout, or findViewById returns null and setTypeface throws.
	 */
	private final void setFonts() {

		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(),
				"fonts/Gotham-Medium.otf");
		Typeface tfGothamBold = Typeface.createFromAsset(getAssets(),
				"fonts/Gotham-Bold.otf");
		Typeface tfKnockout = Typeface.createFromAsset(getAssets(),
				"fonts/Knockout-HTF29-JuniorLiteweight.otf");
		
		Button btnNavLocate = (Button) findViewById(R.id.btnNavLocate);
		btnNavLocate.setTypeface(tfGothamMed);
		
		Button btnNavAcquire = (Button) findViewById(R.id.btnNavAcquire);
		btnNavAcquire.setTypeface(tfGothamMed);
		
		Button btnNavVerify = (Button) findViewById(R.id.btnNavVerify);
		btnNavVerify.setTypeface(tfGothamMed);
		
		TextView tvDishModel = (TextView) findViewById(R.id.tvDishModel);
		tvDishModel.setTypeface(tfGothamBold);
		
		TextView tvDishSeries = (TextView) findViewById(R.id.tvDishSeries);
		tvDishSeries.setTypeface(tfGothamMed);
		
		TextView tvDishInstructions1 = (TextView) findViewById(R.id.tvDishInstructions1);
		tvDishInstructions1.setTypeface(tfGothamMed);
		
		TextView tvDishInstructions2 = (TextView) findViewById(R.id.tvDishInstructions2);
		tvDishInstructions2.setTypeface(tfGothamMed);
		
		TextView tvSatName = (TextView) findViewById(R.id.tvSatName);
		tvSatName.setTypeface(tfGothamMed);
		
		TextView tvSatLong = (TextView) findViewById(R.id.tvSatLong);
		tvSatLong.setTypeface(tfKnockout);
		
		TextView tvSatEast = (TextView) findViewById(R.id.tvSatEast);
		tvSatEast.setTypeface(tfGothamBold);
		
		TextView tvSatWest = (TextView) findViewById(R.id.tvSatWest);
		tvSatWest.setTypeface(tfGothamBold);
		
		TextView tvSatNorad = (TextView) findViewById(R.id.tvSatNorad);
		tvSatNorad.setTypeface(tfGothamMed);
		
		TextView tvSatOrigin = (TextView) findViewById(R.id.tvSatOrigin);
		tvSatOrigin.setTypeface(tfGothamMed);
		
		Button btnVerifyNext = (Button) findViewById(R.id.btnVerifyNext);
		btnVerifyNext.setTypeface(tfGothamMed);
		
		TextView tvCurrentLoc = (TextView) findViewById(R.id.tvCurrentLoc);
		tvCurrentLoc.setTypeface(tfGothamBold);
	
		TextView tvCurrentLat = (TextView) findViewById(R.id.tvCurrentLat);
		tvCurrentLat.setTypeface(tfKnockout);
		
		TextView tvCurrentLong = (TextView) findViewById(R.id.tvCurrentLong);
		tvCurrentLong.setTypeface(tfKnockout);
			
		TextView tvAzimuthElevation = (TextView) findViewById(R.id.tvAzimuthElevation);
		tvAzimuthElevation.setTypeface(tfGothamBold);
		
		TextView tvSatAzimuth = (TextView) findViewById(R.id.tvSatAzimuth);
		tvSatAzimuth.setTypeface(tfKnockout);
		
		TextView tvSatElevation = (TextView) findViewById(R.id.tvSatElevation);
		tvSatElevation.setTypeface(tfKnockout);
		
		TextView tvSkew = (TextView) findViewById(R.id.tvSkew);
		tvSkew.setTypeface(tfGothamBold);
		
		TextView tvSatSkewAngle = (TextView) findViewById(R.id.tvSatSkewAngle);
		tvSatSkewAngle.setTypeface(tfKnockout);
	}



	/**
	 * Both tabs leave verify the same way, by closing this activity.
	 */
	private final View.OnClickListener btnNavAcquireOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private final View.OnClickListener btnNavLocateOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	LocationDidChangeListener onLocationDidChangeListener = new LocationDidChangeListener() {

    	// Called through SurveyorActivity on a location change; it looks up llDisplay each time
    	// and redraws it with the same routine onResume uses.
    	public void onLocationChanged() {
    		
    		LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);
    		SurveyorActivity.updateDataDisplay(ll);

    		
    	}

    };
	
}
