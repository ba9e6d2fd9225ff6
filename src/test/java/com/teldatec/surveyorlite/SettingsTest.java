/*
 * Exercises the Settings screen opened from Locate: the MGRS display switch, the sync and support
 * buttons, and editing or adding satellites in a list picked from a dialog. Other screens change
 * state kept in the application object and in the static satellite map on SurveyorActivity. Locate
 * is paused and resumed so that it rereads this state.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * As a field initialiser this runs for every test, because JUnit creates a new instance per
	 * test, so each test starts with Locate set up.
	 */
	private final ActivityController<SurveyorActivity> locate = Robolectric.buildActivity(SurveyorActivity.class).setup();

	private SettingsActivity openSettings() {
		click(locate.get(), R.id.ibtnTopBarSettings);
		return Screens.next(locate.get(), SettingsActivity.class);
	}

	private ListSatellitesActivity openList(String name) {
		SettingsActivity settings = openSettings();
		click(settings, R.id.btnCustomDb);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The name is matched against the chooser's item labels; a name missing from them gives
		// index -1.
		int which = Arrays.asList(shadowOf(chooser).getItems()).indexOf(name);
		shadowOf(chooser).clickOnItem(which);
		ListSatellitesActivity list = Screens.next(settings, ListSatellitesActivity.class);
		// The chosen list name reaches the list screen as an intent extra.
		assertEquals(name, list.getIntent().getStringExtra(ListSatellitesActivity.SATELLITE_LIST_NAME));
		return list;
	}

	/** Opens the keypad on the field and presses the keys; the keypad stays open. */
	private static void type(EditSatelliteActivity activity, int field, int... keys) {
		click(activity, field);
		for (int key : keys) {
			click(activity, key);
		}
	}

	@Test
	public void mgrsDisplayIsSavedAndShownOnLocateAndAtTheNextStart() {
		SurveyorApplication app = (SurveyorApplication) locate.get().getApplication();
		click(locate.get(), R.id.ibtnLocGPS);
		click(locate.get(), R.id.ibtnLocEnterLocation);
		// A manual location is submitted first, so an MGRS string exists to display.
		click(Screens.next(locate.get(), ManualLocationActivity.class), R.id.Location_SubmitButton);

		SettingsActivity settings = openSettings();
		click(settings, R.id.ibtnDisplayMGRS);
		assertTrue(settings.findViewById(R.id.ibtnDisplayMGRS).isSelected());
		assertTrue(app.mgrs_enabled);

		// Resuming applies the switch: the MGRS view is shown and the latitude view is hidden.
		locate.pause().resume();
		assertEquals(View.VISIBLE, locate.get().findViewById(R.id.tvShowMGRSView).getVisibility());
		assertEquals(View.GONE, locate.get().findViewById(R.id.tvCurrentLat).getVisibility());
		assertEquals(app.mgrs_string, text(locate.get(), R.id.tvShowMGRSView));

		// Clearing the flag in memory and then starting a new Locate shows that the value is
		// reloaded from saved settings at start.
		app.mgrs_enabled = false;
		Robolectric.buildActivity(SurveyorActivity.class).setup();
		assertTrue("the saved setting is read at start", app.mgrs_enabled);
	}

	@Test
	public void syncAndSupportOpenTheirScreens() {
		SettingsActivity settings = openSettings();
		click(settings, R.id.btnMasterDbSync);
		Screens.next(settings, SyncDatabaseActivity.class);
		click(settings, R.id.btnSupport);
		Screens.next(settings, EmailActivity.class);
	}

	@Test
	public void editedSatelliteShowsOnLocateAndEmptyNameIsRefused() {
		ListSatellitesActivity list = openList("ALL");
		ListView rows = (ListView) list.findViewById(R.id.lvSatOptions);
		// The first row shows its longitude with a W suffix for west.
		assertEquals("111.1 W", text(list, R.id.tvsatValue));
		rows.setSelection(8);
		Screens.idle();
		// Selecting row 8 scrolls it into view; a ListView keeps child views only for visible
		// rows, so the index is offset by the first visible position.
		View hotBird = rows.getChildAt(8 - rows.getFirstVisiblePosition());
		assertEquals("13.0 E", ((TextView) hotBird.findViewById(R.id.tvsatValue)).getText().toString());

		hotBird.performClick();
		EditSatelliteActivity edit = Screens.next(list, EditSatelliteActivity.class);
		// One press of back reaches the keyboard delegate once
		CFRelativeLayout content = (CFRelativeLayout) edit.findViewById(R.id.rlEditSatellite);
		int[] backs = {0};
		content.setKeyboardDelegate(view -> backs[0]++);
		// Both the down and the up event are sent; a count of one shows that only one of them
		// triggers the delegate.
		content.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		content.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, backs[0]);
		EditText name = (EditText) edit.findViewById(R.id.etEditName);
		assertEquals("Hot Bird 13B", name.getText().toString());

		// A name made of a single space counts as invalid, so a toast appears and the screen stays
		// open.
		name.setText(" ");
		click(edit, R.id.editSatSubmit);
		assertEquals("Invalid Field(s)", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		name.setText("Hot Bird 13C");
		// Two backs turn 13.0 into 13; then the point and 5 give 13.5, which the keypad submit
		// writes into the field.
		type(edit, R.id.editLong, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_decimal, R.id.loc_btn_5);
		click(edit, R.id.loc_btn_submit);
		assertEquals("13.5", text(edit, R.id.editLong));
		click(edit, R.id.editSatSubmit);
		assertTrue(edit.isFinishing());

		// The resumed Locate shows the edited name and longitude, so the edit changed the very
		// entry Locate uses.
		locate.pause().resume();
		assertEquals("Hot Bird 13C", text(locate.get(), R.id.tvSatName));
		assertEquals("13.5", text(locate.get(), R.id.tvSatLong));
	}

	@Test
	public void addedSatelliteJoinsItsListAndAll() {
		ListSatellitesActivity list = openList("North America");
		click(list, R.id.btnAddSatellite);
		EditSatelliteActivity add = Screens.next(list, EditSatelliteActivity.class);
		assertEquals("ADD SATELLITE", text(add, R.id.tvTitle));

		((EditText) add.findViewById(R.id.etEditName)).setText("Galaxy 3C");
		click(add, R.id.E_W_Toggle);
		// E/W starts selected, meaning east; one click makes it west, so the typed 95 is stored as
		// -95.
		assertFalse(add.findViewById(R.id.E_W_Toggle).isSelected());
		click(add, R.id.on_off_Toggle);
		// Two clicks leave on/off selected as it started.
		click(add, R.id.on_off_Toggle);
		assertTrue(add.findViewById(R.id.on_off_Toggle).isSelected());
		type(add, R.id.editLong, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_9, R.id.loc_btn_5);
		// SUBMIT with the keypad still open saves once and leaves
		click(add, R.id.editSatSubmit);
		assertTrue(add.isFinishing());

		// The new satellite must be last in both its own list and ALL, and must appear exactly
		// once in each.
		for (String listName : new String[] {"North America", "ALL"}) {
			ArrayList<Satellite> satellites = SurveyorActivity.satellites.get(listName);
			Satellite added = satellites.get(satellites.size() - 1);
			assertEquals("Galaxy 3C", added.getName());
			assertEquals(-95.0, added.getLongitude(), 0);
			assertEquals(1, satellites.stream().filter(s -> s.getName().equals("Galaxy 3C")).count());
		}
	}
}
