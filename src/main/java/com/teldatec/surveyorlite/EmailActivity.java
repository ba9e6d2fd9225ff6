/*
 * Shows a support-request form with the recipient field filled in, checks that contact details
 * were entered, and passes the composed message to the application's shared API object for
 * sending. onCreate wires the back and send buttons and applies fonts. sendButtonClicked validates
 * the form and builds the subject and body. The inner listener shows a blocking progress dialog
 * around the send and then a result alert, and a successful send leaves the screen once that alert
 * is dismissed.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.http.CFSHttpResponse;
import com.teldatec.reconn.ReconnApi;

public class EmailActivity extends Activity {
	private SurveyorApplication mApp;
	private AsyncTask<?, ?, ?> mSendTask;
	/**
	 * Set by the send listener once a response reports success, and never cleared again while this
	 * activity lives.
	 */
	private boolean successfully_sent = false;
	/**
	 * Default recipient text placed in the To field on creation; it is overwritten with whatever
	 * the user left in that field when a send is attempted.
	 */
	String to = "support@mail.example,";
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_support);
		
		// Cast to the app's Application subclass so the shared API object can be reached when
		// sending.
		mApp = (SurveyorApplication)getApplication();
		
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		ibtn.setOnClickListener(ibtnBackOnClickListener);
		
		Button btn = (Button) findViewById(R.id.btnSend);
		btn.setOnClickListener(btnSendOnClickListener);
		
		setFonts();
		
		EditText et = (EditText) findViewById(R.id.etToField);
		et.setText(to);

	}
	
	private void setFonts() {
		// One typeface loaded from the app's bundled assets is shared by the title, the three
		// labels and the send button.
		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
		
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setTypeface(tfGothamMed);
		
		TextView tv1 = (TextView) findViewById(R.id.tvToLabel);
		tv1.setTypeface(tfGothamMed);
		
		TextView tv2 = (TextView) findViewById(R.id.tvContactLabel);
		tv2.setTypeface(tfGothamMed);
		
		TextView tv3 = (TextView) findViewById(R.id.tvMessageLabel);
		tv3.setTypeface(tfGothamMed);
		
		Button btn = (Button) findViewById(R.id.btnSend);
		btn.setTypeface(tfGothamMed);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// A send task is cancelled only while it is still running; the null test comes first so a
		// screen that never started one can still pause.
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
	
	private View.OnClickListener ibtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};
	
	private View.OnClickListener btnSendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendButtonClicked(v);
		} 
	};
	
	/*
	 * 
	 * utility methods
	 * 
	 */
	
	
	public void sendButtonClicked(View view)
	{
		boolean error = false;
		
		EditText et = (EditText) findViewById(R.id.etContactField);
		// Trimmed, so input made only of spaces counts as empty.
		String contact = et.getText().toString().trim();
		
		// A blank contact, or the word unknown in any letter case such as 'Unknown', counts as
		// missing and stops the send.
		error |= (contact.length() == 0) || (contact.equalsIgnoreCase("unknown"));
		
		if (error) {
			Log.e("LearnMore", "error in form");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please enter your contact information");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			// Nothing is sent while the contact is missing; the user stays on the form.
			return;
		}
		else {
			EditText et1 = (EditText) findViewById(R.id.etToField);
			// The recipient is read back from the field without trimming, so edits to the
			// prefilled value take effect.
			to = et1.getText().toString();
			
			EditText et2 = (EditText) findViewById(R.id.etMessageField);
			String message = et2.getText().toString();
			
			String subject = "Surveyor Lite Support Request";
			
			// Example: contact '555 0100' and message 'Hi' give 'Contact : 555 0100', a blank
			// line, then '  Message : Hi'.
			String body = "Contact : " + contact + "\n\n  Message : " + message;
			
			mApp.reconnApi.surveyorEmail(this, to, subject, body, new SendButtonListener());
		}
	}
	
	/**
	 * Owns one non-cancelable progress dialog per send; onBefore shows it, and onAfter dismisses
	 * it and shows the result alert.
	 */
	public class SendButtonListener implements ReconnApi.SurveyorEmailListener {
		private ProgressDialog mProgressDialog = new ProgressDialog(EmailActivity.this);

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
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EmailActivity.this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			
			// A null response is handled the same way as a failed one.
			if (status != null && status.isOk()) {
				Log.e("LearnMore", "send succeeded");
				builder.setMessage("Your message has been sent.");
				EmailActivity.this.successfully_sent  = true;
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

}
