/*
 * Static helpers that read and click views, post simulated fixes, and follow screen changes by
 * starting whichever activity the previous one requested. Every click drains the main looper, so
 * handlers, dialogs and started intents exist before the next check. waitFor extends this to
 * background work by sleeping and draining in turns until a condition holds.
 */
package com.teldatec.surveyorlite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps for driving the app's screens under Robolectric. */
final class Screens {

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fresh fix from the given provider, as the location service would report it. */
	static Location fix(String provider, double latitude, double longitude, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		// The timestamp is the current time, which is what makes the fix fresh.
		location.setTime(new Date().getTime());
		return location;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Draining after the click lets work the click posted, such as dialogs or finish(), take
		// effect before the caller checks.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Each call removes one intent from the started-activity queue, so a second call for the
		// same click finds nothing and fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + expected.getSimpleName() + " to start", intent != null
				&& expected.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, for work done on background threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, before the final assertion reports a
		// timeout.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
