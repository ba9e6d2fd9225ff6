/*
 * Lets the user view and edit one manual location in three linked forms: unsigned latitude and
 * longitude fields typed on an on-screen keypad, N/S and E/W toggles that hold the sign, and an
 * MGRS string. Tapping a field chooses which one the keypad edits. Each keypad press, toggle flip
 * or MGRS key event re-reads the fields and recomputes the other form, so the shown values stay in
 * step. Latitude and Longitude are shared scratch state: they are parsed unsigned from the fields
 * and then signed by applyDirection() before use. The location is read from the shared application
 * object in onCreate and is written back only by the submit button, just before the screen closes.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;

public class ManualLocationActivity extends Activity {
	
	// Animation to blink the underlines in different TextViews in this class 
	public Animation blinkAnimation;

    /**
     * Last toggle that was clicked; it is kept only as the cast target inside the direction
     * listener.
     */
    private ImageButton toggleDirection;
    /**
     * The field the keypad edits. It is set only by tapping the latitude or longitude field, so
     * the keypad listener relies on one of those taps having happened first.
     */
    private TextView inputParameter;
    
    private SurveyorApplication mApplication;
    /**
     * Holds either the unsigned value parsed from tvLatValue or, after applyDirection(), the
     * signed value, so parse, then applyDirection(), then use, in that order; calling
     * applyDirection() twice flips the sign back.
     */
    private double Latitude;
    /**
     * Follows the same parse, then applyDirection(), then use rule as Latitude.
     */
    private double Longitude;    
    
    private Angle myAngle;
    private Angle longAngle;
    private Angle latAngle;
    TextView tvLatValue;
    TextView tvLongValue;
    EditText etMGRSValue;
    /**
     * Tracks whether the keypad panel is shown, so that a field tap makes it visible only once;
     * the MGRS tap, the calculator submit and a screen touch reset it.
     */
    public boolean calcDisp = false;
    private ImageButton btnLatdirection;
    private ImageButton btnLongdirection;
    /**
     * The tag of the selected field; it is used only in log output.
     */
    private String parameterTag;
    
    /**
     * Result of the last MGRS parse, or null when that parse failed.
     */
    private MGRSCoord mymgrs = null;

    
	private final OnClickListener ibtnBackOnClickListener = new OnClickListener () {

		@Override
		public void onClick(View v) {

	        finish();
		}
	};
	
	/**
	 * Runs on every key event from the MGRS field and re-derives latitude and longitude from its
	 * text. It returns false, so the field still handles the key itself.
	 */
	private final OnKeyListener etMGRSValueOnKeyListener = new  OnKeyListener () {
		
		@Override
		public boolean onKey(View v, int keycode, KeyEvent event)
		{

            double mylat,mylong;
            // Each call replaces mymgrs, so a result from earlier text never stays behind after a
            // failed parse.
            calculateLatLong();
            Log.d("MGRSKeyListener :","the mgrs object is "+mymgrs);
            if (mymgrs != null)
			{
			    mylat = mymgrs.getLatitude().getDegrees();
			    mylong = mymgrs.getLongitude().getDegrees();
			    // The fields always show unsigned values, and the sign moves into the toggles
			    // below. For example, -33.5 gives "33.5" with N/S unselected.
			    Latitude=Math.abs(mylat);
			    Longitude=Math.abs(mylong);
			    tvLatValue.setText(Double.toString(Latitude));
			    tvLongValue.setText(Double.toString(Longitude));
				// A toggle is selected only for a strictly positive value, so exactly 0 leaves it
				// unselected, which applyDirection() treats as south or west.
				btnLatdirection.setSelected(mylat>0);
				btnLongdirection.setSelected(mylong>0);
			}
			
			return false;
		}
	};
	
	/**
	 * Moves the blinking underline to the latitude field, hides the soft keyboard, opens the
	 * keypad if it is closed, and routes keypad input to this field.
	 */
	private final OnClickListener tvLatValueOnClickListener = new OnClickListener () {

		@Override
		public void onClick(View v) {
			setInvisible();
			hideSoftKeyboard();
			View lineView = findViewById(R.id.LatLine);
			lineView.setVisibility(View.VISIBLE);
            lineView.startAnimation(blinkAnimation);
            if (!calcDisp)  
            {
            	LinearLayout ll = (LinearLayout) findViewById(R.id.GPSCalcDisp);
    	        ll.setVisibility(View.VISIBLE);
    	        calcDisp = true;
            }
			inputParameter = (TextView)findViewById(R.id.LatValue);
			parameterTag = (String) inputParameter.getTag();
			Log.d("ManualLocationActivity","You have clicked on the "+parameterTag+"button");
			}
	};
	
	/**
	 * Same steps as the latitude tap, applied to the longitude field and its underline.
	 */
	private final OnClickListener tvLongValueOnClickListener = new OnClickListener () {

		@Override
		public void onClick(View v) {
			  setInvisible();
			  hideSoftKeyboard();
			  View lineView = findViewById(R.id.LongLine);
				lineView.setVisibility(View.VISIBLE);
			   lineView.startAnimation(blinkAnimation);
             if (!calcDisp)  
             {
             	LinearLayout ll = (LinearLayout) findViewById(R.id.GPSCalcDisp);
     	        ll.setVisibility(View.VISIBLE);
     	        calcDisp = true;
             }
			inputParameter = tvLongValue;
			parameterTag = (String) inputParameter.getTag();
			Log.d("ManualLocationActivity","You have clicked on the "+parameterTag+"button");
		}
	};

	/**
	 * Switches input from the keypad to the soft keyboard for free MGRS typing. The keypad is made
	 * INVISIBLE here, which keeps its space, while other paths use GONE.
	 */
	private final OnClickListener etMGRSValueOnClickListener = new OnClickListener () {

		@Override
		public void onClick(View v) {
			setInvisible();
			View lineView = findViewById(R.id.mgrsLine);
			lineView.setVisibility(View.VISIBLE);
            lineView.startAnimation(blinkAnimation);
            LinearLayout ll = (LinearLayout) findViewById(R.id.GPSCalcDisp);
	        ll.setVisibility(View.INVISIBLE);
	        calcDisp = false;
            // Focus is enabled on each tap before requestFocus(), and the soft keyboard is shown
            // only when focus was granted.
            etMGRSValue.setFocusableInTouchMode(true);
            etMGRSValue.setFocusable(true);
            boolean isFocused = etMGRSValue.requestFocus();
            if(isFocused)
            {
	          	// Puts the cursor at the end of the existing text, so typing continues the current
	          	// MGRS string.
	          	etMGRSValue.setSelection(etMGRSValue.getText().length());
	          	InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        	inputMethodManager.showSoftInput(etMGRSValue, InputMethodManager.SHOW_IMPLICIT);
            }
		}
	};
	
	/**
	 * Shared by every keypad button and dispatched on the view tag: "back", "." and "submit" are
	 * handled specially, and any other tag is appended to the selected field as typed text.
	 */
	private final OnClickListener btnLocCalculatorViewListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			String input=inputParameter.getText().toString();
            String tag=(String) v.getTag();
            Log.d("ManualLocationActivity","The "+parameterTag+"value is "+input);

             // Deletes the last character and then recomputes MGRS from both fields. An empty
             // field parses as 0, so clearing a field still yields a valid coordinate.
             if(tag.equals("back"))
             {
            	 Log.d("SurveyorActivity", "you clicked on "+tag);
            	 if(input.length()>0)
            	 {
                 input=input.substring(0, input.length() - 1);
                 inputParameter.setText(input);
                 Log.d("Back Press", "Value after bacpress is  "+input);
            	 Log.d("Back Press", "ip length after bacpress is  "+input.length());
            	 if (!(tvLatValue.getText().toString().trim().equalsIgnoreCase("")))
 				{
            	 Latitude=Double.parseDouble(tvLatValue.getText().toString());
 				}
 		 		else
 		 		{
 		 			Latitude=0;
 		 		}
 		 		 if (!(tvLongValue.getText().toString().trim().equalsIgnoreCase("")))
 		 		 {
 		 		Longitude=Double.parseDouble(tvLongValue.getText().toString());
 		 		 }
 		 		 		else
 		 		 		{
 		 		 			Longitude=0;
 		 		 		}

 		 		 		applyDirection();
 		 		Log.d("MGRS", "---------------------------------Latitude: "+ Latitude + "Longitude: " + Longitude);
 		 		calculateMGRS(Latitude, Longitude);
            	 }
             }
             else if(tag.equals("."))
             {
            	 // An empty field becomes "0." rather than ".", so the text always parses. A
            	 // second dot is ignored.
            	 if (input.length()==0)
            	 {
            		input="0";
            	 }
            	 if(!input.contains("."))
            	 {
                 input=input.concat(tag);
                 inputParameter.setText(input);
            	 }
                // The other field may have been emptied; an empty field counts as 0.
                Latitude=tvLatValue.length()==0 ? 0 : Double.parseDouble(tvLatValue.getText().toString());
        		Longitude=tvLongValue.length()==0 ? 0 : Double.parseDouble(tvLongValue.getText().toString());
        		applyDirection();
                calculateMGRS(Latitude, Longitude);
             }
             else if(tag.equals("submit"))
             {
               // Finishes keypad entry. Empty fields become "0.0", and the unsigned values are
               // checked against 0 to 90 and 0 to 180; the sign lives only in the toggles. MGRS
               // and the shared location are not updated here.
               Log.d("SurveyorActivity", " you have clicked on "+tag+" button.");
               setInvisible();
   		 		int tvlatlen=tvLatValue.getText().toString().length();
   		        int tvlonglen=tvLongValue.getText().toString().length();
   		 		if(tvlatlen==0)
   		 		{
   		 		tvLatValue.setText("0.0");
   		 		}
   		 		if(tvlonglen==0)
   		 		{
   		 		tvLongValue.setText("0.0");
   		 		}
   		 		Latitude=Double.parseDouble(tvLatValue.getText().toString());
   		 		Longitude=Double.parseDouble(tvLongValue.getText().toString());
   		 		LinearLayout ll = (LinearLayout) findViewById(R.id.GPSCalcDisp);
   		 		   //check the input parameters range here, if its out of range, throw a alert stating the range and make them re enter the same.
 		 		if(Latitude<0||Latitude>90||Longitude<0||Longitude>180)
 		 		{
 		 		 	// On out-of-range input the field text is kept and the keypad stays open, so
 		 		 	// the user can correct the value.
 		 		 	AlertDialog alertDialog = new AlertDialog.Builder(ManualLocationActivity.this).create();
 		 		    alertDialog.setTitle("Input Value Alert ");
 		 		    alertDialog.setMessage("Latitude Values should always be between 0 and 90 degrees. Longitude Values should always be between 0 and 180 degrees");
 		 		    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
 		 		      public void onClick(DialogInterface dialog, int id) {
 		 		         dialog.dismiss();
 		 		         
 		 		      }
 		 		   });
 		 		   alertDialog.show();
 		 		}
 		 		else
 		 		{
 		 			// Rounds only valid input and writes it back. For example, 45.12345 becomes
 		 			// 45123.45, which Math.round turns into 45123, shown as "45.123".
 		 			Latitude=roundToThreePlaces(Latitude);
            		Longitude=roundToThreePlaces(Longitude);
            		tvLatValue.setText(Double.toString(Latitude));
            		tvLongValue.setText(Double.toString(Longitude));
   		 			ll.setVisibility(View.GONE);
   		 			calcDisp = false;
 		 		}
             }
             else
             {
            	 // The new digit is appended first, and limiter then places a decimal point when
            	 // needed. For example, latitude "9" plus "5" gives "95", which becomes "9.5".
            	 input=input.concat(tag);
            	 
            	 if(inputParameter.getId()==R.id.LatValue)
            	 {
                 //Keep the entry below 90 degrees by inserting a decimal point.
                 String lat=limiter(90,input);
                 Log.d("ManualLocationActivity", "The current latitude is "+input);
                 inputParameter.setText(lat);
            	 }
                 else if(inputParameter.getId()==R.id.LongValue)
                 {
                 //Keep the entry below 180 degrees by inserting a decimal point.
                 String longit=limiter(180,input);
                 Log.d("ManualLocationActivity", "The current longitude is "+input);
                 inputParameter.setText(longit);
                 }
                 // An empty field is written as "0.0" so the parse below cannot fail. Later digits
                 // typed into that field are appended to "0.0".
                 int tvlatlen=tvLatValue.getText().toString().length();
   		         int tvlonglen=tvLongValue.getText().toString().length();
                 if(tvlatlen==0)
                 {
                    tvLatValue.setText("0.0");
                 }
                 if(tvlonglen==0)
                 {
                    tvLongValue.setText("0.0");
                 }
                 Latitude=Double.parseDouble(tvLatValue.getText().toString());
                 Longitude=Double.parseDouble(tvLongValue.getText().toString());
                 applyDirection();
                 calculateMGRS(Latitude, Longitude);
             }
             
		}
	};
	
	private final OnClickListener setDirectionOnClickListener = new OnClickListener () {

		@Override
		public void onClick(View v) {
            // The cast holds because only the two direction toggles use this listener.
            toggleDirection = (ImageButton) v;
            // One listener serves both toggles. The flipped toggle changes the sign that
            // applyDirection() applies to the recomputed MGRS. An empty field counts as 0.
            toggleDirection.setSelected(!toggleDirection.isSelected());
           	 // Re-parses from the fields because the Latitude and Longitude fields may already be
           	 // signed from an earlier call. Starting from the unsigned text keeps applyDirection()
           	 // from flipping an already flipped value.
           	 Latitude=tvLatValue.length()==0 ? 0 : Double.parseDouble(tvLatValue.getText().toString());
		 		Longitude=tvLongValue.length()==0 ? 0 : Double.parseDouble(tvLongValue.getText().toString());
                applyDirection();
        		calculateMGRS(Latitude, Longitude);
			}
	};
	
	private final OnClickListener btnLocationSubmitOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
      		// These ids are the same views as tvLatValue and tvLongValue.
      		TextView LatVal=(TextView)findViewById(R.id.LatValue);
      		TextView LongVal=(TextView)findViewById(R.id.LongValue);
      		// Stores the signed coordinates in the shared application object and then closes the
      		// screen. The MGRS string is refreshed in mApplication as well. An empty field counts as 0.
      		Latitude=LatVal.length()==0 ? 0 : Double.parseDouble(LatVal.getText().toString());
      		Longitude=LongVal.length()==0 ? 0 : Double.parseDouble(LongVal.getText().toString());
      		applyDirection();
    		calculateMGRS(Latitude, Longitude);
    		// Only this path writes the coordinates to the shared location; the back button closes
    		// the screen without saving them.
    		mApplication.manualGPSLocation.setLatitude(Latitude);
    		mApplication.manualGPSLocation.setLongitude(Longitude);
			finish();
		}
	};
	
	/**
	 * A touch on the background hides every underline, collapses the keypad to GONE and hides the
	 * soft keyboard. It returns false, so the touch still reaches other handlers.
	 */
	private final OnTouchListener scrollViewTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	
            setInvisible();
            LinearLayout ll = (LinearLayout) findViewById(R.id.GPSCalcDisp);
	        ll.setVisibility(View.INVISIBLE);
	        calcDisp = false;
            ll.setVisibility(View.GONE);
            hideSoftKeyboard();
            return false;
        }
    };


	
    /**
     * Builds the screen, loads the stored location into the fields and toggles, wires every
     * listener, and shows the initial MGRS. calculateMGRS runs only after etMGRSValue and
     * mApplication are assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.manual_location);
        
        // Setup the animation to be repeated on the line under the TextViews

        blinkAnimation = new AlphaAnimation (1.0f, 0.0f);
        blinkAnimation.setDuration (1000);
        blinkAnimation.setRepeatMode (Animation.RESTART);
        blinkAnimation.setRepeatCount (Animation.INFINITE);
        blinkAnimation.setInterpolator (new AccelerateDecelerateInterpolator ());
        
        mApplication = ((SurveyorApplication)this.getApplication());
        View lineView = findViewById(R.id.LatLine);
		lineView.setVisibility(View.INVISIBLE);
		lineView = findViewById(R.id.LongLine);
		lineView.setVisibility(View.INVISIBLE);
        
        tvLatValue = (TextView) findViewById(R.id.LatValue);
		tvLongValue = (TextView) findViewById(R.id.LongValue);
		etMGRSValue = (EditText) findViewById(R.id.MGRSValue);
		// Any editor action from the soft keyboard only hides it; returning true consumes the
		// action, so nothing else reacts to it.
		etMGRSValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        return true;
		    }
		});
        RelativeLayout relView1 = (RelativeLayout) findViewById (R.id.LatContainer);
        RelativeLayout relView2 = (RelativeLayout) findViewById (R.id.LongContainer);
        RelativeLayout relView3 = (RelativeLayout) findViewById (R.id.MGRSContainer);
        // These are signed here, so calculateMGRS below is given them directly without
        // applyDirection().
        Latitude=mApplication.manualGPSLocation.getLatitude();
        Longitude=mApplication.manualGPSLocation.getLongitude();
        btnLatdirection = (ImageButton) findViewById (R.id.N_S_Toggle);
        btnLongdirection = (ImageButton) findViewById (R.id.E_W_Toggle);
    	// Rounding keeps the sign. For example, -33.86785 becomes -33.868, shown as "33.868" with
    	// N/S unselected.
    	Latitude=roundToThreePlaces(Latitude);
		Longitude=roundToThreePlaces(Longitude);
        tvLatValue.setText(Double.toString(Math.abs(Latitude)));
        tvLongValue.setText(Double.toString(Math.abs(Longitude)));
		// The toggles are set from the stored, unrounded values.
		btnLatdirection.setSelected(mApplication.manualGPSLocation.getLatitude()>0);
		btnLongdirection.setSelected(mApplication.manualGPSLocation.getLongitude()>0);
        
		ImageButton ibtn = (ImageButton)findViewById(R.id.ibtnBack);
		ibtn.setOnClickListener(ibtnBackOnClickListener);

		relView1.setOnClickListener(tvLatValueOnClickListener);
        tvLatValue.setOnClickListener(tvLatValueOnClickListener);
        relView2.setOnClickListener(tvLongValueOnClickListener);
        tvLongValue.setOnClickListener(tvLongValueOnClickListener);
        relView3.setOnClickListener(etMGRSValueOnClickListener);
        etMGRSValue.setOnClickListener(etMGRSValueOnClickListener);
		
		btnLatdirection.setOnClickListener(setDirectionOnClickListener);
		btnLongdirection.setOnClickListener(setDirectionOnClickListener);

		Button btn = (Button) findViewById(R.id.loc_btn_0);
		btn.setOnClickListener(btnLocCalculatorViewListener);
        Button btn1 = (Button) findViewById(R.id.loc_btn_1);
        btn1.setOnClickListener(btnLocCalculatorViewListener);
        Button btn2 = (Button) findViewById(R.id.loc_btn_2);
        btn2.setOnClickListener(btnLocCalculatorViewListener);
        Button btn3 = (Button) findViewById(R.id.loc_btn_3);
        btn3.setOnClickListener(btnLocCalculatorViewListener);
        Button btn4 = (Button) findViewById(R.id.loc_btn_4);
        btn4.setOnClickListener(btnLocCalculatorViewListener);
        Button btn5 = (Button) findViewById(R.id.loc_btn_5);
        btn5.setOnClickListener(btnLocCalculatorViewListener);
        Button btn6 = (Button) findViewById(R.id.loc_btn_6);
        btn6.setOnClickListener(btnLocCalculatorViewListener);
        Button btn7 = (Button) findViewById(R.id.loc_btn_7);
        btn7.setOnClickListener(btnLocCalculatorViewListener);
        Button btn8 = (Button) findViewById(R.id.loc_btn_8);
        btn8.setOnClickListener(btnLocCalculatorViewListener);
        Button btn9 = (Button) findViewById(R.id.loc_btn_9);
        btn9.setOnClickListener(btnLocCalculatorViewListener);
        Button btn10 = (Button) findViewById(R.id.loc_btn_decimal);
        btn10.setOnClickListener(btnLocCalculatorViewListener);
        ImageButton ibtn1 = (ImageButton) findViewById(R.id.loc_btn_back);
        ibtn1.setOnClickListener(btnLocCalculatorViewListener);
        Button btn11 = (Button) findViewById(R.id.loc_btn_submit);
        btn11.setOnClickListener(btnLocCalculatorViewListener);
        Button btn12 = (Button) findViewById(R.id.Location_SubmitButton);
		btn12.setOnClickListener(btnLocationSubmitOnClickListener);
		
		etMGRSValue.setOnKeyListener(etMGRSValueOnKeyListener);
  		// Passed the signed, rounded values directly, as the earlier comment notes.
  		calculateMGRS(Latitude, Longitude);

				
				setFonts();
                setInvisible();

		RelativeLayout relView = (RelativeLayout)findViewById(R.id.relScreen);
		relView.setOnTouchListener(scrollViewTouchListener);
				}
    
    /**
     * Adds no handling of its own beyond the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


   /**
    * Loads the medium typeface from assets and applies it to the title, labels, value fields, MGRS
    * field and the main submit button. The keypad buttons keep their layout font.
    */
   private void setFonts()
   {
	Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");

	    
		TextView tv = (TextView)findViewById(R.id.tvTitle);
		tv.setTypeface(tfGothamMed);
	    tv = (TextView)findViewById(R.id.LatText);
		tv.setTypeface(tfGothamMed);
		tv = (TextView)findViewById(R.id.LongText);
		tv.setTypeface(tfGothamMed);
		tv = (TextView)findViewById(R.id.MGRSText);
		tv.setTypeface(tfGothamMed);
		tv = (TextView)findViewById(R.id.LongValue);
		tv.setTypeface(tfGothamMed);
		tv = (TextView)findViewById(R.id.LatValue);
		tv.setTypeface(tfGothamMed);
		EditText et = (EditText)findViewById(R.id.MGRSValue);
		et.setTypeface(tfGothamMed);
		Button btn = (Button)findViewById(R.id.Location_SubmitButton);
		btn.setTypeface(tfGothamMed);
		
		}

   /**
    * Adds a decimal point to a typed integer entry so it cannot pass the limit. Latitude: "95"
    * becomes "9.5" and "45" becomes "45."; longitude: "195" becomes "19.5", "1753" becomes "175.3"
    * and "25" becomes "25.".
    * Entries with a dot are returned unchanged, and any limit other than 90 or 180 returns
    * "error".
    */
   public String limiter(double limit, String currentEntry) {
		// Only whole-number entries are adjusted; once a dot is present the text passes through,
		// so later digits are not bounded here.
		if (!(currentEntry.contains("."))) 
		{

			double temp = Double.parseDouble(currentEntry);
			if (limit == 90) {
				// A two-digit entry from 91 to 99 is split after its first digit, so "95" becomes
				// "9.5".
				if (temp > 90 && temp < 100) {
					currentEntry = new StringBuilder()
							.append(currentEntry.substring(0, 1)).append(".")
							.append(currentEntry.substring(1, 2)).toString();
				} else if (temp > 9) {

					currentEntry = new StringBuilder().append(currentEntry)
							.append(".").toString();
				}
			} else if (limit == 180) {
				if (temp > 180) {
					// If the first three digits already exceed 180, the point goes after two
					// digits, otherwise after three. The character after the point is kept and any
					// further characters are dropped.
					int point = Double.parseDouble(currentEntry.substring(0, 3)) > 180 ? 2 : 3;
					currentEntry = new StringBuilder()
							.append(currentEntry.substring(0, point)).append(".")
							.append(currentEntry.substring(point, point + 1)).toString();
				} else if (temp > 18) {

					currentEntry = new StringBuilder().append(currentEntry)
							.append(".").toString();
				}
			} else {
				currentEntry = "error";
			}
		}
		return currentEntry;
	}
   
   /**
    * Converts signed degrees to an MGRS string, stores it in the shared application object, and
    * shows it in the MGRS field. setText here does not raise key events, so the MGRS key listener
    * is not triggered.
    */
   private void calculateMGRS(double param_latitude, double param_longitude) {
		latAngle = Angle.fromDegreesLatitude (param_latitude);
		longAngle = Angle.fromDegreesLongitude (param_longitude);
		mApplication.mgrs_string = MGRSCoord.fromLatLon (latAngle, longAngle).toString();
		Log.v ("ManualLocationActivity:CalculateMGRS", "The MGRS is " + mApplication.mgrs_string);

	    etMGRSValue.setText(mApplication.mgrs_string);		
}   
   
    /**
     * On a parse failure mymgrs is null, so the key listener leaves the latitude and longitude
     * fields as they are.
     */
    private void calculateLatLong() {
        // The whole field text is parsed on each call, and any exception from the parse is caught.
        String s = etMGRSValue.getText().toString();
    try {
		mymgrs = MGRSCoord.fromString(s, null);
	} catch (Exception e) {
		e.printStackTrace();
		mymgrs = null;
	}

}
    
    // Apply the sign chosen on the N/S and E/W toggles
    private void applyDirection() {		
    	
    			
    			// Negates a value only when its toggle is unselected. For example, 33.868 with N/S
    			// unselected becomes -33.868.
    			if (! (btnLatdirection.isSelected())) Latitude  = -1 * Latitude ;
      			if (! (btnLongdirection.isSelected())) Longitude  = -1 * Longitude ;
 		}

    /**
     * Stops and hides all three underline blinks, so the field tap that follows leaves only its
     * own underline animating.
     */
    public void setInvisible() {
		View lineView = findViewById(R.id.LatLine);
		lineView.setVisibility(View.INVISIBLE);
		lineView.clearAnimation();
		lineView = findViewById(R.id.LongLine);
		lineView.setVisibility(View.INVISIBLE);
		lineView.clearAnimation();
		lineView = findViewById(R.id.mgrsLine);
		lineView.setVisibility(View.INVISIBLE);
		lineView.clearAnimation();

	}
    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
     }
    /**
     * Math.round rounds half up, so a value is scaled by 1000, rounded to a whole number and
     * scaled back to three decimal places.
     */
    public double roundToThreePlaces(double input){
		   return Math.round(Math.pow(10.0, 3.0) * input) / Math.pow(10, 3.0);
		}
    
    
}
