/*
 * Lets the user choose a download address, fetches a zip archive from it, unpacks it into the
 * app's folder on external storage and rebuilds the satellite lists held in static fields of
 * SurveyorActivity. A tap on the sync button reads the address field and starts DownloadFileAsync.
 * Its background step downloads the archive, runs Decompress on it and then calls
 * getSatelliteLists. Its UI-thread steps show and dismiss the shared progress dialog and swap the
 * before-sync panel for a result panel. The address is kept in SurveyorApplication.download_url,
 * so it is still there when the screen is opened again.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SyncDatabaseActivity extends Activity {
	private final static String TAG = "SyncDatabaseActivity";
	private SurveyorApplication mApplication;
	String url;
	ProgressDialog mProgressDialog;
	/**
	 * Only put into the address field by the default button; it reaches download_url only if the
	 * user then confirms the field with the keyboard action.
	 */
	String default_url = "http://sync.example/downloads/satellites.zip";
    /**
     * Both paths are fixed when the activity object is created. The archive is saved to zipFile
     * and its entries are written beneath unzipLocation, whose trailing slash lets entry names be
     * appended directly.
     */
    String zipFile = Environment.getExternalStorageDirectory() + "/SurveyorLite/satellites_main.zip";
	String unzipLocation = Environment.getExternalStorageDirectory() + "/SurveyorLite/";
	LinearLayout llAfterSync;
	LinearLayout llBeforeSync;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_masterdb);

		this.mApplication = (SurveyorApplication) getApplication();
		
		url = mApplication.download_url;
		
		setFonts();
		
		llBeforeSync = (LinearLayout) findViewById(R.id.llBeforeSync);
		llAfterSync = (LinearLayout) findViewById(R.id.llAfterSync);
		
		// Handler for synchronize url input field
		EditText et = (EditText) findViewById(R.id.etMasterDB_Url);
		et.setText(url);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Confirming the field copies its text into the application's download_url, which
				// onCreate reads back on the next visit; returning true consumes the action.
				url = v.getText().toString();
				mApplication.download_url = url;
				return true;
			}
		});

		// Handler for back button
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		ibtn.setOnClickListener(ibtnBackOnClickListener);
		
		// Handler for default button
		 Button btnDefault = (Button) findViewById(R.id.btnDefault);
		 btnDefault.setOnClickListener(btnDefaultOnClickListener);
		
		// Handler for sync button
		Button btnSync = (Button) findViewById(R.id.btnSync);
		btnSync.setOnClickListener(btnSyncOnClickListener);
		
		//Handler for sync done button
		Button btnSyncDone = (Button) findViewById(R.id.btnSyncDone);
		btnSyncDone.setOnClickListener(btnSyncDoneOnClickListener);
		
		// Built once here and reused by every DownloadFileAsync run, which shows it in
		// onPreExecute and dismisses it in onPostExecute.
		mProgressDialog = new ProgressDialog(SyncDatabaseActivity.this);
		mProgressDialog.setMessage("Synchronization in Progress");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setFonts() {

		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(),
				"fonts/Gotham-Medium.otf");

		TextView tvMasterDBTitle = (TextView) findViewById(R.id.tvMasterDBTitle);
		tvMasterDBTitle.setTypeface(tfGothamMed);

		TextView tvSyncView = (TextView) findViewById(R.id.tvSyncView);
		tvSyncView.setTypeface(tfGothamMed);
		
		EditText et = (EditText) findViewById(R.id.etMasterDB_Url);
		et.setTypeface(tfGothamMed);
		
		Button btnDefault = (Button) findViewById(R.id.btnDefault);
        btnDefault.setTypeface(tfGothamMed);

		Button btnSync = (Button) findViewById(R.id.btnSync);
		btnSync.setTypeface(tfGothamMed);

	}
	
	private final View.OnClickListener ibtnBackOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private final View.OnClickListener btnDefaultOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText et = (EditText) findViewById(R.id.etMasterDB_Url);
			et.setText(default_url);
		}
	};
	
	private final View.OnClickListener btnSyncOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button btnSync = (Button) findViewById(R.id.btnSync);
			// The selected state stays on until onPostExecute clears it, marking the button while
			// the task runs.
			btnSync.setSelected(true);
			
			startDownload();
			
		}
	};
	
	private final View.OnClickListener btnSyncDoneOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Returns from the result panel to the address panel so that another sync can be
			// started.
			llBeforeSync.setVisibility(View.VISIBLE);
			llAfterSync.setVisibility(View.GONE);

			
		}
	};
	
	private void startDownload() {
        // Reads the field directly, so its current text is used even if the keyboard action was
        // never sent and download_url was not updated.
        this.url = ((EditText) findViewById(R.id.etMasterDB_Url)).getText().toString();
        new DownloadFileAsync().execute(this.url);
    }
	
	class DownloadFileAsync extends AsyncTask<String, Integer, String> {
		
		/**
		 * Written on the background thread in doInBackground and read in onPostExecute; AsyncTask
		 * runs the two in that order, so the result panel sees the final value.
		 */
		boolean downloadResult = false;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		    mProgressDialog.show();
	 }
		

		@Override
        protected String doInBackground(String... urls) {
			try {
				int count;
				
				// The address comes from the activity's url field, set in startDownload just
				// before execute, not from the urls argument.
				URL downloadUrl = new URL(SyncDatabaseActivity.this.url);
			    URLConnection connection = downloadUrl.openConnection();
			    connection.connect();
			    // this will be useful so that you can show a typical 0-100% progress bar
			    int fileLength = connection.getContentLength();

			    // download the file
			    InputStream input = new BufferedInputStream(downloadUrl.openStream());
			    OutputStream output = new FileOutputStream(zipFile);

			    byte data[] = new byte[1024];
			    long total = 0;

			    while ((count = input.read(data)) != -1) {
			        total += count;
			        // publishing the progress....
			        if (fileLength > 0) {
			            // total is a long, so total * 100 cannot overflow for large files; for
			            // example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
			            publishProgress((int) (total * 100 / fileLength));
			        }
			        output.write(data, 0, count);
			    }

			    output.flush();
			    output.close();
			    input.close();
			    downloadResult = true;
				} catch (IOException e) {
			    e.printStackTrace();
			    downloadResult = false;
			}
			// A failed download leaves the lists in place
			if (!downloadResult) return null;
			// The Decompress constructor creates the target folder before unzip runs. unzip
			// handles its own exceptions by logging them, so control always goes on to
			// getSatelliteLists.
			Decompress d = new Decompress(zipFile, unzipLocation);
            d.unzip();
            
            getSatelliteLists();
            // Raised only after the static maps have been replaced, so code that checks the flag
            // finds the new lists in place.
            SurveyorActivity.filteredSatellitesDirty = true;
            
            Log.v("SyncOnClick", "Done: download, unzip, sync");
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread with the percentage passed to publishProgress.
            mProgressDialog.setProgress(progress[0]);
       }
        
            @Override
        protected void onPostExecute(String unused) {
                    mProgressDialog.dismiss();
                    Button btnSync = (Button) findViewById(R.id.btnSync);
                    btnSync.setSelected(false);

                    Log.v("DownloadFileAync-Method", "The Zipped File has finished downloading");
                    // Display the synced URL after downloading
                    
                    llBeforeSync.setVisibility(View.GONE);
                    
                    TextView tvMasterDB_Url =  (TextView) findViewById(R.id.tvMasterDB_Url);
                    tvMasterDB_Url.setText(url);
                    
                    TextView tvSyncedView =  (TextView) findViewById(R.id.tvSyncedView);
                    // downloadResult reflects only the download step; problems while unpacking or
                    // parsing do not change this message.
                    if(!downloadResult)
                    {
                    	tvSyncedView.setText("SYNCHRONIZATION FAILED");
                    }
                    else
                    {
                    	tvSyncedView.setText("SYNCHRONIZATION SUCCEEDED");
                    }
                    
                    llAfterSync.setVisibility(View.VISIBLE);
                    
                  }
        
        
        		}
	
	/**
	 * Unpacks one zip file into a folder. The folder string must end with a separator, because
	 * entry names are concatenated onto it; the constructor creates the folder through
	 * _dirChecker("").
	 */
	public class Decompress{
		private String my_zipfile;
		private String my_unziplocation;
		
	public Decompress(String zipFile_Location, String unzipLocation)
	{
		my_zipfile = zipFile_Location;
		my_unziplocation = unzipLocation;

		_dirChecker("");

	}

	public void unzip(){
		try 
		 {
		//create a file input stream based on the zipfile
		FileInputStream fin = new FileInputStream(my_zipfile);
		// create a zipinputstream based on the file input stream
		ZipInputStream zin = new ZipInputStream(fin);
		
		ZipEntry ze =null;
		
		while ((ze = zin.getNextEntry()) != null){
			
			Log.v("Decompress-Method", "Unzipping the following file : " + ze.getName());
				// check if the zip entry is a directory, if it is the directory includes a directory path
				if(ze.isDirectory())
				{
				 _dirChecker(ze.getName());
				  } else {
				
				// skip entries that would be written outside the unzip location
				File outFile = new File(my_unziplocation + ze.getName());
				// Example: with location /sd/App/, an entry named ../x resolves to /sd/x, which
				// lacks the prefix /sd/App/ and is skipped; the appended separator also keeps a
				// sibling such as /sd/AppX from matching.
				if (!outFile.getCanonicalPath().startsWith(new File(my_unziplocation).getCanonicalPath() + File.separator)) {
					zin.closeEntry();
					continue;
				}
				
				FileOutputStream fout = new FileOutputStream(my_unziplocation + ze.getName());
	
				// Copies one byte per read call until read returns -1 at the end of the current
				// entry.
				for (int c = zin.read(); c != -1; c = zin.read())
				{
				
				fout.write(c);
				  }
				     
				
				zin.closeEntry();
				fout.close();
				  }
				}
		zin.close();
		}
		catch(Exception e)
		{
		// Any failure stops work on the remaining entries and is only logged; unzip returns
		// normally either way.
		Log.e("Decompress", "unzip", e);
	 }
		}
		
	/**
	 * Creates the folder and any missing parents when the path is not already a directory.
	 */
	private void _dirChecker(String dir) 
	  {
	  File f = new File(my_unziplocation + dir);
	  if(!f.isDirectory()) 
	  {
	  f.mkdirs();
	  }
	  }
	
	}
	
	/**
	 * Replaces SurveyorActivity.satellites and satelliteLists with new empty maps first, so a
	 * missing or unreadable list file, which ends in the IOException return, leaves both empty
	 * rather than holding the old lists. LinkedHashMap keeps the list names in file order.
	 */
	private final void getSatelliteLists() {

		Log.v("getSatelliteLists", "Reached Here");
		SurveyorActivity.satellites = new LinkedHashMap<String, ArrayList<Satellite>>();
		SurveyorActivity.satelliteLists = new LinkedHashMap<String, Integer>();
		String currentSatelliteList = null;
		String line;

		String root = getSatelliteListDirectoryPath();

		File f = new File(root + "satellites_main.txt");
		if (f.exists()) {
			Log.v("getsatelliteList", "file exists");
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));

			// The first four lines of the list file are skipped unread; data starts on the fifth.
			br.readLine(); // Header
			br.readLine(); // Header
			br.readLine(); // Header
			br.readLine(); // Header

			while ((line = br.readLine()) != null) {

				if (line.equals("")) continue;

				// A "satellite list:" line starts a new list, named by the text after the colon up
				// to the first comma, trimmed. Each later "satellite:" line goes into the most
				// recent list, and a list name seen twice replaces the earlier list with an empty
				// one.
				String sParts[] = line.split(":");

				if (sParts[0].equals("satellite list")) {

					// If satellite list entry
					currentSatelliteList = sParts[1].split(",")[0].trim();
					ArrayList<Satellite> al = new ArrayList<Satellite>();
					SurveyorActivity.satellites.put(currentSatelliteList, al);
					// The number stored with each name starts at 0 and is not changed here.
					SurveyorActivity.satelliteLists.put(currentSatelliteList, 0);

					continue;

				}

				if (!sParts[0].equals("satellite")) continue;

				// Must be satellite entry; one with a missing field or number, or before any list,
				// is skipped
				try {
					// Example: "satellite:Name,-101.0,35786,0.05,12345,XX,1" splits into seven
					// fields: name, longitude, altitude, inclination, norad, origin and the
					// enabled value. Double.parseDouble ignores surrounding spaces and
					// Integer.parseInt does not, hence the trim on the last field; the name is
					// kept untrimmed.
					String dParts[] = sParts[1].split(",");

					Satellite sat = new Satellite(dParts[0]);
					sat.setLongitude(Double.parseDouble(dParts[1]));
					sat.setAltitude(Double.parseDouble(dParts[2]));
					sat.setInclination(Double.parseDouble(dParts[3]));
					sat.setNorad(dParts[4].trim());
					sat.setOrigin((dParts[5].trim()));
					sat.setEnabled(Integer.parseInt(dParts[6].trim()));

					ArrayList<Satellite> al = SurveyorActivity.satellites
							.get(currentSatelliteList);
					al.add(sat);
				} catch (RuntimeException e) {
					continue;
				}
			}
			br.close();
		} catch (IOException e) {
			return;
		}
	}
	
	/**
	 * Returns the app folder path with a trailing slash, creating the folder first if it is
	 * absent.
	 */
	private String getSatelliteListDirectoryPath() {
		String path = Environment.getExternalStorageDirectory()
				+ "/SurveyorLite/";

		File f = new File(path);
		if (!f.exists())
			f.mkdirs();

		return path;
	}
	
}
