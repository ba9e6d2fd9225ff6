/*
 * Runs the main screen for pointing at a satellite. It reads named satellite lists from a text
 * file on external storage and turns on the lists saved in preferences. It keeps the enabled
 * satellites, sorted by longitude, and lets the user choose a target with a thumbwheel, by
 * dragging the map, or by typing a longitude. For that target and the current location, taken from
 * the device providers or entered by hand, it computes azimuth, elevation and skew, and shows them
 * next to the location in decimal degrees or MGRS. Most state lives in static fields and in the
 * application object. Location fixes pass from locationListener through locationDidChangeListener
 * to onLocationChanged, which redraws the map and the readouts.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.pointing.CFSPointingUtils;
import com.teldatec.pointing.CFSTargetSatellite;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implements both listener interfaces itself. onLocationChanged recomputes the pointing values and
 * redraws them, and onDrag selects the satellite whose longitude is nearest the point dragged on
 * the map.
 */
public class SurveyorActivity extends Activity implements LocationDidChangeListener, MapView.DragListener

{
	// Max age in milliseconds before a location is considered stale (24 hours)
	private static final long LOCATION_AGE_MAX = 86400000L;
	/**
	 * Request code passed to startActivityForResult when the no-GPS dialog opens the system
	 * location settings.
	 */
	private static final int REQUEST_CODE_LOCATION_SETTINGS = 1;

	/**
	 * Held statically so the static display methods can read location and settings flags; it is
	 * assigned in every onCreate.
	 */
	private static SurveyorApplication mApplication;

	/**
	 * Single receiver of location notifications, set to this activity in onCreate and onResume and
	 * replaceable through setOnLocationDidChangeListener; requestLocationUpdates and the
	 * manual-location button call it without a null check.
	 */
	static LocationDidChangeListener locationDidChangeListener = null;

	/**
	 * List name to its satellites in file order; rebuilt from scratch by getSatelliteLists.
	 */
	public static LinkedHashMap<String, ArrayList<Satellite>> satellites;
	/**
	 * Same keys as satellites, with value 1 for an enabled list and 0 otherwise; LinkedHashMap
	 * keeps file order, so filterSatellites and saveSatelliteListFilters walk the lists in that
	 * order.
	 */
	public static LinkedHashMap<String, Integer> satelliteLists;
	/**
	 * True when the displayed target longitude is negative; set by
	 * updateTargetSatelliteDataDisplay and read when the entry panel opens, to preselect its W
	 * button.
	 */
	public static boolean west;
	/**
	 * Set by locationListener to whether the newest fix moved in latitude or longitude; only a
	 * move triggers a notification.
	 */
	public static boolean locationChanged = false;
	/**
	 * When set, onResume rebuilds the filtered list, and filterSatellites then saves the list
	 * choice to preferences and clears the flag.
	 */
	public static boolean filteredSatellitesDirty = false;
	/**
	 * Enabled satellites of the enabled lists, sorted with Satellite.LongitudeComparator; the
	 * thumbwheel treats index + 1 as the next longitude east, and mTargetSatelliteIndex points
	 * into this list.
	 */
	private static ArrayList<Satellite> filteredSatellites;

	SharedPreferences mPrefs;
	/**
	 * Name of the private preferences file that holds both keys below.
	 */
	public static final String PREFS_ID = "Surveyor";

	/**
	 * Key for a comma-separated list of enabled list names, or "ALL".
	 */
	public static final String PREFS_LOCATE_SATELLITE_FILTERS = "locate_satellite_filters";

	public static final String PREFS_SETTINGS_MGRS = "settings_mgrs";
	/**
	 * Copied into mApplication.mgrs_enabled by loadUserPreferences; the display reads the
	 * application flag, not this field.
	 */
	boolean display_mgrs=false;

	/**
	 * Flipped by the all-sats button; while true, filterSatellites also drops every satellite
	 * whose computed elevation is 5 degrees or less.
	 */
	private boolean visibleSatellitesOnly = false;

	/**
	 * Position of the target in filteredSatellites; it must be in range before any display or
	 * pointing update reads it.
	 */
	private static int mTargetSatelliteIndex = 0;
	/**
	 * Elevation, skew and azimuth of the target as last computed by getTargetSatDetails; azimuth
	 * is kept in the range 0 to 360.
	 */
	public static double mTargetSatElevation = 0;
	private static double mTargetSatSkew = 0;
	public static double mTargetSatAzimuth = 1;

	/**
	 * True when the GPS provider was enabled at the last requestLocationUpdates; with this and
	 * mNetworkEnabled both false, the location readout shows ENABLE LOCATION.
	 */
	public static boolean mGpsEnabled = false;
	public static double mLastLocationMillis = 0;
	public static boolean mGPSLock = false;
	/**
	 * Refreshed only in the branch where GPS is disabled; otherwise it keeps its earlier value.
	 */
	public static boolean mNetworkEnabled = false;
	/**
	 * Keypad presses since the last cancel or submit; the first digit or decimal press (count 1)
	 * throws away the text copied in from the current satellite, so typing starts fresh.
	 */
	private int click_count;
	/**
	 * The order of setup matters: the lists are read before the preferences mark which of them are
	 * on, and filterSatellites has to fill filteredSatellites before the first updateDataDisplay
	 * reads it.
	 */
	@Override

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mApplication = (SurveyorApplication)getApplication();
		mPrefs = getSharedPreferences(PREFS_ID, MODE_PRIVATE);

		// Assign Fonts
		setFonts();
		click_count = 0;
		// ///////////////////////////////////////////////
		// ASSIGN NAVIGATION BUTTONS LISTENERS
		// ///////////////////////////////////////////////

		Button btn = (Button) findViewById(R.id.btnNavLocate);
		// Locate is this screen, so its navigation button is shown selected in the highlight
		// colour and gets no listener.
		btn.setSelected(true);
		btn.setBackgroundColor(Color.argb(255, 149, 168, 59));//149,168,59 is the green-brown color
		btn = (Button) findViewById(R.id.btnNavAcquire);
		btn.setSelected(false);
		btn.setOnClickListener(btnNavAcquireOnClickListener);
		btn = (Button) findViewById(R.id.btnNavVerify);
		btn.setSelected(false);
		btn.setOnClickListener(btnNavVerifyOnClickListener);
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnTopBarSettings);
		ibtn.setOnClickListener(ibtnTopBarSettingsOnClickListener);

		// ///////////////////////////////////////////////
		// ASSIGN LOCATE BUTTONS LISTENERS
		// ///////////////////////////////////////////////

		btn = (Button) findViewById(R.id.btnLocateSatEntry);
		btn.setOnClickListener(btnLocateSatEntryOnClickListener);
		btn = (Button) findViewById(R.id.btnLocateListPicker);
		btn.setOnClickListener(btnLocateListPickerOnClickListener);
		btn = (Button) findViewById(R.id.btnLocateAllSats);
		btn.setOnClickListener(btnLocateAllSatsOnClickListener);

		// ///////////////////////////////////////////////
		// ASSIGN MAP BUTTON LISTENERS
		// ///////////////////////////////////////////////

		ibtn = (ImageButton) findViewById(R.id.ibtnLocGPS);
		ibtn.setOnClickListener(ibtnLocGPSOnClickListener);
		ibtn = (ImageButton) findViewById(R.id.ibtnLocManual);
		ibtn.setOnClickListener(ibtnLocManualOnClickListener);
		ibtn = (ImageButton) findViewById(R.id.ibtnLocEnterLocation);
		ibtn.setOnClickListener(ibtnLocEnterLocationOnClickListener);
		
		// Must come before loadUserPreferences, which only writes into the satelliteLists map
		// created here.
		getSatelliteLists();
		
		loadUserPreferences();

		// Registers this activity before any location call can notify the listener.
		locationDidChangeListener = this;
		// Builds and sorts the filtered list and selects its middle entry, which also positions
		// the map satellite and the thumbwheel labels.
		filterSatellites();
		MapView mv = (MapView) findViewById(R.id.mvMap);
		mv.setOnDragListener(this);

		// ///////////////////////////////////////////////
		// ASSIGN THUMBWHEEL LISTENER
		// ///////////////////////////////////////////////

		ThumbWheelView twv = (ThumbWheelView) findViewById(R.id.twvThumbWheel);
		twv.setOnScrollListener(twvThumbWheelOnScrollListener);

		// ///////////////////////////////////////////////
		// ASSIGN CALCULATOR BUTTONS LISTENERS
		// ///////////////////////////////////////////////
		btn = (Button) findViewById(R.id.btn_0);
		// Every keypad key shares one listener, which tells the keys apart by view tag: cancel,
		// submit, back, ".", east, west, or a digit.
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_1);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_2);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_3);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_4);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_5);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_6);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_7);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_8);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_9);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_decimal);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(btnCalculatorViewListener);
		ibtn = (ImageButton) findViewById(R.id.btn_back);
		ibtn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_submit);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_east);
		btn.setOnClickListener(btnCalculatorViewListener);
		btn = (Button) findViewById(R.id.btn_west);
		btn.setOnClickListener(btnCalculatorViewListener);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);

		// First fill of the location and target readouts, using whatever location the application
		// already holds.
		updateDataDisplay(ll);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onBackPressed() 
	{
		// While the longitude entry panel is open, Back closes the panel and clears the entry flag
		// instead of leaving the activity.
		if(!mApplication.sat_manual_entry)
		{
			super.onBackPressed();
		}
		else
		{
			RelativeLayout rl= (RelativeLayout) findViewById(R.id.rlSatLongEntry);
			rl.setVisibility(View.GONE);
			LinearLayout ll= (LinearLayout) findViewById(R.id.SatCalcDisp);
			ll.setVisibility(View.GONE);
			mApplication.sat_manual_entry=false;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// In manual mode the stored manual location replaces the last known one and the readouts
		// are refreshed without querying providers; otherwise the providers are queried and
		// updates requested.
		if (mApplication.manualGPS)
		{
			mApplication.lastKnownLocation = mApplication.manualGPSLocation;
			updateCurrentLocationDataDisplay((LinearLayout) findViewById(R.id.llDisplay));
			MapView mv = (MapView) findViewById(R.id.mvMap);
			mv.setCurrentLocation(mApplication.lastKnownLocation.getLatitude(),mApplication.lastKnownLocation.getLongitude());
			// Pointing values are recomputed for the manual location before the target readout is
			// redrawn, because that readout only reads the static results.
			Satellite s = filteredSatellites.get(mTargetSatelliteIndex);
			getTargetSatDetails(s);
			
			LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);
			
			updateTargetSatelliteDataDisplay(ll);
			
		}
		else
		{
			requestLocationUpdates();
		}

		// Restores this activity as the listener in case setOnLocationDidChangeListener replaced
		// it while another screen was in front.
		locationDidChangeListener = this;

		if (filteredSatellitesDirty)
		{
			// Lists reloaded by a sync carry no choice yet: apply the saved one, as at the start
			if (!satelliteLists.containsValue(1))
				loadUserPreferences();
			// Because the dirty flag is set, this rebuild also saves the list choice and clears
			// the flag.
			filterSatellites();
		}
	}


	@Override
	protected void onPause()
	{
		LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Stops the network and GPS updates requested by requestLocationUpdates, so no fixes
		// arrive while the screen is paused.
		locMan.removeUpdates(locationListener);

		super.onPause();
	}

	// //////////////////////////////////////////////////////////
	// ///////////////PRIVATE FUNCTIONS //////////////////////////////
	// //////////////////////////////////////////////////////////

	private void loadUserPreferences()
	{
		// The MGRS choice is mirrored into the application so the static display code can read it.
		display_mgrs=mPrefs.getBoolean(PREFS_SETTINGS_MGRS,false);
		mApplication.mgrs_enabled=display_mgrs;
		
		// Defaults to "ALL" when nothing is saved. Example: with "C,KU" saved and both lists
		// present, all lists are first zeroed and then C and KU are set to 1; with "C,OLD" where
		// OLD no longer exists in the file, every list is enabled.
		String filterString = mPrefs.getString(PREFS_LOCATE_SATELLITE_FILTERS, "ALL");
		String[] filters = filterString.split(",");

		// First clear all items
		for (Map.Entry<String, Integer> entry : satelliteLists.entrySet())
		{
			// Every list starts disabled, so only the names in the saved string end up on.
			entry.setValue(0);
		}

		// Check whether every saved filter is a known list
		boolean allFiltersPresent = true;

		for (int count = 0; count < filters.length; count++)
		{
			// get returns null for a name not in the map, and one unknown name is enough to stop
			// the scan.
			if (satelliteLists.get(filters[count]) == null)
			{
				allFiltersPresent = false;
				break;
			}
		}

		// If ALL is present or not all filters are present, enable all
		if (filters[0].equals("ALL") || !allFiltersPresent)
		{
			for (Map.Entry<String, Integer> entry : satelliteLists.entrySet())
			{
				entry.setValue(1);
			}
		}
		// Else enable those that are present
		else
			if (allFiltersPresent)
			{
				for (int count = 0; count < filters.length; count++)
				{

					// put on an existing key only changes its value, so the file order of the
					// LinkedHashMap is kept.
					satelliteLists.put(filters[count], 1);
				}
			}
	}

	private void saveSatelliteListFilters()
	{
		String s = "";

		// Joins the enabled list names in map order, each followed by a comma. Example: A=1, B=0,
		// C=1 gives "A,C,", trimmed to "A,C" below.
		for (Map.Entry<String, Integer> entry : satelliteLists.entrySet())
		{
			if (entry.getValue() == 1)
			{
				s += entry.getKey() + ",";
			}
		}

		// Remove extra comma
		s = s.substring(0, s.length() - 1);

		// Save
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(PREFS_LOCATE_SATELLITE_FILTERS, s);
		// commit writes at once, so the next loadUserPreferences reads this string back.
		editor.commit();
	}

	/**
	 * Chooses the satellite with the smallest absolute longitude difference, with no wrap at 180.
	 * Example: satellites at -179 and 170 with the map dragged to 179 give differences 358 and 9,
	 * so the one at 170 is chosen.
	 */
	@Override
	public void onDrag(Location location)
	{

		// The start value is larger than any possible difference (at most 360), so the first
		// satellite always becomes the first candidate.
		float l_Distance = 9999.0f;
		int l_Index=0;
		// filteredSatellites stays null until the first filterSatellites call, and a drag before
		// then is ignored.
		if (filteredSatellites != null)
		{
			for (int i = 0; i < filteredSatellites.size(); i++)
			{

				float delta = (float) Math.abs(filteredSatellites.get(i).getLongitude()-location.getLongitude());

				// A strict comparison keeps the lower index when two satellites tie.
				if( delta < l_Distance)
				{
					l_Distance = delta;
					l_Index = i;
				}

			}

			mTargetSatelliteIndex = l_Index;
			selectSatelliteAtIndex(mTargetSatelliteIndex);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////OBJECT LISTENERS ////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	// Thumb Wheel Move Listener
	private final ThumbWheelView.OnScrollListener twvThumbWheelOnScrollListener = new ThumbWheelView.OnScrollListener()
	{
		// A negative xDelta moves east, to a higher index, and any other value moves west. Each
		// event is judged on its own against the current satellite's longitude. Example: current
		// 10.0, next 12.5 and xDelta -3 give 13.0 >= 12.5, so the index advances; xDelta -1 gives
		// 11.0 and nothing changes.
		@Override
		public void onScroll(float xDelta)
		{
			boolean indexDidChange = false;

			double currentLong = filteredSatellites.get(mTargetSatelliteIndex)
					.getLongitude();
			double nextLong;

			// Moving East
			if (xDelta < 0)
			{
				// Past the last satellite the selection wraps to index 0 on any eastward event,
				// whatever its size.
				if (mTargetSatelliteIndex + 1 < filteredSatellites.size())
				{
					nextLong = filteredSatellites.get(mTargetSatelliteIndex + 1)
							.getLongitude();

					if ((currentLong - xDelta) >= nextLong)
					{
						indexDidChange = true;
						mTargetSatelliteIndex++;
					}
				}
				else
				{
					nextLong = filteredSatellites.get(0).getLongitude();
					indexDidChange = true;
					mTargetSatelliteIndex = 0;
				}
			}
			// moving West
			else
			{
				if (mTargetSatelliteIndex - 1 >= 0)
				{
					nextLong = filteredSatellites.get(mTargetSatelliteIndex - 1)
							.getLongitude();

					// Example: current 10, previous 8 and xDelta 2.5 give 7.5 <= 8, so the
					// selection steps back one.
					if ((currentLong - xDelta) <= nextLong)
					{
						indexDidChange = true;
						mTargetSatelliteIndex--;
					}
				}
				else
				{
					// Before index 0 the selection wraps to the last satellite on any westward
					// event.
					indexDidChange = true;
					mTargetSatelliteIndex = filteredSatellites.size() - 1;
				}
			}

			if (indexDidChange)
			{
				// Redraws the map, the readouts and the tick labels only when the target actually
				// changed.
				selectSatelliteAtIndex(mTargetSatelliteIndex);
			}

		}
	};

	// Locate Satellite Entry Button

	private final OnClickListener btnLocateSatEntryOnClickListener = new OnClickListener()
	{
		// Opens the keypad panel for typing a longitude. It is prefilled with the current target's
		// displayed magnitude, and E or W is preselected from the west flag.
		@Override
		public void onClick(View v)
		{
			//Find the height of the top bar located on top of the main page
			RelativeLayout rl= (RelativeLayout) findViewById(R.id.rlTopBar);
			// The top bar's height plus the side column's top padding becomes the panel's top
			// margin, so the panel opens just below the bar.
			int height=rl.getHeight();
			
			//Find the top padding of the LinearLayout which holds the buttons in the side only
			LinearLayout ll= (LinearLayout) findViewById(R.id.llSideButtons);
			int topPadding=ll.getPaddingTop();
			// Changing the margin of rlSatLongInput Relative layout to avoid getting hidden by top bar
			RelativeLayout rl1= (RelativeLayout) findViewById(R.id.rlSatLongInput);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
			rlp.setMargins(rlp.leftMargin,height+topPadding,rlp.rightMargin, rlp.bottomMargin);
			rl1.setLayoutParams(rlp);
			
			RelativeLayout rl2= (RelativeLayout) findViewById(R.id.rlSatLongEntry);
			rl2.setVisibility(View.VISIBLE);
			
			LinearLayout ll2= (LinearLayout) findViewById(R.id.SatCalcDisp);
			ll2.setVisibility(View.VISIBLE);
			TextView satValue=(TextView) findViewById(R.id.tvSatLong);
			TextView satEntry=(TextView) findViewById(R.id.tvSatLongEntry);
			// The copied text is only a preview: the first digit or decimal press replaces it,
			// because click_count is 1 then.
			satEntry.setText(satValue.getText());
			if (west)
			{

				Button btn_w = (Button) findViewById(R.id.btn_west);
				btn_w.setSelected(true);
				Button btn_e = (Button) findViewById(R.id.btn_east);
				btn_e.setSelected(false);
				TextView tv=(TextView) findViewById(R.id.tvSatLongEntryWest);
				tv.setTextColor(getResources().getColor(R.color.blue));
				TextView tv2=(TextView) findViewById(R.id.tvSatLongEntryEast);
				tv2.setTextColor(getResources().getColor(R.color.dark_translucent));
			}
			else
			{
				
				Button btn_e = (Button) findViewById(R.id.btn_east);
				btn_e.setSelected(true);
				Button btn_w = (Button) findViewById(R.id.btn_west);
				btn_w.setSelected(false);
				TextView tv=(TextView) findViewById(R.id.tvSatLongEntryEast);
				tv.setTextColor(getResources().getColor(R.color.blue));
				TextView tv2=(TextView) findViewById(R.id.tvSatLongEntryWest);
				tv2.setTextColor(getResources().getColor(R.color.dark_translucent));
			}
				// With this flag set, Back closes the panel instead of the activity.
				mApplication.sat_manual_entry=true;



		}
	};
	/**
	 * The text in tvSatLongEntry is the working value, and the tag of the pressed key chooses what
	 * happens to it.
	 */
	final OnClickListener btnCalculatorViewListener = new OnClickListener()
	{
		@Override
		public void onClick(View entry_box)
		{
		
			double Longitude;
			int listsize;
			TextView tv;
			String longitudeModified;
			String longitude, tag;
			boolean iswest;
			tv=(TextView) findViewById(R.id.tvSatLongEntry);
			longitude=tv.getText().toString();
			tag=(String) entry_box.getTag();
			// Direction is read from the W button's selected state, which the east and west keys
			// keep in step.
			iswest=((Button)findViewById(R.id.btn_west)).isSelected();
			// Cancel hides the panel without changing the target and resets the press counter.
			if(tag.equals("cancel"))
			{
				mApplication.sat_manual_entry=false;
				RelativeLayout rl= (RelativeLayout) findViewById(R.id.rlSatLongEntry);
				rl.setVisibility(View.GONE);
				LinearLayout ll= (LinearLayout) findViewById(R.id.SatCalcDisp);
				ll.setVisibility(View.GONE);
				click_count=0;
				
			}
			else if(tag.equals("submit"))
			{
				// An empty entry is submitted as 0.0.
				if(longitude.length()== 0)
				{
					longitude="0.0";
				}
				Longitude= Double.parseDouble(longitude);
				listsize=filteredSatellites.size();
				Log.d("SurveyorActivity","number of objects in satellite list is "+listsize);
				
				// The range check applies to the unsigned magnitude, since the sign comes from E
				// or W: 180 is accepted and 180.5 is refused with a dialog, and the panel stays
				// open.
				if(((Longitude<0) || (Longitude>180)))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(SurveyorActivity.this).create();
					alertDialog.setTitle("Input Value Alert ");
					alertDialog.setMessage("Longitude values should always be between 0 and 180 degrees");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
					{
					      @Override
					      public void onClick(DialogInterface dialog, int id) 
					      {
					          dialog.dismiss();
					      }
					});
					alertDialog.show();
				}
				else
				{
					boolean exists = false;
					int satindex;
					// Rounds to one decimal. Example: 97.26 becomes 972.6, rounds to 973 and
					// divides back to 97.3; with W selected it becomes -97.3 below.
					Longitude=Math.round(Longitude*Math.pow(10,1))/Math.pow(10,1);
					if (iswest)
					{
						Log.d("SurveyorActivity","diection is west");
						Longitude = Longitude * -1;
					}
					Log.d("SurveyorActivity","The current longitude after rounding is "+Double.toString(Longitude));
					// The entry field is updated to show the rounded magnitude.
					tv.setText(Double.toString(Math.abs(Longitude)));	
					
				
					for(satindex=0;satindex<listsize;satindex++)
					{
					
						// An exact double comparison, so an existing satellite matches only if its
						// file longitude equals the rounded value.
						if(filteredSatellites.get(satindex).getLongitude()==Longitude)
						{
							exists = true;
					
							break;
						}
					
					}
					if(exists)
					{
						// The loop broke on the match, so satindex still holds its position.
						selectSatelliteAtIndex(satindex);
					}
					else
					{
						// With no match, a custom satellite with N/A NORAD and origin is added to
						// filteredSatellites only, not to the satellites map, so the next
						// filterSatellites rebuild drops it.
						Satellite mysat= new Satellite("Custom Satellite");
						mysat.setLongitude(Longitude);
						mysat.setNorad("N/A");
						mysat.setOrigin("N/A");
						filteredSatellites.add(mysat);
						Collections.sort(filteredSatellites, new Satellite.LongitudeComparator());
					 
						// Sorting moves the new entry, so its position is looked up again before
						// it is selected.
						satindex=filteredSatellites.indexOf(mysat);
						selectSatelliteAtIndex(satindex);
					
					
					}
					RelativeLayout rl= (RelativeLayout) findViewById(R.id.rlSatLongEntry);
					rl.setVisibility(View.GONE);
					LinearLayout ll= (LinearLayout) findViewById(R.id.SatCalcDisp);
					ll.setVisibility(View.GONE);
					mApplication.sat_manual_entry = false;
					// The panel closes only on a valid submit; the counter reset makes the next
					// session's first key clear the prefill.
					click_count=0;
				}
			}
				else if(tag.equals("back"))
				{
				
					// Back deletes the last character and does nothing on an empty entry.
					if(longitude.length()==0)
					{
						longitude="";
					}
					else
					{
						longitude=longitude.substring(0,longitude.length()-1);
						Log.d("SurveyorActivity","The current longitude is "+longitude);
					}
					tv.setText(longitude);
				}
				else if(tag.equals("."))
				{
					// On the first press of a session the prefill is cleared, and an empty entry
					// becomes "0", so "." pressed first gives "0."; a second point is ignored.
					// Example: prefill "97.0" then "." gives "0.".
					click_count=click_count+1;
					if(click_count==1)
						longitude="";
					if(longitude.length()==0)
					{
						longitude="0";
					}
					if(!(longitude.contains(".")))
					{
						longitude=longitude.concat(tag);
						tv.setText(longitude);
					}	
				}		
				else if(tag.equals("east") || tag.equals("west"))
				{
					// Selects the pressed direction button, deselects the other and highlights the
					// matching label; submit reads the result from the W button.
					Button mybutton = (Button) entry_box;
					Button otherbutton;
					TextView mydirectiontxt,otherdirectiontxt;

					if (tag.equals("east"))
					{
						mybutton.setSelected(true);
						otherbutton = (Button) findViewById(R.id.btn_west);
						otherbutton.setSelected(false);
						mydirectiontxt=(TextView)findViewById(R.id.tvSatLongEntryEast);
						otherdirectiontxt=(TextView)findViewById(R.id.tvSatLongEntryWest);
						mydirectiontxt.setTextColor(getResources().getColor(R.color.blue));
						otherdirectiontxt.setTextColor(getResources().getColor(R.color.dark_translucent));
					} 
					else if (tag.equals("west"))
					{
						mybutton.setSelected(true);
						otherbutton = (Button) findViewById(R.id.btn_east);
						otherbutton.setSelected(false);
						mydirectiontxt=(TextView)findViewById(R.id.tvSatLongEntryWest);
						otherdirectiontxt=(TextView)findViewById(R.id.tvSatLongEntryEast);
						mydirectiontxt.setTextColor(getResources().getColor(R.color.blue));
						otherdirectiontxt.setTextColor(getResources().getColor(R.color.dark_translucent));
					}
				}
				else
				{
					//digit max counter code to reset the display if clicked after full display of long
					click_count=click_count+1;
					if(click_count==1)
						longitude="";
					
					// Example: prefill "97.0" then 4 gives "4", because the first press discards
					// the prefill.
					longitude=longitude.concat(tag);
					// limiter may add a decimal point once the integer part is as long as allowed.
					longitudeModified=limiter(180,longitude);
					Log.d("SurveyorActivity","The current longitude is "+longitude);
					tv.setText(longitudeModified);
				}
		
		}
	};

	// Locate List Pickerbutton
	private final OnClickListener btnLocateListPickerOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens the list picker; when this screen resumes, the filtered list is rebuilt only
			// if filteredSatellitesDirty is set by then.
			Intent i= new Intent(SurveyorActivity.this,ListPickerActivity.class);
			startActivity(i);

		}
	};

	// Locate All Sats Button
	private final OnClickListener btnLocateAllSatsOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			


			// The flag is flipped first, so the filterSatellites call below already sees the new
			// mode.
			visibleSatellitesOnly = !visibleSatellitesOnly;

			Button b = (Button) findViewById(R.id.btnLocateAllSats);

			if (visibleSatellitesOnly)
			{
				// Turning the mode on filters the current list in place and selects its middle; a
				// false result means nothing was removed.
				if (removeNonVisibleSatellites(filteredSatellites))
				{
					b.setText("VISIBLE SATS");
					b.setSelected(true);
					selectMiddleSatellite();
				}
				else
				{
					// Reverts the toggle when there is no location to test visibility against, or
					// no satellite is visible; the button is left unchanged.
					visibleSatellitesOnly = !visibleSatellitesOnly;
				}
			}
			else
			{
				b.setText("SHOWING ALL SATS");
				b.setSelected(false);

				// With the flag now false, the rebuild from the enabled lists brings back the
				// satellites that were hidden.
				filterSatellites();
			}

		}
	};

	// Locate MAP GPS BUTTON
	private final OnClickListener ibtnLocGPSOnClickListener = new OnClickListener()
	{
		// Switches to manual location mode: it shows the coordinate panel, stops provider updates,
		// and makes manualGPSLocation the current location.
		@Override
		public void onClick(View v)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.llMapManualCoords);

			ll.setVisibility(View.VISIBLE);

			mApplication.manualGPS = true;

			// On first use the manual location starts from the last known fix, or from a new
			// Location with latitude and longitude 0 when there is none.
			if (mApplication.manualGPSLocation == null)
			{
				mApplication.manualGPSLocation = mApplication.lastKnownLocation;

				// If manual GPS location isn't available, create a 'default' location to avoid crash
				if (mApplication.manualGPSLocation == null)
				{
					mApplication.manualGPSLocation = new Location("manual");
				}
			}

			// Disable location updates
			LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Updates are stopped so a provider fix cannot overwrite the manual location.
			locMan.removeUpdates(locationListener);

			mApplication.lastKnownLocation = mApplication.manualGPSLocation;

			updateCurrentLocationDataDisplay((LinearLayout) findViewById(R.id.llDisplay));

			MapView mv = (MapView) findViewById(R.id.mvMap);

			mv.setCurrentLocation(mApplication.lastKnownLocation.getLatitude(), mApplication.lastKnownLocation.getLongitude());
			// Notifying the listener recomputes the pointing values and redraws everything for the
			// manual location.
			locationDidChangeListener.onLocationChanged();
		}
	};

	// Locate MAP MANUAL BUTTON
	private final OnClickListener ibtnLocManualOnClickListener = new OnClickListener()
	{
		// Leaves manual mode: it hides the coordinate panel, clears the flag, and queries the
		// providers again.
		@Override
		public void onClick(View v)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.llMapManualCoords);
			ll.setVisibility(View.INVISIBLE);

			mApplication.manualGPS = false;

			requestLocationUpdates();
		}
	};

	// Locate MAP ENTER LOCATION BUTTON
	private final OnClickListener ibtnLocEnterLocationOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View entryView)
		{
			// Enter manual location
			Intent i = new Intent(SurveyorActivity.this, ManualLocationActivity.class);
			// When this screen resumes in manual mode, onResume copies
			// mApplication.manualGPSLocation into the last known location.
			startActivity(i);
		}
	};

	// Top Bar Settings Button
	private final OnClickListener ibtnTopBarSettingsOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(SurveyorActivity.this, SettingsActivity.class);
			startActivity(i);
		}
	};


	private final OnClickListener btnNavAcquireOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(SurveyorActivity.this, AcquireActivity.class);
			startActivity(i);
		}
	};

	private final OnClickListener btnNavVerifyOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(SurveyorActivity.this, VerifyCompActivity.class);
			startActivity(i);
		}
	};

	// ////////////////////////////////////////////////////////////
	// ///////// PRIVATE FUNCTIONS ////////////////////////////////
	// ///////////////////////////////////////////////////////////

	private void setFonts()
	{
		// Assign Fonts
		Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
		// Three typefaces from the app assets: the medium one for names and buttons, the bold one
		// for headings and E/W letters, and the narrow one for every numeric readout and tick
		// label.
		Typeface tfGothamBold = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.otf");
		Typeface tfKnockout = Typeface.createFromAsset(getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");

		TextView tv = (TextView) findViewById(R.id.tvSatName);
		tv.setTypeface(tfGothamMed);

		tv = (TextView) findViewById(R.id.tvSatLong);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvSatEast);
		tv.setTypeface(tfGothamBold);

		tv = (TextView) findViewById(R.id.tvSatWest);
		tv.setTypeface(tfGothamBold);

		tv = (TextView) findViewById(R.id.tvSatNorad);
		tv.setTypeface(tfGothamMed);

		tv = (TextView) findViewById(R.id.tvSatOrigin);
		tv.setTypeface(tfGothamMed);

	   	Button btn = (Button) findViewById(R.id.btnLocateSatEntry);
		btn.setTypeface(tfGothamMed);

		btn = (Button) findViewById(R.id.btnLocateListPicker);
		btn.setTypeface(tfGothamMed);

		btn = (Button) findViewById(R.id.btnLocateAllSats);
		btn.setTypeface(tfGothamMed);

		btn = (Button) findViewById(R.id.btnNavLocate);
		btn.setTypeface(tfGothamMed);

		btn = (Button) findViewById(R.id.btnNavAcquire);
		btn.setTypeface(tfGothamMed);

		btn = (Button) findViewById(R.id.btnNavVerify);
		btn.setTypeface(tfGothamMed);


		tv = (TextView) findViewById(R.id.tvCurrentLoc);
		tv.setTypeface(tfGothamBold);
		
		tv = (TextView) findViewById(R.id.tvCurrentLat);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvCurrentLong);
		tv.setTypeface(tfKnockout);
		
		tv = (TextView) findViewById(R.id.tvShowMGRSView);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvAzimuthElevation);
		tv.setTypeface(tfGothamBold);

		tv = (TextView) findViewById(R.id.tvSatAzimuth);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvSatElevation);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvSkew);
		tv.setTypeface(tfGothamBold);

		tv = (TextView) findViewById(R.id.tvSatSkewAngle);
		tv.setTypeface(tfKnockout);
		
		tv = (TextView) findViewById(R.id.tvSatLongLongitude);
		tv.setTypeface(tfKnockout);


		tv = (TextView) findViewById(R.id.tvSatLongEntryWest);
		tv.setTypeface(tfGothamBold);
		
		tv = (TextView) findViewById(R.id.tvSatLongEntryEast);
		tv.setTypeface(tfGothamBold);
		tv = (TextView) findViewById(R.id.tvSatLongEntryLabel);
		tv.setTypeface(tfGothamMed);
		tv = (TextView) findViewById(R.id.tvSatLongEntry);
		tv.setTypeface(tfKnockout);
		
		
		tv = (TextView) findViewById(R.id.tvWheelTick1Value);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvWheelTick1Direction);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvWheelTick2Value);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvWheelTick2Direction);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvWheelTick3Value);
		tv.setTypeface(tfKnockout);

		tv = (TextView) findViewById(R.id.tvWheelTick3Direction);
		tv.setTypeface(tfKnockout);
	}


	private void selectSatelliteAtIndex(int index)
	{
		// Every selection path ends here: thumbwheel, drag, keypad and middle selection; the index
		// must be valid for filteredSatellites.
		mTargetSatelliteIndex = index;

		// Get selected satellite object
		Satellite s = filteredSatellites.get(mTargetSatelliteIndex);

		// Update map display
		// Satellite sits on the equator (latitude 0)
		MapView mv = (MapView) findViewById(R.id.mvMap);
		// The map gets the satellite's longitude only.
		mv.setSatelliteLocation(0, s.getLongitude());

		// Update local satellite based display values
		getTargetSatDetails(s);

		// Update display fields
		LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);
		
		updateTargetSatelliteDataDisplay(ll);

		// Update thumbwheel labels
		updateThumbWheelTickLabels();
	}

	private void filterSatellites()
	{
		// A fresh list each time, so custom satellites added from the keypad disappear on a
		// rebuild.
		filteredSatellites = new ArrayList<Satellite>();

		for (Map.Entry<String, Integer> entry : satelliteLists.entrySet())
		{
			// Only enabled lists
			if (entry.getValue() == 1)
			{
				String key = entry.getKey();

				// Get Satellite List
				ArrayList<Satellite> al = satellites.get(key);

				// Add satellites
				filteredSatellites.addAll(al);

				// If this is ALL, stop because we have everything
				if (key.toLowerCase().equals("all"))
				{
					break;
				}

			}
		}

		// Remove disabled satellites
		removeDisabledSatellites(filteredSatellites);

		// Remove any invisible satellites
		if (visibleSatellitesOnly)
		{
			// If nothing is visible, the full list is kept and the mode flag stays as it is.
			removeNonVisibleSatellites(filteredSatellites);
		}

		// Sort locations
		Collections.sort(filteredSatellites, new Satellite.LongitudeComparator());

		// Select middle satellite
		selectMiddleSatellite();

		if (filteredSatellitesDirty)
		{
			// Saves the list choice only when the rebuild was triggered by a change in the list
			// choice.
			saveSatelliteListFilters();

			filteredSatellitesDirty = false;
		}
	}

	private boolean removeNonVisibleSatellites(ArrayList<Satellite> source)
	{
		// Without a location, or with no satellite above 5°, nothing is removed and false is
		// returned; the caller uses that to undo the visible-only toggle.
		if (mApplication.lastKnownLocation != null)
		{
			// A copy of the list is kept so it can be restored if the filter would leave nothing.
			ArrayList<Satellite> all = new ArrayList<Satellite>(source);

			// Remove all satellites that aren't visible
			for (int i = source.size() - 1; i >= 0; i--)
			{

				Satellite s = source.get(i);

				// A satellite survives only with a computed elevation above 5 degrees from the
				// last known location.
				if (calculate_Elevation(mApplication.lastKnownLocation.getLatitude(),
						mApplication.lastKnownLocation.getLongitude(),
						s.getLongitude()) <= 5)
				{
					source.remove(i);
				}
			}

			if (source.isEmpty())
			{
				// An empty result is undone: every satellite is put back and false is returned.
				source.addAll(all);
				return false;
			}

			return true;
		}

		return false;
	}

	private boolean removeDisabledSatellites(ArrayList<Satellite> source)
	{
		// Remove all sats that are not enabled
		for (int i = source.size() - 1; i >= 0; i--)
		{
			Satellite s = source.get(i);

			if (s.getEnabled() == 0)
			{
				source.remove(i);
			}
		}

		// Always true; filterSatellites ignores the result.
		return true;

	}

	private void selectMiddleSatellite()
	{
		// Example: size 5 gives 2.5, rounded to 3; size 4 gives 2; size 1 gives 1, which is not
		// below the size, so index 0 is selected instead.
		int index = Math.round(filteredSatellites.size() / 2f);

		if (index > 0 && index < filteredSatellites.size())
		{
			selectSatelliteAtIndex(index);
		}
		
		else
		{
			selectSatelliteAtIndex(0);
		}
	}

	/**
	 * Converts the longitude difference and the latitude to radians, forms i = R·cosφ·cosΔλ − 1
	 * and j = R·√(1 − cos²φ·cos²Δλ) with R = GEO_Orbit_Ratio, and returns atan(i/j) in degrees.
	 * Example: latitude 0 and equal longitudes give j = 0, so i/j is +Infinity and the result is
	 * 90; a negative i gives a negative elevation.
	 */
	private double calculate_Elevation(double m_Position_Latitude,
			double m_Position_Longitude, double m_Goal_Longitude)
	{
		double l_Longitude_Delta_Radians,
				l_Latitude_Radians,
				i,
				j,
				elevation,
				GEO_Orbit_Ratio = 6.610709044614748,
		RADIANS_TO_DEGREES = 57.29578;

		l_Longitude_Delta_Radians = (m_Position_Longitude - m_Goal_Longitude)/RADIANS_TO_DEGREES;

		l_Latitude_Radians = m_Position_Latitude / RADIANS_TO_DEGREES;

		i = (GEO_Orbit_Ratio * Math.cos(l_Latitude_Radians) * Math.cos(l_Longitude_Delta_Radians)) - 1;

		j = (GEO_Orbit_Ratio * Math.sqrt(1 - (Math.cos(l_Latitude_Radians) * Math.cos(l_Latitude_Radians) * Math.cos(l_Longitude_Delta_Radians) * Math.cos(l_Longitude_Delta_Radians))));

		elevation = (Math.atan(i / j) * RADIANS_TO_DEGREES);

		return elevation;

	}

	/**
	 * Rebuilds both maps from satellites_main.txt, first extracting the bundled copy if the file
	 * is absent, or from the bundled copy itself where it cannot be extracted. After four header
	 * lines, "satellite list:NAME,..." starts a list and
	 * "satellite:name,longitude,altitude,inclination,norad,origin,enabled" adds to the most recent
	 * list. Lines are split on ":", so names cannot contain a colon.
	 */
	private final void getSatelliteLists()
	{
		// New maps on every call, so lists removed from the file also disappear here.
		satellites = new LinkedHashMap<String, ArrayList<Satellite>>();
		satelliteLists = new LinkedHashMap<String, Integer>();

		String root = getSatelliteListDirectoryPath();

		File f = new File(root + "satellites_main.txt");

		// If satellite list is not written, create it
		if (f.exists() == false) createDefaultSatelliteList(root);

		try
		{
			// Where no copy could be written, the bundled list is read in place
			BufferedReader br;
			// File presence is checked again, because createDefaultSatelliteList may have failed
			// to write the copy.
			if (f.exists()) br = new BufferedReader(new FileReader(f));
			else
			{
				ZipInputStream zis = new ZipInputStream(getResources().openRawResource(R.raw.satellites_main));
				// Positions the stream at the data of the first zip entry.
				zis.getNextEntry();
				br = new BufferedReader(new InputStreamReader(zis));
			}

			// Skip the first 4 lines
			br.readLine();
			br.readLine();
			br.readLine();
			br.readLine();
				
			String s = null;
			String currentSatelliteList = null;

			// Read a line ad a time
			while ((s = br.readLine()) != null)
			{
				// Skip empty lines
				if (s.equals("") == false)
				{
					// Example: "satellite list:KU,x" starts list KU;
					// "satellite:Alpha,-97.5,1,0.2,111,XY,1" adds Alpha at -97.5 with NORAD 111,
					// origin XY and enabled 1. Text after a second colon is dropped.
					String[] sParts = s.split(":");					

					// Satellite List
					if (sParts[0].equals("satellite list"))
					{
						// Get name of satellite list
						currentSatelliteList = sParts[1].split(",")[0].trim();

						// Create new Array List
						ArrayList<Satellite> al = new ArrayList<Satellite>();

						// Add to global list
						satellites.put(currentSatelliteList, al);

						// Add to global "key" list
						satelliteLists.put(currentSatelliteList, 0);
					}
					else if (sParts[0].equals("satellite"))
					{
						// A line with a missing field or number, or before any list, is
						// skipped.
						try
						{
							String[] dParts = sParts[1].split(",");

							Satellite sat = new Satellite(dParts[0]);

							sat.setLongitude(Double.parseDouble(dParts[1]));
							sat.setAltitude(Double.parseDouble(dParts[2]));
							sat.setInclination(Double.parseDouble(dParts[3]));
							sat.setNorad(dParts[4].trim());
							sat.setOrigin(dParts[5].trim());

							// The enabled value is parsed as an integer after trimming;
							// removeDisabledSatellites drops 0.
							sat.setEnabled(Integer.parseInt((dParts[6].trim())));

							ArrayList<Satellite> al = satellites.get(currentSatelliteList);

							al.add(sat);
						}
						catch (RuntimeException e)
						{
						}
					}
				}
			}

			// Only IOException is caught, which leaves whatever was read so far.
			br.close();
		}
		catch (IOException ex)
		{
		}

	}

	/**
	 * Copies only the first entry of the zipped raw resource, under that entry's name.
	 * getSatelliteLists finds it only if that name is satellites_main.txt. Errors are printed and
	 * otherwise ignored, leaving no file, so getSatelliteLists reads the bundled copy.
	 */
	private void createDefaultSatelliteList(String destinationPath)
	{
		try
		{
			ZipInputStream zis = new ZipInputStream(getResources().openRawResource(R.raw.satellites_main));

			ZipEntry ze = zis.getNextEntry();

			// destinationPath already ends in a slash, so the path holds a doubled separator,
			// which java.io.File collapses.
			String zipFileName = destinationPath + File.separator + ze.getName();

			File zf = new File(zipFileName);

			FileOutputStream os = new FileOutputStream(zf);

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(os, 2048);

			// Copies in 2048-byte chunks until read returns -1 at the end of the entry.
			byte[] data = new byte[2048];

			while (true)
			{
				int count = zis.read(data, 0, 2048);

				if (count == -1)
				{
					break;
				}

				bufferedOutputStream.write(data, 0, count);
			}

			// Flushes the buffered stream before closing it, so the last partial chunk is written.
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			zis.closeEntry();
			zis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private String getSatelliteListDirectoryPath()
	{
		// Get SurveyorLite directory
		String path = Environment.getExternalStorageDirectory() + "/SurveyorLite/";
		File f = new File(path);

		// If it doesn't exist, create it
		if (f.exists() == false)
		{
			// The result of mkdirs is not checked; if the folder is missing, no copy can be
			// written and the bundled list is read instead.
			f.mkdirs();
		}

		return path;
	}
	public String limiter(double limit,String currentEntry)
	{
		/*
		 * currentEntry is the current value present in the text field of the Custom Longitude Entry Window
		 * limit is the max allowed value of orbital location, ie 180 for east and west
		 * This function limits the entry of numbers in the text field for entering custom longitudes.
		 * If the value in the text field exceeds the limit, then instead of simply paying attention to total
		 * length of the current value, it also looks at the value of the integer part of the current value
		 * This is different from simple length limiting, as this function will allow for more or less number
		 * of characters depending on the value of the number
		 * Input: currentEntry, limit
		 * Output: currentEntry(updated)
		 */


		double temp;
		// Once the entry contains a decimal point, it is returned as it is, so the digits after
		// the point are not limited here.
		if(!(currentEntry.contains(".")))
		{
		
			temp=Double.parseDouble(currentEntry);
		
			// Example with limit 90: "95" becomes "9.5" and "45" becomes "45.".
			if(limit==90)
			{
				if(temp>90 && temp<100)
				{
					currentEntry=currentEntry.substring(0,1)+"."+currentEntry.substring(1,2);
				}
				else if(temp>9)
				{
					currentEntry=currentEntry+".";
				}
			}
			else if(limit==180)
			{
				// Example: after "18", pressing 1 gives "181", which is above 180 and becomes
				// "18.1".
				if(temp>180)
				{
					currentEntry=currentEntry.substring(0,2)+"."+currentEntry.substring(2,3);
				
				}
				else if(temp>18)
				{
					currentEntry=currentEntry+".";
				}
			}
			else
			{
				// Any limit other than 90 or 180 replaces the entry with "error"; this class only
				// passes 180.
				currentEntry="error";
			}
		
		}
		return currentEntry;
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// //////// PUBLIC FUNCTIONS //////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////
	public static void updateDataDisplay(LinearLayout ll)
	{
		updateCurrentLocationDataDisplay(ll);
		updateTargetSatelliteDataDisplay(ll);
	}

	private static void updateCurrentLocationDataDisplay(LinearLayout ll)
	{
		TextView LatView,LongView,MGRSView;
		LatView=(TextView) ll.findViewById(R.id.tvCurrentLat);
		LongView=(TextView) ll.findViewById(R.id.tvCurrentLong);
		MGRSView=(TextView)ll.findViewById(R.id.tvShowMGRSView);
		// Handle Location Display
		try
		{
		   // With MGRS off, latitude and longitude show and the MGRS view is hidden; with it on,
		   // the reverse.
		   if(!mApplication.mgrs_enabled)
		   {
				LatView.setVisibility(View.VISIBLE);
				LongView.setVisibility(View.VISIBLE);
				MGRSView.setVisibility(View.GONE);
	
				if (mApplication.manualGPS == false)
				{
					// Both providers off in provider mode gives ENABLE LOCATION in the alert
					// colour.
					if (mGpsEnabled == false && mNetworkEnabled == false)
					{
						TextView tv;
	
						tv = (TextView) ll.findViewById(R.id.tvCurrentLat);
						tv.setTextColor(Color.parseColor("#e8001c"));
						tv.setText("ENABLE");
	
						tv = (TextView) ll.findViewById(R.id.tvCurrentLong);
						tv.setTextColor(Color.parseColor("#e8001c"));
						tv.setText("  LOCATION");
						tv.setGravity(Gravity.LEFT);
					}
					else if (mApplication.lastKnownLocation != null)
					{
						TextView tv;
	
						double latitude = mApplication.lastKnownLocation.getLatitude();
	
						tv = (TextView) ll.findViewById(R.id.tvCurrentLat);
						tv.setTextColor(Color.WHITE);
						// Latitude and longitude are shown with two decimals, e.g. 38.8977 as
						// "38.90".
						tv.setText(String.format("%.2f", latitude));
	
						double longitude = mApplication.lastKnownLocation.getLongitude();
	
						tv = (TextView) ll.findViewById(R.id.tvCurrentLong);
						tv.setTextColor(Color.WHITE);
						tv.setText(String.format("%.2f", longitude));
						tv.setGravity(Gravity.RIGHT);
	
					}
					else
					{
						// The providers are on but no location is held yet.
						TextView tv = (TextView) ll.findViewById(R.id.tvCurrentLat);
						tv.setTextColor(Color.parseColor("#e8001c"));
						tv.setText(" NOT");
	
						tv = (TextView) ll.findViewById(R.id.tvCurrentLong);
						tv.setTextColor(Color.parseColor("#e8001c"));
						tv.setText(" AVAILABLE");
	
					}
				}
				else
				{
					TextView tv = (TextView) ll.findViewById(R.id.tvCurrentLat);
					tv.setTextColor(Color.WHITE);
					// In manual mode the manual location is shown directly, not lastKnownLocation.
					tv.setText(String.format("%.2f", mApplication.manualGPSLocation.getLatitude()));
	
					tv = (TextView) ll.findViewById(R.id.tvCurrentLong);
					tv.setTextColor(Color.WHITE);
					tv.setText(String.format("%.2f", mApplication.manualGPSLocation.getLongitude()));
	
					tv.setGravity(Gravity.RIGHT);
				}
			}
			else
			{
					LatView.setVisibility(View.GONE);
					LongView.setVisibility(View.GONE);
					MGRSView.setVisibility(View.VISIBLE);
					MGRSView.setTextColor(Color.WHITE);
					// Without a location the MGRS string is not recomputed, and the last stored
					// string is shown.
					if (mApplication.lastKnownLocation != null)
						mApplication.mgrs_string = MGRSCoord.fromLatLon(Angle.fromDegreesLatitude(mApplication.lastKnownLocation.getLatitude()),
								Angle.fromDegreesLongitude(mApplication.lastKnownLocation.getLongitude())).toString();
					Log.v("reached here", mApplication.mgrs_string);
					MGRSView.setText(mApplication.mgrs_string);
			}
		}
		catch (Exception e)
		{
			// Any exception is printed, and the views keep whatever was already set.
			e.printStackTrace();
		}
	}

	private static void updateTargetSatelliteDataDisplay(LinearLayout ll)
	{
		// Handle Satellite Display
		try
		{			
			// Any exception, such as an empty list, is swallowed, and the remaining fields keep
			// their previous text.
			Satellite s = filteredSatellites.get(mTargetSatelliteIndex);
			TextView tv;

			tv = (TextView) ll.findViewById(R.id.tvSatName);
			tv.setText(s.getName());

			double d = s.getLongitude();

			tv = (TextView) ll.findViewById(R.id.tvSatLong);
			// Shows the magnitude with one decimal and marks the direction by highlighting W or E.
			// Example: -97.25 shows "97.3" with W highlighted, and west is set to true.
			tv.setText(String.format("%.1f", Math.abs(d)));

			if (d < 0)
			{
				tv = (TextView) ll.findViewById(R.id.tvSatWest);
				tv.setTextColor(Color.argb(255, 29, 181, 221));
				tv = (TextView) ll.findViewById(R.id.tvSatEast);
				tv.setTextColor(Color.argb(255, 255, 255, 255));
				west=true;
			}
			else
			{
				tv = (TextView) ll.findViewById(R.id.tvSatWest);
				tv.setTextColor(Color.argb(255, 255, 255, 255));
				tv = (TextView) ll.findViewById(R.id.tvSatEast);
				tv.setTextColor(Color.argb(255, 29, 181, 221));
				west=false;
			}

			tv = (TextView) ll.findViewById(R.id.tvSatNorad);
			tv.setText(s.getNorad());

			tv = (TextView) ll.findViewById(R.id.tvSatOrigin);
			tv.setText(s.getOrigin());

			// Azimuth
			tv = (TextView) ll.findViewById(R.id.tvSatAzimuth);
			tv.setText(String.format("%.3f", mTargetSatAzimuth));

			// Elevation
			tv = (TextView) ll.findViewById(R.id.tvSatElevation);

			// A negative elevation, below the horizon, is shown in the alert colour.
			if (mTargetSatElevation < 0)
			{
				tv.setTextColor(Color.parseColor("#e8001c"));
			}
			else
			{
				tv.setTextColor(Color.parseColor("#ffffff"));
			}

			tv.setText(String.format("%.2f", mTargetSatElevation));

			// Skew
			tv = (TextView) ll.findViewById(R.id.tvSatSkewAngle);
			// One decimal followed by a degree sign.
			tv.setText(String.format("%.1f\u00b0", mTargetSatSkew));

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The three tick labels show the satellite ten positions west, the target, and the one ten
	 * positions east, wrapping around the list. Example: size 15 and index 3 give indices 8, 3 and
	 * 13; size 4 and index 1 give 3, 1 and 3.
	 */
	private void updateThumbWheelTickLabels()
	{
		// Set labels
		double l_Tick_1 = 0, l_Tick_2 = 0, l_Tick_3 = 0;
		int l_Index;

		int satelliteCount = filteredSatellites.size();

		// An empty list leaves all three labels at 0, shown as "000 E".
		if (satelliteCount > 0)
		{
			// Compute thumb wheel tics
			l_Index = mTargetSatelliteIndex - 10;

			while (l_Index < 0)
			{
				l_Index += satelliteCount;
			}

			l_Tick_1 = filteredSatellites.get(l_Index).getLongitude();
			l_Tick_2 = filteredSatellites.get(mTargetSatelliteIndex).getLongitude();

			l_Index = mTargetSatelliteIndex + 10;

			l_Index = l_Index % satelliteCount;

			l_Tick_3 = filteredSatellites.get(l_Index).getLongitude();
		}

		TextView tv;

		tv = (TextView) findViewById(R.id.tvWheelTick1Value);
		// Zero-padded whole degrees with a direction letter, e.g. -5.4 shows "005" and W.
		tv.setText(String.format("%03.0f", Math.abs(l_Tick_1)));

		tv = (TextView) findViewById(R.id.tvWheelTick1Direction);
		tv.setText(l_Tick_1 < 0 ? "W" : "E");

		tv = (TextView) findViewById(R.id.tvWheelTick2Value);
		tv.setText(String.format("%03.0f", Math.abs(l_Tick_2)));

		tv = (TextView) findViewById(R.id.tvWheelTick2Direction);
		tv.setText(l_Tick_2 < 0 ? "W" : "E");

		tv = (TextView) findViewById(R.id.tvWheelTick3Value);
		tv.setText(String.format("%03.0f", Math.abs(l_Tick_3)));

		tv = (TextView) findViewById(R.id.tvWheelTick3Direction);
		tv.setText(l_Tick_3 < 0 ? "W" : "E");
	}

	private void getTargetSatDetails(Satellite s)
	{
		// With no satellite or no location, the previous pointing values are kept.
		if (s != null)
		{
			if (mApplication.lastKnownLocation != null)
			{
			
				// The azimuth, elevation and skew for the location and satellite longitude come
				// from this call and are copied into the static fields.
				CFSTargetSatellite targetSat = CFSPointingUtils.computeTargetDetails(mApplication.lastKnownLocation, s.getLongitude());

				mTargetSatElevation = targetSat.getElevation();
				mTargetSatSkew = targetSat.getSkew();
				mTargetSatAzimuth = targetSat.getAzimuth();

				// If we are south of the equator, subtract 180 degrees from the mTargetSatAzimuth
				// Then add 360 degrees to any negative azimuth angle
				if (mApplication.lastKnownLocation.getLatitude() < 0)
				{
					mTargetSatAzimuth = mTargetSatAzimuth - 180;
				}

				// Example: south of the equator an azimuth of 20 becomes -160 and then 200; north
				// of it a negative value only has 360 added.
				if (mTargetSatAzimuth < 0)
				{
					mTargetSatAzimuth += 360;
				}

			}
		}
	}



	public static void setOnLocationDidChangeListener(LocationDidChangeListener listener)
	{
		// Replaces the single receiver; requestLocationUpdates and the manual-location button call
		// it without a null check.
		locationDidChangeListener = listener;
	}



	@Override
	public void onLocationChanged()
	{
		// Ignored while there is no location, so the "not available" readout stays.
		if (mApplication.lastKnownLocation != null)
		{

			// Get display view
			LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);

			// Update data
			updateDataDisplay(ll);

			// Set Map View
			MapView mv = (MapView) findViewById(R.id.mvMap);
			mv.setCurrentLocation(mApplication.lastKnownLocation.getLatitude(), mApplication.lastKnownLocation.getLongitude());

			Satellite s = filteredSatellites.get(mTargetSatelliteIndex);

			getTargetSatDetails(s);
			
			updateTargetSatelliteDataDisplay(ll);
		}
	}

	private void requestLocationUpdates()
	{
		// Get Last Location(s)
		LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Date now = new Date();

		// GPS setting not available
		if (locMan.isProviderEnabled( LocationManager.GPS_PROVIDER ) == false)
		{
			mNetworkEnabled =  locMan.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
			mGpsEnabled = false;

			buildAlertMessageNoGps();

			LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);

			updateDataDisplay(ll);
		}

		else
		{
			mGpsEnabled = true;

			Location loc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location loc2 = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// Both providers are asked for their cached fix; a fix counts only if it is less than
			// LOCATION_AGE_MAX old.
			if ((loc == null) && (loc2 == null))
			{
				mApplication.lastKnownLocation = null;
			}
			else if ((loc != null) && (loc2 != null))
			{
				long gpsTime = loc.getTime();
				long networkTime = loc2.getTime();

				long gpsAge = now.getTime() - gpsTime;
				long networkAge = now.getTime() - networkTime;

				if ((gpsAge < LOCATION_AGE_MAX) && (networkAge < LOCATION_AGE_MAX))
				{
					// Use the freshest and best
					if (CFSPointingUtils.isBetterLocation(loc, loc2))
					{
						mApplication.lastKnownLocation = loc;
					}
					else
					{
						mApplication.lastKnownLocation = loc2;
					}
				}
				else if (gpsAge < LOCATION_AGE_MAX)
				{
					mApplication.lastKnownLocation = loc;
				}
				else if (networkAge < LOCATION_AGE_MAX)
				{
					mApplication.lastKnownLocation = loc2;
				}
				else
				{
					mApplication.lastKnownLocation = null;
				}
			}
			else if (loc != null)
			{
				long gpsTime = loc.getTime();

				// A stale single fix leaves lastKnownLocation unchanged.
				if (now.getTime() - gpsTime < LOCATION_AGE_MAX)
				{
					mApplication.lastKnownLocation = loc;
				}
			}
			else if (loc2 != null)
			{
				long networkTime = loc2.getTime();

				if (now.getTime() - networkTime < LOCATION_AGE_MAX)
				{
					mApplication.lastKnownLocation = loc2;
				}
			}
			else
			{
				mApplication.lastKnownLocation = null;
			}
		}

		if (mApplication.lastKnownLocation != null)
		{
			// A usable fix is also remembered as the fallback for later calls.
			mApplication.previousLocation = mApplication.lastKnownLocation;
		}

		if ((mApplication.lastKnownLocation == null) && (mApplication.previousLocation != null))
		{
			// If it is fresh
			
			if (now.getTime() - mApplication.previousLocation.getTime() < LOCATION_AGE_MAX)
			{
				// Use it
				mApplication.lastKnownLocation = mApplication.previousLocation;
			}
		}

		// Notifies before updates are requested, so the screen reflects the cached location at
		// once.
		locationDidChangeListener.onLocationChanged();

		// Request updates
		locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10* 1000, 10, locationListener);
		locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 10, locationListener);

		updateDataDisplay((LinearLayout) findViewById(R.id.llDisplay));
		
		
	}

	private void buildAlertMessageNoGps()
	{
		// The dialog cannot be dismissed by Back. Yes opens the system location settings, and on
		// return onResume queries the providers again.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final String message = "GPS not available.  Your device may not have GPS capabilities or they are currently disabled.  Open location settings?";

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface d, final int id)
					{
						final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

						startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	// //////////////////////////////////////////////////////////////
	// ///////EVENT INTERCEPTORS /////////////////////////////
	// //////////////////////////////////////////////////////////////

	LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// Every fix updates the magnetic declination for its latitude, longitude, altitude and
			// time, even when the position is unchanged.
			GeomagneticField gf = new GeomagneticField((float)location.getLatitude(), (float)location.getLongitude(), (float)location.getAltitude(), location.getTime());
			mApplication.magneticDeclination = gf.getDeclination();

			// This is the first reported GPS coordinate, Alert that there is location....
			if (mApplication.lastKnownLocation == null)
			{
				mApplication.lastKnownLocation = location;
				mApplication.previousLocation = location;

				locationChanged = true;
			}
			else
			{
				// An exact comparison of latitude and longitude, so a change in altitude or
				// accuracy alone does not notify.
				if (mApplication.lastKnownLocation.getLatitude() == location.getLatitude() &&
					mApplication.lastKnownLocation.getLongitude() == location.getLongitude())
				{
					locationChanged = false;
				}
				else
				{
					locationChanged = true;
				}

				// The fix is stored even when unchanged, so its time stays current for the 24-hour
				// freshness checks.
				mApplication.lastKnownLocation = location;
				mApplication.previousLocation = location;
			}

			// Notifies only on movement, and only when a receiver is set.
			if (locationChanged && locationDidChangeListener != null)
			{
				locationDidChangeListener.onLocationChanged();
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

}
