/*
 * Turns a site fix and a satellite longitude into dish look angles, chooses between two location
 * fixes, and turns gravity, magnetic and frame readings into the phone's bearing, tilt, roll and
 * scene brightness. Every sensor result is blended with the caller's previous value at weight 0.9,
 * so callers must pass back the value they were last given. Angular values blend along the shorter
 * arc and are then wrapped into range. No state is kept between calls.
 */
package com.teldatec.pointing;

import android.graphics.YuvImage;
import android.location.Location;

/**
 * Pointing maths for a dish aimed at a geostationary satellite, and for the phone held up as a
 * sight. Sensor angles are in radians; look angles are in degrees.
 */
public class CFSPointingUtils {

	// Geostationary orbit radius over the Earth's radius
	private static final double GEO_ORBIT_RATIO = 6.610709044614748;

	// Two fixes closer in time than this are judged by accuracy
	private static final long TWO_MINUTES = 2 * 60 * 1000;

	// Weight of the previous value when a new reading is smoothed in
	private static final double SMOOTHING = 0.9;

	/**
	 * Elevation, LNB skew and raw azimuth from the site to a satellite on the equator. The raw
	 * azimuth is the bearing north of the equator; south of it the caller subtracts 180.
	 */
	public static CFSTargetSatellite computeTargetDetails(Location site, double satLongitude) {
		double latitude = Math.toRadians(site.getLatitude());
		double delta = Math.toRadians(satLongitude - site.getLongitude());

		// i and j are the satellite's offset from the site along the local vertical and across it,
		// in Earth radii. Under the satellite j is 0, so i/j is +infinity and the elevation comes
		// out as 90.
		double i = GEO_ORBIT_RATIO * Math.cos(latitude) * Math.cos(delta) - 1;
		double j = GEO_ORBIT_RATIO * Math.sqrt(1 - Math.pow(Math.cos(latitude) * Math.cos(delta), 2));
		double elevation = Math.toDegrees(Math.atan(i / j));

		// For a site at 48.85 N with the satellite 10.65° east: tan(10.65°)/sin(48.85°) ≈ 0.2497,
		// atan ≈ 14.02, so the raw azimuth is 165.98.
		double azimuth = 180 - Math.toDegrees(Math.atan(Math.tan(delta) / Math.sin(latitude)));

		double skew = Math.toDegrees(Math.atan(Math.sin(delta) / Math.tan(latitude)));

		return new CFSTargetSatellite(elevation, skew, azimuth);
	}

	/**
	 * Whether fix a beats fix b: a much newer fix wins outright, otherwise the more accurate one,
	 * and on equal accuracy the newer one.
	 */
	public static boolean isBetterLocation(Location a, Location b) {
		long timeDelta = a.getTime() - b.getTime();

		if (Math.abs(timeDelta) > TWO_MINUTES) {
			return timeDelta > 0;
		}
		if (a.getAccuracy() != b.getAccuracy()) {
			return a.getAccuracy() < b.getAccuracy();
		}
		return timeDelta >= 0;
	}

	/**
	 * True bearing of the back camera's line of sight, 0..2π, from gravity (g) and the magnetic
	 * field (m) in device axes: x right, y up the screen, z out of the screen.
	 */
	public static float computeSiteSurveyAzimuth(float gx, float gy, float gz, float mx, float my, float mz,
			float previous, float declinationDegrees) {
		// East is m × g, north is g × east
		double ex = my * gz - mz * gy;
		double ey = mz * gx - mx * gz;
		double ez = mx * gy - my * gx;
		double nz = gx * ey - gy * ex;

		// The camera looks along -z, so its components on east and north are -ez and -nz
		double east = -ez / Math.sqrt(ex * ex + ey * ey + ez * ez);
		// g × east has length |g|·|east| because east, built from g, is perpendicular to it; both
		// divisions together make north a unit component.
		double north = -nz / Math.sqrt(gx * gx + gy * gy + gz * gz) / Math.sqrt(ex * ex + ey * ey + ez * ez);

		// Held upright with g (0, 9.81, 0) and m (0, −40, −20), east is (196.2, 0, 0) and nz is
		// −1924.7. That makes east 0 and north 1, so the magnetic bearing is 0.
		double azimuth = Math.atan2(east, north) + Math.toRadians(declinationDegrees);
		return (float) wrap(smoothAngle(azimuth, previous), 2 * Math.PI);
	}

	/**
	 * Angle of the back camera's line of sight above the horizon, -π/2..π/2.
	 */
	public static float computeCameraElevation(float gx, float gy, float gz, float previous) {
		// Clamping keeps rounding from pushing the ratio past ±1, where asin would give NaN.
		double elevation = Math.asin(clamp(-gz / Math.sqrt(gx * gx + gy * gy + gz * gz)));
		return (float) smooth(elevation, previous);
	}

	/**
	 * Rotation of the phone about the camera axis, 0 when upright, -π..π.
	 */
	public static float computeRoll(float gx, float gy, float gz, float previous) {
		double roll = Math.atan2(gx, gy);
		return (float) (wrap(smoothAngle(roll, previous) + Math.PI, 2 * Math.PI) - Math.PI);
	}

	/**
	 * Mean luma of an NV21 frame, 0..1, smoothed against the previous value.
	 */
	public static float cameraOverlayBrightnessForYUVImage(YuvImage image, int height, int width, float previous) {
		byte[] data = image.getYuvData();
		int pixels = Math.min(width * height, data.length);
		if (pixels == 0) {
			return previous;
		}

		long sum = 0;
		for (int p = 0; p < pixels; p++) {
			// The mask reads each signed byte as 0..255, so (byte) 230 counts as 230, not −26. The
			// long sum avoids int overflow on large frames.
			sum += data[p] & 0xff;
		}
		double luma = sum / (255.0 * pixels);
		return (float) smooth(luma, previous);
	}

	private static double smooth(double value, double previous) {
		// A steady input closes a tenth of the gap per call, so 150 calls leave 0.9^150 ≈ 1.4e−7
		// of it.
		return SMOOTHING * previous + (1 - SMOOTHING) * value;
	}

	// Moves previous toward angle along the shorter way round
	private static double smoothAngle(double angle, double previous) {
		// The step toward angle is first wrapped into −π..π, so a jump across 0 or 2π is taken as
		// the short step. The sum may leave the range, and callers wrap it afterwards.
		return smooth(previous + wrap(angle - previous + Math.PI, 2 * Math.PI) - Math.PI, previous);
	}

	private static double wrap(double value, double range) {
		// Java's % keeps the dividend's sign, hence the second pass: with range 2π, −0.055° comes
		// back as 359.945°.
		return ((value % range) + range) % range;
	}

	private static double clamp(double value) {
		return Math.max(-1, Math.min(1, value));
	}
}
