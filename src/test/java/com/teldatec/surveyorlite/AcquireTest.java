/*
 * Runs AcquireActivity under Robolectric, opened from the locate screen with or without a
 * simulated fix. It checks the dialogs, the shown and overlay look angles, the sensor-driven
 * angles, preview brightness, navigation and sensor release. Shadow sensor events and camera
 * frames are fed in directly. Results are read from static fields of AcquireActivity or, by
 * reflection, from private fields, so renaming any of those fields breaks these tests.
 */
package com.teldatec.surveyorlite;

import static com.teldatec.surveyorlite.Screens.click;
import static com.teldatec.surveyorlite.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AcquireTest {

	private SensorManager sensors;
	private Sensor accelerometer;
	private Sensor magnetometer;

	@Before
	public void addSensors() {
		// Registered before every test, so the activity finds both sensors when it starts and its
		// listeners can be driven.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
	}

	/**
	 * The fix is simulated before the locate screen is built, so it is already there when that
	 * screen and then this one start; false leaves no fix at all.
	 */
	private AcquireActivity openFromLocate(boolean withFix) {
		if (withFix) {
			shadowOf(Screens.locationManager()).simulateLocation(Screens.fix(LocationManager.GPS_PROVIDER, 40, 13, 5));
		}
		SurveyorActivity locate = Robolectric.buildActivity(SurveyorActivity.class).setup().get();
		click(locate, R.id.btnNavAcquire);
		return Screens.next(locate, AcquireActivity.class);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not at its superclasses.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Holds the phone still long enough for the smoothing to settle. */
	private void hold(float[] gravity, float[] magnetic) {
		// At the 0.9 weight used in CFSPointingUtils, 150 equal readings leave 0.9^150 ≈ 1.4e−7 of
		// a starting gap, well inside the 1e−3 tolerances.
		for (int i = 0; i < 150; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build(), accelerometer);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, magnetic).build(), magnetometer);
		}
	}

	@Test
	public void instructionsDialogCanBeHiddenForLaterOpenings() {
		AcquireActivity activity = openFromLocate(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.btnOKFine).performClick();
		assertFalse(dialog.isShowing());
		// The count after dismissal is the baseline: a second activity started directly must not
		// show another dialog.
		int shown = ShadowDialog.getShownDialogs().size();

		Robolectric.buildActivity(AcquireActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void withoutLocationAnAlertShows() {
		openFromLocate(false);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("You must have a current location set"));
	}

	@Test
	public void selectedSatelliteBecomesTheOverlayTarget() throws Exception {
		AcquireActivity activity = openFromLocate(true);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The site is at 40 N under a 13 E satellite, so delta is 0 and the azimuth is 180. The
		// elevation is atan((6.6107·cos40 − 1)/(6.6107·sin40)) = atan(4.0641/4.2493) ≈ 43.72°.
		assertEquals("180.000", text(activity, R.id.tvSatAzimuth));
		assertEquals("43.72", text(activity, R.id.tvSatElevation));
		assertEquals(180f, (Float) field(activity.cameraOverlay, "targetAzimuth"), 1e-3);
		assertEquals(43.72f, (Float) field(activity.cameraOverlay, "targetElevation"), 1e-2);
	}

	@Test
	public void sensorsDriveAzimuthElevationAndRoll() {
		AcquireActivity activity = openFromLocate(true);
		((SurveyorApplication) activity.getApplication()).magneticDeclination = 3f;
		// Held upright, +y is up and the back camera looks along −z. This field therefore points
		// 20 units north through the camera and 40 units down, a dip of about 63°.
		float[] magneticNorthAndDown = {0, -40, -20};

		// Upright, the back camera facing magnetic north
		hold(new float[] {0, 9.81f, 0}, magneticNorthAndDown);
		assertEquals(Math.toRadians(3), activity.m_lastAzimuth, 1e-3);
		assertEquals(0, AcquireActivity.inclination, 1e-3);
		assertEquals(0, AcquireActivity.roll, 1e-3);

		// Tilted back so the camera looks 30 degrees up
		hold(new float[] {0, 9.81f * (float) Math.cos(Math.toRadians(30)), -9.81f * (float) Math.sin(Math.toRadians(30))}, magneticNorthAndDown);
		// gz = −9.81·sin30 makes −gz/|g| equal sin30, so the elevation is 30°.
		assertEquals(Math.toRadians(30), AcquireActivity.inclination, 1e-3);

		// Turned 20 degrees clockwise about the camera axis
		hold(new float[] {-9.81f * (float) Math.sin(Math.toRadians(20)), 9.81f * (float) Math.cos(Math.toRadians(20)), 0}, magneticNorthAndDown);
		// atan2(−9.81·sin20, 9.81·cos20) is −20°, so a clockwise turn reads as negative roll, and
		// gz = 0 brings the elevation back to 0.
		assertEquals(Math.toRadians(-20), AcquireActivity.roll, 1e-3);
		assertEquals(0, AcquireActivity.inclination, 1e-3);
	}

	@Test
	public void ballStandsWhereTheAimIsUpToTheOuterRing() {
		CameraOverlayView overlay = openFromLocate(true).cameraOverlay;
		overlay.layout(0, 0, 1080, 1080);
		overlay.setTargetAzimuth(180);
		overlay.setTargetElevation(0);
		overlay.setElevation(0);
		// 60 degrees east of the target, at 6 px a degree: inside the 490 px outer ring
		overlay.setAzimuth(240);

		Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888));
		overlay.onDraw(canvas);
		int last = shadowOf(canvas).getCirclePaintHistoryCount() - 1;
		assertEquals(15f, shadowOf(canvas).getDrawnCircle(last).radius, 0);
		// The view's centre is at 540 px. 60° at 6 px each is 360 px, so the ball stands at 540 −
		// 360 = 180.
		assertEquals(180f, shadowOf(canvas).getDrawnCircle(last).centerX, 0.5f);
	}

	@Test
	public void previewFramesSetOverlayBrightness() throws Exception {
		AcquireActivity activity = openFromLocate(true);
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.svCamera);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated by hand, and mCamera is read from the
		// activity after that.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = (Camera) field(activity, "mCamera");
		Camera.Parameters parameters = camera.getParameters();
		// A 64×48 NV21 frame is 64·48·3/2 = 4608 bytes: 3072 luma bytes followed by 1536 chroma
		// bytes.
		parameters.setPreviewFormat(ImageFormat.NV21);
		parameters.setPreviewSize(64, 48);
		camera.setParameters(parameters);

		byte[] dark = new byte[64 * 48 * 3 / 2];
		Arrays.fill(dark, (byte) 20);
		byte[] bright = new byte[dark.length];
		Arrays.fill(bright, (byte) 230);

		float before = AcquireActivity.brightness;
		// Dark frames are sent until brightness first moves off its starting value, so the counted
		// loops below begin only once frames reach the activity.
		Screens.waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(dark);
			return AcquireActivity.brightness != before;
		});
		for (int i = 0; i < 150; i++) {
			shadowOf(camera).invokePreviewCallback(dark);
		}
		float darkBrightness = AcquireActivity.brightness;
		for (int i = 0; i < 150; i++) {
			shadowOf(camera).invokePreviewCallback(bright);
		}
		// Each settled value equals the byte value over 255: 20/255 ≈ 0.0784 and 230/255 ≈ 0.902.
		assertEquals(20 / 255f, darkBrightness, 1e-3);
		assertEquals(230 / 255f, AcquireActivity.brightness, 1e-3);
	}

	@Test
	public void navigationLeavesForLocateVerifyAndSettings() {
		AcquireActivity activity = openFromLocate(true);

		// Verify and Settings are each checked as started screens, while Locate finishes this one.
		click(activity, R.id.btnNavVerify);
		Screens.next(activity, VerifyCompActivity.class);
		click(activity, R.id.ibtnTopBarSettings);
		Screens.next(activity, SettingsActivity.class);
		click(activity, R.id.btnNavLocate);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingReleasesTheSensors() {
		// Built directly rather than from the locate screen; setup carries it to resumed, with its
		// listeners on the shadow SensorManager.
		ActivityController<AcquireActivity> controller = Robolectric.buildActivity(AcquireActivity.class).setup();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());

		click(controller.get(), R.id.btnNavLocate);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
