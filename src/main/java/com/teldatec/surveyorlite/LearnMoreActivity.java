/*
 * Shows an information-request form with three option toggles, checks that name, email and phone
 * are filled in, and sends the composed request through the application's shared API object.
 * onCreate renders the HTML intro, applies one typeface to every text view and wires the toggles.
 * onResume and onPause attach and detach the on-screen keyboard listener. sendButtonClicked
 * validates the fields and builds the message from the toggles. The inner listener shows a
 * progress dialog and then a result alert, and leaves the screen after a successful send once that
 * alert is dismissed.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.http.CFSHttpResponse;
import com.teldatec.reconn.ReconnApi;

public class LearnMoreActivity extends Activity {
	private SurveyorApplication mApp;
	/**
	 * Resource ids of the three option toggles, in the order their sentences are appended to the
	 * message; mRadioButtons holds the matching views at the same indexes.
	 */
	private int[] mRadioIds = {R.id.radio1, R.id.radio2, R.id.radio3};
	private ImageButton[] mRadioButtons = new ImageButton[mRadioIds.length];

	private AsyncTask<?, ?, ?> mSendTask;
	/**
	 * Set by the send listener on a successful response and not reset afterward.
	 */
	boolean successfully_sent = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_more);
		
		mApp = (SurveyorApplication)getApplication();
		
		TextView tv = (TextView) findViewById(R.id.learn_more);
		// The intro string resource is parsed as HTML, so its markup shows as styled text.
		tv.setText(Html.fromHtml(getResources().getString(R.string.learnMore)));
		// Starts from the content root, so every text view in the layout, however deeply nested,
		// gets the same typeface.
		overrideAllFonts(this, findViewById(android.R.id.content));
		

		// Each toggle starts deselected and a click flips only its own state, so the options act
		// as independent checkboxes, not an exclusive group.
		for (int i = 0; i < mRadioIds.length; i++) {
			mRadioButtons[i] = (ImageButton) findViewById(mRadioIds[i]);
			mRadioButtons[i].setSelected(false);
			mRadioButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRadio((ImageButton)v);
				}
			});
		}
		
		// Because selectRadio flips the state, this call leaves the first option selected by
		// default.
		selectRadio(mRadioButtons[0]);
		
		EditText et = (EditText) findViewById(R.id.name_field);
		et.setOnClickListener(edittextOnClickListener);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The listener is attached on resume and removed on pause, so it is bound to the keyboard
		// only while the screen is in the foreground.
		CustomKeyboard kbd = (CustomKeyboard) findViewById(R.id.ckKeyboard);
		kbd.setOnKeyPressListener(mKeyboardListener);
	}
	
	@Override
	protected void onPause() {
		CustomKeyboard kbd = (CustomKeyboard) findViewById(R.id.ckKeyboard);
		kbd.removeOnKeyPressListener();
		
		if (mSendTask != null && mSendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSendTask.cancel(true);
		}
		
		super.onPause();
	}
	
	/*
	 * 
	 * event handlers
	 * 
	 */
	
	private View.OnClickListener edittextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};
	
	private CustomKeyboard.OnKeyPressListener mKeyboardListener = new CustomKeyboard.OnKeyPressListener() {
		@Override
		public void onKeyPress(String keyvalue) {
		}

		@Override
		public void onDel() {
		}
	};
	
	/*
	 * 
	 * utility methods
	 * 
	 */
	
	private void selectRadio(ImageButton btn) 
	{
		// Flips rather than sets the state, so a second click on the same option deselects it.
		btn.setSelected(!btn.isSelected());
	}
	
	// onclick function for back button
	public void backClicked(View view){
    	onBackPressed();
    }
	
	public void sendButtonClicked(View view)
	{
		boolean error = false;
		
		EditText et = (EditText) findViewById(R.id.name_field);
		String name = et.getText().toString().trim();
		// Name, email and phone are each required after trimming, and any one of them missing
		// blocks the send; company is optional.
		error |= name.length() == 0;
		
		EditText et1 = (EditText) findViewById(R.id.email_field);
		String email = et1.getText().toString().trim();
		error |= email.length() == 0;
		
		EditText et2 = (EditText) findViewById(R.id.company_field);
		String company = et2.getText().toString().trim();
		
		EditText et3 = (EditText) findViewById(R.id.phone_field);
		String phone = et3.getText().toString().trim();
		error |= phone.length() == 0;
		
		if (error) {
			Log.e("LearnMore", "error in form");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please enter your name , email address and phone number.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			return;
		}
		else {
			
			// Each selected option appends one sentence; with none selected the message stays
			// empty and the request is still sent.
			String message = "";
			
			if(mRadioButtons[0].isSelected()){
				message = "We request on an onsite demonstration of the Reconn toolkit.";
			}
			
			if(mRadioButtons[1].isSelected()){
				// The leading space separates sentences, so when the first option is off the
				// message begins with a space.
				message += " We request the demo application of the Reconn toolkit client.";
			}
			
			if(mRadioButtons[2].isSelected()){
				message += " We request pricing and availability of the Reconn toolkit.";
			}
			
			String to = "support@mail.example";
			String subject = "Surveyor Lite - Request Info";
			
			// Name, email, company and phone each take their own line, followed by a blank line
			// and the option sentences; an empty company still leaves an empty line.
			String body = name + "\n"+ email + "\n" + company + "\n" + phone + "\n\n" + message;
			
			mApp.reconnApi.surveyorEmail(this, to, subject, body, new SendButtonListener());
		}
	}
	
	/**
	 * Holds one non-cancelable progress dialog for a single send; onBefore shows it, and onAfter
	 * swaps it for the result alert.
	 */
	private class SendButtonListener implements ReconnApi.SurveyorEmailListener {
		private ProgressDialog mProgressDialog = new ProgressDialog(LearnMoreActivity.this);

		public SendButtonListener() {
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("Processing...");
		}

		@Override
		public void onBefore(Context context) {
			mProgressDialog.show();
		}

		@Override
		public void onAfter(Context context, CFSHttpResponse status) {
			mProgressDialog.dismiss();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(LearnMoreActivity.this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			// A null response counts as a failure.
			if (status != null && status.isOk()) {
				Log.e("LearnMore", "send succeeded");
				builder.setMessage("Your message has been sent.");
				successfully_sent  = true;
			} else {
				Log.e("LearnMore", "send failed");
				builder.setMessage("Unable to send message. Please try again.");
			}
			
			AlertDialog alert = builder.create();
			alert.show();
			
			// On success the screen is left once the result alert is dismissed.
			if(successfully_sent){
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						onBackPressed();
					}
				});
			}
		}
	}

	// deselects the radio button with the given number (1-3)
	public void setFalse(int i){
		
		// Numbers outside 1 to 3 match no case and change nothing.
		switch(i){
		case 1:
			ImageButton ib = (ImageButton) findViewById(R.id.radio1);
			ib.setSelected(false);
			break;
			
		case 2:
			ImageButton ib1 = (ImageButton) findViewById(R.id.radio2);
			ib1.setSelected(false);
			break;
			
		case 3:
			ImageButton ib2 = (ImageButton) findViewById(R.id.radio3);
			ib2.setSelected(false);
			break;
		}
	}
	
	/**
	 * Walks the view tree depth first: groups recurse into each child, and text views, including
	 * subclasses such as buttons and edit fields, get the typeface. The typeface is loaded again
	 * on every recursive call. An exception is caught inside the call where it happens, so only
	 * the rest of that subtree keeps its old font.
	 */
	private void overrideAllFonts(final Context context, final View v) {
		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
		
	    try {
	        if (v instanceof ViewGroup) {
	            ViewGroup vg = (ViewGroup) v;
	            for (int i = 0; i < vg.getChildCount(); i++) {
	                View child = vg.getChildAt(i);
	                overrideAllFonts(context, child);
	            }
	        } else if (v instanceof TextView ) {
	            ((TextView) v).setTypeface(tfGothamMed);
	        }
	    } catch (Exception e) {
	        //Ignore
	    }
	}
}
