/*
 * Draws a map image with markers for the user's location and for a satellite, joins them with a
 * line, and lets a drag move the satellite's longitude. Each setter stores its position as a new
 * Location and invalidates, so onDraw converts both to view pixels through calculatePoint using
 * the offset attributes. onSizeChanged derives a scale from the view width against the map image
 * and resizes both marker bitmaps, which onDraw then draws centred on their points. Touch moves
 * pass the new longitude through setSatelliteLocation and report it to the DragListener.
 */
package com.teldatec.surveyorlite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MapView extends ImageView {

	/**
	 * Receives the satellite Location after each drag move; only its longitude changes.
	 */
	public interface DragListener {

		public void onDrag(Location location);
	}

	private DragListener mDragListener = null;

	private Bitmap mLocationBitmap;
	private Bitmap mSatelliteBitmap;

	private Location mCurrentLocation;
	private Location mSatelliteLocation;

	private float mScale = 1.0f;
	private float mDensity = 1.0f;

	/**
	 * Fraction of the view height where latitude 0 is drawn.
	 */
	private float mLatitudeOffset = 0.5f;
	/**
	 * Fraction of the view width where longitude 0 is drawn.
	 */
	private float mLongitudeOffset = 0.5f;

	private Paint mLinePaint = new Paint();

	private PointF mCurrentPoint = new PointF();
	private PointF mSatellitePoint = new PointF();

	private Drawable mSatelliteDrawable;
	private Drawable mLocationDrawable;

	/**
	 * Set by ACTION_DOWN and cleared by ACTION_UP; MOVE events only change the satellite while it
	 * is set.
	 */
	private boolean isDragging = false;

	public MapView(Context context) {

		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {

		super(context, attrs);

		init();

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.MapView);

		// Both offsets default to 0.5.
		mLatitudeOffset = typedArray.getFloat(R.styleable.MapView_equatorOffset, 0.5f);

		mLongitudeOffset = typedArray.getFloat(R.styleable.MapView_primeMeridianOffset, 0.5f);

		mSatelliteDrawable = typedArray.getDrawable(R.styleable.MapView_satelliteDrawable);

		mLocationDrawable = typedArray.getDrawable(R.styleable.MapView_locationDrawable);

		typedArray.recycle();
	}

	public void init() {

		// Density converts the 5 dp stroke to pixels, e.g. density 2 gives a 10 px line.
		mDensity = getResources().getDisplayMetrics().density;

		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(Color.argb(255, 207, 154, 16));
		mLinePaint.setStrokeWidth(5.0f * mDensity);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setCurrentLocation(double latitude, double longitude) {

		mCurrentLocation = new Location("surveyor");
		mCurrentLocation.setLatitude(latitude);
		mCurrentLocation.setLongitude(longitude);

		invalidate();
	}

	public void setSatelliteLocation(double latitude, double longitude) {

		mSatelliteLocation = new Location("surveyor");
		mSatelliteLocation.setLatitude(latitude);
		mSatelliteLocation.setLongitude(longitude);

		invalidate();
	}

	public void setOnDragListener(DragListener l) {

		mDragListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// Ratio of view width to map image width, e.g. a 1080 px view over a 540 px image gives 2,
		// so a 20 px marker becomes 40 px.
		mScale = (float) getWidth() / getDrawable().getIntrinsicWidth();

		mSatelliteBitmap = Bitmap
				.createScaledBitmap(
						((BitmapDrawable) mSatelliteDrawable).getBitmap(),
						Math.round(mScale
								* mSatelliteDrawable.getIntrinsicWidth()),
						Math.round(mScale
								* mSatelliteDrawable.getIntrinsicHeight()),
						true);

		mLocationBitmap = Bitmap
				.createScaledBitmap(
						((BitmapDrawable) mLocationDrawable).getBitmap(),
						Math.round(mScale
								* mLocationDrawable.getIntrinsicWidth()),
						Math.round(mScale
								* mLocationDrawable.getIntrinsicHeight()),
						true);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Points are recomputed on every draw so size or location changes are picked up; a null
		// location leaves its point unchanged.
		calculatePoint(mCurrentLocation, mCurrentPoint);
		calculatePoint(mSatelliteLocation, mSatellitePoint);

		// The line is drawn before the markers so both bitmaps sit on top of it.
		if (mCurrentLocation != null && mSatelliteLocation != null) {

			canvas.drawLine(mCurrentPoint.x, mCurrentPoint.y,
					mSatellitePoint.x, mSatellitePoint.y, mLinePaint);
		}

		if (mCurrentLocation != null) {

			// Subtracting half the bitmap size centres the marker on its point.
			canvas.drawBitmap(mLocationBitmap, mCurrentPoint.x
					- (float) mLocationBitmap.getWidth() / 2.0f,
					mCurrentPoint.y
							- (float) mLocationBitmap.getHeight() / 2.0f, null);
		}

		if (mSatelliteLocation != null) {

			canvas.drawBitmap(mSatelliteBitmap, mSatellitePoint.x
					- (float) mSatelliteBitmap.getWidth() / 2.0f,
					mSatellitePoint.y
							- (float) mSatelliteBitmap.getHeight() / 2.0f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		boolean result = false;

		if (me.getAction() == MotionEvent.ACTION_DOWN) {

			// Returning true on ACTION_DOWN claims the gesture so the later MOVE and UP events
			// reach this view.
			isDragging = true;
			result = true;
		} else if (isDragging) {

			if (me.getAction() == MotionEvent.ACTION_UP) {

				isDragging = false;
			} else if (me.getAction() == MotionEvent.ACTION_MOVE) {

				// The x fraction across the view maps linearly onto -180..180 and is clamped, e.g.
				// 0.25 gives -90.
				float l_Longitude = (float) Math.min(180.0, Math.max(-180.0,
						mix(-180.0, 180.0, me.getX() / getWidth())));

				// Only longitude follows the finger; the existing latitude is kept.
				setSatelliteLocation(mSatelliteLocation.getLatitude(),
						l_Longitude);

				invalidate();

				if (mDragListener != null) {

					mDragListener.onDrag(mSatelliteLocation);
				}
			}
			result = true;
		}

		return result;
	}

	private double mix(double start, double end, double fraction) {

		// Linear interpolation, e.g. fraction 0.5 between -180 and 180 gives 0.
		return (1.0 - fraction) * start + fraction * end;
	}

	private void calculatePoint(Location location, PointF point) {

		if (location != null) {

			// With width 1000 and offset 0.5, longitude 90 gives 1000 × (0.5 + 0.25) = 750.
			point.x = (float) getWidth()
					* (mLongitudeOffset + ((float) location.getLongitude() / 360.0f));
			// With offset 0.5, latitude 90 maps to the top, 0 to half the height, and -90 to the
			// full height.
			point.y = (float) getHeight()
					* mLatitudeOffset
					* (1.0f - ((float) location.getLatitude() / 90.0f));
		}
	}
}
