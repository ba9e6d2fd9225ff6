/*
 * Drives the locate screen under Robolectric with simulated fixes, touches and keypad clicks. It
 * checks the shown location, look angles, declination and MGRS text, and the prompt when both
 * providers are off. It also covers selection by thumbwheel, map and typed longitude, rotation,
 * the visible-satellites filter, and the switch to manual location. Each test builds its own
 * activity, and fixes simulated before a build are found by the screen when it starts.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.fix;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocateScreenTest {

	/**
	 * setup takes the activity through create, start and resume.
	 */
	private SurveyorActivity start() {
		return Robolectric.buildActivity(SurveyorActivity.class).setup().get();
	}

	private static void drag(View view, float fromX, float toX) {
		drag(view, 0, fromX, toX);
	}

	/** Drags across a view that starts left px from the screen's edge, as its parent hands the events on. */
	private static void drag(View view, float left, float fromX, float toX) {
		// DOWN, MOVE and UP share one timestamp and y = 10, so only x changes and the drag is
		// horizontal.
		long now = SystemClock.uptimeMillis();
		for (MotionEvent event : new MotionEvent[] {MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + fromX, 10, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left + toX, 10, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + toX, 10, 0)}) {
			// offsetLocation turns screen x into view x: with left 100, a DOWN at screen x 200
			// reaches the view at 100.
			event.offsetLocation(-left, 0);
			view.dispatchTouchEvent(event);
		}
	}

	@Test
	public void liveFixShowsLocationAndLookAnglesAndKeepsDeclination() {
		SurveyorActivity activity = start();
		Location location = fix(LocationManager.GPS_PROVIDER, 40, 13, 5);

		shadowOf(Screens.locationManager()).simulateLocation(location);
		Screens.idle();

		assertEquals("40.00", text(activity, R.id.tvCurrentLat));
		assertEquals("13.00", text(activity, R.id.tvCurrentLong));
		// Due north of Hot Bird 13B at 13.0 E: the dish faces due south
		assertEquals("180.000", text(activity, R.id.tvSatAzimuth));
		assertEquals("43.72", text(activity, R.id.tvSatElevation));
		// With delta 0 the skew is atan(0/tan40) = 0, shown to one decimal with a degree sign.
		assertEquals("0.0\u00b0", text(activity, R.id.tvSatSkewAngle));
		// The expected value comes from GeomagneticField at the fix's position, altitude 0 and
		// time, so the test fixes no number of its own.
		float declination = new GeomagneticField(40, 13, 0, location.getTime()).getDeclination();
		assertEquals(declination, ((SurveyorApplication) activity.getApplication()).magneticDeclination, 1e-6);

		// With MGRS display on, a live fix 20 s later is shown as MGRS
		((SurveyorApplication) activity.getApplication()).mgrs_enabled = true;
		Location denver = fix(LocationManager.GPS_PROVIDER, 39.74, -104.99, 5);
		// Elapsed realtime is set 20 s ahead so this fix is later than the first by that clock.
		denver.setElapsedRealtimeNanos(20_000_000_000L);
		shadowOf(Screens.locationManager()).simulateLocation(denver);
		Screens.idle();
		// The MGRS text is grid zone 13S and 100 km square ED, then a five-digit easting and
		// northing.
		assertEquals("13SED 00857 98900", text(activity, R.id.tvShowMGRSView));
	}

	@Test
	public void betterOfTwoCachedFixesIsUsedAndSouthernSitesFaceNorth() {
		// A coarse 50 m GPS fix and a fine 5 m network fix are both cached before start; the
		// latitude below shows that the finer one is used.
		shadowOf(Screens.locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40, 13, 50));
		shadowOf(Screens.locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -30, 12.9, 5));

		SurveyorActivity activity = start();

		assertEquals("-30.00", text(activity, R.id.tvCurrentLat));
		// At 30 S, delta is 13 − 12.9 = 0.1°. tan(0.1°)/sin(−30°) ≈ −0.00349 and atan ≈ −0.2°, so
		// the raw azimuth is 180.2, or 0.200 after subtracting 180. The elevation is
		// atan((6.6107·0.866 − 1)/(6.6107·0.5)) = atan(4.725/3.305) ≈ 55.03°.
		assertEquals("0.200", text(activity, R.id.tvSatAzimuth));
		assertEquals("55.03", text(activity, R.id.tvSatElevation));
	}

	@Test
	public void gpsOffAsksToOpenLocationSettings() {
		shadowOf(Screens.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Screens.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		SurveyorActivity activity = start();

		// With both providers off, the latitude field shows ENABLE instead of a number.
		assertEquals("ENABLE", text(activity, R.id.tvCurrentLat));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("GPS not available."));
		// The positive button leads to the system location settings, checked through the started
		// intent's action.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void thumbwheelStepsEastAndWestAndTicksFollow() {
		SurveyorActivity activity = start();
		View wheel = activity.findViewById(R.id.twvThumbWheel);

		// A 12 px drag to the right moves one satellite along, changing the name and every tick;
		// 12 px the other way steps back.
		drag(wheel, 100, 112);
		assertEquals("Astra 1KR", text(activity, R.id.tvSatName));
		assertEquals("166", text(activity, R.id.tvWheelTick1Value));
		assertEquals("E", text(activity, R.id.tvWheelTick1Direction));
		assertEquals("019", text(activity, R.id.tvWheelTick2Value));
		assertEquals("099", text(activity, R.id.tvWheelTick3Value));
		assertEquals("W", text(activity, R.id.tvWheelTick3Direction));

		drag(wheel, 100, 88);
		assertEquals("Hot Bird 13B", text(activity, R.id.tvSatName));
	}

	@Test
	public void mapDragSelectsNearestSatelliteAndWheelReachesTheFirst() {
		SurveyorActivity activity = start();
		View map = activity.findViewById(R.id.mvMap);

		// x maps linearly onto -180..180: this point is 110 W
		drag(map, 0, map.getWidth() * 70f / 360f);
		assertEquals("EchoStar 10", text(activity, R.id.tvSatName));

		View wheel = activity.findViewById(R.id.twvThumbWheel);
		// Dragging left steps west, here onto the first satellite in longitude order.
		drag(wheel, 100, 88);
		assertEquals("Anik F2", text(activity, R.id.tvSatName));

		// One step past either end shows the satellite at the other end
		drag(wheel, 100, 88);
		assertEquals("Intelsat 19", text(activity, R.id.tvSatName));
		drag(wheel, 100, 112);
		assertEquals("Anik F2", text(activity, R.id.tvSatName));

		// A map that does not start at the screen's edge follows the finger too
		drag(map, 100, 0, map.getWidth() * 70f / 360f);
		assertEquals("EchoStar 10", text(activity, R.id.tvSatName));
	}

	@Test
	public void longitudeEntrySelectsListedOrCustomSatellite() {
		SurveyorActivity activity = start();

		click(activity, R.id.btnLocateSatEntry);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSatLongEntry).getVisibility());
		// Entry opens on the current satellite's longitude, with its side, east, already selected.
		assertEquals("13.0", text(activity, R.id.tvSatLongEntry));
		assertTrue(activity.findViewById(R.id.btn_east).isSelected());

		click(activity, R.id.btn_9);
		click(activity, R.id.btn_7);
		assertEquals("97.", text(activity, R.id.tvSatLongEntry));
		click(activity, R.id.btn_decimal);
		click(activity, R.id.btn_back);
		assertEquals("97", text(activity, R.id.tvSatLongEntry));
		click(activity, R.id.btn_west);
		click(activity, R.id.btn_submit);
		// 97 W matches a listed satellite, which is selected, and the panel closes.
		assertEquals("Galaxy 19", text(activity, R.id.tvSatName));
		assertEquals(View.GONE, activity.findViewById(R.id.rlSatLongEntry).getVisibility());

		click(activity, R.id.btnLocateSatEntry);
		click(activity, R.id.btn_cancel);
		assertEquals(View.GONE, activity.findViewById(R.id.rlSatLongEntry).getVisibility());
		assertEquals("Galaxy 19", text(activity, R.id.tvSatName));

		click(activity, R.id.btnLocateSatEntry);
		// Reopening keeps the side chosen last.
		assertTrue(activity.findViewById(R.id.btn_west).isSelected());
		click(activity, R.id.btn_9);
		click(activity, R.id.btn_8);
		click(activity, R.id.btn_5);
		click(activity, R.id.btn_submit);
		// 98.5 W matches no listed satellite, so a custom one is shown with the typed longitude,
		// unsigned.
		assertEquals("Custom Satellite", text(activity, R.id.tvSatName));
		assertEquals("98.5", text(activity, R.id.tvSatLong));
	}

	@Test
	public void rotationKeepsTheChosenSatellite() {
		ActivityController<SurveyorActivity> controller = Robolectric.buildActivity(SurveyorActivity.class).setup();
		click(controller.get(), R.id.btnLocateSatEntry);
		click(controller.get(), R.id.btn_4);
		click(controller.get(), R.id.btn_2);
		click(controller.get(), R.id.btn_submit);

		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The custom satellite must still be shown after the activity goes through the change to
		// landscape.
		controller.configurationChange(landscape);
		assertEquals("Custom Satellite", text(controller.get(), R.id.tvSatName));
	}

	@Test
	public void longitudeOver180AlertsAndBackClosesEntry() {
		SurveyorActivity activity = start();
		click(activity, R.id.btnLocateSatEntry);

		((TextView) activity.findViewById(R.id.tvSatLongEntry)).setText("181");
		// 181 is set straight into the field to reach the over-180 check, and the panel stays open
		// behind the alert.
		click(activity, R.id.btn_submit);
		// The title is matched exactly, trailing space included.
		assertEquals("Input Value Alert ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSatLongEntry).getVisibility());

		// Back closes the open entry panel rather than finishing the screen.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.rlSatLongEntry).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void visibleSatsKeepsOnlySatellitesAboveFiveDegrees() {
		SurveyorActivity activity = start();

		click(activity, R.id.btnLocateAllSats);
		// With no fix the toggle does nothing and keeps its label.
		assertEquals("without a location the toggle stays", "SHOWING ALL SATS", text(activity, R.id.btnLocateAllSats));

		shadowOf(Screens.locationManager()).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40, 13, 5));
		Screens.idle();
		click(activity, R.id.btnLocateAllSats);
		assertEquals("VISIBLE SATS", text(activity, R.id.btnLocateAllSats));
		// Eight satellites stand above 5 degrees from 40 N 13 E; the middle one is selected
		assertEquals("Astra 1KR", text(activity, R.id.tvSatName));
		assertEquals("036", text(activity, R.id.tvWheelTick3Value));

		click(activity, R.id.btnLocateAllSats);
		assertEquals("SHOWING ALL SATS", text(activity, R.id.btnLocateAllSats));
		assertEquals("Hot Bird 13B", text(activity, R.id.tvSatName));

		// From 85 N no satellite stands above 5 degrees: the toggle stays, as without a location
		Location north = fix(LocationManager.GPS_PROVIDER, 85, 13, 5);
		north.setElapsedRealtimeNanos(20_000_000_000L);
		shadowOf(Screens.locationManager()).simulateLocation(north);
		Screens.idle();
		// At 85 N even delta 0 gives an elevation numerator of 6.6107·cos85 − 1 ≈ −0.424, an
		// elevation near −3.7°. No satellite clears 5°, so the toggle behaves as it does with no
		// fix.
		click(activity, R.id.btnLocateAllSats);
		assertEquals("SHOWING ALL SATS", text(activity, R.id.btnLocateAllSats));
		assertEquals("Hot Bird 13B", text(activity, R.id.tvSatName));
	}

	@Test
	public void gpsButtonSwitchesToManualLocationAndBack() {
		SurveyorActivity activity = start();
		SurveyorApplication app = (SurveyorApplication) activity.getApplication();

		click(activity, R.id.ibtnLocGPS);
		assertTrue(app.manualGPS);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llMapManualCoords).getVisibility());
		assertEquals("0.00", text(activity, R.id.tvCurrentLat));
		// Manual mode leaves no location listener registered; returning to GPS registers one
		// again.
		assertTrue(shadowOf(Screens.locationManager()).getLocationUpdateListeners().isEmpty());

		click(activity, R.id.ibtnLocManual);
		assertFalse(app.manualGPS);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.llMapManualCoords).getVisibility());
		assertFalse(shadowOf(Screens.locationManager()).getLocationUpdateListeners().isEmpty());
	}
}
