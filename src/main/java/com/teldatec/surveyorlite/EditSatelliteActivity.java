/*
 * Edits a Satellite held in the application's currentEditSat, or builds a new one when that is
 * null, and shows its values in text views and two toggle buttons. Name and origin are typed with
 * the system keyboard. Longitude, inclination, altitude and NORAD are typed on an in-layout
 * numeric keypad panel (GPSCalcDisp), whose keys write into whichever view inputParameter points
 * at. Each field click first hides every blinking underline through setInvisible and then animates
 * its own, while calcDisp records whether the keypad panel is showing. On submit, submitFields
 * parses the views into the satellite and, for additions, appends it to the shared
 * SurveyorActivity.satellites lists; onBackPressed then clears currentEditSat and leaves.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Registered as the keyboard delegate of the root CFRelativeLayout in onCreate; backButtonPressed
 * is the callback it implements here.
 */
public class EditSatelliteActivity extends Activity implements CFKeyboardInterface {

	private SurveyorApplication mApplication;
	
	/**
	 * Intent extra key, read only when currentEditSat is non-null, so an already built satellite
	 * can still be appended to the lists on submit.
	 */
	public static final String ADD_SATELLITE = "add_satellite";	
	/**
	 * Either the shared application object or a fresh Satellite; submitFields calls setters on
	 * this same reference, with no copy made.
	 */
	private Satellite mCurrentSatellite;
	/**
	 * Extra list that a new satellite also joins; it stays null when the intent carries no extras.
	 */
	private String mListName;
	/**
	 * Decides whether submitFields appends the satellite to the lists or only updates it.
	 */
	private boolean mAddSatellite;
	
	private EditText mEtName;
	private TextView mLongitude;
	private ImageButton mEastWest;
	private TextView mInclination;
	private TextView mAltitude;
    private TextView mNorad;
    private EditText mEtOrigin;
	private ImageButton mEnabled;
	
	private ScrollView mScrollView;
    /**
     * True while the keypad panel is shown; while it is set, system back closes the panel instead
     * of leaving the screen.
     */
    public boolean calcDisp = false;
    /**
     * Posts the delayed retries of addScrollViewPadding; it is created with the activity, so it
     * runs them on that thread's looper.
     */
    private final Handler handler = new Handler();
	
    /**
     * One shared animation that fades an underline from alpha 1 to 0 over 1000 ms and restarts
     * forever; it is started on whichever field line is active.
     */
    public Animation blinkAnimation;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_satellite);
		// animated cursor
		blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
		blinkAnimation.setDuration(1000);
		blinkAnimation.setRepeatMode(Animation.RESTART);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// The font is loaded from assets on each onCreate and applied to the title and every
		// field.
		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
		// Set the title
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setTypeface(tfGothamMed);	
		
		// Try to create a satellite to be edited
    	mApplication = (SurveyorApplication) getApplication();
		// A null currentEditSat means a new satellite is being added, so a blank one is made and
		// the title switches.
		if (mApplication.currentEditSat == null) {
			mCurrentSatellite = new Satellite("");
			
			title.setText("ADD SATELLITE");
			
			Bundle bundle = getIntent().getExtras();
			// Without extras mListName stays null, and the new satellite later goes only into the
			// "ALL" list.
			if (bundle != null)
				mListName = bundle.getString(ListSatellitesActivity.SATELLITE_LIST_NAME);
			
			mAddSatellite = true;
		} else {
			mCurrentSatellite = mApplication.currentEditSat;
			
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Defaults to false, so an existing satellite is edited in place unless the extra
				// asks for it to be added.
				mAddSatellite = bundle.getBoolean(ADD_SATELLITE, false);
				mListName = bundle.getString(ListSatellitesActivity.SATELLITE_LIST_NAME);
				
				if (mAddSatellite)
					title.setText("ADD SATELLITE");
			}
		}
		
		CFRelativeLayout mainContent = (CFRelativeLayout) findViewById(R.id.rlEditSatellite);
		// Hands keyboard events from the root layout to backButtonPressed.
		mainContent.setKeyboardDelegate(this);
		
		RelativeLayout relView1 = (RelativeLayout) findViewById(R.id.nameContainer);
		RelativeLayout relView2 = (RelativeLayout) findViewById(R.id.editLongContainer);
		RelativeLayout relView3 = (RelativeLayout) findViewById(R.id.inclContainer);
		RelativeLayout relView4 = (RelativeLayout) findViewById(R.id.altContainer);
		RelativeLayout relView5 = (RelativeLayout) findViewById(R.id.noradContainer);
		RelativeLayout relView6 = (RelativeLayout) findViewById(R.id.originContainer);
		
		// Find textviews
		mEtName = (EditText) findViewById(R.id.etEditName);
		mLongitude = (TextView) findViewById(R.id.editLong);
		mInclination = (TextView) findViewById(R.id.editIncl);
		mAltitude = (TextView) findViewById(R.id.editAlt);
		mNorad = (TextView) findViewById(R.id.editNORAD);
		mEtOrigin = (EditText) findViewById(R.id.etEditOrigin);
		mEastWest = (ImageButton) findViewById(R.id.E_W_Toggle);
		mEnabled = (ImageButton) findViewById(R.id.on_off_Toggle);
		
		// Fill TextViews with current satellite information
		mEtName.setText(mCurrentSatellite.getName().trim());
		mEtName.setOnClickListener(nameOnClickListener);
		mEtName.setTypeface(tfGothamMed);
		
		// Any editor action hides the keyboard and drops the bottom padding; returning true
		// consumes the action so the default handling does not run.
		mEtName.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        removeScrollViewPadding();
		        mScrollView.invalidate();
		        return true;
		    }
		});

		// The sign is stripped for display and carried by the mEastWest toggle instead; for
		// example -97.5 shows as "97.5" with the toggle unselected.
		final String longitude = String.valueOf(mCurrentSatellite
				.getLongitude()).replaceAll("-", "");
		mLongitude.setText(longitude);
		mLongitude.setOnClickListener(longitudeOnClickListener);
		mLongitude.setTypeface(tfGothamMed);
		
		// Selected for any longitude of zero or more, unselected only for negatives; submitFields
		// reverses this mapping.
		mEastWest.setSelected(!(mCurrentSatellite.getLongitude() < 0));
		// Double.toString shows 0 as "0.0", so keypad digits are appended after it; pressing 5
		// gives "0.05" unless the text is first deleted.
		mInclination.setText(Double.toString(mCurrentSatellite.getInclination()));
		mInclination.setOnClickListener(inclinationOnClickListener);
		mInclination.setTypeface(tfGothamMed);
		
		mAltitude.setText(Double.toString(mCurrentSatellite.getAltitude()));
		mAltitude.setOnClickListener(altitudeOnClickListener);
		mAltitude.setTypeface(tfGothamMed);

		// NORAD is held as a string.
		mNorad.setText(mCurrentSatellite.getNorad());
		mNorad.setOnClickListener(noradOnClickListener);
		mNorad.setTypeface(tfGothamMed);
		
		mEtOrigin.setText(mCurrentSatellite.getOrigin());
		mEtOrigin.setOnClickListener(originOnClickListener);
		mEtOrigin.setTypeface(tfGothamMed);
		mEtOrigin.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        removeScrollViewPadding();
		        return true;
		    }
		});
		
		// Only the value 1 shows as enabled; any other stored value shows as off.
		mEnabled.setSelected(mCurrentSatellite.getEnabled() == 1);
		
		// Assigned after the editor listeners that use it are attached, which is fine because they
		// only run on later user actions.
		mScrollView = (ScrollView) findViewById(R.id.ScrollView);
		
		// Top bar buttons
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		ibtn.setOnClickListener(ibtnBackOnClickListener);
		Button submitButton = (Button) findViewById(R.id.editSatSubmit);
		submitButton.setOnClickListener(onClickListenerSubmit);

		// Main content buttons
		relView1.setOnClickListener(nameOnClickListener);
		relView2.setOnClickListener(longitudeOnClickListener);
		relView3.setOnClickListener(inclinationOnClickListener);
		relView4.setOnClickListener(altitudeOnClickListener);
		relView5.setOnClickListener(noradOnClickListener);
		relView6.setOnClickListener(originOnClickListener);
		mEastWest.setOnClickListener(eastWestToggle);
		mEnabled.setOnClickListener(enabledToggle);
		
		// Location Calculator buttons
		Button btn = (Button) findViewById(R.id.loc_btn_0);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_1);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_2);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_3);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_4);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_5);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_6);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_7);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_8);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_9);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		btn = (Button) findViewById(R.id.loc_btn_decimal);
		btn.setOnClickListener(btnLocCalculatorViewListener);
		ibtn = (ImageButton) findViewById(R.id.loc_btn_back);
		ibtn.setOnClickListener(btnLocCalculatorViewListener);
		ibtn.setClickable(true);
		btn = (Button) findViewById(R.id.loc_btn_submit);
		btn.setOnClickListener(btnLocCalculatorViewListener);	
		
		// Starts with no underline animating and no padding before focus goes to the name field.
		setInvisible();		
		mEtName.requestFocus(); 
	}
	
	private void addfields() {}
	
	@Override
	public void onBackPressed() {
		// With the panel closed, back clears currentEditSat so the next open starts as an
		// addition; with it open, back only closes the panel.
		if(!calcDisp){
			mApplication.currentEditSat = null;
			super.onBackPressed();
		} else {
			LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);			
			locCalc.setVisibility(View.GONE);
			calcDisp = false;
			removeScrollViewPadding();
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();  // Always call the superclass method first
	    // Resets the screen to the name field, as nameOnClickListener does, except that the panel
	    // is made INVISIBLE rather than GONE, which keeps it in the layout with a measurable
	    // height.
	    setInvisible();
		View animationLine = findViewById(R.id.nameLine);
		animationLine.setVisibility(View.VISIBLE);
		animationLine.startAnimation(blinkAnimation);
		LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);
		locCalc.setVisibility(View.INVISIBLE);
		calcDisp = false;
		
		mEtName.setFocusableInTouchMode(true);
		mEtName.setFocusable(true);
		// requestFocus can return false; then the caret move and keyboard request are skipped.
		boolean focused = mEtName.requestFocus();
		if(focused){
			mEtName.setSelection(mEtName.getText().length());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(mEtName, InputMethodManager.SHOW_IMPLICIT);
		}
		addScrollViewPadding();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the keypad panel's height; 0 means it has no measured size yet, so the method reposts
	 * itself after 100 ms and keeps doing so while the height stays 0; otherwise the scroll view
	 * gets bottom padding equal to it, for example (0, 0, 0, 600) for a 600 px panel.
	 */
	private void addScrollViewPadding()
	{
		LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);
		int paddingHeight = locCalc.getHeight();
		Log.d("Edit Satellite", "Padding Height: " + paddingHeight + "Scrollview height: " + mScrollView.getHeight());
		if(paddingHeight == 0){
			// delay and run again
			handler.postDelayed(new Runnable(){
				public void run(){
					addScrollViewPadding();
				}
			},100);
		} else {
			mScrollView.setPadding(0, 0, 0, paddingHeight );
		}
		
		Log.d("AFTER ADD Edit Satellite", "Padding Height: " + paddingHeight + "Scrollview height: " + mScrollView.getHeight());
	}
	
	/**
	 * Undoes addScrollViewPadding; setInvisible calls this too, so every field click begins with
	 * zero padding.
	 */
	private void removeScrollViewPadding() {
		mScrollView.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void backButtonPressed(View v) {
		removeScrollViewPadding();
		mScrollView.invalidate();
	}
	
	/**
	 * Leaves without saving; unlike system back it does not check calcDisp, so it also exits with
	 * the keypad open.
	 */
	private final View.OnClickListener ibtnBackOnClickListener = 
    	new View.OnClickListener() {
    		public void onClick(View v) {
    			mApplication.currentEditSat = null;
    			finish();
    		}
	};
	
	private final View.OnFocusChangeListener focusChangeListener = 
			new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (v == mEtName && !hasFocus) {
						View animationLine = findViewById(R.id.nameLine);
						animationLine.setVisibility(View.INVISIBLE);
						animationLine.clearAnimation();
					} else if (v == mEtOrigin && !hasFocus) {
						View animationLine = findViewById(R.id.originLine);
						animationLine.setVisibility(View.INVISIBLE);
						animationLine.clearAnimation();
					}
				}
	};
	
	/**
	 * Only flips the selected state; the value is read when submitFields rebuilds the signed
	 * longitude.
	 */
	private final View.OnClickListener eastWestToggle = 
			new View.OnClickListener() {
				public void onClick(View v) {
					mEastWest.setSelected(!mEastWest.isSelected());
				}
	};
	
	/**
	 * Flips the selected state, which submitFields stores as 1 or 0.
	 */
	private final View.OnClickListener enabledToggle = 
			new View.OnClickListener() {
				public void onClick(View v) {
					mEnabled.setSelected(!mEnabled.isSelected());
				}
	};
	
	/**
	 * Closes the keypad (GONE), focuses the name field with the caret at its end, asks for the
	 * soft keyboard, then applies padding.
	 */
	private final View.OnClickListener nameOnClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {
					setInvisible();
					View animationLine = findViewById(R.id.nameLine);
					animationLine.setVisibility(View.VISIBLE);
					animationLine.startAnimation(blinkAnimation);
					LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);
					locCalc.setVisibility(View.GONE);
					calcDisp = false;
					
					mEtName.setFocusableInTouchMode(true);
					mEtName.setFocusable(true);
					boolean focused = mEtName.requestFocus();
					if(focused){
						mEtName.setSelection(mEtName.getText().length());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.showSoftInput(mEtName, InputMethodManager.SHOW_IMPLICIT);
					}
					addScrollViewPadding();
				}
	};
	
	/**
	 * Hides the soft keyboard, opens the keypad only when it is closed, and points keypad input at
	 * the longitude view.
	 */
	private final View.OnClickListener longitudeOnClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {

					setInvisible();
					hideSoftKeyboard();
					View animationLine = findViewById(R.id.longLine);
					animationLine.setVisibility(View.VISIBLE);
					animationLine.startAnimation(blinkAnimation);
					// When the panel is already open it stays open and is not refocused; only the
					// input target changes.
					if(!calcDisp){						
						LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);						
						locCalc.setVisibility(View.VISIBLE);
						locCalc.requestFocus();
						calcDisp = true;
					}
					// Switching between numeric fields only moves this target, so text typed
					// earlier remains in the previous view.
					inputParameter = (TextView) findViewById(R.id.editLong);
					addScrollViewPadding();
				}
	};
	/**
	 * Same flow as the longitude click, with keypad input going to the inclination view.
	 */
	private final View.OnClickListener inclinationOnClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {
					
					setInvisible();
					hideSoftKeyboard();
					View animationLine = findViewById(R.id.inclLine);
					animationLine.setVisibility(View.VISIBLE);
					animationLine.startAnimation(blinkAnimation);
					if(!calcDisp){						
						LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);						
						locCalc.setVisibility(View.VISIBLE);
						locCalc.requestFocus();
						calcDisp = true;
					}
					inputParameter = (TextView) findViewById(R.id.editIncl);
					addScrollViewPadding();
				}
	};
	/**
	 * Same flow as the longitude click, with keypad input going to the altitude view.
	 */
	private final View.OnClickListener altitudeOnClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {
					
					setInvisible();
					hideSoftKeyboard();
					View animationLine = findViewById(R.id.altLine);
					animationLine.setVisibility(View.VISIBLE);
					animationLine.startAnimation(blinkAnimation);
					if(!calcDisp){						
						LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);						
						locCalc.setVisibility(View.VISIBLE);
						locCalc.requestFocus();
						calcDisp = true;
					}
					inputParameter = (TextView) findViewById(R.id.editAlt);
					addScrollViewPadding();
				}
	};
	/**
	 * Same flow as the longitude click, with keypad input going to the NORAD view.
	 */
	private final View.OnClickListener noradOnClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {
					
					setInvisible();
					hideSoftKeyboard();
					View animationLine = findViewById(R.id.noradLine);
					animationLine.setVisibility(View.VISIBLE);
					animationLine.startAnimation(blinkAnimation);
					if(!calcDisp){						
						LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);						
						locCalc.setVisibility(View.VISIBLE);
						locCalc.requestFocus();
						calcDisp = true;
					}
					inputParameter = (TextView) findViewById(R.id.editNORAD);
					addScrollViewPadding();
				}
	};
	/**
	 * Works like the name click for the origin field, then redraws the scroll view before applying
	 * padding.
	 */
	private final View.OnClickListener originOnClickListener = 
			new View.OnClickListener() {
				public void onClick(View v) {
					setInvisible();
					View animationLine = findViewById(R.id.originLine);
					animationLine.setVisibility(View.VISIBLE);
					animationLine.startAnimation(blinkAnimation);
					LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);
					locCalc.setVisibility(View.GONE);
					calcDisp = false;
					
					mEtOrigin.setFocusableInTouchMode(true);
					mEtOrigin.setFocusable(true);
					boolean onEditOriginfocused = mEtOrigin.requestFocus();
					if(onEditOriginfocused){
						mEtOrigin.setSelection(mEtOrigin.getText().length());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.showSoftInput(mEtOrigin, InputMethodManager.SHOW_IMPLICIT);
					}
					mScrollView.invalidate();
					addScrollViewPadding();
				}
	};
	private final View.OnClickListener onClickListenerSubmit = 
			new View.OnClickListener() {
				public void onClick(View v) {
					// After a valid submit, onBackPressed clears currentEditSat and leaves the
					// screen, even with the calculator open.
					boolean fieldsValid = submitFields();
					// submitFields fails only for a blank name; the user stays on the screen with
					// the values kept.
					if(fieldsValid){
						// Cleared first so that onBackPressed takes its leaving branch rather than
						// just closing the panel.
						calcDisp = false;
						onBackPressed();	
					}
					else{
						Toast.makeText(EditSatelliteActivity.this, "Invalid Field(s)", Toast.LENGTH_LONG).show();
					}
				}
	};
	/**
	 * Edits inputParameter's text as a plain string on each key press; the text is parsed only
	 * later, in submitFields.
	 */
	private final View.OnClickListener btnLocCalculatorViewListener = 
			new View.OnClickListener() {
			    public void onClick(View view) {
					String text = inputParameter.getText().toString();
					
			        String tag = (String) view.getTag();
			        // Back-space removes the last character, and an empty text stays empty.
			        if(tag.equals("back")){
			        	if(text.length() == 0){
			        		text = "";
			        	}
			        	else {
			        		text = text.substring(0, text.length()-1);
			        	}
			        	
			        	inputParameter.setText(text);
			        } else if (tag.equals(".")){
			        	if(text.length() == 0){
			        		text = "0";
			        	}
			        	if(!text.contains(".")) {
			        		text = text.concat(tag);
							inputParameter.setText(text);
						} 
					} else if (tag.equals("submit")) {
			        	Log.d("SurveyorActivity", " you have clicked on " + tag + " button.");
			        	setInvisible();
			        	
			        	LinearLayout locCalc = (LinearLayout) findViewById(R.id.GPSCalcDisp);
			        	locCalc.setVisibility(View.GONE);
			        	calcDisp = false;
			        } else {
			        	text = text.concat(tag);
			        	inputParameter.setText(text);
			        }
			    }
			};
	
	/**
	 * Copies every view into mCurrentSatellite and returns false only for a blank name; other bad
	 * input falls back to 0, "0" or "N/A" instead of failing.
	 */
	private boolean submitFields() {
		String editableSatelliteName = mEtName.getText().toString().trim();
		if (editableSatelliteName.equalsIgnoreCase("")){
			
			return false;
		}
		// The name is written before the other checks, and the true result is returned only after
		// all fields have been written.
		mCurrentSatellite.setName(editableSatelliteName);

		try {
			// "97.5" with the toggle unselected is stored as -97.5; empty text or a lone "."
			// throws and stores 0, while "0." parses to 0.0.
			double dlong = Double.parseDouble(mLongitude.getText().toString().trim());
			if (!mEastWest.isSelected()) {
				dlong = (dlong * -1);
			}
			mCurrentSatellite.setLongitude(dlong);
		} catch (NumberFormatException e) {
			mCurrentSatellite.setLongitude(0);
		}
		
		try {
			double inc = Double.parseDouble(mInclination.getText().toString().trim());
			mCurrentSatellite.setInclination(inc);
		} catch (NumberFormatException e) {
			mCurrentSatellite.setInclination(0);
		}
		
		try {
			double alt = Double.parseDouble(mAltitude.getText().toString().trim());
			mCurrentSatellite.setAltitude(alt);
		} catch (NumberFormatException e) {
			mCurrentSatellite.setAltitude(0);
		}

		try {
			// only validates that the NORAD id is numeric
			Integer.parseInt(mNorad.getText().toString().trim());
			mCurrentSatellite.setNorad(mNorad.getText().toString().trim());
		} catch (NumberFormatException e) {
			mCurrentSatellite.setNorad("0");
		}

		// A blank origin is stored as "N/A".
		String editableOrigin = mEtOrigin.getText().toString().trim();
		if (!editableOrigin.equalsIgnoreCase(""))
			mCurrentSatellite.setOrigin(editableOrigin);
		else
			mCurrentSatellite.setOrigin("N/A");

		// The flag is set on every successful submit, edits included, before any list changes.
		SurveyorActivity.filteredSatellitesDirty = true;
		mCurrentSatellite.setEnabled(mEnabled.isSelected() ? 1 : 0);
		// Edits of an existing satellite are not re-added to any list.
		if (mAddSatellite) {
			// "ALL" is skipped here, in any letter case, because the satellite is added to that
			// list just below; an unknown list name adds nothing.
			if (mListName != null && !mListName.equalsIgnoreCase("ALL")) {
				ArrayList<Satellite> satellites = SurveyorActivity.satellites.get(mListName);
				if (satellites != null)
					satellites.add(mCurrentSatellite);
			}
			
			final ArrayList<Satellite> satellites = SurveyorActivity.satellites.get("ALL");
			if (satellites != null)
				satellites.add(mCurrentSatellite);
		}
		
		return true;
	}
	
	/**
	 * Hides and stops all six underlines and drops the padding; each field click calls it first,
	 * so only the clicked field's line animates afterwards.
	 */
	public void setInvisible(){
		
		View animationLine = findViewById(R.id.nameLine);
		animationLine.setVisibility(View.INVISIBLE);
		animationLine.clearAnimation();
		animationLine = findViewById(R.id.longLine);
		animationLine.setVisibility(View.INVISIBLE);
		animationLine.clearAnimation();
		animationLine = findViewById(R.id.inclLine);
		animationLine.setVisibility(View.INVISIBLE);
		animationLine.clearAnimation();
		animationLine = findViewById(R.id.altLine);
		animationLine.setVisibility(View.INVISIBLE);
		animationLine.clearAnimation();
		animationLine = findViewById(R.id.noradLine);
		animationLine.setVisibility(View.INVISIBLE);
		animationLine.clearAnimation();
		animationLine = findViewById(R.id.originLine);
		animationLine.setVisibility(View.INVISIBLE);
		animationLine.clearAnimation();
		removeScrollViewPadding();
	}
	
	/**
	 * The view that keypad keys write into; null until a numeric field has been clicked.
	 */
	private TextView inputParameter;
	
	/**
	 * Does nothing when no view has focus, since there is then no window token to hide the
	 * keyboard from.
	 */
	public void hideSoftKeyboard(){
		if(getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
