/*
 * Checks the first start of the app under Robolectric. The launcher intent must resolve to the
 * Locate screen. The bundled satellite lists must be copied to external storage, or read where
 * they are when that storage cannot be created. The chosen satellite and the simulated GPS fix
 * must then appear in the Locate views. Each test builds the activity fresh, so what it sees comes
 * only from start-up.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocateStartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launcherExtractsBundledListsAndShowsMiddleSatelliteAndLocation() {
		// The fix is posted before the activity is built, so the GPS provider already reports it
		// when Locate starts listening during setup.
		shadowOf(Screens.locationManager()).simulateLocation(Screens.fix(LocationManager.GPS_PROVIDER, 48.85, 2.35, 10));

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.teldatec.surveyorlite");
		assertEquals(SurveyorActivity.class.getName(), launcher.getComponent().getClassName());
		SurveyorActivity activity = Robolectric.buildActivity(SurveyorActivity.class, launcher).setup().get();

		assertTrue(activity.getApplication() instanceof SurveyorApplication);

		// The copied list file in the app folder on external storage shows that extraction ran
		// during setup.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "SurveyorLite/satellites_main.txt").exists());
		assertEquals("Hot Bird 13B", text(activity, R.id.tvSatName));
		assertEquals("13.0", text(activity, R.id.tvSatLong));
		assertEquals(Color.argb(255, 29, 181, 221), ((TextView) activity.findViewById(R.id.tvSatEast)).getCurrentTextColor());
		assertEquals("48.85", text(activity, R.id.tvCurrentLat));
		assertEquals("2.35", text(activity, R.id.tvCurrentLong));
	}

	@Test
	public void withoutWritableStorageTheBundledListsAreReadInPlace() throws Exception {
		File notADirectory = folder.newFile("not-a-directory");
		// A regular file used as the parent means the storage directory can never be created, so
		// extraction cannot write and the lists must be read from the bundle.
		ShadowEnvironment.setExternalStorageDirectory(new File(notADirectory, "storage").toPath());

		SurveyorActivity activity = Robolectric.buildActivity(SurveyorActivity.class).setup().get();

		assertEquals("Hot Bird 13B", text(activity, R.id.tvSatName));
	}
}
