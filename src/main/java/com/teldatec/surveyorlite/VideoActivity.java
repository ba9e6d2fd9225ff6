/*
 * Streams one fixed remote video into a VideoView with playback controls, showing a loading dialog
 * until the player is prepared. Preparing dismisses the dialog and starts playback, and reaching
 * the end acts like the back key. An error dismisses the dialog and shows an alert whose only
 * button closes the activity.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoActivity extends Activity {
	private VideoView mVideoView;
	/**
	 * Both statics are overwritten by each new instance in onCreate, and the error listener
	 * reaches the alert through ref.
	 */
	private static ProgressDialog progressDialog;
	private static VideoActivity ref;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try {
			ref = this;
			progressDialog = ProgressDialog.show(this, "", "Loading...", true);
			setContentView(R.layout.video_view);
			
			String link = "http://media.example/video-master-large-540p.mp4";   
			mVideoView = (VideoView) findViewById(R.id.surface_view);
	                       
			Uri video = Uri.parse(link);
			
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(mVideoView);
			mVideoView.setMediaController(mediaController);
			mVideoView.setVideoURI(video);
			
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressDialog.dismiss();
					ref.buildAlertMessageLoadError();
					// Returning true marks the error as handled, so VideoView shows no error
					// dialog of its own and the completion listener is not called.
					return true;
				}
			});
			
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			    @Override
			    public void onPrepared(MediaPlayer mp) {
			        progressDialog.dismiss();
			        mVideoView.start();
			    }
			});
			
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
			    @Override
			    public void onCompletion(MediaPlayer mp) {
			    	VideoActivity.this.onBackPressed();
			    }
			});
			
		} catch (Exception e) {
			// A failure while building the view ends setup early, with only this short message.
			Toast.makeText(this, "Error connecting", Toast.LENGTH_SHORT).show();
		} 
	}
	
	public void buildAlertMessageLoadError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back or a tap outside cannot dismiss it; only Close, which finishes
		// the activity.
		builder.setMessage("There was an error loading the video.")
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						VideoActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
