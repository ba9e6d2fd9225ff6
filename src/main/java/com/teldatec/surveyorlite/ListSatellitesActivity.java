package com.teldatec.surveyorlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the satellites of a named satellite list and opens them for editing
 *
 */
public class ListSatellitesActivity extends Activity {
    
    /**
     * Intent extra key naming the satellite list; it is read in onCreate and passed on when adding
     * a satellite.
     */
    public static final String SATELLITE_LIST_NAME = "sat_list_name";
	
	// Add mApplication member
	private SurveyorApplication mApplication;
	
	private String mListName;
	
	// Satellite List
	ArrayList<Satellite> satellites;
	
	//Satellite Options List
	SatOptionsAdapter optionsAdapter;
	
	/**
	 * Setup
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Execute parent onCreate
		super.onCreate(savedInstanceState);
		// Set content view from xml 
		setContentView(R.layout.settings_list_satellites);
		
		// Holds currentEditSat, which hands the chosen satellite to EditSatelliteActivity instead
		// of an intent extra.
		mApplication = (SurveyorApplication)getApplication();
		
		// Back Button Setup
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		// The on-screen back button goes through onBackPressed, so both back paths clear
		// currentEditSat.
		ibtn.setOnClickListener(ibtnBackOnClickListener);
				
		// Create list adapter
		optionsAdapter = new SatOptionsAdapter(this);
		ListView lv = (ListView) findViewById(R.id.lvSatOptions);
		lv.setAdapter(optionsAdapter);
		// Selection events are only logged; the click listener does the actual opening.
		lv.setOnItemSelectedListener(satelliteOnItemSelectedListener);
		lv.setOnItemClickListener(satelliteOnItemClickListener);
		
		// Check for bundled extras
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mListName = bundle.getString(ListSatellitesActivity.SATELLITE_LIST_NAME);
            // If the extra or the named list is missing, satellites stays null and the adapter
            // shows zero rows.
            if (mListName != null) {
                ArrayList<Satellite> sats = SurveyorActivity.satellites.get(mListName);
                if (sats != null) {
                    satellites = sats;
                }
            }
        }
        
        // Adding a satellite passes the list name, not currentEditSat.
        Button b = (Button) findViewById(R.id.btnAddSatellite);
        b.setOnClickListener(addSatOnClickListener);
		
	}
	
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
	 * onResume
	 */
	@Override
	protected void onResume() 
	{				
		// Make sure the list is up to date
		optionsAdapter.notifyDataSetChanged();
		// Rows are re-read so changes made while another activity was in front show on return.
		super.onResume();
	}
		
	/**
	 * Override the Back button press to close us
	 */
	@Override
	public void onBackPressed() 
	{
		// clear the current edit satellite
		mApplication.currentEditSat = null;
		// and finish
		finish();
	}
	
	/**
	 * Adapter showing one row per satellite with its name and longitude
	 *
	 */
	public class SatOptionsAdapter extends BaseAdapter 
	{
			// Context
			private Context mContext;

			// Layout inflater
			private LayoutInflater mInflater;

			/**
			 * View Holder
			 */
			class ViewHolder
			{
				LinearLayout container;
				TextView satelliteName;
				TextView satelliteLongitude;
				Satellite sat;
			}

			/**
			 * Constructor
			 * @param c Context
			 */
			public SatOptionsAdapter(Context c) 
			{
				mContext = c;
				mInflater = LayoutInflater.from(mContext);
			}


			/*
			 *  A row was pressed: identify the satellite in the view holder tag
			 *  and launch the edit activity for it
			 */
			private final View.OnClickListener satSelected = new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					ViewHolder holder = (ViewHolder) v.getTag();
					mApplication.currentEditSat = holder.sat;

					Intent i = new Intent(ListSatellitesActivity.this, EditSatelliteActivity.class);
					startActivity(i);
				}
			};

			/**
			 * getCount
			 * @return The number of satellites to display
			 */
			public int getCount() 
			{
				// A null list gives zero rows, so getView never reads from it.
				return (ListSatellitesActivity.this.satellites != null) ? ListSatellitesActivity.this.satellites.size() : 0;
			}

			/**
			 * getItem
			 */
			public Object getItem(int position) { return position; }

			/*
			 * getItemId
			 */
			public long getItemId(int position) 
			{
				return position;
			}

			/**
			 * getView
			 * For a satellite row
			 */
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder holder;
				
				// Is the view now null?
				if (convertView == null) 
				{
					// Creation, inflate the view from the layout xml
					convertView = mInflater.inflate(R.layout.settings_sat_row_item, null);

					// Create ViewHolder for the row and set click Listener
					holder = new ViewHolder();
					holder.container = (LinearLayout) convertView.findViewById(R.id.llsatContainer);
					// One listener instance serves every row.
					holder.container.setOnClickListener(satSelected);
					holder.satelliteName = (TextView) convertView.findViewById(R.id.satText);
					holder.satelliteLongitude = (TextView) convertView.findViewById(R.id.tvsatValue);
					
					// The font is loaded only when a new row view is inflated; recycled rows keep
					// their typeface.
					Typeface tfGothamMed = Typeface.createFromAsset(ListSatellitesActivity.this.getAssets(), "fonts/Gotham-Medium.otf");
					holder.satelliteLongitude.setTypeface(tfGothamMed);
					holder.satelliteName.setTypeface(tfGothamMed);
					
					
					// Assign View Holder as tag
					convertView.setTag(holder);
				} 
				else 
				{
					// Recycled row: holder.sat is overwritten below, so a click opens the
					// satellite now shown.
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Grab the satellite for this row
				Satellite sat = ListSatellitesActivity.this.satellites.get(position);
				// And set for holder
                holder.sat = sat;
                // Set name
                holder.satelliteName.setText(sat.getName());
                // Set longitude
                String longitude = String.valueOf(sat.getLongitude());
                // The sign is stripped and replaced by a hemisphere letter, e.g. -97.5 shows as
                // "97.5 W" and 12.0 as "12.0 E".
                longitude = longitude.replaceAll("-", "");
                holder.satelliteLongitude.setText(longitude + " " + ((sat.getLongitude() < 0) ? "W" : "E"));
				
			    // return the view for display
				return convertView;
			}
		}
	
	/*
	 * Only logs selection events
	 */
	private final AdapterView.OnItemSelectedListener satelliteOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			Log.d("SatList", "Test");
		}

		public void onNothingSelected(AdapterView<?> parent) 
		{
			Log.d("SatList", "Test");

		}
	};
	
	/**
	 * Mark the current edit satellite and launch the edit activity
	 */
	private final AdapterView.OnItemClickListener satelliteOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
		{
			// Set current edit objects
			mApplication.currentEditSat = ListSatellitesActivity.this.satellites.get(pos);
			// Launch
			Intent i = new Intent(ListSatellitesActivity.this, EditSatelliteActivity.class);
			startActivity(i);
		}
	};
	
	/**
	 * Back button pressed, close
	 */
	private final View.OnClickListener ibtnBackOnClickListener = new View.OnClickListener() 
	{
		/**
		 * onClick
		 */
		public void onClick(View v) 
		{
			// Back was pressed
			onBackPressed();
			// Remove current satellite
			mApplication.currentEditSat = null;
		}
	};
	
	/**
	 * Add Sat Button
	 */
	private final View.OnClickListener addSatOnClickListener = new View.OnClickListener() 
	{
		/**
		 * onClick
		 */
		public void onClick(View v) 
		{
			Intent i = new Intent(ListSatellitesActivity.this, EditSatelliteActivity.class);
			i.putExtra(ListSatellitesActivity.SATELLITE_LIST_NAME, mListName);
			startActivity(i);
		}
	};
	
}
