/*
 * Shows a static information tab in a keep-screen-on window, with its headings and body text
 * restyled, and buttons that open the video screen or the learn-more screen. The back image button
 * behaves like the system back key.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class VerifyCompActivity extends Activity {

	private SurveyorApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_comp);
	
		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		setFonts();
		
		// Handler for back button
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		// onBackPressed by default finishes the activity, the same as the hardware key.
		ibtn.setOnClickListener(ibtnBackOnClickListener);
		
	}

	private final void setFonts() {

		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(),
				"fonts/Gotham-Medium.otf");
		Typeface tfGothamBold = Typeface.createFromAsset(getAssets(),
				"fonts/Gotham-Bold.otf");
		Typeface tfKnockout = Typeface.createFromAsset(getAssets(),
				"fonts/Knockout-HTF29-JuniorLiteweight.otf");
		
		TextView tabHeader = (TextView) findViewById(R.id.tab_3_header);
		tabHeader.setTypeface(tfGothamMed);
		
		TextView tabBodyHeader = (TextView) findViewById(R.id.tab_3_body_header);
		tabBodyHeader.setTypeface(tfGothamMed);
		
		TextView tabBody = (TextView) findViewById(R.id.tab_3_body);
		tabBody.setTypeface(tfGothamMed);

	}

	private final View.OnClickListener ibtnBackOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * Public with a single View parameter, the form a layout's android:onClick attribute requires;
	 * each call starts a new VideoActivity.
	 */
	public void watchVideoClicked(View view) {
	    
		Intent i = new Intent(VerifyCompActivity.this, VideoActivity.class);
		startActivity(i);
	}
	
	public void requestInfoClicked(View view) {
    
	    
		// Opens LearnMoreActivity on top of this one; returning from it comes back here.
		Intent i = new Intent(VerifyCompActivity.this, LearnMoreActivity.class);
		startActivity(i);
		
	}
	
}
