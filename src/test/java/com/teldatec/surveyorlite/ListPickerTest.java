/*
 * Opens the list picker from the locate screen and checks its rows, the way ALL follows the other
 * lists, and the alert when nothing is chosen. It also checks that a submitted choice filters the
 * locate screen on resume and is saved for a fresh start. A row counts as chosen when its bullet
 * drawable was created from the selected-bullet resource.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListPickerTest {

	/**
	 * The position is passed as the id too. The row view comes from the list's current children,
	 * so only visible rows can be tapped.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		Screens.idle();
	}

	private static boolean chosen(ListView list, int position) {
		ImageView bullet = (ImageView) list.getChildAt(position).findViewById(R.id.ivImage);
		return shadowOf(bullet.getDrawable()).getCreatedFromResId() == R.drawable.bullet_row_item_selected;
	}

	@Test
	public void chosenListsFilterLocateAndAreSavedForTheNextStart() {
		ActivityController<SurveyorActivity> locate = Robolectric.buildActivity(SurveyorActivity.class).setup();
		click(locate.get(), R.id.btnLocateListPicker);
		ListPickerActivity picker = Screens.next(locate.get(), ListPickerActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.lvOptions);

		assertEquals(4, list.getChildCount());
		assertEquals("ALL", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Europe", ((TextView) list.getChildAt(2).findViewById(R.id.tvTitle)).getText().toString());
		// Every list starts chosen, which is checked here at ALL and at the last row.
		assertTrue(chosen(list, 0) && chosen(list, 3));

		tap(list, 2);
		assertFalse("ALL follows the others", chosen(list, 0));
		tap(list, 2);
		assertTrue(chosen(list, 0));

		// Tapping ALL while it is chosen clears every row. Submitting then alerts and leaves the
		// picker open.
		tap(list, 0);
		assertFalse(chosen(list, 1) || chosen(list, 2) || chosen(list, 3));
		click(picker, R.id.btnSubmit);
		assertEquals("No List Selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(picker.isFinishing());

		tap(list, 2);
		click(picker, R.id.btnSubmit);
		assertTrue(picker.isFinishing());

		// Pausing and resuming makes the locate screen read the new filter.
		locate.pause().resume();
		assertEquals("middle of the Europe list", "Astra 1KR", text(locate.get(), R.id.tvSatName));
		// The filter is saved as the bare list name, read back here from the picker's preferences.
		assertEquals("Europe", picker.getSharedPreferences(SurveyorActivity.PREFS_ID, 0)
				.getString(SurveyorActivity.PREFS_LOCATE_SATELLITE_FILTERS, null));

		// A new locate screen reads the saved filter and lands on the same satellite.
		SurveyorActivity next = Robolectric.buildActivity(SurveyorActivity.class).setup().get();
		assertEquals("Astra 1KR", text(next, R.id.tvSatName));
	}
}
