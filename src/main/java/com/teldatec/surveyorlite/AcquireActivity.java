/*
 * Shows the camera preview under an overlay that guides the user toward a target satellite.
 * Accelerometer and magnetometer events go through mCompassListener into mGravity and
 * mGeomagnetic, and once both exist computeOrientation turns them into azimuth, elevation and
 * roll. It then pushes those values in degrees to the overlay, along with a brightness value that
 * the preview callback derives from NV21 frames. The camera is opened when the preview surface is
 * created and released when it is destroyed, while the sensor listeners stay registered from
 * onCreate to onDestroy. On resume the overlay gets the target azimuth and elevation held
 * statically by SurveyorActivity, and location changes refresh the data panel.
 */
package com.teldatec.surveyorlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.pointing.CFSPointingUtils;

import java.io.IOException;

public class AcquireActivity extends Activity implements
        SurfaceHolder.Callback {

    // var for suface view class
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    /**
     * Set once a preview has started, so a later surfaceChanged stops the old preview before
     * resetting orientation and display; surfaceDestroyed clears it.
     */
    private boolean mPreviewRunning = false;
    // declare a var for camera class
    private Camera mCamera;
    // compass stuff
    static final int AVERAGE_BUFFER = 10;
    /**
     * Latest event from either sensor, saved before dispatch, so updateCompassDisplay reads values
     * from whichever of accelerometer or magnetometer reported last; null until the first event,
     * and updateCompassDisplay dereferences it without a check.
     */
    static SensorEvent lastCompassEvent = null;
    /**
     * Static, so it is shared by every instance of this activity; only updateCompassDisplay writes
     * it, and volatile makes each write visible to readers on other threads.
     */
    public volatile static float direction = 0;
    public static double rollingX = 0;
    public static double rollingZ = 0;
    /**
     * Weight of the newest sample in updateCompassDisplay's smoothing: if the raw value jumps from
     * 0 to 100, direction becomes 5 after one call and 9.75 after the next.
     */
    public static float kFilteringFactor = 0.05f;
    public static float aboveOrBelow = 0;
    /**
     * Static and written by two paths: computeOrientation feeds its previous value back into
     * computeCameraElevation, and updateCompassDisplay also smooths it, so each writer changes
     * what the other reads next.
     */
    public static float inclination = 0;
    /**
     * Kept in radians like inclination; computeOrientation converts it with toDegrees only when
     * handing it to the overlay.
     */
    public static float roll = 0.0f;
    /**
     * Written by the preview callback and read by computeOrientation; 0.5 is what the overlay
     * receives until the first NV21 frame has been measured.
     */
    public static float brightness = 0.5f;
    private double filterCoefficient = 0.9;
    private float[] mRotationMatrix = new float[9];
    private float[] mOrientation = new float[4];
    // end compass stuff

    // location stuff
    float[] mGravity;
    /**
     * Both arrays stay null until their sensor's first event, which sets their length; the
     * listener waits for both before computing orientation.
     */
    float[] mGeomagnetic;
    /**
     * Previous azimuth in radians, passed back into computeSiteSurveyAzimuth on every update
     * together with the new vectors.
     */
    float m_lastAzimuth = 0f;
    float m_lastPitch = 0f;
    float m_lastRoll = 0f;

    private boolean locationChanged = false;

    /**
     * Registered with SurveyorActivity in onResume; each location change rebuilds this screen's
     * data panel from SurveyorActivity's state.
     */
    LocationDidChangeListener onLocationDidChangeListener = new LocationDidChangeListener() {
        @Override
        public void onLocationChanged() {
            LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);
            SurveyorActivity.updateDataDisplay(ll);
        }
    };

    CameraOverlayView cameraOverlay;
    private SensorManager mSensorManager;
    private final View.OnClickListener ibtnTopBarSettingsOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(AcquireActivity.this, SettingsActivity.class);
            AcquireActivity.this.startActivity(i);
        }
    };
    /**
     * Finishing instead of starting an activity returns to whichever activity sits below this one
     * on the back stack.
     */
    private final View.OnClickListener btnNavLocateOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private final View.OnClickListener btnNavVerifyOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(AcquireActivity.this, VerifyCompActivity.class);
            AcquireActivity.this.startActivity(i);
        }
    };

    // surveyor application object
    private SurveyorApplication mApplication;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acquire);

        // get the application object
        mApplication = (SurveyorApplication) getApplication();
        // don't turn off screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setup the surfaceview
        mSurfaceView = (SurfaceView) findViewById(R.id.svCamera);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Older platform versions need the push-buffers type for a camera preview surface;
        // registering this activity as callback is what drives surfaceCreated, surfaceChanged and
        // surfaceDestroyed.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);

        // setup the overlay view
        cameraOverlay =  (CameraOverlayView)findViewById(R.id.coOverlay);
        // The overlay receives the same application object this activity uses.
        cameraOverlay.setApplication(mApplication);
        // setup compass
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Both sensors feed one listener at game rate, and it stays registered until onDestroy,
        // paused periods included.
        mSensorManager.registerListener(mCompassListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mCompassListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        // set typefaces for all buttons, textviews, and edittexts
        setFonts();
        // set some of the others manually
        Button mybutton = (Button)findViewById(R.id.btnNavAcquire);
        // Marks this screen's navigation button as the current one.
        mybutton.setSelected(true);
        ImageButton ibtn = (ImageButton)findViewById(R.id.ibtnTopBarSettings);
        ibtn.setOnClickListener(this.ibtnTopBarSettingsOnClickListener);
        Button btnNavVerify = (Button)findViewById(R.id.btnNavVerify);
        btnNavVerify.setOnClickListener(this.btnNavVerifyOnClickListener);
        Button btnNavLocate = (Button)findViewById(R.id.btnNavLocate);
        btnNavLocate.setOnClickListener(this.btnNavLocateOnClickListener);

        // check to see if we need to show the instructions dialog
        if(!mApplication.hide_sat_instructions_dialog) {
            // The instructions dialog shows on each creation of this activity until btnOKFine sets
            // the flag on the application object; btnOK only closes it for now.
            Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
            // load custom font
            Typeface tfGothamBold = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.otf");
            // A translucent untitled theme keeps the camera screen visible behind the
            // instructions, and with cancelable off only the dialog's two buttons close it.
            final Dialog d = new Dialog(AcquireActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            // tell the Dialog to use the instructions layout
            d.setContentView(R.layout.find_satellite_instructions_dialog);
            d.setCancelable(false);

            Button btnOK = (Button) d.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.cancel();
                }
            });
            Button btnOKFine = (Button) d.findViewById(R.id.btnOKFine);
            btnOKFine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApplication.hide_sat_instructions_dialog = true;
                    d.cancel();
                }
            });
            TextView tvBetaTitle = (TextView) d.findViewById(R.id.tvBetaTitle);
            tvBetaTitle.setTypeface(tfGothamBold);
            TextView tvBetaText1 = (TextView) d.findViewById(R.id.tvBetaText1);
            tvBetaText1.setTypeface(tfGothamMed);
            TextView tvBetaText2 = (TextView) d.findViewById(R.id.tvBetaText2);
            tvBetaText2.setTypeface(tfGothamMed);
            d.show();
        }

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Refresh the data display and the overlay targets whenever the activity comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Any exception in this block is caught and ignored, so the steps after the failing one
        // are skipped while onResume still completes.
        try {
            if(mApplication.lastKnownLocation == null) {
                // Without a known location the overlay is told not to draw, but the data display
                // and targets below are still set.
                cameraOverlay.setWillNotDraw();

            }
            // set the data display info
            LinearLayout ll = (LinearLayout) findViewById(R.id.llDisplay);
            SurveyorActivity.updateDataDisplay(ll);
            // set the target info on the overlay view
            cameraOverlay.setTargetAzimuth((float) SurveyorActivity.mTargetSatAzimuth);
            cameraOverlay.setTargetElevation((float)SurveyorActivity.mTargetSatElevation);
            // set the main activities locatioin chang listener
            SurveyorActivity.setOnLocationDidChangeListener(onLocationDidChangeListener);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // stop receiving surface callbacks and sensor events
        mSurfaceHolder.removeCallback(this);
        mSensorManager.unregisterListener(mCompassListener);
        super.onDestroy();
    }

    /*
     * Set all the fonts for all the views dynamically - sorry it's a bit long
     */
    private void setFonts() {
        // load custom font
        Typeface tfGothamMed = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Medium.otf");
        // load custom font
        Typeface tfGothamBold = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.otf");
        // load custom font
        Typeface tfKnockout = Typeface.createFromAsset(getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        // set the fonts for the buttons
        Button btnNavLocate = (Button) findViewById(R.id.btnNavLocate);
        btnNavLocate.setTypeface(tfGothamMed);
        Button btnNavAcquire = (Button) findViewById(R.id.btnNavAcquire);
        btnNavAcquire.setTypeface(tfGothamMed);
        Button btnNavVerify = (Button) findViewById(R.id.btnNavVerify);
        btnNavVerify.setTypeface(tfGothamMed);
        // set all the textviews
        TextView tvSatName = (TextView) findViewById(R.id.tvSatName);
        tvSatName.setTypeface(tfGothamMed);
        TextView tvSatLong = (TextView) findViewById(R.id.tvSatLong);
        tvSatLong.setTypeface(tfKnockout);
        TextView tvSatEast = (TextView) findViewById(R.id.tvSatEast);
        tvSatEast.setTypeface(tfGothamBold);
        TextView tvSatWest = (TextView) findViewById(R.id.tvSatWest);
        tvSatWest.setTypeface(tfGothamBold);
        TextView tvSatNorad = (TextView) findViewById(R.id.tvSatNorad);
        tvSatNorad.setTypeface(tfGothamMed);
        TextView tvSatOrigin = (TextView) findViewById(R.id.tvSatOrigin);
        tvSatOrigin.setTypeface(tfGothamMed);

        TextView tvCurrentLoc = (TextView) findViewById(R.id.tvCurrentLoc);
        tvCurrentLoc.setTypeface(tfGothamBold);
        TextView tvCurrentLat = (TextView) findViewById(R.id.tvCurrentLat);
        tvCurrentLat.setTypeface(tfKnockout);
        TextView tvCurrentLong = (TextView) findViewById(R.id.tvCurrentLong);
        tvCurrentLong.setTypeface(tfKnockout);
        TextView tvShowMGRSView = (TextView) findViewById(R.id.tvShowMGRSView);
        tvShowMGRSView.setTypeface(tfKnockout);
        // overwrite for this textview to fit in mgrs coordinates
        tvShowMGRSView.setTextSize(17f);

        TextView tvAzimuthElevation = (TextView) findViewById(R.id.tvAzimuthElevation);
        tvAzimuthElevation.setTypeface(tfGothamBold);
        TextView tvSatAzimuth = (TextView) findViewById(R.id.tvSatAzimuth);
        tvSatAzimuth.setTypeface(tfKnockout);
        TextView tvSatElevation = (TextView) findViewById(R.id.tvSatElevation);
        tvSatElevation.setTypeface(tfKnockout);

        TextView tvSkew = (TextView) findViewById(R.id.tvSkew);
        tvSkew.setTypeface(tfGothamBold);
        TextView tvSatSkewAngle = (TextView) findViewById(R.id.tvSatSkewAngle);
        tvSatSkewAngle.setTypeface(tfKnockout);
    }

    /**
     * Called once the preview surface exists; surfaceChanged follows and starts the preview.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera.
        mCamera = Camera.open();
        // setup brightness monitoring callback
        Thread thread = new Thread( new Runnable() {
            @Override
                public void run() {
                    // Because the camera was opened on the main thread, preview frames are
                    // delivered on the main looper; this helper thread only makes the
                    // setPreviewCallback call.
                    mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            // Format and size are read on every frame, so they always match the
                            // current preview setup; frames in any format other than NV21 leave
                            // brightness unchanged.
                            Camera.Parameters parameters = mCamera.getParameters();
                            int format = parameters.getPreviewFormat();
                            // only NV21 frames are measured
                            if (format == ImageFormat.NV21) {
                                int w = parameters.getPreviewSize().width;
                                int h = parameters.getPreviewSize().height;
                                // Get the YuV image
                                YuvImage yuv_image = new YuvImage(data, format, w, h, null);
                                // derive the overlay brightness from the frame. The new value is not sent to
                                // the overlay here; computeOrientation pushes it on the next sensor event.
                                brightness = CFSPointingUtils.cameraOverlayBrightnessForYUVImage(yuv_image, h, w, brightness);
                            }
                        }
                    });
                }
        });
        thread.start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Stopping a running preview first lets the display orientation and surface be changed on
        // a later surfaceChanged before restarting.
        if (mPreviewRunning) {
            mCamera.stopPreview();
        }
        // change the vertical orientation of the camera, works well
        mCamera.setDisplayOrientation(90);
        // attach the surface and begin the preview.
        try {
            mCamera.setPreviewDisplay(holder);

        } catch (IOException e) {
            // A failure here is only printed; startPreview below still runs.
            e.printStackTrace();
        }
        mCamera.startPreview();

        mPreviewRunning = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        mPreviewRunning = false;
        // Clearing the callback first stops frames from reaching code that calls mCamera after
        // release; stopPreview errors are swallowed so release is still reached.
        mCamera.setPreviewCallback(null);
        try{mCamera.stopPreview();}catch(Exception e){}
        mCamera.release();
    }

    private final SensorEventListener mCompassListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            lastCompassEvent = event; 	// save the last compass event
            // forward the event to general method handling the event
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accel(event);
            }
            if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mag(event);
            }
            // only compute once both sensors have reported
            if (mGravity != null && mGeomagnetic != null) {
                computeOrientation();
            }
        }
        // Accuracy changes are ignored.
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    };

    private void accel(SensorEvent event) {
        // Allocated once at the length of the first event's values and reused; later events copy
        // only that many values into the same array.
        if (mGravity == null) {
            mGravity = new float[event.values.length];
        }
        System.arraycopy(event.values, 0, mGravity, 0, mGravity.length);
    }

    private void mag(SensorEvent event) {
        // Same reuse as accel: sized from the first magnetometer event and overwritten in place
        // afterwards.
        if (mGeomagnetic == null) {
            mGeomagnetic = new float[event.values.length];
        }
        System.arraycopy(event.values, 0, mGeomagnetic, 0,
                mGeomagnetic.length);
    }

    private void computeOrientation() {
        if (mRotationMatrix == null) {
            mRotationMatrix = new float[16];
        }
        if (mOrientation == null) {
            mOrientation = new float[3];
        }

        // Each value is computed from the raw vectors plus its own previous result, and azimuth
        // also takes the application's magnetic declination; results stay in radians in the fields
        // and are converted only for the overlay, so an azimuth of π/2 is sent as 90.
        m_lastAzimuth = CFSPointingUtils.computeSiteSurveyAzimuth(mGravity[0], mGravity[1], mGravity[2], mGeomagnetic[0], mGeomagnetic[1], mGeomagnetic[2], m_lastAzimuth, mApplication.magneticDeclination);
        inclination = CFSPointingUtils.computeCameraElevation(mGravity[0], mGravity[1], mGravity[2], inclination);
        roll = CFSPointingUtils.computeRoll(mGravity[0], mGravity[1], mGravity[2], roll);
        cameraOverlay.setBrightness(brightness);
        cameraOverlay.setAzimuth((float)Math.toDegrees(m_lastAzimuth));
        cameraOverlay.setElevation((float)Math.toDegrees(inclination));
        cameraOverlay.setRoll((float)Math.toDegrees(roll));
    }

    public void updateCompassDisplay() {
        // Smooths values[0] into direction and values[2] into inclination using kFilteringFactor,
        // overwriting the inclination that computeOrientation also maintains.
        float rawDirection = lastCompassEvent.values[0];
        direction = (float) (rawDirection * kFilteringFactor + direction * (1.0 - kFilteringFactor));
        inclination = (float) (lastCompassEvent.values[2] * kFilteringFactor + inclination * (1.0 - kFilteringFactor));
    }

    public void buildAlertMessageNoLocation(){
        // Non-cancelable, so the back key does not close it; only the Close button dismisses the
        // alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You must have a current location set, either manually or with GPS, for survey to calculate the satellite position")
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog, final int id){
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Moving average over the last AVERAGE_BUFFER values.
     */
    private class Filter
    {
        public Filter()
        {
            m_arr = new float[AVERAGE_BUFFER];
            m_idx = 0;
        }

        /**
         * Writes into a ring of AVERAGE_BUFFER slots, wrapping the index to 0 after the last one,
         * then returns the mean of all slots; unwritten slots count as 0, so a first append of 10
         * returns 1.0.
         */
        public float append(float val)
        {
            m_arr[m_idx] = val;
            m_idx++;
            if (m_idx == AVERAGE_BUFFER)
                m_idx = 0;

            return avg();
        }

        public float avg()
        {
            float sum = 0;
            for (float x : m_arr)
                sum += x;
            // Divides by the buffer size, not by the number of values appended so far.
            return sum/AVERAGE_BUFFER;
        }

        float[] m_arr;
        int m_idx;
    }
    Filter[] m_filters = new Filter[] { new Filter(), new Filter(), new Filter() };
}
