/*
 * Lets the user choose which satellite lists are active by toggling rows in a local copy of the
 * shared map held by SurveyorActivity. onResume copies the map's values into an array whose index
 * 0 is an 'all lists' row, and row clicks change only that copy before redrawing. Submit writes
 * the copy back to the map by position and raises the shared dirty flag, but only if some entry is
 * 1; back discards the edits. The adapter takes row names from the map's keys and row states from
 * the local array, so both must follow the same order.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

public class ListPickerActivity extends Activity
{
	/**
	 * Local 1/0 selection flags, one per map entry in iteration order; null until onResume fills
	 * it, so the adapter reports zero rows before then.
	 */
	private Integer[] satelliteLists = null;
	/**
	 * True when every entry after index 0 is 1; it sets the all row's flag and the dimmed,
	 * indented look of the other rows.
	 */
	private Boolean allListsSelected = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_picker);
		
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtnBack);
		ibtn.setOnClickListener(ibtnBackOnClickListener);
		
		Button btn = (Button) findViewById(R.id.btnSubmit);
		btn.setOnClickListener(btnSubmitOnClickListener);
		
		optionsAdapter = new OptionsAdapter(this);
		ListView lv = (ListView) findViewById(R.id.lvOptions);
		lv.setAdapter(optionsAdapter);
		lv.setOnItemClickListener(lvOptionsOnItemClickListener);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The copy is rebuilt on every resume, so edits that were not submitted are lost when the
		// screen returns from the background.
		Object[] s = SurveyorActivity.satelliteLists.values().toArray();
		satelliteLists = new Integer[s.length]; //this works because all of our values are integers.
		for (int i = 0; i < satelliteLists.length; i++) 
		{
			satelliteLists[i] = (Integer) s[i];
		}
		
		// Recomputes index 0 from the other entries; for example, loaded values [0,1,1] become
		// [1,1,1].
		checkAllListsSelected();
	}
	
	/*
	 * 
	 * event handlers
	 * 
	 */
	
	private final View.OnClickListener ibtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishing without writing back discards every toggle made on this screen.
			ListPickerActivity.this.finish();
		}
	};
	
	private final View.OnClickListener btnSubmitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Check that at least one list is selected. 
			boolean valid = false;
			for(int i=0; i<satelliteLists.length; i++)
			{
				// Index 0 is tested too, but after checkAllListsSelected it is 1 only when every
				// other entry is, so this passes exactly when some list is on.
				if(satelliteLists[i] == 1)
				{
					valid = true;
					break;
				}
			}
			
			//If a list is selected, update the satelliteLists map and clean up. 
			if(valid)
			{
				int i = 0;
				// Values are assigned by position, which relies on the map iterating in the same
				// order as when the values were copied in onResume.
				for (Map.Entry<String, Integer> entry : SurveyorActivity.satelliteLists.entrySet())
				{
				    entry.setValue(satelliteLists[i++]);
				}

				// Raises the shared dirty flag on SurveyorActivity after its map has changed.
				SurveyorActivity.filteredSatellitesDirty = true;
				
				//Close the picker and return to the SurveyorActivity.
				ListPickerActivity.this.finish();
				
				return;
			}
			
			//Otherwise, alert the user to the error. 
			AlertDialog alertDialog = new AlertDialog.Builder(ListPickerActivity.this).create();
			alertDialog.setTitle("No List Selected");
			alertDialog.setMessage("Please select at least one list option.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			});
			alertDialog.setIcon(R.drawable.ic_dialog_exclamation);
			alertDialog.show();
			
			return;
		} 
	};
	
	/*
	 * Toggle the selected state of the clicked list (1=selected, 0=not selected)
	 * 
	 * First option is all lists. Others are individual. Make sure all are checked if All is checked.
	 */
	private AdapterView.OnItemClickListener lvOptionsOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Flips the clicked row; for example, position 2 goes from 0 to 1.
			satelliteLists[position] = ((satelliteLists[position] == 0) ? 1 : 0);
			
			// Toggling the all row copies its new value to every other row, selecting or clearing
			// them all.
			if(position == 0)
			{
				for(int i=1; i<satelliteLists.length; i++)
				{
					satelliteLists[i] = satelliteLists[0]; 
				}
			}
			
			// Index 0 is then recomputed, so clearing any single row also clears the all row, and
			// selecting the last unselected row sets it.
			checkAllListsSelected();
			
			ListView lv = (ListView) findViewById(R.id.lvOptions);
			// Setting the same adapter again makes the list rebuild every row from the updated
			// array.
			lv.setAdapter(optionsAdapter);
		}
	};
	
	/*
	 * 
	 * utility methods
	 * 
	 */
	OptionsAdapter optionsAdapter;
	
	private void checkAllListsSelected()
	{
		if(satelliteLists != null)
		{
			allListsSelected = true;
			// Starts at 1 because index 0 is the all row itself.
			for(int i=1; i<satelliteLists.length; i++)
			{
				if(satelliteLists[i] == 0)
				{
					allListsSelected = false;
					break;
				}
			}
			satelliteLists[0] = ((allListsSelected == false) ? 0 : 1);
		}
	}
	
	/*
	 * BaseAdapter class to house the data
	 */
	public class OptionsAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater; 
		
		public OptionsAdapter(Context c)
		{
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount()
		{
			if (satelliteLists != null) return satelliteLists.length;
			else return 0;
		}
		
		@Override
		public Object getItem(int position)
		{
			// Items are identified only by position; the adapter keeps no row objects.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	ViewHolder holder;
	    	// A row is inflated only when no view is given to reuse; the holder stored in the
	    	// view's tag caches its title and bullet views, so reused rows skip the lookups.
	    	if (convertView == null)
	    	{
				convertView = mInflater.inflate(R.layout.list_picker_row_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
				
				Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");	
				holder.tvTitle.setTypeface(tfGothamMed);
				
				convertView.setTag(holder);
			}
	    	else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Row names come from the map's keys by position, so they line up with the local flag
			// array.
			Object[] lists = SurveyorActivity.satelliteLists.keySet().toArray();
			String listName = (String)lists[position];
			
			holder.tvTitle.setText(listName);
			
			if(satelliteLists[position] == 1)
				holder.ivImage.setImageResource(R.drawable.bullet_row_item_selected);
			else
				holder.ivImage.setImageResource(R.drawable.bullet_row_item);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.ivImage.getLayoutParams();
			// When all lists are selected, every row but the first is indented by 40 pixels and
			// drawn at alpha 100 of 255, to show it is covered by the all row. Otherwise each row
			// has no indent and full opacity. Both branches set every property, so a reused row
			// never keeps its earlier look.
			if (position == 0 || !allListsSelected){
				lp.leftMargin = 0;
				holder.ivImage.setAlpha(255);
				holder.tvTitle.setTextColor(Color.argb(255, 255, 255, 255));
			}else {
				lp.leftMargin = 40;
				holder.ivImage.setAlpha(100);
				holder.tvTitle.setTextColor(Color.argb(100, 255, 255, 255));
			}
			
			return convertView;
	    }
	 
	    /**
	     * Caches a row's title and bullet views inside the row's tag.
	     */
	    class ViewHolder 
	    {
	    	TextView tvTitle;
	    	ImageView ivImage;
	    }
	}
}
