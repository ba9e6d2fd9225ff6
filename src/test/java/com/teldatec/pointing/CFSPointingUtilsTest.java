/*
 * Checks the pointing maths against known cases: a site under the satellite, one on its horizon,
 * sites mirrored about its longitude, fix choice by age then accuracy, and smoothing across north
 * and near ±π. Robolectric supplies a working Location for the at helper.
 */
package com.teldatec.pointing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CFSPointingUtilsTest {

	private static Location at(double latitude, double longitude, long time, float accuracy) {
		Location location = new Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void lookAnglesFollowTheSiteAroundTheSatellite() {
		// Under the satellite it stands overhead
		assertEquals(90, CFSPointingUtils.computeTargetDetails(at(0, 13, 0, 0), 13).getElevation(), 1e-9);
		// 81.3 degrees along the equator it sits on the horizon
		assertEquals(0, CFSPointingUtils.computeTargetDetails(at(0, -68.3, 0, 0), 13).getElevation(), 0.1);

		// Both sites are 10.65° from 13 E at 48.85 N, one on each side. Their elevations match,
		// while the azimuth mirrors about 180 and the skew flips sign with sin(delta).
		CFSTargetSatellite west = CFSPointingUtils.computeTargetDetails(at(48.85, 2.35, 0, 0), 13);
		CFSTargetSatellite east = CFSPointingUtils.computeTargetDetails(at(48.85, 23.65, 0, 0), 13);
		assertEquals(33.0, west.getElevation(), 0.01);
		assertEquals(west.getElevation(), east.getElevation(), 1e-9);
		assertEquals("south-east of a site west of it", 165.98, west.getAzimuth(), 0.01);
		assertEquals("south-west of a site east of it", 360 - west.getAzimuth(), east.getAzimuth(), 1e-9);
		assertEquals(-west.getSkew(), east.getSkew(), 1e-9);
		assertTrue(west.getSkew() > 0);
	}

	@Test
	public void betterLocationWeighsAgeThenAccuracy() {
		long now = 10_000_000L;
		Location fresh = at(0, 0, now, 50);

		// 180 s exceeds the two-minute window, so age decides before accuracy is compared.
		assertTrue("much newer wins however coarse", CFSPointingUtils.isBetterLocation(fresh, at(0, 0, now - 180_000, 5)));
		assertFalse("much older loses however fine", CFSPointingUtils.isBetterLocation(at(0, 0, now - 180_000, 5), fresh));
		// 60 s is within the window, so 10 m beats 50 m even though that fix is older.
		assertTrue("more accurate wins within two minutes", CFSPointingUtils.isBetterLocation(at(0, 0, now - 60_000, 10), fresh));
		assertFalse(CFSPointingUtils.isBetterLocation(fresh, at(0, 0, now - 60_000, 10)));
		assertTrue("on equal accuracy the newer wins", CFSPointingUtils.isBetterLocation(fresh, at(0, 0, now - 60_000, 50)));
		assertFalse(CFSPointingUtils.isBetterLocation(at(0, 0, now - 60_000, 50), fresh));
	}

	@Test
	public void anglesSmoothTheShortWayRoundAndStayInRange() {
		// From 359 degrees toward 1 degree the bearing moves through north, not back round
		float azimuth = CFSPointingUtils.computeSiteSurveyAzimuth(0, 9.81f, 0, 0, -40, -20, (float) Math.toRadians(359), 2f);
		// Declination 2° makes the raw bearing 2°. The short step from 359° is +3°, so the blend
		// is 0.9·359 + 0.1·362 = 359.3.
		assertEquals(Math.toRadians(359.3), azimuth, 1e-4);
		azimuth = CFSPointingUtils.computeSiteSurveyAzimuth(0, 9.81f, 0, 0, -40, -20, (float) Math.toRadians(0.05), -1f);
		// A raw −1° from a previous 0.05° blends to 0.9·0.05 − 0.1 = −0.055°, which wraps to
		// 359.945°.
		assertEquals(Math.toRadians(359.945), azimuth, 1e-4);

		// Upside down the roll stays within -pi..pi
		float roll = CFSPointingUtils.computeRoll(0.1f, -9.81f, 0, (float) Math.PI);
		assertTrue(roll <= Math.PI && roll >= -Math.PI);
		// atan2(0.1, −9.81) is about π − 0.01, so the smoothed roll stays near ±π instead of
		// swinging through 0.
		assertEquals(Math.PI, Math.abs(roll), 0.01);
	}
}
