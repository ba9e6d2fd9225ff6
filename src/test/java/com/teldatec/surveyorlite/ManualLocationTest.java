/*
 * Drives the manual-location keypad screen reached from Locate. Digit, back and point keys edit
 * the latitude and longitude fields, and the N/S and E/W toggles give their signs. The MGRS field
 * follows both, and typing MGRS fills them back. Submitting stores the signed point and its MGRS
 * text in the application object, which Locate reads when resumed. Expected MGRS text is produced
 * by the same WorldWind conversion, so the checks compare against the library rather than fixed
 * strings.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManualLocationTest {

	/**
	 * Kept so that a test can pause and resume Locate after the manual screen has finished.
	 */
	private ActivityController<SurveyorActivity> locate;

	private ManualLocationActivity open() {
		locate = Robolectric.buildActivity(SurveyorActivity.class).setup();
		// The GPS button shows the location choices, and the enter-location button then starts the
		// manual screen.
		click(locate.get(), R.id.ibtnLocGPS);
		click(locate.get(), R.id.ibtnLocEnterLocation);
		return Screens.next(locate.get(), ManualLocationActivity.class);
	}

	private static void type(ManualLocationActivity activity, int... keys) {
		for (int key : keys) {
			click(activity, key);
		}
	}

	/**
	 * Builds the MGRS text the screen should show for the same signed latitude and longitude.
	 */
	private static String mgrs(double latitude, double longitude) {
		return MGRSCoord.fromLatLon(Angle.fromDegreesLatitude(latitude), Angle.fromDegreesLongitude(longitude)).toString();
	}

	@Test
	public void keypadEntryFollowsMgrsAndSubmitStoresSignedManualLocation() {
		ManualLocationActivity activity = open();

		// Both toggles start unselected, meaning south and west. This click turns the latitude
		// north, while the longitude stays west until E/W is clicked below.
		click(activity, R.id.N_S_Toggle);
		click(activity, R.id.LatValue);
		// Tapping a field opens the keypad panel, which stays visible until the keypad's own
		// submit closes it.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.GPSCalcDisp).getVisibility());
		// Three backs clear the starting text. Then 3 and 8 give 38, and the limiter appends the
		// point, since 38 followed by any digit would pass 90.
		type(activity, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_3, R.id.loc_btn_8);
		assertEquals("latitude limiter adds the point", "38.", text(activity, R.id.LatValue));
		type(activity, R.id.loc_btn_decimal, R.id.loc_btn_6, R.id.loc_btn_2, R.id.loc_btn_7, R.id.loc_btn_4, R.id.loc_btn_5);
		assertEquals("38.62745", text(activity, R.id.LatValue));

		click(activity, R.id.LongValue);
		// Here 1, 9, 5 reads 19.5 rather than 195, because the longitude limiter puts the point in
		// before a digit would reach 180 or more.
		type(activity, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_1, R.id.loc_btn_9, R.id.loc_btn_5);
		assertEquals("longitude limiter keeps it under 180", "19.5", text(activity, R.id.LongValue));
		// Four backs empty the field. Then 9 and 0 give 90 with the point added, since a third
		// digit would make 900 or more.
		type(activity, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_9, R.id.loc_btn_0);
		assertEquals("90.", text(activity, R.id.LongValue));
		assertEquals(mgrs(38.62745, -90), text(activity, R.id.MGRSValue));

		// The keypad submit cuts the latitude to three decimals (38.62745 becomes 38.627) and
		// hides the keypad.
		click(activity, R.id.loc_btn_submit);
		assertEquals("38.627", text(activity, R.id.LatValue));
		assertEquals(View.GONE, activity.findViewById(R.id.GPSCalcDisp).getVisibility());

		// Flipping E/W to east recomputes MGRS from the shortened latitude and a positive
		// longitude.
		click(activity, R.id.E_W_Toggle);
		assertEquals(mgrs(38.627, 90), text(activity, R.id.MGRSValue));

		// The screen's own submit finishes it and writes the signed point and its MGRS text into
		// the shared application object.
		click(activity, R.id.Location_SubmitButton);
		assertTrue(activity.isFinishing());
		SurveyorApplication app = (SurveyorApplication) activity.getApplication();
		assertEquals(38.627, app.manualGPSLocation.getLatitude(), 1e-9);
		assertEquals(90.0, app.manualGPSLocation.getLongitude(), 1e-9);
		assertEquals(mgrs(38.627, 90), app.mgrs_string);

		// On resume Locate shows the stored manual point with two decimals, so 38.627 becomes
		// 38.63.
		locate.pause().resume();
		assertEquals("38.63", text(locate.get(), R.id.tvCurrentLat));
		assertEquals("90.00", text(locate.get(), R.id.tvCurrentLong));
		// Hot Bird 13B lies 77 degrees west of the site
		assertTrue(Double.parseDouble(text(locate.get(), R.id.tvSatAzimuth)) > 180);
	}

	@Test
	public void anEmptiedFieldCountsAsZero() {
		ManualLocationActivity activity = open();

		click(activity, R.id.LatValue);
		// Three backs leave the latitude empty. The checks below show that an empty field is read
		// as 0, both for MGRS and for the stored point.
		type(activity, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back);
		assertEquals("", text(activity, R.id.LatValue));
		click(activity, R.id.N_S_Toggle);
		click(activity, R.id.LongValue);
		// With the longitude still west, typing 2 and the point gives "2.", so MGRS is computed
		// for 0, -2.
		type(activity, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_back, R.id.loc_btn_2, R.id.loc_btn_decimal);
		assertEquals(mgrs(0, -2), text(activity, R.id.MGRSValue));

		click(activity, R.id.Location_SubmitButton);
		assertTrue(activity.isFinishing());
		SurveyorApplication app = (SurveyorApplication) activity.getApplication();
		assertEquals(0, app.manualGPSLocation.getLatitude(), 0);
		assertEquals(-2, app.manualGPSLocation.getLongitude(), 0);
	}

	@Test
	public void typedMgrsFillsLatitudeLongitudeAndToggles() {
		ManualLocationActivity activity = open();
		EditText field = (EditText) activity.findViewById(R.id.MGRSValue);

		click(activity, R.id.MGRSContainer);
		field.setText(mgrs(-33.9, 18.4));
		// Setting the text alone does not convert anything; the Enter key-up makes the screen
		// parse the MGRS and fill both fields and both toggles.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

		// The fields hold only magnitudes, with the sign in the toggles, and the values are
		// compared within 1e-3 because the MGRS round trip does not return the exact degrees.
		assertEquals(33.9, Double.parseDouble(text(activity, R.id.LatValue)), 1e-3);
		assertEquals(18.4, Double.parseDouble(text(activity, R.id.LongValue)), 1e-3);
		assertFalse(activity.findViewById(R.id.N_S_Toggle).isSelected());
		assertTrue(activity.findViewById(R.id.E_W_Toggle).isSelected());
	}

	@Test
	public void keypadSubmitOutOfRangeAlerts() {
		ManualLocationActivity activity = open();

		click(activity, R.id.LatValue);
		((TextView) activity.findViewById(R.id.LatValue)).setText("95");
		click(activity, R.id.loc_btn_submit);

		assertEquals("Input Value Alert ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The rejected value is left in the field as typed, neither shortened nor cleared.
		assertEquals("95", text(activity, R.id.LatValue));
	}
}
