package com.teldatec.surveyorlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocateStartTest {

	@Test
	public void launcherShowsMiddleSatelliteOfBundledList() {
		SurveyorActivity activity = Robolectric.buildActivity(SurveyorActivity.class).setup().get();

		assertEquals("Hot Bird 13B", ((TextView) activity.findViewById(R.id.tvSatName)).getText().toString());
		assertEquals("13.0", ((TextView) activity.findViewById(R.id.tvSatLong)).getText().toString());
		assertEquals(Color.argb(255, 29, 181, 221), ((TextView) activity.findViewById(R.id.tvSatEast)).getCurrentTextColor());
		System.out.println("LAT=" + ((TextView) activity.findViewById(R.id.tvCurrentLat)).getText() + " LONG=" + ((TextView) activity.findViewById(R.id.tvCurrentLong)).getText());
	}
}
